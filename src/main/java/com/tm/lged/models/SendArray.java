/*
 * Wraps a public, mutable list of strings that each instance creates empty.
 */
package com.tm.lged.models;

import java.util.ArrayList;

public class SendArray {
    public ArrayList<String> sendArr = new ArrayList<String>();
}
