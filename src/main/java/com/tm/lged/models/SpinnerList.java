package com.tm.lged.models;

/**
 * One division, district or upazila for a location spinner. bbsCode is the id of the parent area.
 * All fields start as "", so the getters return "" until set.
 */
public class SpinnerList {
    private String id = "";
    private String engName = "";
    private String banName = "";
    private String bbsCode = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEngName() {
        return engName;
    }

    public void setEngName(String engName) {
        this.engName = engName;
    }

    public void setBanName(String banName) {
        this.banName = banName;
    }

    public String getBbsCode() {
        return bbsCode;
    }

    public void setBbsCode(String bbsCode) {
        this.bbsCode = bbsCode;
    }
}
