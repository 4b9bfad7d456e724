package com.tm.lged.models;

import java.io.Serializable;

/**
 * One user who can receive a report. Serializable, so it can be passed whole in an Intent. All
 * fields start as "", so the getters return "" until set.
 */
public class UserList implements Serializable {
    private String userName = "";
    private String fullName = "";
    private String email = "";
    private String officeName = "";
    private String designation = "";

    public String getUserName() {
        return userName;
    }

    /**
     * Sets the login name read back by getUserName.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }
}
