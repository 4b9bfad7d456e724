/*
 * Pairs a component id with its display name, both kept exactly as given.
 */
package com.tm.lged.models;

/**
 * One component for the component spinner. Both fields start as "".
 */
public class SpinnerComponentList {
    /**
     * Setting null replaces the "" start value, and the getter then returns null.
     */
    private String component_id = "";
    private String component_name = "";

    public String getComponent_id() {
        return component_id;
    }

    public void setComponent_id(String component_id) {
        this.component_id = component_id;
    }

    public String getComponent_name() {
        return component_name;
    }

    public void setComponent_name(String component_name) {
        this.component_name = component_name;
    }
}
