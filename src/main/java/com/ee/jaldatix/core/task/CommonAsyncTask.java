package com.ee.jaldatix.core.task;

import android.os.AsyncTask;

import com.ee.jaldatix.core.utility.InternetUtility;
import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * A GET on a kiosk URL in the background; the body, or null when the request fails, is handed to
 * the listener on the main thread.
 */
public class CommonAsyncTask extends AsyncTask<Void, Void, String> {

    public interface OnAsyncTaskComplete {
        void onTaskComplete(String result);
    }

    private final String url;
    private final OnAsyncTaskComplete listener;

    public CommonAsyncTask(String url, OnAsyncTaskComplete listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        return InternetUtility.getServerResponse(url);
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onTaskComplete(result);
    }

    /** A result read as JSON of the given type, or null when there is none or it is not that. */
    public static <T> T fromJson(String result, Type type) {
        try {
            return new Gson().fromJson(result, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
