package com.tm.lged.models;

import java.io.Serializable;

/**
 * One option of a form field. Serializable, because an Itemlist holding it is written to the cache.
 * Both fields start as "".
 */
public class Optionslist implements Serializable {
    private String option_name = "";
    private String option_value = "";

    public String getOption_name() {
        return option_name;
    }

    public void setOption_name(String option_name) {
        this.option_name = option_name;
    }

    public String getOption_value() {
        return option_value;
    }

    public void setOption_value(String option_value) {
        this.option_value = option_value;
    }
}
