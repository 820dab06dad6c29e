package com.ee.jaldatix.core.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Network helpers. Failures never throw: a download answers null and a request answers null.
 */
public class InternetUtility {

    public interface DownlonLoadProgressListner {
        /** Called as the file arrives, with the share of progress reached so far (0 to the share). */
        void downloadUpdated(int progress);
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static File downloadToFile(String url, String folder) {
        return downloadToFile(url, folder, false);
    }

    public static File downloadToFile(String url, String folder, boolean overwrite) {
        return downloadToFile(url, folder, overwrite, 0, null);
    }

    /**
     * Saves what url answers in folder, under the name the server gives (Content-Disposition) or
     * else the last segment of the URL's path, and returns that file, or null when the download
     * fails. Without overwrite an existing file of that name is kept and returned. The listener
     * hears the part of progressShare that has arrived: 30 gives 0..30.
     */
    public static File downloadToFile(String url, String folder, boolean overwrite, int progressShare,
                                      DownlonLoadProgressListner listener) {
        HttpURLConnection connection = null;
        File file = null;
        try {
            connection = open(url);
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            file = new File(folder, fileName(connection));
            if (file.exists() && !overwrite) {
                return file;
            }
            file.getParentFile().mkdirs();
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int reported = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (listener != null && total > 0 && (int) (done * progressShare / total) != reported) {
                        reported = (int) (done * progressShare / total);
                        listener.downloadUpdated(reported);
                    }
                }
            }
            return file;
        } catch (IOException e) {
            if (file != null) {
                file.delete();
            }
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The body of a GET on url, or null when the request fails or is answered with an error. */
    public static String getServerResponse(String url) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    private static String fileName(HttpURLConnection connection) {
        String disposition = connection.getHeaderField("Content-Disposition");
        int start = disposition == null ? -1 : disposition.indexOf("filename=");
        if (start >= 0) {
            return disposition.substring(start + 9).replace("\"", "").split(";")[0].trim();
        }
        String path = connection.getURL().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
