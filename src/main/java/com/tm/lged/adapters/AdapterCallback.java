/*
 * Row-action callback that takes the tapped position and an action code.
 */
package com.tm.lged.adapters;

public interface AdapterCallback {
    void onMethodCallback(int position, int id);
}
