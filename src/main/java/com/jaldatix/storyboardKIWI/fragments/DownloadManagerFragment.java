/*
 * Shows the shared QueueHandler's downloads as text rows, rebuilt every second on the main thread
 * while the dialog is resumed. onResume starts the cycle. Each showDownloads call posts the next
 * run one second later, and onPause removes the pending run, so nothing refreshes while the dialog
 * is paused. An empty queue shows the empty text instead of rows.
 */
package com.jaldatix.storyboardKIWI.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ee.jaldatix.core.utility.QueueHandler;
import com.ee.jaldatix.core.utility.QueueSystem;
import com.example.KIWI.R;

import java.util.List;

/**
 * The download queue: each edition with its progress, waiting or failed, refreshed every second.
 */
public class DownloadManagerFragment extends DialogFragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a single instance so that removeCallbacks in onPause matches exactly the runnable
     * that showDownloads posted.
     */
    private final Runnable refresh = this::showDownloads;
    private LinearLayout downloads;
    private View empty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.full_screen_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_manager_fragment, container, false);
        downloads = view.findViewById(R.id.ll_queued_downloads);
        empty = view.findViewById(R.id.tv_no_queued_downloads);
        view.findViewById(R.id.ib_close_downloads).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showDownloads();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(refresh);
    }

    private void showDownloads() {
        QueueHandler queue = QueueHandler.shared;
        List<QueueSystem> all = queue.getDownloads();
        // Every tick throws all rows away and inflates them again, so no row ever has to be
        // matched to its download.
        downloads.removeAllViews();
        for (QueueSystem download : all) {
            // An item no longer found in the queue reads as failed. The object the queue is
            // currently serving (the same instance getFromQueue returns) shows its percentage, so
            // 42 gives "42%". Any other item is waiting. The row text is the title, a line break,
            // then this state.
            String state = !queue.checkIfMagazineIDFoundInQueue(download.magazineDetailDto.id) ? getString(R.string.failed)
                    : download == queue.getFromQueue() ? queue.getDownloadManagerPercentage() + "%" : getString(R.string.waiting);
            TextView row = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.service_menu_item, downloads, false);
            row.setText(download.magazineDetailDto.title + "\n" + state);
            downloads.addView(row);
        }
        empty.setVisibility(all.isEmpty() ? View.VISIBLE : View.GONE);
        // Posting here keeps the one-second cycle going, because the runnable calls this method
        // again.
        handler.postDelayed(refresh, 1000);
    }
}
