/*
 * Lists route locations with their name, labelled telephone and email, and a logo loaded through
 * the universal image loader. Each row has three tap targets. t1 opens walking directions in the
 * maps app, from the position stored in LocationService to the location. t2 and the whole row
 * replace core_container_fl with a RouteDetailFragment for that row and add the swap to the back
 * stack. Row views are recycled through a holder kept in the view's tag, and click data travels in
 * view tags that are rewritten on every bind.
 */
package com.jaldatix.storyboardKIWI.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ee.jaldatix.core.CoreChildActivity;
import com.ee.jaldatix.core.dto.route.RouteLocationCategory;
import com.example.KIWI.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jaldatix.storyboardKIWI.LocationService;
import com.jaldatix.storyboardKIWI.fragments.RouteDetailFragment;

import java.util.List;

public class RouteListviewAdpater extends BaseAdapter {

    /**
     * Must be a CoreChildActivity for the detail clicks, since they cast it to reach its fragment
     * manager.
     */
    private Activity mActivity;
    private LayoutInflater mInflater;
    private List<RouteLocationCategory> itemData = null;
    private String name;


    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public RouteListviewAdpater(FragmentActivity activity, String name, List<RouteLocationCategory> data) {

        super();
        this.mActivity = activity;
        this.name = name;
        // With a null activity the inflater stays null, so getView would fail on the first new
        // row; the adapter needs a real activity to display anything.
        if (activity != null)
            this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemData = data;
    }

    @Override
    public Object getItem(int position) {

        return itemData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return itemData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RouteListviewHolder holder;
        // A new row view gets its holder once. Recycled views reuse the holder from their tag and
        // skip the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.route_listview_item_kiwi, parent, false);
            holder = new RouteListviewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (RouteListviewHolder) convertView.getTag();

        }

        // telephone and email must not be null. An empty string leaves the labelled text empty.
        if (!itemData.get(position).telephone.equals(""))
            holder.telephone.setText(mActivity
                    .getApplicationContext().getString(R.string.telephone_route_t) + itemData.get(position).telephone);
        else
            holder.telephone.setText("");

        if (!itemData.get(position).email.equals(""))
            holder.email.setText(mActivity
                    .getApplicationContext().getString(R.string.mail_route_e) + itemData.get(position).email);
        else
            holder.email.setText("");

        Log.e("listview", "data=" + itemData.size());
        holder.route_list_title.setText(itemData.get(position).name);
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String poster = itemData.get(position).logo;
        String longitude = String.valueOf(itemData.get(position).longitude);
        String latitude = String.valueOf(itemData.get(position).latitude);
        // The tag holds longitude first, then latitude, e.g. "4.9,52.3". The click handler reads
        // it in that order and swaps the two when building the destination, which becomes
        // "52.3,4.9".
        holder.t1.setTag(longitude + "," + latitude);
        // The detail listeners read the position from this tag as text such as "3" and pass it to
        // RouteDetailFragment together with the full list.
        holder.t2.setTag(position);
        holder.listview_item_layout.setTag(position);

        holder.t1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //send to google maps start route

                String latlong = String.valueOf(v.getTag());
                // Splitting "4.9,52.3" gives arr[0] = "4.9" (longitude) and arr[1] = "52.3"
                // (latitude).
                String[] arr = latlong.split(",");
                String longitude = arr[0];
                String latitude = arr[1];

                // The origin is the latitude and longitude held in LocationService's static
                // fields, so directions start from whatever values those fields hold when the user
                // taps.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.google.com/maps/dir/?api="
                                + "1" + "&origin=" + LocationService.curr_latitude + "," + LocationService.curr_longitude +
                                "&destination="
                                + latitude + "," + longitude + "&amp;z=14" + "&travelmode=walking"));
                // Pinning the package sends the intent only to the maps app. If that app is
                // missing, startActivity throws ActivityNotFoundException.
                intent.setPackage("com.google.android.apps.maps");

                mActivity.startActivity(intent);
            }
        });

        // Row and t2 taps do the same thing, and addToBackStack(null) lets Back return to this
        // list.
        holder.listview_item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CoreChildActivity) mActivity).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.core_container_fl, new RouteDetailFragment(itemData, mActivity, String.valueOf(v.getTag()))).addToBackStack(null).commit();
            }
        });

        holder.t2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CoreChildActivity) mActivity).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.core_container_fl, new RouteDetailFragment(itemData, mActivity, String.valueOf(v.getTag()))).addToBackStack(null).commit();
            }
        });

        // The image loader fetches the logo URL asynchronously into the view; the listener's
        // callbacks take no action.
        ImageLoader.getInstance().displayImage(poster,
                holder.imageView, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
        return convertView;

    }


    /**
     * Caches the row's child views so getView does the lookups only when a view is first inflated.
     */
    private class RouteListviewHolder {
        ImageView imageView;
        TextView t1, t2;
        TextView route_list_title;
        TextView email, telephone;
        LinearLayout listview_item_layout;

        public RouteListviewHolder(View view) {

            this.imageView = view.findViewById(R.id.route_item_imageview);
            this.t1 = view.findViewById(R.id.routeitem_t1);
            this.t2 = view.findViewById(R.id.routeitem_t2);
            this.route_list_title = view.findViewById(R.id.route_list_title);
            this.telephone = view.findViewById(R.id.listview_telephone);
            this.email = view.findViewById(R.id.listview_email);
            this.listview_item_layout = view.findViewById(R.id.listview_item_layout);


        }
    }


}
