/*
 * Holds one defect row as three strings, Item, Design and Field, each empty until its setter runs;
 * getters return the stored value unchanged.
 */
package com.tm.lged.models;

public class DefectListModel {
    private String Item = "";
    private String Design = "";
    private String Field = "";

    public String getItem() {
        return Item;
    }

    public void setItem(String item) {
        Item = item;
    }

    public String getDesign() {
        return Design;
    }

    public void setDesign(String design) {
        Design = design;
    }

    public String getField() {
        return Field;
    }

    public void setField(String field) {
        Field = field;
    }
}
