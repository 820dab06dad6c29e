/*
 * Feeds a RecyclerView from a list of magazine records. Each bound cell shows the title and a
 * cover image. Tapping a cell hands that magazine's id and the magazine folder to
 * CommonUtility.openMagazine. The list is held by reference, so after the caller changes it, one
 * of the adapter's notify methods must run before the cells follow.
 */
package com.jaldatix.storyboardKIWI.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.example.KIWI.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * A grid cell per downloaded magazine (cover and title); a tap opens it in the reader.
 */
public class DownloadMagazineAdapter extends RecyclerView.Adapter<DownloadMagazineAdapter.ViewHolder> {
    private final FragmentActivity activity;
    private final List<MagazineDetailDto> magazines;

    public DownloadMagazineAdapter(FragmentActivity activity, List<MagazineDetailDto> magazines) {
        this.activity = activity;
        this.magazines = magazines;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.download_magazine_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MagazineDetailDto magazine = magazines.get(position);
        holder.tv_download_title.setText(magazine.title);
        // Holders are recycled and may still show another magazine's cover. A missing or empty
        // thumbnail therefore sets the default image explicitly instead of leaving the old one.
        if (magazine.thumbnail == null || magazine.thumbnail.isEmpty()) {
            holder.iv_download_cover.setImageResource(R.drawable.no_image_default);
        } else {
            // With a thumbnail URL, the default image stands in as placeholder while Picasso loads
            // the URL into the cover.
            Picasso.with(activity).load(magazine.thumbnail).placeholder(R.drawable.no_image_default).into(holder.iv_download_cover);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is captured per bind, so a tap opens the magazine bound at that
                // moment.
                CommonUtility.openMagazine(activity, magazine.id, CoreConstant.getMagazineFolder(), "0");
            }
        });
    }

    @Override
    public int getItemCount() {
        return magazines.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_download_cover;
        TextView tv_download_title;

        ViewHolder(View view) {
            super(view);
            iv_download_cover = view.findViewById(R.id.iv_download_cover);
            tv_download_title = view.findViewById(R.id.tv_download_title);
        }
    }
}
