/*
 * Lists the favourite pages of the edition open in MuPDFActivity in a two-column grid and removes
 * a selected set of them. Each onCreateView loads the page numbers from storage through
 * BaseFileUtility and either binds a MyFavPagesAdapter or shows the empty message. The selection
 * list, the deselect button and checkDeselectVisibility are public and static, so other classes
 * can add page numbers and refresh the button. Tapping the button removes every selected page from
 * storage and from memory, then reloads the list.
 */
package nl.jaldatix.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.example.nmreaderlib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.jaldatix.ReaderConstants;
import nl.jaldatix.reader.adapters.MyFavPagesAdapter;
import nl.jaldatix.utility.BaseFileUtility;

public class MyFavoritePagesFragment extends Fragment {

    RecyclerView rv_my_favorite_pages;
    View rootView;
    MyFavPagesAdapter adapter;
    TextView tv_no_fav_pages;
    ImageButton ib_page_back;
    public  LinearLayout ll_pages_topbar;
    /**
     * Static, so it points at the view of the most recently created instance;
     * checkDeselectVisibility reads it and therefore needs onCreateView to have run first.
     */
    public static TextView tv_deselect_fav_pages;

    /**
     * Page numbers of the open edition's favourites; getMyFavoritePages replaces it with whatever
     * list storage returns, which may be null.
     */
    List<Integer> myFavPages;
    /**
     * Holds the page numbers selected for removal. It is static, and cleared on every
     * onCreateView.
     */
    public static List<Integer> deleteFavPagesIndex=new ArrayList<>();
    List<Bitmap> myFavPageThumbs;
    /**
     * Read from the arguments and handed to MyFavPagesAdapter; it stays false when no arguments
     * are given.
     */
    boolean isFromAccount=false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_my_favorite_pages, container, false);



        rv_my_favorite_pages = rootView.findViewById(R.id.rv_my_favorite_pages);
        rv_my_favorite_pages.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        tv_no_fav_pages=rootView.findViewById(R.id.tv_no_fav_pages);
        ib_page_back=rootView.findViewById(R.id.ib_page_back);
        ll_pages_topbar=rootView.findViewById(R.id.ll_pages_topbar);
        tv_deselect_fav_pages=rootView.findViewById(R.id.tv_deselect_fav_pages);

        ll_pages_topbar.setVisibility(View.GONE);
        myFavPages=new ArrayList<>();


        if(getArguments()!=null){
            isFromAccount=getArguments().getBoolean("isFromAccount",false);
            Log.d("mytag","isFromAccount: "+isFromAccount);
        }
        // Tablets hide the back button and phones show it.
        if(ReaderConstants.isTablet(getActivity())){
            ib_page_back.setVisibility(View.GONE);
        }else{
            ib_page_back.setVisibility(View.VISIBLE);
        }

        if(isFromAccount){
            ll_pages_topbar.setVisibility(View.VISIBLE);
        }else{
            ll_pages_topbar.setVisibility(View.VISIBLE);
        }

        // A new view starts with no selection, so pages selected in an earlier instance, perhaps
        // of another edition, are not removed from this one; the deselect button follows it.
        deleteFavPagesIndex.clear();
        getMyFavoritePages();
        // The selection was just cleared, so this hides the deselect button.
        checkDeselectVisibility();

        ib_page_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        tv_deselect_fav_pages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(deleteFavPagesIndex.size()>0){
                    Log.d("mytag","deleteFavPagesIndex: "+deleteFavPagesIndex);
                    Log.d("mytag","myFavPages: "+myFavPages);
                    // x is a position in the selection list, not a page number; with a selection
                    // of [3, 7] this removes pages 3 and 7 from storage for the open edition and
                    // from myFavPages.
                    for(int x=0;x<deleteFavPagesIndex.size();x++){
                        removePagesFromFavorite(x);
                    }
                    // The selection is cleared and the list reloaded from storage, so the grid
                    // shows what was actually persisted and the deselect button hides.
                    deleteFavPagesIndex.clear();
                    myFavPages.clear();
                    getMyFavoritePages();
                    checkDeselectVisibility();
                    Log.d("mytag","myFavPages: "+myFavPages);

                }
            }
        });

        return rootView;
    }


    /**
     * pos indexes deleteFavPagesIndex; get() returns an Integer, so myFavPages.remove takes the
     * remove(Object) overload and drops that page number by value, e.g. removing 5 from [2, 5, 9]
     * gives [2, 9], where remove(int) would have dropped the element at index 5.
     * MuPDFActivity.mEdition must be non-null here because its ID is read.
     */
    private void removePagesFromFavorite(int pos){
        Log.d("mytag","removePagesFromFavorite:mEdition: "+ MuPDFActivity.mEdition.ID);
        BaseFileUtility.removeFavoritePage(getActivity(), MuPDFActivity.mEdition.ID, deleteFavPagesIndex.get(pos));
        myFavPages.remove(deleteFavPagesIndex.get(pos));
    }
    /**
     * Shows the empty message when no edition is open or storage returns no list; otherwise hands
     * the loaded list to setPagesAdapter, which decides between grid and empty message by its
     * size.
     */
    private  void getMyFavoritePages() {

        HashMap<String, List<String>> allPreViewImgs = new HashMap<>();
        List<Bitmap> myFavPageThumbs = new ArrayList<>();
        List<String> myFavPageTitle = new ArrayList<>();

        if (MuPDFActivity.mEdition != null) {

            myFavPages = BaseFileUtility.getFavoritePagesList(getActivity(), MuPDFActivity.mEdition);
            if(myFavPages!=null){
                Log.d("mytag", "Favorite Pages List:" + myFavPages.size());
                setPagesAdapter();
            }else{
                rv_my_favorite_pages.setVisibility(View.GONE);
                tv_no_fav_pages.setVisibility(View.VISIBLE);
                Log.d("mytag", "List is null:");
            }


        }else{
            rv_my_favorite_pages.setVisibility(View.GONE);
            tv_no_fav_pages.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a fresh adapter over the current list on each call; an empty list instead hides the
     * grid and the deselect button and shows the empty message.
     */
    private void setPagesAdapter(){
        if(myFavPages.size()>0){
            rv_my_favorite_pages.setVisibility(View.VISIBLE);
            tv_no_fav_pages.setVisibility(View.GONE);
            adapter = new MyFavPagesAdapter(getActivity(), myFavPages,isFromAccount);
            rv_my_favorite_pages.setAdapter(adapter);
        }else{
            rv_my_favorite_pages.setVisibility(View.GONE);
            tv_no_fav_pages.setVisibility(View.VISIBLE);
            tv_deselect_fav_pages.setVisibility(View.GONE);
        }

    }
    // Hide the deselect option when no page is selected for removal from the favorite pages
    public static void checkDeselectVisibility(){
        if(MyFavoritePagesFragment.deleteFavPagesIndex.size()>0){
            MyFavoritePagesFragment.tv_deselect_fav_pages.setVisibility(View.VISIBLE);
        }else{
            MyFavoritePagesFragment.tv_deselect_fav_pages.setVisibility(View.GONE);
        }
    }
}
