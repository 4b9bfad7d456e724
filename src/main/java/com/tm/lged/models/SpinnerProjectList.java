/*
 * Stores a project's id, title, first code part and name as plain text, without checks.
 */
package com.tm.lged.models;

/**
 * One project for the project spinner. All fields start as "".
 */
public class SpinnerProjectList {
    /**
     * A null id replaces the "" start value, and getId then returns null.
     */
    private String id = "";
    private String project_title = "";
    private String code_part1 = "";
    private String name = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProject_title(String project_title) {
        this.project_title = project_title;
    }

    public void setCode_part1(String code_part1) {
        this.code_part1 = code_part1;
    }

    public void setName(String name) {
        this.name = name;
    }
}
