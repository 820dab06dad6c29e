/*
 * Shows the user's saved favorite magazine editions in a two-column grid and lets them remove a
 * picked group of them in one tap. Each load reads the favorites through FileUtility in
 * getAllFavEditions and builds a new adapter over that list. The public static
 * deleteFavEditionsIndex holds the picked entries. The public static checkDeselectVisibility shows
 * the deselect text only while that list is non-empty. Both can be reached without a reference to
 * the fragment. A tap on the deselect text removes every picked entry from storage, clears the
 * picks and reloads the grid.
 */
package com.jaldatix.storyboardKIWI;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.FileUtility;
import com.example.KIWI.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaldatix.storyboardKIWI.adapters.MyFavoriteEditionsAdapter;
import com.jaldatix.storyboardKIWI.constants.KIWIConstants;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteEditionsFragment extends Fragment {

    View rootView;
    RecyclerView rv_my_favorite_editions;
    TextView tv_no_fav_editions;
    /**
     * Static so that the static checkDeselectVisibility can reach it; it points at the view from
     * the most recent onCreateView.
     */
    static TextView tv_deselect_fav_editions;
    List<MagazineDetailDto> myFavoriteEditionsList;
    /**
     * Holds the picked MagazineDetailDto objects themselves, not positions.
     */
    public static List<MagazineDetailDto> deleteFavEditionsIndex;
    // firebase analytics
    private FirebaseAnalytics mFirebaseAnalyics;
    ImageButton ib_back;

    public MyFavoriteEditionsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String TAG = "mytag";
        rootView = inflater.inflate(R.layout.my_favorite_editions_layout, container, false);
        rv_my_favorite_editions = rootView.findViewById(R.id.rv_my_favorite_editions);
        ib_back = rootView.findViewById(R.id.ib_eback);
        tv_no_fav_editions = rootView.findViewById(R.id.tv_no_fav_editions);
        tv_deselect_fav_editions = rootView.findViewById(R.id.tv_deselect_fav_editions);
        rv_my_favorite_editions.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Rebuilt on each onCreateView, so picks never carry over when the view is recreated.
        deleteFavEditionsIndex = new ArrayList<>();
        mFirebaseAnalyics = FirebaseAnalytics.getInstance(getActivity());

        // Tablets hide the back button; phones show it and route its tap to the activity's back
        // handling.
        if (CommonUtility.isTablet(getActivity())) {
            ib_back.setVisibility(View.GONE);
        } else {
            ib_back.setVisibility(View.VISIBLE);
        }
        myFavoriteEditionsList = new ArrayList<>();
        getAllFavEditions();

        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        tv_deselect_fav_editions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing picked, the tap does nothing.
                if (deleteFavEditionsIndex.size() > 0) {
                    Log.d(TAG, "favEditionsIndex: " + deleteFavEditionsIndex.size());
                    // removeEditionFromFavorite only reads from deleteFavEditionsIndex, so its
                    // size stays fixed for the whole loop; three picks give the calls 0, 1 and 2.
                    for (int i = 0; i < deleteFavEditionsIndex.size(); i++) {
                        removeEditionFromFavorite(i);
                    }
                    deleteFavEditionsIndex.clear();
                    // Reloads from storage so the grid drops the removed editions; if none are
                    // left, the empty message shows instead.
                    getAllFavEditions();
                    // The picks were just cleared, so this hides the deselect text.
                    checkDeselectVisibility();
                }
            }
        });
        // The pick list is always empty at this point, so the deselect text starts hidden.
        checkDeselectVisibility();
        return rootView;
    }

    /**
     * Needs onCreateView to have set both static fields first.
     */
    public static void checkDeselectVisibility() {
        if (deleteFavEditionsIndex.size() > 0) {
            tv_deselect_fav_editions.setVisibility(View.VISIBLE);
        } else {
            tv_deselect_fav_editions.setVisibility(View.GONE);
        }
    }


    private void getAllFavEditions() {
        final String TAG = "mytag";
        // A null result and an empty list are handled the same way: the grid and the deselect text
        // are hidden and the empty message is shown.
        myFavoriteEditionsList = FileUtility.getFavoriteMagazinesList(getActivity());

        if (myFavoriteEditionsList != null) {
            Log.d(TAG, "myFavoriteEditionsList: " + myFavoriteEditionsList.size());
            if (myFavoriteEditionsList.size() > 0) {
                rv_my_favorite_editions.setVisibility(View.VISIBLE);
                tv_no_fav_editions.setVisibility(View.GONE);
                // A new adapter is built on every load rather than updating the old one.
                MyFavoriteEditionsAdapter myFavoriteEditionsAdapter = new MyFavoriteEditionsAdapter(getActivity(), myFavoriteEditionsList);
                rv_my_favorite_editions.setAdapter(myFavoriteEditionsAdapter);
            } else {
                rv_my_favorite_editions.setVisibility(View.GONE);
                tv_no_fav_editions.setVisibility(View.VISIBLE);
                tv_deselect_fav_editions.setVisibility(View.GONE);
            }
        } else {
            rv_my_favorite_editions.setVisibility(View.GONE);
            tv_no_fav_editions.setVisibility(View.VISIBLE);
            tv_deselect_fav_editions.setVisibility(View.GONE);
            Log.d(TAG, "No Editions available..! ");
        }

    }

    private void removeEditionFromFavorite(int index) {
        final String TAG = "mytag";
        Log.d(TAG, "removeEditionFromFavorite: " + index);
        // The index is a position in the pick list, not in the favorites list.
        MagazineDetailDto magazineDetailDto = deleteFavEditionsIndex.get(index);
        FileUtility.removeFavoriteMagazine(getActivity(), magazineDetailDto);
        // Removes by equals() from the loaded list so it matches what was removed from storage.
        myFavoriteEditionsList.remove(magazineDetailDto);
    }

    @Override
    public void onResume() {
        super.onResume();
        recordScreenView();
    }

    private void recordScreenView() {
        // Nothing is logged unless the shared flag is on.
        if(KIWIConstants.enableRecordScreen){
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "My Favorite Editions Screen");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
            mFirebaseAnalyics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
            Log.d("mytag", "onResume: Screen Recorded");
        }
    }
}
