package com.tm.lged.adapters;

/**
 * Same as AdapterCallback, plus the row's inspection, scheme, component and road code.
 */
public interface AdapterCallbackInspection {
    void onMethodCallback(int position, int id, String inspectionId, String schemeId, String componentId, String roadCode);
}
