/*
 * Stores an inspection ID, a date and a title as strings, each read and written through accessors
 * whose names differ from the fields; for example, getInspTitle reads inspecs_title.
 */
package com.tm.lged.models;

/**
 * One earlier inspection. All fields start as "".
 */
public class PreviosInspectionReport {
    private String inspection_id="";
    private String date="";
    private String inspecs_title="";

    public String getInspId() {
        return inspection_id;
    }

    public void setInspId(String inspection_id) {
        this.inspection_id = inspection_id;
    }

    public String getInspDate() {
        return date;
    }

    public void setInspDate(String date) {
        this.date = date;
    }
    public String getInspTitle() {
        return inspecs_title;
    }

    public void setInspTitle(String inspecs_title) {
        this.inspecs_title = inspecs_title;
    }
}
