/*
 * Finds a favourite-edition cell's cover image and its three mark views once, when the cell is
 * made, so rebinding a recycled cell needs no new lookups.
 */
package com.jaldatix.storyboardKIWI.viewHolder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.KIWI.R;

/**
 * Cell holder for one favourite edition: its cover and the delete / selected marks.
 */
public class MyFavoriteEditionsHolder extends RecyclerView.ViewHolder {

    public ImageView iv_magazine_image;
    public View delete_back, rl_delete, rl_tick;

    /**
     * An id missing from the inflated layout leaves its field null.
     */
    public MyFavoriteEditionsHolder(View view) {
        super(view);
        iv_magazine_image = view.findViewById(R.id.iv_magazine_image);
        delete_back = view.findViewById(R.id.delete_back);
        rl_delete = view.findViewById(R.id.rl_delete);
        rl_tick = view.findViewById(R.id.rl_tick);
    }
}
