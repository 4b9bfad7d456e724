package com.tm.lged.adapters;

/**
 * Same as AdapterCallback, plus four string values from the row.
 */
public interface AdapterCallbackInspection {
    void onMethodCallback(int position, int id, String data1, String data2, String data3, String data4);
}
