/*
 * Lists favorite editions by cover thumbnail, with a delete toggle on each row. Selection lives in
 * MyFavoriteEditionsFragment's static deleteFavEditionsIndex. Tapping delete_back adds the edition
 * and tapping rl_tick removes it, and each change calls checkDeselectVisibility. Tapping the row
 * opens the magazine by id from the magazine folder.
 */
package com.jaldatix.storyboardKIWI.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.example.KIWI.R;
import com.jaldatix.storyboardKIWI.MyFavoriteEditionsFragment;
import com.jaldatix.storyboardKIWI.viewHolder.MyFavoriteEditionsHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyFavoriteEditionsAdapter extends RecyclerView.Adapter<MyFavoriteEditionsHolder> {
    Activity context;
    List<MagazineDetailDto> myFavoriteEditionsList;
    LayoutInflater inflater;
    /**
     * Holds only the most recently inflated row; each holder keeps its own views.
     */
    View rowView;
    boolean isTik = false;
    public MyFavoriteEditionsAdapter(Activity context, List<MagazineDetailDto> myFavoriteEditionsList) {
        this.context = context;
        this.myFavoriteEditionsList = myFavoriteEditionsList;

    }

    @Override
    public MyFavoriteEditionsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the Activity passed in, not from the parent view.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rowView=inflater.inflate(R.layout.magazine_item_row_layout,parent,false);
        return new MyFavoriteEditionsHolder(rowView);
    }

    @Override
    public void onBindViewHolder(MyFavoriteEditionsHolder holder, final int position) {

        String imageUrl = myFavoriteEditionsList.get(position).thumbnail;
        Log.d("mytag","Image: "+ imageUrl);

        // When the layout has no cover view, the image step is skipped and only logged.
        if(holder.iv_magazine_image != null) {
            // An empty thumbnail loads the default drawable as both image and placeholder.
            if (imageUrl.isEmpty()) {
                Picasso.with(context).load(com.example.nmreaderlib.R.drawable.no_image_default).placeholder(com.example.nmreaderlib.R.drawable.no_image_default).into(holder.iv_magazine_image);
            } else {
                Picasso.with(context).load(imageUrl).placeholder(com.example.nmreaderlib.R.drawable.no_image_default).into(holder.iv_magazine_image);
            }
        }else
        {
            Log.d("mytag", "ImageView Null: " );
        }




        // A recycled row shows this edition's own selection.
        boolean selected = MyFavoriteEditionsFragment.deleteFavEditionsIndex.contains(myFavoriteEditionsList.get(position));
        // Selected rows show the tick and hide the delete overlay; unselected rows show the
        // reverse.
        holder.rl_delete.setVisibility(selected ? View.GONE : View.VISIBLE);
        holder.rl_tick.setVisibility(selected ? View.VISIBLE : View.GONE);
        // Selection is triggered by delete_back, while deselection is triggered by rl_tick itself.
        holder.delete_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presence check keeps an edition from being added twice; matching goes by
                // MagazineDetailDto's equals.
                if (!MyFavoriteEditionsFragment.deleteFavEditionsIndex.contains(myFavoriteEditionsList.get(position))) {
                    holder.rl_delete.setVisibility(View.GONE);
                    holder.rl_tick.setVisibility(View.VISIBLE);
                    MyFavoriteEditionsFragment.deleteFavEditionsIndex.add(myFavoriteEditionsList.get(position));
                    MyFavoriteEditionsFragment.checkDeselectVisibility();
                }
            }
        });

        holder.rl_tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyFavoriteEditionsFragment.deleteFavEditionsIndex.contains(myFavoriteEditionsList.get(position))) {
                    holder.rl_delete.setVisibility(View.VISIBLE);
                    holder.rl_tick.setVisibility(View.GONE);
                    MyFavoriteEditionsFragment.deleteFavEditionsIndex.remove(myFavoriteEditionsList.get(position));
                    MyFavoriteEditionsFragment.checkDeselectVisibility();
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Opens the tapped edition's id with "0" as the last argument, using the position
               // captured at bind.
               CommonUtility.openMagazine(context, myFavoriteEditionsList.get(position).id, CoreConstant.getMagazineFolder(), "0");
            }
        });
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if the adapter was built with a null list.
        return myFavoriteEditionsList.size();
    }
}
