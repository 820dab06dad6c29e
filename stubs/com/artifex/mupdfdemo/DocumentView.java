/* Stand-in for the PDF library's document view (MuPDFActivity.mDocView): instead of rendering it
   shows the pages of the current view as "first-last / count" and their thumbnails. */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import nl.jaldatix.reader.magazine.Edition;

public class DocumentView extends LinearLayout {
    private final MuPDFCore core;
    private final Edition edition;
    private final TextView label;
    private final LinearLayout pages;
    private int viewIndex;

    public DocumentView(Context context, MuPDFCore core, Edition edition) {
        super(context);
        this.core = core;
        this.edition = edition;
        setOrientation(VERTICAL);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pages = new LinearLayout(context);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public int getDisplayedViewIndex() {
        return viewIndex;
    }

    public void setDisplayedViewIndex(int index) {
        // An index outside 0..countViews()-1 is clamped to the nearest view here, whereas MuPDF's
        // ReaderView ignores an out-of-range index and keeps the current view.
        viewIndex = Math.max(0, Math.min(index, core.countViews() - 1));
        int first = core.firstPageOfView(viewIndex);
        int last = core.lastPageOfView(viewIndex);
        label.setText((first == last ? "" : (first + 1) + "-") + (last + 1) + " / " + core.countPages());
        pages.removeAllViews();
        for (int page = first; page <= last; page++) {
            ImageView image = new ImageView(getContext());
            String thumb = edition.getMagazinePageThumb(getContext(), page);
            if (thumb != null) {
                image.setImageURI(Uri.fromFile(new File(thumb)));
            }
            pages.addView(image, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }
}
