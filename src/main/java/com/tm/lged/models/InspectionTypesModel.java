/*
 * Holds one inspection type as four strings, an inspection ID, a form ID, a title and
 * from_details, each empty until set.
 */
package com.tm.lged.models;

public class InspectionTypesModel {
    private String inspection_id = "";
    private String form_id = "";
    private String inspection_title = "";
    private String from_details = "";

    /**
     * Accessor names keep the underscores of the field names; for example, getForm_id reads
     * form_id.
     */
    public String getInspection_id() {
        return inspection_id;
    }

    public void setInspection_id(String inspection_id) {
        this.inspection_id = inspection_id;
    }

    public String getForm_id() {
        return form_id;
    }

    public void setForm_id(String form_id) {
        this.form_id = form_id;
    }

    public String getInspection_title() {
        return inspection_title;
    }

    public void setInspection_title(String inspection_title) {
        this.inspection_title = inspection_title;
    }

    public String getFrom_details() {
        return from_details;
    }

    public void setFrom_details(String from_details) {
        this.from_details = from_details;
    }
}
