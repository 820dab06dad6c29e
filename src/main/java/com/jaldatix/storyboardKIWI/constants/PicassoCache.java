/*
 * Downloads images by URL and keeps them as PNG files named name + ".png" in a dot-prefixed folder
 * under external storage, then reads them back by the same name. One SaveToCache overload runs the
 * download on an AsyncTask and reports through SavedToCache on the main thread; the other starts a
 * plain thread and reports nothing. Every lookup builds the same path, so getFromBitmapCahce,
 * getFromFileCahce and ifFileExtists find a name saved with either overload.
 */
package com.jaldatix.storyboardKIWI.constants;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PicassoCache {

    /**
     * execute must receive the URL, the SavedToCache and the name in that order, since
     * doInBackground casts each index to that type.
     */
    private static class GetBitmapFromURLAsync extends AsyncTask<Object, Void, Bitmap> {

        String name;

        SavedToCache cache;

        @Override
        protected Bitmap doInBackground(Object... objects) {
            Log.e("TAG", "doInBackground: ");
            name = (String) objects[2];
            cache = (SavedToCache) objects[1];
            return getBitmapFromURL((String) objects[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            Log.e("TAG", "onPostExecute: ");
            try {
                // onPostExecute runs on the main thread, so the PNG write and the callback happen
                // there. A failed download gives a null bitmap, which fails inside
                // createDirectoryAndSaveFile and ends in onFailedSavingCache.
                if (createDirectoryAndSaveFile(bitmap, name + ".png")) {
                    cache.onSavedToCahe();
                } else {
                    cache.onFailedSavingCache();
                }
            } catch (Exception e) {
                cache.onFailedSavingCache();
                e.printStackTrace();
                Log.d("cache", "onPostExecute: EXC:" + e);
            }

        }
    }

    /*-----------------------Get Bitmap from URL-------------------------*/

    public static Bitmap getBitmapFromURL(String imageUrl) {
        // Blocking network I/O, so call this only off the main thread, as the AsyncTask does.
        // Returns null on an I/O error, and decodeStream also returns null for data it cannot
        // decode.
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("cache", "getBitmapFromURL: EX:" + e);
            return null;
        }
    }

    public static void SaveToCache(String imageUrl, String name, final SavedToCache cache) {
        Log.e("TAG", "SaveToCache: " + imageUrl);
        try {
            // AsyncTask.execute has to be called from the main thread, and tasks started this way
            // run one after another on a shared background thread.
            new GetBitmapFromURLAsync().execute(imageUrl, cache, name);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("cache", "SaveToCache: Exc:" + e);
        }
    }

    public static void SaveToCache(String imageUrl,String id) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Runs the download and the write on its own thread with no callback; any failure is only
        // printed, and the save's return value is dropped.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(imageUrl);
                    Bitmap image = BitmapFactory.decodeStream(url.openStream());
                    createDirectoryAndSaveFile(image, id+".png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public static Bitmap getFromBitmapCahce(String name) {
        return getSavedBitmap(name);
    }

    private static boolean createDirectoryAndSaveFile(Bitmap imageToSave, String fileName) {
        // Example: name "42" is written to <external storage>/.motorCache/42.png.
        File direct = new File(Environment.getExternalStorageDirectory()
                + "/.motorCache");
        if (!direct.exists()) {
            direct.mkdirs();
        }
        File file = new File(direct, fileName);
        // An older file of the same name is removed so the new image replaces it.
        if (file.exists()) {
            file.delete();
        }
        // The stream is closed even when compress fails on a missing image.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            imageToSave.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            Log.e("success: ", "createDirectoryAndSaveFile: " + fileName);
            return true;
        } catch (Exception e) {
            Log.d("mytag", "createDirectoryAndSaveFile: EXC:" + e);
            e.printStackTrace();
            return false;
        }
    }

    private static Bitmap getSavedBitmap(String name) {
        File diskCacheFile = new File(Environment.getExternalStorageDirectory(), ".motorCache/" + name + ".png");
        // A missing file gives null, and decodeFile also returns null for a file it cannot decode.
        if (diskCacheFile.exists()) {
            return BitmapFactory.decodeFile(diskCacheFile.getPath());
        } else {
            return null;
        }
    }

    /**
     * Returns the File whether or not it exists, so callers check existence themselves, for
     * example with ifFileExtists.
     */
    public static File getFromFileCahce(String name) {
        File diskCacheFile = new File(Environment.getExternalStorageDirectory(), ".motorCache/" + name + ".png");
        Log.d("cache", "getFromFileCahce: " + diskCacheFile);
        return diskCacheFile;
    }

    public static boolean ifFileExtists(String name) {
        File diskCacheFile = new File(Environment.getExternalStorageDirectory(), ".motorCache/" + name + ".png");
        Log.d("cache", "ifFileExtists: " + diskCacheFile.getParent().isEmpty());
        if (diskCacheFile.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * onPostExecute calls onSavedToCahe after the PNG write succeeds and onFailedSavingCache
     * otherwise, both on the main thread.
     */
    public interface SavedToCache {
        void onSavedToCahe();

        void onFailedSavingCache();
    }
}
