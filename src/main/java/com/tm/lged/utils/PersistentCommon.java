/*
 * Persists the currently chosen division, district, upazila and project as strings in the
 * lgedAppPreferences shared-preferences file, one key each, with a setter that commits
 * synchronously and a getter that returns "" when unset. resetAllData writes "" to all four, so
 * after a reset the getters return the same value as on a fresh install.
 */
package com.tm.lged.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PersistentCommon {
    /**
     * A separate file from PersistentUser's, so keys here never collide with the keys stored
     * there.
     */
    private static final String PREFS_FILE_NAME = "lgedAppPreferences";
    private static final String DIVISION = "division";

    public static void setDIVISION(final Context ctx, String value){
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DIVISION, value);
        // commit writes to disk before returning, so a getter called right after sees the new
        // value; its boolean result is ignored.
        editor.commit();
    }
    public static String getDIVISION(Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(DIVISION, "");
    }

    /**
     * The stored key string is "distric"; renaming it would hide values already saved under that
     * spelling.
     */
    private static final String DISTRIC = "distric";
    public static void setDISTRIC(final Context ctx, String value){
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DISTRIC, value);
        editor.commit();
    }
    public static String getDISTRIC(Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(DISTRIC, "");
    }
    private static final String UPAZILA = "upazila";
    public static void setUPAZILA(final Context ctx, String value){
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(UPAZILA, value);
        editor.commit();
    }
    public static String getUPAZILA(Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(UPAZILA, "");
    }

    private static final String PROJECT = "project";
    public static void setPROJECT(final Context ctx, String value){
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROJECT, value);
        editor.commit();
    }
    public static String getPROJECT(Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PROJECT, "");
    }

    public static void resetAllData(final Context ctx){
        setDIVISION(ctx,"");
        setDISTRIC(ctx,"");
        setUPAZILA(ctx,"");
        setPROJECT(ctx,"");
    }
}
