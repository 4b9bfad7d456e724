/*
 * Holds one team member record: a numeric ID and a numeric CONVENOR value, plus team ID, name,
 * designation, login ID and office name.
 */
package com.tm.lged.models;

public class MemberListModel {

    /**
     * ID and CONVENOR are Integer objects left null until set, so unboxing either getter's result
     * into an int throws NullPointerException on a fresh instance.
     */
    private Integer ID;
    private String TEAM_ID = "";
    private String NAME = "";
    private String DESIGNATION = "";
    private Integer CONVENOR;
    /**
     * Unlike the other strings, SSO_LOGIN_ID starts as null, not empty.
     */
    private String SSO_LOGIN_ID;
    private String OFFICE_NAME = "";

    public Integer getID() {
        return ID;
    }

    public void setID(Integer ID) {
        this.ID = ID;
    }

    public String getTEAM_ID() {
        return TEAM_ID;
    }

    public void setTEAM_ID(String TEAM_ID) {
        this.TEAM_ID = TEAM_ID;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getDESIGNATION() {
        return DESIGNATION;
    }

    public void setDESIGNATION(String DESIGNATION) {
        this.DESIGNATION = DESIGNATION;
    }

    public Integer getCONVENOR() {
        return CONVENOR;
    }

    public void setCONVENOR(Integer CONVENOR) {
        this.CONVENOR = CONVENOR;
    }

    public String getSSO_LOGIN_ID() {
        return SSO_LOGIN_ID;
    }

    public void setSSO_LOGIN_ID(String SSO_LOGIN_ID) {
        this.SSO_LOGIN_ID = SSO_LOGIN_ID;
    }

    public String getOFFICE_NAME() {
        return OFFICE_NAME;
    }

    public void setOFFICE_NAME(String OFFICE_NAME) {
        this.OFFICE_NAME = OFFICE_NAME;
    }
}
