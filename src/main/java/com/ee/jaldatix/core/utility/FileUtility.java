/*
 * Keeps each kind of kiosk data as one serialised object, through BaseFileUtility's writeObject
 * and readObject. The object is stored under a fixed name, or a name plus a row index or magazine
 * id. Every writer replaces the whole stored object, so a change is a read, an edit and a write
 * back, as the favourites methods do. Lists are copied into an ArrayList before writing; maps are
 * written as they are. The last methods work on plain files through Commons IO instead.
 */
package com.ee.jaldatix.core.utility;

import android.content.Context;
import android.util.Log;

import com.ee.jaldatix.core.dto.article.MagazineDetailcontentDto;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.dto.payment.UserDetailDto;
import com.ee.jaldatix.core.dto.store.StoreDto;

import org.apache.commons.io.FileUtils;

import nl.jaldatix.utility.BaseFileUtility;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's stores of kiosk data, each a serialised object kept by BaseFileUtility under its own
 * name. A getter returns null while nothing can be read under its name.
 */
public class FileUtility {
    private static final String TAG = "FileUtility";
    private static final String STORES = "stores";
    /**
     * Row keys add the row index, so row 0 is stored as magazines_0. LAST_ADDED shares the prefix
     * but can't clash with a numeric index.
     */
    private static final String MAGAZINES = "magazines_";
    private static final String LAST_ADDED = "magazines_last_added";
    private static final String PERSONAL_LISTING = "personal_listing";
    /**
     * Suffixed with the magazine id: id 42 is stored as magazine_content_42.
     */
    private static final String MAGAZINE_CONTENT = "magazine_content_";
    private static final String DOWNLOADING = "downloading_magazines";
    private static final String DOWNLOADED = "downloaded_magazines";
    private static final String FAVORITES = "favorite_magazines";
    private static final String USER_DETAILS = "user_details";

    private static void write(Context context, String name, Serializable object) {
        BaseFileUtility.writeObject(context, name, object);
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(Context context, String name) {
        try {
            return (T) BaseFileUtility.readObject(context, name);
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    /** The stores shown as rows of the kiosk. */
    public static List<StoreDto> getStores(Context context) {
        return read(context, STORES);
    }

    public static void writeStores(Context context, List<StoreDto> stores) {
        // The copy is needed because write takes a Serializable and the List interface is not one.
        // HashMap is, so the maps below are written unchanged.
        write(context, STORES, new ArrayList<>(stores));
    }

    /** The magazines of the store at the given row. */
    public static List<MagazineDetailDto> getmagazine(Context context, int index) {
        return read(context, MAGAZINES + index);
    }

    public static void writemagazine(Context context, List<MagazineDetailDto> magazines, int index) {
        write(context, MAGAZINES + index, new ArrayList<>(magazines));
    }

    public static List<MagazineDetailDto> getmagazine_lastadded(Context context) {
        return read(context, LAST_ADDED);
    }

    public static List<MagazineDetailDto> getpersonal_listing(Context context) {
        return read(context, PERSONAL_LISTING);
    }

    /** The table of contents of one magazine. */
    public static List<MagazineDetailcontentDto> getmagazinecontent(Context context, long id) {
        return read(context, MAGAZINE_CONTENT + id);
    }

    public static void writemagazinecontent(Context context, List<MagazineDetailcontentDto> content, long id) {
        write(context, MAGAZINE_CONTENT + id, new ArrayList<>(content));
    }

    /** Downloads in progress, keyed "magazine_<id>". */
    public static HashMap<String, Integer> getDownloadMagazineHashmap(Context context) {
        return read(context, DOWNLOADING);
    }

    /**
     * Replaces the whole stored map, so the caller passes the full map it read and changed, as
     * Magazine.startDownloadingMagazineContent does.
     */
    public static void addDownloadMagazine(Context context, HashMap<String, Integer> downloads) {
        write(context, DOWNLOADING, downloads);
    }

    /** Finished downloads, keyed by the magazine id. */
    public static HashMap<String, MagazineDetailDto> getDownloadedMagazine(Context context) {
        return read(context, DOWNLOADED);
    }

    public static void addDownloadedMagazine(Context context, HashMap<String, MagazineDetailDto> downloaded) {
        write(context, DOWNLOADED, downloaded);
    }

    public static List<MagazineDetailDto> getDownloadedMagazineList(Context context) {
        HashMap<String, MagazineDetailDto> downloaded = getDownloadedMagazine(context);
        // The list follows the map's iteration order, not the order of download. It is null when
        // nothing is stored, while an empty map gives an empty list.
        return downloaded == null ? null : new ArrayList<>(downloaded.values());
    }

    public static List<MagazineDetailDto> getFavoriteMagazinesList(Context context) {
        return read(context, FAVORITES);
    }

    public static MagazineDetailDto getFavoriteMagazine(Context context, int id) {
        List<MagazineDetailDto> favorites = getFavoriteMagazinesList(context);
        if (favorites != null) {
            for (MagazineDetailDto magazine : favorites) {
                // The int id is widened to long for the comparison; the first match wins.
                if (magazine.id == id) {
                    return magazine;
                }
            }
        }
        return null;
    }

    public static void addMagazineToFavorite(Context context, MagazineDetailDto magazine) {
        ArrayList<MagazineDetailDto> favorites = new ArrayList<>();
        List<MagazineDetailDto> stored = getFavoriteMagazinesList(context);
        if (stored != null) {
            favorites.addAll(stored);
        }
        // contains uses equals, which compares ids only, so an edition already in favourites keeps
        // its stored copy and nothing is written.
        if (!favorites.contains(magazine)) {
            favorites.add(magazine);
            write(context, FAVORITES, favorites);
        }
    }

    public static void removeFavoriteMagazine(Context context, MagazineDetailDto magazine) {
        List<MagazineDetailDto> favorites = getFavoriteMagazinesList(context);
        // remove also matches by id and drops only the first such entry. The file is rewritten
        // only when something was removed.
        if (favorites != null && favorites.remove(magazine)) {
            write(context, FAVORITES, new ArrayList<>(favorites));
        }
    }

    /** The logged-in user's details, keyed by the address they were loaded from. */
    public static HashMap<String, UserDetailDto> getUserDetailHashmap(Context context) {
        return read(context, USER_DETAILS);
    }

    public static void addUserDetail(Context context, HashMap<String, UserDetailDto> details) {
        write(context, USER_DETAILS, details);
    }

    /** The file's text, or null when it cannot be read. */
    public static String readFromFile(File file) {
        try {
            return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "readFromFile " + file + ": " + e);
            return null;
        }
    }

    /** Writes the downloaded edition's version, read back by readFromFile. */
    public static void writeVersionFile(String path, Long version) {
        try {
            // String.valueOf on the Long writes a null version as the text null. A write failure
            // is only logged, so the caller can't tell it happened.
            FileUtils.writeStringToFile(new File(path), String.valueOf(version), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "writeVersionFile " + path + ": " + e);
        }
    }

    /** Deletes the folder with everything in it. */
    public static void deleteDirectory(File directory) {
        // Throws nothing: a missing folder or a failed delete is silently ignored, and a plain
        // file is deleted too.
        FileUtils.deleteQuietly(directory);
    }
}
