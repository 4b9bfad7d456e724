/*
 * Answers whether a division, district or upazila ID is in the location-access JSON array stored
 * by PersistentUser.getLocationAccess. Every is...Accessed check reparses that JSON into the
 * shared static lists and then looks for an exact string match in the matching list; hasAccessAll
 * treats an empty array as access to everything.
 */
package com.tm.lged.utils;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationAccess {
    /**
     * Parallel lists: index i in each comes from the same JSON object, and all three are rebuilt
     * on every check.
     */
    public static ArrayList<String> divisionList = new ArrayList<String>();
    public static ArrayList<String> districtList = new ArrayList<String>();
    public static ArrayList<String> upazilaList = new ArrayList<String>();
    public static ArrayList<String> projectList = new ArrayList<String>();

    public static boolean isDivisionAccessed(Context ctx, String divid) {
        getAllAccessLocation(ctx);
        boolean match = false;
        Log.w("match", "" + divisionList.size() + " " + districtList.size() + " " + upazilaList.size());
        for (int i = 0; i < divisionList.size(); i++) {
            if (divid.equals(divisionList.get(i))) {
                match = true;
                break;
            }
        }
        return match;
    }
    public static boolean isDistrictAccessed(Context ctx, String disid) {
        getAllAccessLocation(ctx);
        boolean match = false;
        for (int i = 0; i < districtList.size(); i++) {
            if (disid.equals(districtList.get(i))) {
                match = true;
                break;
            }
        }
        return match;
    }
    public static boolean isUpazilaAccessed(Context ctx, String upaid) {
        getAllAccessLocation(ctx);
        boolean match = false;
        for (int i = 0; i < upazilaList.size(); i++) {
            if (upaid.equals(upazilaList.get(i))) {
                Log.w("match", upaid+" "+upazilaList.get(i));
                match = true;
                break;
            }
        }
        return match;
    }

    /**
     * True only when the stored text parses as an empty array; an unset value or malformed JSON
     * makes the parse throw, which is caught and gives false.
     */
    public static boolean hasAccessAll(Context ctx){
        boolean value = false;
        try{
            JSONArray mJsonArray = new JSONArray(PersistentUser.getLocationAccess(ctx));
            if(mJsonArray.length()==0){
                value = true;
            }
        }catch (Exception e){

        }
        return value;
    }

    /**
     * Lists are cleared first, so a parse failure leaves them empty; an object missing one of the
     * three keys stops the loop there and keeps entries read before it. For
     * [{"DivisionId":"3","DistrictId":"26","UpazilaId":"100"}] each list holds one value.
     */
    public static void getAllAccessLocation(Context ctx){
        divisionList.clear();
        districtList.clear();
        upazilaList.clear();
        try{
            JSONArray mJsonArray = new JSONArray(PersistentUser.getLocationAccess(ctx));
            for(int i=0;i<mJsonArray.length();i++){
                JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                divisionList.add(mJsonObject.getString("DivisionId"));
                districtList.add(mJsonObject.getString("DistrictId"));
                upazilaList.add(mJsonObject.getString("UpazilaId"));
            }
        }catch (Exception e){

        }
    }

}
