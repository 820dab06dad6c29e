package nl.jaldatix.tagmanager;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Reports the user's actions to analytics.
 */
public class TagManagerUtil {

    /** Logs a button press as the named event, with the title of the item it was pressed for. */
    public static void pushButton(Context context, String event, String title) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, title);
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }
}
