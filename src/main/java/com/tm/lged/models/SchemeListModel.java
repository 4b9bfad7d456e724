/*
 * Holds one scheme entry: ID, scheme name, contact title and component name, all strings that
 * start empty, so getters return "" until set.
 */
package com.tm.lged.models;

public class SchemeListModel {
    /**
     * The ID is a string, so comparing two IDs needs equals, not ==.
     */
    private String ID="";
    private String SCHEME_NAME="";
    private String CONTACT_TITLE="";
    private String COMPONENT_NAME="";

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getSCHEME_NAME() {
        return SCHEME_NAME;
    }

    public void setSCHEME_NAME(String SCHEME_NAME) {
        this.SCHEME_NAME = SCHEME_NAME;
    }

    public String getCONTACT_TITLE() {
        return CONTACT_TITLE;
    }

    public void setCONTACT_TITLE(String CONTACT_TITLE) {
        this.CONTACT_TITLE = CONTACT_TITLE;
    }

    public String getCOMPONENT_NAME() {
        return COMPONENT_NAME;
    }

    public void setCOMPONENT_NAME(String COMPONENT_NAME) {
        this.COMPONENT_NAME = COMPONENT_NAME;
    }
}
