package com.tm.lged.models;

/**
 * One dashboard row: a name, a count and a date, all kept as text and starting as "".
 */
public class DashboardModel {
    private String name = "";
    private String number = "";
    private String date = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
