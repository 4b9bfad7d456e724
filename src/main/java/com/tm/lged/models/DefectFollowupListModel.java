/*
 * Holds one follow-up row as five plain strings, all empty until set; besides the item, design and
 * field values, it stores a Solve value and comments. Setters assign directly with no checks, so a
 * null passed in is returned as null.
 */
package com.tm.lged.models;

public class DefectFollowupListModel {
    private String Item_p = "";
    private String Design_p = "";
    private String Field_p = "";
    private String Solve = "";
    private String Comments_p = "";

    public String getItem_p() {
        return Item_p;
    }

    public void setItem_p(String item_p) {
        Item_p = item_p;
    }

    public String getDesign_p() {
        return Design_p;
    }

    public void setDesign_p(String design_p) {
        Design_p = design_p;
    }

    public String getField_p() {
        return Field_p;
    }

    public void setField_p(String field_p) {
        Field_p = field_p;
    }

    public String getSolve() {
        return Solve;
    }

    public void setSolve(String solve) {
        Solve = solve;
    }

    public String getComments_p() {
        return Comments_p;
    }

    public void setComments_p(String comments_p) {
        Comments_p = comments_p;
    }
}
