/*
 * Describes one form field and the value entered for it. It holds a column name, label text with
 * its colour, text size and width, a description, a type with its option and length settings, the
 * entered value, an inspection ID and a list of Optionslist entries. Every setting is kept as a
 * string, so sizes and lengths must be parsed by whoever reads them.
 */
package com.tm.lged.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Itemlist implements Serializable {
    /**
     * Fields without modifiers are package-private, so other classes in com.tm.lged.models can
     * read them without the getters.
     */
    String column_name = "";
    String lable = "";
    String lable_color = "";
    String lable_text_size = "";
    String lable_text_width = "";
    String description = "";
    String type = "";
    String type_option = "";
    String type_length = "";
    String your_value = "";
    String insId = "";

    public String getInsId() {
        return insId;
    }

    public void setInsId(String insId) {
        this.insId = insId;
    }


    /**
     * Starts as an empty list, so getAllOptionslists returns null only if null is set. Serializing
     * an item that has options needs Optionslist to be serializable too.
     */
    private ArrayList<Optionslist> allOptionslists = new ArrayList<Optionslist>();

    public String getColumn_name() {
        return column_name;
    }

    public void setColumn_name(String column_name) {
        this.column_name = column_name;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public String getLable_color() {
        return lable_color;
    }

    public void setLable_color(String lable_color) {
        this.lable_color = lable_color;
    }

    public String getLable_text_size() {
        return lable_text_size;
    }

    public void setLable_text_size(String lable_text_size) {
        this.lable_text_size = lable_text_size;
    }

    public String getLable_text_width() {
        return lable_text_width;
    }

    public void setLable_text_width(String lable_text_width) {
        this.lable_text_width = lable_text_width;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_option() {
        return type_option;
    }

    public void setType_option(String type_option) {
        this.type_option = type_option;
    }

    public String getType_length() {
        return type_length;
    }

    public void setType_length(String type_length) {
        this.type_length = type_length;
    }

    public String getYour_value() {
        return your_value;
    }

    public void setYour_value(String your_value) {
        this.your_value = your_value;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this item.
     */
    public ArrayList<Optionslist> getAllOptionslists() {
        return allOptionslists;
    }

    public void setAllOptionslists(ArrayList<Optionslist> allOptionslists) {
        this.allOptionslists = allOptionslists;
    }


}
