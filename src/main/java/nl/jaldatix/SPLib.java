/*
 * Wraps one private SharedPreferences file: the getters return a fixed default for a missing key,
 * checkSharedPrefs tells a missing key apart from a stored default, clearSharedPrefs empties the
 * file, and other writes go through the exposed SharedPreferences object.
 */
package nl.jaldatix;

import android.content.Context;
import android.content.SharedPreferences;

public class SPLib {

    public SharedPreferences sharedpreferences;
    private static final String SP_FILE_NAME = "my_prefernces";
    Context context;

    public SPLib(Context _context){
        this.context = _context;
        sharedpreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }
    /**
     * A missing key yields the default passed here, as the int getter yields 0 and the boolean
     * getter false; such a result looks the same as a stored equal value unless checkSharedPrefs
     * is asked first.
     */
    public String getPref(String Key){
        return sharedpreferences.getString(Key,"");
    }
    public int getInt(String Key){
        return sharedpreferences.getInt(Key,0);
    }
    public boolean getPrefBoolean(String Key){
        return sharedpreferences.getBoolean(Key,false);
    }
    public void clearSharedPrefs() {
        // clear() removes every key in this file, not only those named in Key, and commit() writes
        // the change synchronously.
        SharedPreferences.Editor editor=sharedpreferences.edit();
        editor.clear();
        editor.commit();
    }
    public boolean checkSharedPrefs(String Key){
        if(sharedpreferences.contains(Key)){return true; }else return  false;
    }

    public SharedPreferences getInstance(){
        return sharedpreferences;
    }

    public class Key{
        public static final String APP_OPENING_COUNT = "";
        public static final String REMIND_ME_LATER = "0";
        public static final String DONT_ASK_AGAIN = "false";
        public static final String isFirstTimeArticle = "true";
        public static final String isFirstTimePDF = "first_time_pdf";
        public static final String DELETE_DOWNLOADS_OPTION = "delete_option";
        public static final String READING_MODE = "PDF";
    }
}
