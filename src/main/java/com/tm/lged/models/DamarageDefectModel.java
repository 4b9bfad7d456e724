/*
 * Holds three text values, items, design and find, each starting as an empty string, so a fresh
 * instance returns "" rather than null until a setter runs.
 */
package com.tm.lged.models;

public class DamarageDefectModel {
    private String items = "";
    private String design = "";
    private String find = "";

    public String getItems() {
        return items;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public String getDesign() {
        return design;
    }

    public void setDesign(String design) {
        this.design = design;
    }

    public String getFind() {
        return find;
    }

    public void setFind(String find) {
        this.find = find;
    }
}
