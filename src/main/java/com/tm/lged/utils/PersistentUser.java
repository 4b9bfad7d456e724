/*
 * Stores the user's session and profile data as strings, plus a boolean login flag, in the
 * jenkoAppPreferences shared-preferences file, each through a get/set pair that commits
 * synchronously, with most getters defaulting to "" when a key is absent. LocationAccess reads the
 * location-access JSON kept here. The saveArray and savePassword helpers keep lists in a second
 * file, preferencename, as a size entry plus one entry per index. resetAllData clears the profile
 * and search defaults but keeps the token, password, login flag and several other keys.
 */
package com.tm.lged.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class PersistentUser {

    /**
     * Main preferences file; the list helpers further down use "preferencename" instead, so
     * nothing else in this class touches those lists.
     */
    private static final String PREFS_FILE_NAME = "jenkoAppPreferences";
    /**
     * Key strings as stored on disk; changing one hides values saved under the old string.
     */
    private static final String TOKEN = "token_user";
    private static final String FACEBOOKID = "facebookis";
    private static final String PASSWORD = "password";
    private static final String USEREMAIL = "useremail";
    private static final String USERID = "uid";
    private static final String USERNAME = "username";
    private static final String USERDETAILS = "userdetails";
    private static final String PUSHKEY = "push_key";
    private static final String VERSION = "version";

//    tokenUser
    public static String getAccesstoken(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(TOKEN, "");
    }

    public static void setAccesstoken(final Context ctx, String tokenUser) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(TOKEN, tokenUser);
        // commit blocks until the write finishes, so a getter in the next statement reads the new
        // value.
        editor.commit();
    }

//    FACEBOOKID
    public static String getFacebookID(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(FACEBOOKID, "");
    }

    public static void setFacebookID(final Context ctx, String FacebookID) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FACEBOOKID, FacebookID);
        editor.commit();
    }

    /* push key */

    public static String GetPushkey(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // "" until SetPushkey has stored a key.
        return prefs.getString(PUSHKEY, "");
    }

    public static void SetPushkey(final Context ctx, String key) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PUSHKEY, key);
        editor.commit();
    }
//    PASSWORD
    public static String getPassword(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // Unlike the other getters, the default here is a fixed non-empty string, so an unset
        // password cannot be detected by checking for "".
        return prefs.getString(PASSWORD, "DEFAULT_PASSWORD_PLACEHOLDER");
    }

//USERID

    public static String getUserID(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // The user ID is kept as a string; "" means none has been saved.
        return prefs.getString(USERID, "");
    }

    public static String getInboxCount(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // Counts are kept as strings under literal keys, so callers must parse them and handle ""
        // when unset.
        return prefs.getString("inbox", "");
    }

    public static void setInboxCount(final Context ctx, String count) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("inbox", count);
        editor.commit();
    }	public static String getSentCount(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString("sent", "");
    }

    public static void setSentCount(final Context ctx, String count) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sent", count);
        editor.commit();
    }

    public static String getDesignationId(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString("designation", "");
    }

    public static void setDesignationId(final Context ctx, String id) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // designation, officeid and the count keys are inline literals rather than constants, so
        // getter and setter must keep the same spelling.
        editor.putString("designation", id);
        editor.commit();
    }	public static String getLocationAccess(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // Holds the JSON array text that LocationAccess parses; the "" default makes that parse
        // throw, which LocationAccess treats as no listed locations and no access to all.
        return prefs.getString("locationaccess", "");
    }

    public static void setLocationAccess(final Context ctx, String locationAccess) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("locationaccess", locationAccess);
        editor.commit();
    }
    public static String getOfficeId(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString("officeid", "");
    }

    public static void setOfficeId(final Context ctx, String id) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("officeid", id);
        editor.commit();
    }

    public static void setPassword(final Context ctx, String password) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PASSWORD, password);
        editor.commit();
    }

    public static void setUserID(final Context ctx, String id) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USERID, id);
        editor.commit();
    }

