/*
 * Holds one inbox entry as six strings, all empty until set: an id, the inspection it refers to,
 * its title, a user name, a date-time and a read status.
 */
package com.tm.lged.models;

public class Inbox {


    private String id="";
    private String inspection_id="";
    private String inspection_title="";
    private String to_user_name="";
    private String date_time="";
    private String read_status = "";


    /**
     * Reads the id field; the accessor name differs from the field name.
     */
    public String getInboxid() {
        return id;
    }

    public void setInboxid(String id) {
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

    public String getToUserName() {
        return to_user_name;
    }

    public void setToUserName(String to_user_name) {
        this.to_user_name = to_user_name;
    }


    public String getDateTime() {
        return date_time;
    }

    public void setDateTime(String date_time) {
        this.date_time = date_time;
    }


    /**
     * The read status is kept as a string, and nothing here restricts its values.
     */
    public String getReadStatus() {
        return read_status;
    }

    public void setReadStatus(String read_status) {
        this.read_status = read_status;
    }
}
