/*
 * Holds one sent entry as six strings, all empty until set: an id, the inspection ID and title, a
 * user name, a date-time and a read status.
 */
package com.tm.lged.models;

public class Sent {
    private String id = "";
    private String inspection_id = "";
    private String inspection_title = "";
    private String from_user_name = "";
    private String date_time = "";
    private String read_status = "";


    /**
     * getSentid and setSentid use the id field.
     */
    public String getSentid() {
        return id;
    }

    public void setSentid(String id) {
        this.id = id;
    }

    public String getInspectionId() {
        return inspection_id;
    }

    public void setInspectionId(String inspection_id) {
        this.inspection_id = inspection_id;
    }

    public String getInspectionTitle() {
        return inspection_title;
    }

    public void setInspectionTitle(String inspection_title) {
        this.inspection_title = inspection_title;
    }

    /**
     * getToUserName and setToUserName read and write the from_user_name field.
     */
    public String getToUserName() {
        return from_user_name;
    }

    public void setToUserName(String from_user_name) {
        this.from_user_name = from_user_name;
    }


    public String getDateTime() {
        return date_time;
    }

    public void setDateTime(String date_time) {
        this.date_time = date_time;
    }


    public String getReadStatus() {
        return read_status;
    }

    public void setReadStatus(String read_status) {
        this.read_status = read_status;
    }
}