//    USERNAME

    public static String getUserName(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(USERNAME, "");
    }

    public static void setUserName(final Context ctx, String userName) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USERNAME, userName);
        editor.commit();
    }


    /**
     * Reads any key in the main file; the keys written by setDefaultSearchValue are divId, disId,
     * upaId and proId, with "" when absent.
     */
    public static String getDefaultSearchValue(Context ctx,String key) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * All four values go through one editor and one commit, so they are saved together.
     */
    public static void setDefaultSearchValue(final Context ctx, String div,String dis,String upa,String pro) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("divId",div);
        editor.putString("disId",dis);
        editor.putString("upaId",upa);
        editor.putString("proId",pro);
        editor.commit();
    }

    /**
     * Same lookup as getDefaultSearchValue; only the R-prefixed keys written below keep report
     * defaults apart from search defaults.
     */
    public static String getDefaultReportSearchValue(Context ctx,String key) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    public static void setDefaultReportSearchValue(final Context ctx, String div,String dis,String upa,String pro) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("RdivId",div);
        editor.putString("RdisId",dis);
        editor.putString("RupaId",upa);
        editor.putString("RproId",pro);
        editor.commit();
    }


    public static String getUserEmail(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(USEREMAIL, "");
    }

    public static String getUserDetails(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(USERDETAILS, "");
    }



    public static void setUserEmail(final Context ctx, String email) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USEREMAIL, email);
        editor.commit();
    }

    public static void setUserDetails(final Context ctx, String userDetails) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USERDETAILS, userDetails);
        editor.commit();
    }

    private static final String KEY_LOGIN = "LOGIN";

    /**
     * Only clears the login flag; stored profile data stays until resetAllData is called.
     */
    public static void logOut(Context context) {
        context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_LOGIN, false).commit();
    }

    /**
     * setLogin and logOut write a boolean, not a string, under "LOGIN", so reading that key with
     * getString would throw ClassCastException.
     */
    public static void setLogin(Context context) {
        context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_LOGIN, true).commit();
    }

    public static boolean isLogged(Context context) {
        // False until setLogin has run, including on a fresh install.
        return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getBoolean(KEY_LOGIN, false);
    }

    /**
     * Writes "" instead of removing keys, matching the getters' "" default; token, password, push
     * key, location access, counts, office, designation, version and the login flag are left as
     * they are.
     */
    public static void resetAllData(final Context ctx){
        setUserName(ctx,"");
        setUserID(ctx,"");
        setUserEmail(ctx,"");
        setUserDetails(ctx,"");
        setDefaultReportSearchValue(ctx,"","","","");
        setDefaultSearchValue(ctx,"","","","");
    }


    /////////// user information list

    public static void saveArray(ArrayList<String> array,
                                 String arrayName, Context mContext)   {
        // The size goes under the fixed key "userInformationSize" whatever arrayName is, so the
        // latest save sets the count loadArray uses for every name. Saving ["a","b"] as "users"
        // writes users_0, users_1 and a size of 2; entries above the new size left by a longer
        // earlier save stay in the file.
        SharedPreferences prefs = mContext.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("userInformationSize", array.size());
        for(int i=0;i<array.size();i++)
            editor.putString(arrayName + "_" + i, array.get(i));
        editor.commit();
    }
    public static ArrayList<String> loadArray(String arrayName,
                                              Context mContext)  {
        SharedPreferences prefs = mContext.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
        // No saved size gives 0 and an empty list; an index with no entry adds null.
        int size = prefs.getInt("userInformationSize", 0);
        ArrayList<String> array = new ArrayList<String>();
        // Items are read in index order, so the list keeps the order saveArray wrote them in.
        for(int i=0;i<size;i++)
            array.add(prefs.getString( arrayName + "_" + i, null));
        return array;
    }

    ///// Password

    public static void savePassword(ArrayList<String> array,
                                    String arrayName, Context mContext)   {
        SharedPreferences prefs = mContext.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Same layout as saveArray, but the size is kept under "userPassword", so the two helpers'
        // counts are independent while their item keys overlap if given the same arrayName.
        editor.putInt("userPassword", array.size());
        for(int i=0;i<array.size();i++)
            editor.putString(arrayName + "_" + i, array.get(i));
        editor.commit();
    }
    public static ArrayList<String> loadPassword(String arrayName,
                                                 Context mContext)  {
        SharedPreferences prefs = mContext.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
        // Reads the count saved by the last savePassword call, whatever arrayName that call used.
        int size = prefs.getInt("userPassword", 0);
        ArrayList<String> array = new ArrayList<String>();
        for(int i=0;i<size;i++)
            array.add(prefs.getString( arrayName + "_" + i, null));
        return array;
    }

    public static void setVersion(final Context ctx, String version) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(VERSION, version);
        editor.commit();
    }

    public static String getVersion(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(VERSION, "");
    }
    public static void setUserFileUrl(final Context ctx, String url) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // The URL lives under "user_list", a key no other method here uses.
        editor.putString("user_list", url);
        editor.commit();
    }
    public static String getUserFileUrl(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString("user_list", "");
    }

}
