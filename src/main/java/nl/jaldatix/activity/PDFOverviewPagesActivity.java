/*
 * Presents the open document's pages as a thumbnail grid and, behind a second icon, the favourite
 * pages fragment in a container that takes the grid's place. onCreate reads the edition and page
 * index from the intent and captures the reader's display mode in a static field that both the
 * grid adapter and the tap handler use. Tapping a thumbnail converts its grid position to a reader
 * view index, moves MuPDFActivity.mDocView there and closes this screen; the overview icon swaps
 * the grid back in.
 */
package nl.jaldatix.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.artifex.mupdfdemo.MuPDFCore;
import com.example.nmreaderlib.R;

import nl.jaldatix.ReaderConstants;
import nl.jaldatix.reader.adapters.MyFavoritePagesAdapter;
import nl.jaldatix.reader.magazine.Edition;

public class PDFOverviewPagesActivity extends AppCompatActivity {

    GridView lv_my_favorite_pages;
    public  Edition mEdition;
    private int mPageNum;
    public  static  MuPDFCore.DISPLAY_MODE currentMode;
    ImageView iv_favorite_pages,iv_reader_overview;
    LinearLayout ll_reader_container;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_favorite_pages);

        lv_my_favorite_pages=findViewById(R.id.lv_my_favorite_pages);
        ll_reader_container=findViewById(R.id.ll_reader_container);
        iv_favorite_pages=findViewById(R.id.iv_favorite_pages);
        iv_reader_overview=findViewById(R.id.iv_reader_overview);
        // Six columns on large or extra-large screens, three otherwise.
        if(ReaderConstants.isTablet(this)){
            lv_my_favorite_pages.setNumColumns(6);
        }else{
            lv_my_favorite_pages.setNumColumns(3);
        }
        if (getIntent() != null) {
            mEdition = getIntent().getParcelableExtra("Edition");
            // Defaults to 0 when the intent carries no page index.
            mPageNum = getIntent().getIntExtra("PageIndex", 0);
            // Without the reader's core (for example after the process was recreated) there are no
            // pages to show or jump to, so this screen goes back to the reader.
            if (MuPDFActivity.core == null) {
                finish();
                return;
            }
            // The mode is static so that page-index conversion uses the reader's current layout.
            currentMode= MuPDFActivity.core.getDisplayMode();


            if (mEdition != null) {

                Log.d("mytag","Edition ID: "+ mEdition.Title);
                Log.d("mytag","Edition ID: "+ MuPDFActivity.mEdition.getMagazinePageThumb(this, 1));
                Log.d("mytag", "PAGES...: " + mEdition.getMagazinePageThumb(this, 1));
            }
        }

        getAllPreviewPages();
        lv_my_favorite_pages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d("mytag","Page clicked..: ");

                int position=correctPage2Index(i);
               MuPDFActivity.mDocView.setDisplayedViewIndex(position);
                PDFOverviewPagesActivity.this.finish();

            }
        });

        // Shows the fragment container in place of the grid and loads a new favourites fragment
        // into it.
        iv_favorite_pages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("mytag","Favorite: ");
                ll_reader_container.setVisibility(View.VISIBLE);
                lv_my_favorite_pages.setVisibility(View.GONE);
                replaceFragments(new MyFavoritePagesFragment());

            }
        });

        iv_reader_overview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("mytag","OVerview: ");
                ll_reader_container.setVisibility(View.GONE);
                lv_my_favorite_pages.setVisibility(View.VISIBLE);
            }
        });

    }
    /**
     * Only in MULTI mode and only above position 1 does the index shrink: even x becomes x/2 and
     * odd x becomes ceil(x/2), so 2 and 3 map to 1 and 2, 4 to 2, 5 and 6 to 3, while 0 and 1 stay
     * as they are. Every other mode returns x unchanged.
     */
    private int correctPage2Index(int i) {
        int x=i;
        if(x>1 && currentMode== MuPDFCore.DISPLAY_MODE.MULTI){
            if(x%2==0){
                x/=2;
            }else{
                x =(int)Math.ceil((double)x/2);
            }
        }
        return x;
    }

    private void getAllPreviewPages() {

        // A new adapter is built on every call, using the static currentMode captured in onCreate.
        MyFavoritePagesAdapter adapter = new MyFavoritePagesAdapter(this, currentMode);
        lv_my_favorite_pages.setAdapter(adapter);

    }

    public  void replaceFragments(Fragment selFragment){
        Log.d("mytag","replaceFragment: ");
        FragmentManager fragmentManager= getSupportFragmentManager();
        FragmentTransaction ft=fragmentManager.beginTransaction();
        // replace() takes out the fragment an earlier tap added, so one list is shown. Each tap
        // gets its own back-stack entry.
        ft.replace(R.id.ll_reader_container,selFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack("demo");
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds a fresh adapter each time the activity resumes, which includes the first resume
        // right after onCreate.
        getAllPreviewPages();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed pops the favourites fragment if one is on the back stack, and
        // finish() then closes the activity regardless, so one back press always leaves this
        // screen.
        super.onBackPressed();
        Log.d("mytag","onBackPressed: ");
        PDFOverviewPagesActivity.this.finish();
    }
}
