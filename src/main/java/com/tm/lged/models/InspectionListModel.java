/*
 * Holds one inspection list entry: its ID, form ID, title, status and creation time, all as
 * strings that start empty.
 */
package com.tm.lged.models;

public class InspectionListModel {
    private String inspectionID="";
    private String formId="";
    private String TITLE="";
    /**
     * Status is free text; no set of allowed values is enforced here.
     */
    private String STATUS="";
    private String CREATED_AT="";

    public String getInspectionID() {
        return inspectionID;
    }

    public void setInspectionID(String inspectionID) {
        this.inspectionID = inspectionID;
    }

    public String getTITLE() {
        return TITLE;
    }

    public void setTITLE(String TITLE) {
        this.TITLE = TITLE;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    /**
     * The creation time is a plain string; nothing here parses or checks its format.
     */
    public String getCREATED_AT() {
        return CREATED_AT;
    }

    public void setCREATED_AT(String CREATED_AT) {
        this.CREATED_AT = CREATED_AT;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }
}
