package com.ee.jaldatix.core.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.ee.jaldatix.core.activities.ArticleActivity;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.jaldatix.storyboardKIWI.utility.CommonUtilityKIWI;

import java.io.File;

/**
 * The core's dialogs, messages and reader launches. The shared helpers (isTablet, showAlert,
 * showDownloadAlert, getProgressDialog, showToast, showLog, getPriceWithCurrency, openMagazine)
 * are the app's CommonUtilityKIWI ones, reached through this class.
 */
public class CommonUtility extends CommonUtilityKIWI {

    /**
     * Opens the magazine's preview PDF, which the caller has saved in the magazine folder under
     * the preview address's file name, in the reader. The reader shows no title or cover.
     */
    public static void openDemoMagazine(Context context, long id, String title, String thumbnail) {
        String url = CoreApiConstants.getMagazinePdfPreviewUrl(id);
        File preview = new File(CoreConstant.getMagazineFolder(), url.substring(url.lastIndexOf('/') + 1));
        Intent intent = new Intent(context, MuPDFActivity.class);
        intent.putExtra("MAGAZINEID", id);
        intent.putExtra("HIDEMORE", true);
        intent.putExtra("PAGE", "0");
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.fromFile(preview));
        context.startActivity(intent);
    }

    /**
     * Opens the downloaded edition's articles (its articles file in folder + id) at the article
     * of the given page.
     */
    public static void openArticle(Context context, long id, String folder, String page) {
        String url = CoreApiConstants.getMagazineArticleUrl(id);
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("ARTICLES", folder + id + File.separator + url.substring(url.lastIndexOf('/') + 1));
        intent.putExtra("PAGE", page);
        context.startActivity(intent);
    }
}
