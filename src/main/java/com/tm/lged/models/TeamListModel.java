package com.tm.lged.models;

/**
 * One team member. The id is a number and stays 0 for members added by hand; the name and
 * designation start as "".
 */
public class TeamListModel {
    private int id = 0;
    private String name = "";
    private String designation = "";

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }
}
