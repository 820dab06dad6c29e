/*
 * Shows each magazine filter as a row with its name and a switch, and reports switch changes to a
 * PushFilterCallback. The adapter holds the caller's list rather than a copy, so a toggle writes
 * the new Enabled value into that same list before callupdate turns the whole list into
 * PushFilterDto entries for the listener. Binding a row sets the switch from the stored value, and
 * the holder's change listener ignores that case, so only user toggles reach the callback. Row
 * clicks go separately to an optional ItemClickListener.
 */
package com.jaldatix.storyboardKIWI.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ee.jaldatix.core.dto.magazine.MagazineFilterDto;
import com.ee.jaldatix.core.dto.magazine.PushFilterDto;
import com.ee.jaldatix.core.task.PushFilterCallback;
import com.example.KIWI.R;
import com.google.gson.Gson;
import com.jaldatix.storyboardKIWI.constants.KIWIConstants;

import java.util.ArrayList;
import java.util.List;

public class PushFilterAdapter extends RecyclerView.Adapter<PushFilterAdapter.ViewHolder> {
    private final LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context context;
    public ArrayList<MagazineFilterDto> pushFilterArray = new ArrayList<>();
    /**
     * Both font settings are copied from KIWIConstants when the adapter is created, so changing
     * those constants later does not affect an existing adapter.
     */
    private boolean fontChangeManual = KIWIConstants.FontChangeCore;
    private String[] fontsList = KIWIConstants.FontsListCore;
    private PushFilterCallback listener;

    // data is passed into the constructor
    public PushFilterAdapter(Activity activity, ArrayList<MagazineFilterDto> dataList, PushFilterCallback listener) {
        // Calling size() here means a null list fails at construction rather than later in
        // getItemCount.
        Log.d("mytag", "PushFilterAdapter: " + dataList.size());
        context = activity;
        this.pushFilterArray = dataList;
        this.listener = listener;
        this.mInflater = LayoutInflater.from(activity);
    }

    // inflates the row layout from xml when needed
    @Override
    public PushFilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("mytag", "onCreateViewHolder: ");
        View view = mInflater.inflate(R.layout.editites_full_screen_filter, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Uses the second entry of fontsList as an asset path, so the list needs at least two entries.
     */
    private void textBold(TextView textView) {
        Typeface typefaceItem = Typeface.createFromAsset(context.getAssets(),
                fontsList[1]);
        textView.setTypeface(typefaceItem);
    }

    private void textRegular(TextView textView) {
        Typeface typefaceItem = Typeface.createFromAsset(context.getAssets(),
                fontsList[0]);
        textView.setTypeface(typefaceItem);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        MagazineFilterDto mag = pushFilterArray.get(position);
        holder.textView.setText(mag.Name);
        holder.aSwitch.setChecked(mag.Enabled);
        Log.d("mytag", "onBindViewHolder: " + mag.Name + " " + mag.Id + " " + mag.Enabled);
        // The regular face comes from index 0, and the length check keeps the default empty font
        // list from throwing when the flag is on.
        if (fontChangeManual && fontsList.length > 0) {
            textRegular(holder.textView);
        }
    }

    /**
     * Sends every row, not only the changed one. With three filters and the second switched off,
     * the listener gets three PushFilterDto entries, the second with Enabled false. Each entry
     * copies Enabled and maps the filter's Id to StoreID, keeping list order.
     */
    private void callupdate(ArrayList<MagazineFilterDto> mfarray) {
        List<PushFilterDto> magAr = new ArrayList<>();
        for (int i = 0; i < mfarray.size(); i++) {
            PushFilterDto dto = new PushFilterDto();
            dto.Enabled = mfarray.get(i).Enabled;
            dto.StoreID = mfarray.get(i).Id;
            magAr.add(dto);

        }
        Log.e("PushFilter", "======>Selected Switches: " + new Gson().toJson(magAr));
        listener.onChecked(magAr);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        Log.d("mytag", "getItemCount: " + pushFilterArray.size());
        return pushFilterArray.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;
        SwitchCompat aSwitch;

        ViewHolder(View itemView) {
            super(itemView);
            aSwitch = itemView.findViewById(R.id.switch2);
            textView = itemView.findViewById(R.id.textView7);
            itemView.setOnClickListener(this);
            aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Log.e("Adapter", "onCheckedChanged: " + isChecked + " " + getAdapterPosition());
                    // Binding a row sets its stored state, which is no change to report.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION || pushFilterArray.get(getAdapterPosition()).Enabled == isChecked) {
                        return;
                    }
                    // The model is updated before callupdate so the snapshot it sends already
                    // includes this change, and a later rebind of the row shows the new state.
                    pushFilterArray.get(getAdapterPosition()).Enabled = isChecked;
                    callupdate(pushFilterArray);
                }
            });

        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION here if the row is being removed, and the
            // listener gets that value unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    void setClickListener(PushFilterAdapter.ItemClickListener itemClickListener) {
        // Package-private, so only classes in the adapters package can set it. Passing null turns
        // row click forwarding off.
        this.mClickListener = itemClickListener;
    }

    // receives item click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
