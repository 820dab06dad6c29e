/* Stand-in for the PDF library's reader activity. It renders no PDF: it opens the edition that
   the intent names (OVERLAYLIBRARY folder, else the folder of the data Uri; MAGAZINEID, else the
   folder's name; PAGE, a 0-based page; ALLOWSPREAD pairs pages in landscape), shows the current
   page and its thumbnail, moves between pages, opens the page overview and marks a page as
   favourite. It sets the statics that the reader library reads. */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;

import nl.jaldatix.activity.PDFOverviewPagesActivity;
import nl.jaldatix.reader.magazine.Edition;
import nl.jaldatix.utility.BaseFileUtility;

public class MuPDFActivity extends Activity {
    public static MuPDFCore core;
    public static Edition mEdition;
    public static DocumentView mDocView;
    private Button favourite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String folder = intent.getStringExtra("OVERLAYLIBRARY");
        if (folder == null) {
            // Only the folder of the data Uri is used here; the PDF it names is never opened,
            // whereas MuPDF's activity opens that file from the Uri to render it.
            folder = new File(intent.getData().getPath()).getParent() + "/";
        }
        long id = intent.getLongExtra("MAGAZINEID", -1);
        mEdition = new Edition(id >= 0 ? id : Long.parseLong(new File(folder).getName()), folder);
        boolean spread = intent.getBooleanExtra("ALLOWSPREAD", false)
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        core = new MuPDFCore(mEdition.getPageCount(), spread ? MuPDFCore.DISPLAY_MODE.MULTI : MuPDFCore.DISPLAY_MODE.SINGLE);
        mDocView = new DocumentView(this, core, mEdition);
        String page = intent.getStringExtra("PAGE");
        mDocView.setDisplayedViewIndex(core.viewOfPage(page == null ? 0 : Integer.parseInt(page)));

        LinearLayout bar = new LinearLayout(this);
        addButton(bar, "\u2039").setOnClickListener(v -> show(mDocView.getDisplayedViewIndex() - 1));
        addButton(bar, "\u203A").setOnClickListener(v -> show(mDocView.getDisplayedViewIndex() + 1));
        addButton(bar, "\u2630").setOnClickListener(v -> startActivity(new Intent(this, PDFOverviewPagesActivity.class)
                .putExtra("Edition", mEdition).putExtra("PageIndex", currentPage())));
        favourite = addButton(bar, "");
        favourite.setOnClickListener(v -> {
            if (isFavourite()) {
                BaseFileUtility.removeFavoritePage(this, mEdition.ID, currentPage());
            } else {
                BaseFileUtility.addFavoritePage(this, mEdition.ID, currentPage());
            }
            showFavourite();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mDocView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showFavourite();
    }

    private Button addButton(LinearLayout bar, String text) {
        Button button = new Button(this);
        button.setText(text);
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private void show(int view) {
        mDocView.setDisplayedViewIndex(view);
        showFavourite();
    }

    private int currentPage() {
        return core.firstPageOfView(mDocView.getDisplayedViewIndex());
    }

    private boolean isFavourite() {
        return BaseFileUtility.getFavoritePagesList(this, mEdition).contains(currentPage());
    }

    private void showFavourite() {
        favourite.setText(isFavourite() ? "\u2605" : "\u2606");
    }
}
