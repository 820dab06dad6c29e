package com.ee.jaldatix.core.interfaces;

import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;

/**
 * Told how a magazine's content download progresses and how it ended.
 */
public interface OnMagazineContentDownloadListener {
    void onMagazineContentDownloaded(boolean downloadSuccessful, MagazineDetailDto magazine);

    void onMagazineContentDownloadingProgress(int progress);
}
