/*
 * Lists route locations fetched from the kiosk for CoreConstant.storeKey and starts
 * LocationService once fine location permission is held. open() starts CoreChildActivity with this
 * class's name in the "fragment" extra. onCreate either starts the service straight away or asks
 * for permission, and onRequestPermissionsResult starts it when the grant comes back. The list
 * loads in onCreateView whatever the permission outcome.
 */
package com.jaldatix.storyboardKIWI.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ee.jaldatix.core.CoreChildActivity;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.route.RouteLocationCategory;
import com.ee.jaldatix.core.task.CommonAsyncTask;
import com.example.KIWI.R;
import com.google.gson.reflect.TypeToken;
import com.jaldatix.storyboardKIWI.LocationService;
import com.jaldatix.storyboardKIWI.adapters.RouteListviewAdpater;

import java.util.List;

/**
 * The kiosk's route locations, listed in CoreChildActivity's core_container_fl, where
 * RouteListviewAdpater opens a location's detail. LocationService runs meanwhile for directions.
 */
public class RouteListFragment extends Fragment {
    /**
     * Lets onRequestPermissionsResult recognise the reply to this fragment's own request.
     */
    private static final int LOCATION_REQUEST = 4410;

    /** Starts CoreChildActivity showing the route list. */
    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, CoreChildActivity.class).putExtra("fragment", RouteListFragment.class.getName()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationService();
        } else {
            // Both location permissions are requested, though the check above and the result
            // handling look only at fine location.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result, fine location, counts: a grant of coarse alone leaves the service
        // stopped, and an empty result, as after a cancelled request, starts nothing.
        if (requestCode == LOCATION_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationService();
        }
    }

    private void startLocationService() {
        requireActivity().startService(new Intent(requireContext(), LocationService.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.route_list_fragment, container, false);
        final ListView lv_routes = rootView.findViewById(R.id.lv_routes);
        // Until an adapter arrives, or while it has no entries, tv_no_routes shows in place of the
        // list.
        lv_routes.setEmptyView(rootView.findViewById(R.id.tv_no_routes));
        rootView.findViewById(R.id.ib_routes_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // The fetch runs every time the view is created, and its result reaches the list through
        // the captured final local.
        new CommonAsyncTask(CoreApiConstants.getRoutes(CoreConstant.storeKey), new CommonAsyncTask.OnAsyncTaskComplete() {
            @Override
            public void onTaskComplete(String result) {
                List<RouteLocationCategory> routes = CommonAsyncTask.fromJson(result, new TypeToken<List<RouteLocationCategory>>() {}.getType());
                // A null parse result, or a fragment no longer added, leaves the empty view
                // showing.
                if (routes != null && isAdded()) {
                    lv_routes.setAdapter(new RouteListviewAdpater(getActivity(), getString(R.string.routes_title), routes));
                }
            }
        }).execute();
        return rootView;
    }
}
