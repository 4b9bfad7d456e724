package com.tm.lged.models;

/**
 * One office type for the office type spinner. Both fields start as "".
 */
public class SpinnerOfficeList {
    private String id = "";
    private String name = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
