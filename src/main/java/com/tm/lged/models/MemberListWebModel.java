/*
 * Holds one member entry as five strings: Convenar, name, designation, project office and an _id.
 */
package com.tm.lged.models;

public class MemberListWebModel {
    /**
     * Convenar starts as null while the other four start empty, so check it for null before
     * calling methods on it.
     */
    private String Convenar;
    private String Name = "";
    private String Designation = "";
    private String ProjectOffice = "";
    private String _id = "";

    public String getConvenar() {
        return Convenar;
    }

    public void setConvenar(String convenar) {
        Convenar = convenar;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDesignation() {
        return Designation;
    }

    public void setDesignation(String designation) {
        Designation = designation;
    }

    public String getProjectOffice() {
        return ProjectOffice;
    }

    public void setProjectOffice(String projectOffice) {
        ProjectOffice = projectOffice;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
