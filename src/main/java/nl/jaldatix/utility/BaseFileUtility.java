package nl.jaldatix.utility;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.jaldatix.ReaderConstants;
import nl.jaldatix.dto.ArticleDTO;
import nl.jaldatix.reader.magazine.Edition;

/**
 * Keeps serialized objects in the app's files folder, one file per key: the favourite articles
 * under ReaderConstants' favourite tag, and the favourite pages (0-based page indexes) of each
 * edition under that tag plus the favourite-pages key and the edition id.
 */
public class BaseFileUtility {

    public static Object readObject(Context context, String key) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(context.getFilesDir(), key)))) {
            return in.readObject();
        }
    }

    /** Stores value under key; a failure is logged and leaves the earlier value. */
    public static void writeObject(Context context, String key, Object value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            Log.d("mytag", "writeObject " + key + ": " + e);
        }
    }

    /** The list stored under key, or an empty list when none can be read. */
    @SuppressWarnings("unchecked")
    private static <T> ArrayList<T> readList(Context context, String key) {
        try {
            return (ArrayList<T>) readObject(context, key);
        } catch (IOException | ClassNotFoundException e) {
            return new ArrayList<>();
        }
    }

    private static String favPagesKey(long editionId) {
        ReaderConstants constants = ReaderConstants.getInstance();
        return constants.getFavTag() + constants.getFavPage() + "_" + editionId;
    }

    public static List<Integer> getFavoritePagesList(Context context, Edition edition) {
        return readList(context, favPagesKey(edition.ID));
    }

    public static void addFavoritePage(Context context, long editionId, int page) {
        ArrayList<Integer> pages = readList(context, favPagesKey(editionId));
        if (!pages.contains(page)) {
            pages.add(page);
            Collections.sort(pages);
            writeObject(context, favPagesKey(editionId), pages);
        }
    }

    public static void removeFavoritePage(Context context, long editionId, Integer page) {
        ArrayList<Integer> pages = readList(context, favPagesKey(editionId));
        if (pages.remove(page)) {
            writeObject(context, favPagesKey(editionId), pages);
        }
    }

    public static List<ArticleDTO> getFavArticlesList(Context context) {
        return readList(context, ReaderConstants.getInstance().getFavTag());
    }

    public static void addFavArticle(Context context, ArticleDTO article) {
        ArrayList<ArticleDTO> articles = readList(context, ReaderConstants.getInstance().getFavTag());
        if (!articles.contains(article)) {
            articles.add(article);
            writeObject(context, ReaderConstants.getInstance().getFavTag(), articles);
        }
    }

    public static void removeFavArticles(Context context, ArticleDTO article) {
        ArrayList<ArticleDTO> articles = readList(context, ReaderConstants.getInstance().getFavTag());
        if (articles.remove(article)) {
            writeObject(context, ReaderConstants.getInstance().getFavTag(), articles);
        }
    }
}
