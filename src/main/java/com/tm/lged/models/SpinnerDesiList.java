package com.tm.lged.models;

/**
 * One designation for the designation spinner. Both fields start as "".
 */
public class SpinnerDesiList {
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
