package com.ee.jaldatix.core.dto.article;

import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.task.CommonAsyncTask;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Loads a store's magazines and a magazine's table of contents from the kiosk.
 */
public class Article {

    public interface OnmagazineloadedExtended {
        void Onmagazineloaded(List<MagazineDetailDto> magazines, int index);
    }

    public interface Onmagazinecontentloaded {
        void Onmagazinecontentloaded(List<MagazineDetailcontentDto> contents, long id);
    }

    /**
     * Tells the listener the store's magazines with the store's index. It is told nothing when
     * they can't be had, so the magazines stored earlier stay.
     */
    public static void startLoadingArticles_returnThread(String url, final int index, final OnmagazineloadedExtended listener) {
        new CommonAsyncTask(url, result -> {
            List<MagazineDetailDto> magazines = CommonAsyncTask.fromJson(result, new TypeToken<List<MagazineDetailDto>>() {}.getType());
            if (magazines != null) {
                listener.Onmagazineloaded(magazines, index);
            }
        }).execute();
    }

    /** Tells the listener the magazine's table of contents, or null when it can't be had. */
    public static void startLoadingmagazine_contentlistThread(String url, final Onmagazinecontentloaded listener, final long id) {
        new CommonAsyncTask(url, result -> listener.Onmagazinecontentloaded(
                CommonAsyncTask.fromJson(result, new TypeToken<List<MagazineDetailcontentDto>>() {}.getType()), id)).execute();
    }
}
