/*
 * Holds one report row: an ID, a user name, a scheme name, a date-time, a district, an upazila and
 * a project, all strings that start empty.
 */
package com.tm.lged.models;

public class ReportOne {
    private String id="";
    private String user_name="";
    private String scheme_name="";
    /**
     * The date-time is kept as text; no parsing or ordering is done here.
     */
    private String date_time="";
    private String district="";
    private String upazila="";
    private String project="";

    /**
     * Every accessor carries the ReportOne prefix and maps to the field named by the rest of its
     * name; for example, getReportOneID reads id.
     */
    public String getReportOneID() {
        return id;
    }

    public void setReportOneID(String id) {
        this.id = id;
    }

    public String getReportOneUserName() {
        return user_name;
    }

    public void setReportOneUserName(String user_name) {
        this.user_name = user_name;
    }

    public String getReportOneSchemeName() {
        return scheme_name;
    }

    public void setReportOneSchemeName(String scheme_name) {
        this.scheme_name = scheme_name;
    }

    public String getReportOneDateTime() {
        return date_time;
    }

    public void setReportOneDateTime(String date_time) {
        this.date_time = date_time;
    }

    public String getReportOneDistrict() {
        return district;
    }

    public void setReportOneDistrict(String district) {
        this.district = district;
    }

    public String getReportOneUpazila() {
        return upazila;
    }

    public void setReportOneUpazila(String upazila) {
        this.upazila = upazila;
    }

    public String getReportOneProject() {
        return project;
    }

    public void setReportOneProject(String project) {
        this.project = project;
    }
}
