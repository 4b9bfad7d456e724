/*
 * Holds one record with an int ID, a road code, comments and a time, the last three as strings
 * that start empty.
 */
package com.tm.lged.models;

public class PaperCuttingModel {
    /**
     * An int, so an unset ID reads as 0 rather than null.
     */
    private int ID;
    private String ROADCODE = "";
    private String COMMENTS = "";
    private String TIME_AT = "";

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getROADCODE() {
        return ROADCODE;
    }

    public void setROADCODE(String ROADCODE) {
        this.ROADCODE = ROADCODE;
    }

    public String getCOMMENTS() {
        return COMMENTS;
    }

    public void setCOMMENTS(String COMMENTS) {
        this.COMMENTS = COMMENTS;
    }

    public String getTIME_AT() {
        return TIME_AT;
    }

    public void setTIME_AT(String TIME_AT) {
        this.TIME_AT = TIME_AT;
    }
}
