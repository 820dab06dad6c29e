package com.ee.jaldatix.core.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The user's settings and login state, in one private preferences file.
 */
public class SharedPreferenceManager {
    private static final String PREFS = "core_preferences";
    private static final String LANGUAGE = "language";
    private static final String SHOW_INTRO = "show_intro";
    private static final String LOGGED_IN = "logged_in";
    private static final String USER_ID = "user_id";
    private static final String LAST_LOGGED = "last_logged";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String get_language(Context context) {
        return prefs(context).getString(LANGUAGE, "");
    }

    /** True once the user has finished the intro screens. */
    public static void set_ShowIntro(Context context, boolean shown) {
        prefs(context).edit().putBoolean(SHOW_INTRO, shown).apply();
    }

    public static boolean get_ShowIntro(Context context) {
        return prefs(context).getBoolean(SHOW_INTRO, false);
    }

    public static boolean loggedIn(Context context) {
        return prefs(context).getBoolean(LOGGED_IN, false);
    }

    public static void storeUserID(Context context, String userId) {
        prefs(context).edit().putString(USER_ID, userId).apply();
    }

    public static String getUserID(Context context) {
        return prefs(context).getString(USER_ID, "");
    }

    /** When the user last logged in, as shown in the subscription screen. */
    public static String getlast_logged(Context context) {
        return prefs(context).getString(LAST_LOGGED, "");
    }

    /** Stores a login: the user and when it happened; a null userId stores a logout. */
    public static void storeLogin(Context context, String userId, String lastLogged) {
        prefs(context).edit().putBoolean(LOGGED_IN, userId != null).putString(USER_ID, userId).putString(LAST_LOGGED, lastLogged).apply();
    }

    /** The date stamped on a magazine as it is saved for reading: today. */
    public static String getSavedDate(Context context) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
