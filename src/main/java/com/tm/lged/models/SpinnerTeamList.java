package com.tm.lged.models;

/**
 * One inspection team for the team spinner. ID is kept as text and starts as "", like the name.
 */
public class SpinnerTeamList {
    private String ID = "";
    private String TEAM_NAME = "";

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTEAM_NAME() {
        return TEAM_NAME;
    }

    public void setTEAM_NAME(String TEAM_NAME) {
        this.TEAM_NAME = TEAM_NAME;
    }
}
