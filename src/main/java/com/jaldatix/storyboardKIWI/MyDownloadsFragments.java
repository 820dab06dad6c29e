/*
 * Shows magazines already stored on the device in a two-column grid, read from FileUtility each
 * time the view is created, with no network use. initAll must run before getDownloadedMagazines,
 * which uses the views it finds. A null or empty list hides the grid and shows the no-downloads
 * text instead. A screen view is logged to Firebase Analytics on each resume when
 * KIWIConstants.enableRecordScreen is set.
 */
package com.jaldatix.storyboardKIWI;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.FileUtility;
import com.example.KIWI.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaldatix.storyboardKIWI.adapters.DownloadMagazineAdapter;
import com.jaldatix.storyboardKIWI.constants.KIWIConstants;

import java.util.ArrayList;
import java.util.List;

public class MyDownloadsFragments extends DialogFragment {

    ImageButton ib_back;
    TextView tv_heading,tv_no_downloads;
    RecyclerView rv_my_downloads;
    private View rootView;
    /**
     * Static, so it is shared by all instances and replaced with each new read from storage.
     */
    static List<MagazineDetailDto> downloadedMagazines;
    private FirebaseAnalytics mFirebaseAnalyics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.my_downloads_fragment, container, false);
        // Views must be found before the list is loaded, since loading sets their visibility and
        // adapter.
        initAll();
        getDownloadedMagazines();

        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });


        return rootView;
    }

    private void getDownloadedMagazines()
    {
        downloadedMagazines=FileUtility.getDownloadedMagazineList(getActivity());

        // Null and empty results end the same way: grid hidden, no-downloads text shown.
        if(downloadedMagazines!=null)
        {
            Log.d("mytag", "getDownloadedMagazines: "+downloadedMagazines.size());
            if(downloadedMagazines.size()>0)
            {
                rv_my_downloads.setVisibility(View.VISIBLE);
                tv_no_downloads.setVisibility(View.GONE);
                DownloadMagazineAdapter adapter=new DownloadMagazineAdapter(getActivity(),downloadedMagazines);
                rv_my_downloads.setAdapter(adapter);
            }
            else
            {
                rv_my_downloads.setVisibility(View.GONE);
                tv_no_downloads.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            rv_my_downloads.setVisibility(View.GONE);
            tv_no_downloads.setVisibility(View.VISIBLE);
        }

    }


    private void initAll() {
        ib_back=rootView.findViewById(R.id.ib_back);
        tv_heading=rootView.findViewById(R.id.tv_heading);
        rv_my_downloads=rootView.findViewById(R.id.rv_my_downloads);
        tv_no_downloads=rootView.findViewById(R.id.tv_no_downloads);

        mFirebaseAnalyics = FirebaseAnalytics.getInstance(getActivity());

        rv_my_downloads.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // Tablets hide the back button; phones show it.
        if (CommonUtility.isTablet(getActivity())) {
            ib_back.setVisibility(View.GONE);
        } else {
            ib_back.setVisibility(View.VISIBLE);
        }

        // Placeholder list; getDownloadedMagazines replaces it right after.
        downloadedMagazines=new ArrayList<>();

    }

    @Override
    public void onResume() {
        super.onResume();

        recordScreenView();
    }


    private void recordScreenView() {
        if(KIWIConstants.enableRecordScreen)
        {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "My Downloads Screen");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
            mFirebaseAnalyics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
            Log.d("mytag", "onResume: Screen Recorded");
        }
    }
}
