/*
 * Lists articles that BaseFileUtility stores as favorites and lets the user remove a chosen group
 * of them. Chosen articles are collected in the static deleteFavArticlesIndex, and
 * checkDeselectVisibility shows the deselect text only while that list has entries. Tapping
 * deselect removes each chosen article from storage, clears the selection and reloads the list
 * from storage. Both static fields are set in onCreateView, so checkDeselectVisibility must not
 * run before the view exists.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ee.jaldatix.core.utility.CommonUtility;
import com.example.KIWI.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaldatix.storyboardKIWI.adapters.MyFavoriteArticlesAdapter;
import com.jaldatix.storyboardKIWI.constants.KIWIConstants;

import java.util.ArrayList;
import java.util.List;

import nl.jaldatix.dto.ArticleDTO;
import nl.jaldatix.utility.BaseFileUtility;

public class MyFavoriteArticlesFragment extends Fragment {

    ImageButton ib_aback;
    View rootView;
    TextView tv_no_fav_articles;
    RecyclerView rv_my_favorite_articles;
    List<ArticleDTO> myFavoriteArticlesList=new ArrayList<>();
    /**
     * Holds the chosen ArticleDTO objects themselves, not positions; it is reset to empty on every
     * onCreateView.
     */
    public static List<ArticleDTO> deleteFavArticlesIndex;
    /**
     * Static so that the static checkDeselectVisibility can reach it.
     */
    static TextView tv_deselect_fav_articles;
    private FirebaseAnalytics mFirebaseAnalyics;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView=inflater.inflate(R.layout.my_favorite_articles_layout,container,false);
        rv_my_favorite_articles=rootView.findViewById(R.id.rv_my_favorite_articles);
        ib_aback=rootView.findViewById(R.id.ib_aback);
        tv_no_fav_articles=rootView.findViewById(R.id.tv_no_fav_articles);
        tv_deselect_fav_articles=rootView.findViewById(R.id.tv_deselect_fav_articles);

        rv_my_favorite_articles.setLayoutManager(new LinearLayoutManager(getActivity()));
        deleteFavArticlesIndex=new ArrayList<>();

        mFirebaseAnalyics = FirebaseAnalytics.getInstance(getActivity());

        if (CommonUtility.isTablet(getActivity())) {
            ib_aback.setVisibility(View.GONE);
        } else {
            ib_aback.setVisibility(View.VISIBLE);
        }

        getFavoriteArticlesList();
        // The selection was just emptied, so this starts with the deselect text hidden.
        checkDeselectVisibility();

        ib_aback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        tv_deselect_fav_articles.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With nothing chosen a tap does nothing.
                if(deleteFavArticlesIndex.size()>0)
                {
                    Log.d("mytag", "favEditionsIndex: "+deleteFavArticlesIndex.size());
                    // i is a position in the selection list; with two chosen articles, positions 0
                    // and 1 are each looked up and removed.
                    for(int i=0;i<deleteFavArticlesIndex.size();i++)
                    {
                        removeArticleFromFavorite(i);
                    }
                    // Cleared only after the loop, so the positions used inside it stay valid.
                    deleteFavArticlesIndex.clear();
                    // Reloading from storage rebuilds the adapter without the removed articles.
                    getFavoriteArticlesList();
                    checkDeselectVisibility();
                }

            }
        });


        return rootView;
    }

    private void getFavoriteArticlesList()
    {
        myFavoriteArticlesList= BaseFileUtility.getFavArticlesList(getActivity());

        // For a null or empty list the deselect text is hidden as well, since there is nothing
        // left to remove.
        if(myFavoriteArticlesList!=null)
        {
            if(myFavoriteArticlesList.size()>0)
            {
                rv_my_favorite_articles.setVisibility(View.VISIBLE);
                tv_no_fav_articles.setVisibility(View.GONE);
                MyFavoriteArticlesAdapter adapter=new MyFavoriteArticlesAdapter(getActivity(),myFavoriteArticlesList);
                rv_my_favorite_articles.setAdapter(adapter);
            }
            else
            {
                rv_my_favorite_articles.setVisibility(View.GONE);
                tv_no_fav_articles.setVisibility(View.VISIBLE);
                tv_deselect_fav_articles.setVisibility(View.GONE);
            }

        }
        else
        {
            rv_my_favorite_articles.setVisibility(View.GONE);
            tv_no_fav_articles.setVisibility(View.VISIBLE);
            tv_deselect_fav_articles.setVisibility(View.GONE);
        }
    }

    /**
     * Reads and writes the static fields set in onCreateView.
     */
    public static void checkDeselectVisibility()
    {
        if(deleteFavArticlesIndex.size()>0)
        {
            tv_deselect_fav_articles.setVisibility(View.VISIBLE);
        }
        else
        {
            tv_deselect_fav_articles.setVisibility(View.GONE);
        }
    }

    private void removeArticleFromFavorite(int index) {

        // Looks up the chosen article at this position of the selection list, not of the displayed
        // list.
        ArticleDTO removedArticle = deleteFavArticlesIndex.get(index);

        BaseFileUtility.removeFavArticles(getActivity(), removedArticle);
        // Keeps the in-memory list in step with storage until the reload replaces it.
        myFavoriteArticlesList.remove(removedArticle);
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
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "My Favorite Articles Screen");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
            mFirebaseAnalyics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
            Log.d("mytag", "onResume: Screen Recorded");
        }
    }
}
