/*
 * Binds each stored favourite page to a cell showing its 1-based number and thumbnail. Each cell's
 * delete and tick buttons are kept in step with MyFavoritePagesFragment.deleteFavPagesIndex, which
 * every cell shares, and the fragment is asked to recheck after each change. The open edition and
 * reader state are read from MuPDFActivity's static fields, so these are expected to be set before
 * cells are bound or tapped.
 */
package nl.jaldatix.reader.adapters;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.artifex.mupdfdemo.MuPDFCore;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.example.nmreaderlib.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import nl.jaldatix.activity.MyFavoritePagesFragment;

/**
 * The favourite pages (0-based indexes) of the edition open in the reader, with their thumbnails.
 * The delete and tick buttons add a page to and take it from the fragment's static selection; a
 * tap on a page shows it in the reader underneath and closes the overview, or, from the account
 * menu where no reader is open, opens the reader at that page.
 */
public class MyFavPagesAdapter extends RecyclerView.Adapter<MyFavPagesAdapter.PageHolder> {
    private final FragmentActivity activity;
    /**
     * Positions index this list directly; each value is a 0-based page index.
     */
    private final List<Integer> pages;
    private final boolean isFromAccount;

    public MyFavPagesAdapter(FragmentActivity activity, List<Integer> pages, boolean isFromAccount) {
        this.activity = activity;
        this.pages = pages;
        this.isFromAccount = isFromAccount;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageHolder(activity.getLayoutInflater().inflate(R.layout.reader_fav_page_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        Integer page = pages.get(position);
        // Shown 1-based: stored index 0 reads as page 1.
        holder.number.setText(activity.getString(R.string.index_page_text) + " " + (page + 1));
        String thumb = MuPDFActivity.mEdition.getMagazinePageThumb(activity, page);
        // A missing thumbnail loads a null Uri, which leaves the placeholder in place.
        Picasso.with(activity).load(thumb == null ? null : Uri.fromFile(new File(thumb)))
                .placeholder(R.drawable.no_image_default).into(holder.thumb);
        // Recycled cells are reset from the shared selection, so a marked page stays marked after
        // scrolling.
        showSelected(holder, MyFavoritePagesFragment.deleteFavPagesIndex.contains(page));
        holder.delete.setOnClickListener(v -> {
            MyFavoritePagesFragment.deleteFavPagesIndex.add(page);
            showSelected(holder, true);
            MyFavoritePagesFragment.checkDeselectVisibility();
        });
        holder.tick.setOnClickListener(v -> {
            // Removes by value, since page is a boxed Integer.
            MyFavoritePagesFragment.deleteFavPagesIndex.remove(page);
            showSelected(holder, false);
            MyFavoritePagesFragment.checkDeselectVisibility();
        });
        holder.itemView.setOnClickListener(v -> {
            if (isFromAccount) {
                // From the account menu, the page goes to the reader as a string extra and no
                // reader view is moved.
                CommonUtility.openMagazine(activity, MuPDFActivity.mEdition.ID, CoreConstant.getMagazineFolder(), String.valueOf(page));
                return;
            }
            // In MULTI mode the first page stands alone and later pages pair up, so page p maps to
            // view (p+1)/2: pages 1 and 2 map to view 1, and page 3 maps to view 2.
            boolean spread = MuPDFActivity.core.getDisplayMode() == MuPDFCore.DISPLAY_MODE.MULTI;
            MuPDFActivity.mDocView.setDisplayedViewIndex(spread ? (page + 1) / 2 : page);
            activity.finish();
        });
    }

    /**
     * Exactly one of the two buttons shows: delete for an unselected page, tick for a selected
     * one.
     */
    private void showSelected(PageHolder holder, boolean selected) {
        holder.delete.setVisibility(selected ? View.GONE : View.VISIBLE);
        holder.tick.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView number;
        final View delete;
        final View tick;

        PageHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.reader_fav_page_thumb);
            number = itemView.findViewById(R.id.reader_fav_page_number);
            delete = itemView.findViewById(R.id.reader_fav_page_delete);
            tick = itemView.findViewById(R.id.reader_fav_page_tick);
        }
    }
}
