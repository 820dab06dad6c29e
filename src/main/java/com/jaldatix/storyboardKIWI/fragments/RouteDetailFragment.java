/*
 * Shows one route location, picked from a list at construction time. It fills in the name and the
 * logo, plus the telephone and e-mail when they are not empty. Back goes through the activity
 * given to the constructor.
 */
package com.jaldatix.storyboardKIWI.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ee.jaldatix.core.dto.route.RouteLocationCategory;
import com.example.KIWI.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One location of the route list: logo, name, telephone and e-mail. positionTag is the location's
 * position in the list, as text.
 */
public class RouteDetailFragment extends Fragment {
    private final RouteLocationCategory location;
    private final Activity activity;

    public RouteDetailFragment(List<RouteLocationCategory> locations, Activity activity, String positionTag) {
        // positionTag is parsed as a decimal index, so "2" picks the third location. Non-numeric
        // text throws NumberFormatException, and an index past the end throws
        // IndexOutOfBoundsException.
        this.location = locations.get(Integer.parseInt(positionTag));
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.route_detail_fragment, container, false);
        ((TextView) rootView.findViewById(R.id.tv_route_detail_title)).setText(location.name);
        // An empty telephone leaves the layout's own text untouched; otherwise the telephone label
        // string is put in front of the number.
        if (!location.telephone.equals("")) {
            ((TextView) rootView.findViewById(R.id.tv_route_detail_telephone)).setText(getString(R.string.telephone_route_t) + location.telephone);
        }
        if (!location.email.equals("")) {
            ((TextView) rootView.findViewById(R.id.tv_route_detail_email)).setText(getString(R.string.mail_route_e) + location.email);
        }
        // ImageLoader fetches the logo URL and sets the image on the view once it is loaded.
        ImageLoader.getInstance().displayImage(location.logo, (ImageView) rootView.findViewById(R.id.iv_route_detail_logo));
        rootView.findViewById(R.id.ib_route_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        return rootView;
    }
}
