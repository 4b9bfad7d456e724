/*
 * Carries one contract's id, names, code, project title, date and time as plain text, storing
 * whatever a setter is given without checks.
 */
package com.tm.lged.models;

/**
 * One contract row. All fields start as "", so the getters return "" until set.
 */
public class ContractList {
    /**
     * A setter given null replaces the "" start value, so the matching getter then returns null.
     */
    private String id = "";
    private String contact_name = "";
    private String contact_tite = "";
    private String contact_code = "";
    private String project_name = "";
    /**
     * Date and time are kept as separate strings and never parsed, so their format is whatever the
     * source supplied.
     */
    private String date = "";
    private String time = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public void setContact_tite(String contact_tite) {
        this.contact_tite = contact_tite;
    }

    public void setContact_code(String contact_code) {
        this.contact_code = contact_code;
    }

    public String getProject_name() {
        return project_name;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
