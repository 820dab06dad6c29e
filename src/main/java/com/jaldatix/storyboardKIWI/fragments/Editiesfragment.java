/*
 * Builds one row per store into ll_edities_rows and fills each row's horizontal list with that
 * store's magazines. Stores come from the device cache, or else from the kiosk through
 * CommonAsyncTask, and are cached once parsed. Each store's magazines likewise come from the cache
 * by store index or from Article's loader, which reports back to Onmagazineloaded with the same
 * index. Row order equals store order, which is how an index finds its row again. Both download
 * callbacks end in refreshLabels, which rebinds every cover.
 */
package com.jaldatix.storyboardKIWI.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.dto.article.Article;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.dto.store.StoreDto;
import com.ee.jaldatix.core.task.CommonAsyncTask;
import com.ee.jaldatix.core.utility.FileUtility;
import com.example.KIWI.R;
import com.google.gson.reflect.TypeToken;
import com.jaldatix.storyboardKIWI.CoreKIWIActivity;
import com.jaldatix.storyboardKIWI.adapters.KiwiRowCellAdapter;

import java.util.List;

/**
 * The editions overview: one row of covers per store. Stores and their magazines are read from
 * the device and loaded from the kiosk when absent.
 */
public class Editiesfragment extends Fragment implements KiwiRowCellAdapter.CellClickListner, Article.OnmagazineloadedExtended {
    /**
     * Set on every view creation and cleared in onDestroyView only while it still points at this
     * instance, so an older instance going away cannot wipe a newer one.
     */
    public static Editiesfragment editiesfragment;
    private LinearLayout rows;
    private List<StoreDto> stores;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        editiesfragment = this;
        View view = inflater.inflate(R.layout.fragment_edities, container, false);
        rows = view.findViewById(R.id.ll_edities_rows);
        stores = FileUtility.getStores(getActivity());
        if (stores != null) {
            showStores();
        } else {
            new CommonAsyncTask(CoreApiConstants.getStores(Core.getInstance().getCoreSetup().getVariableStoreMainKey()), result -> {
                stores = CommonAsyncTask.fromJson(result, new TypeToken<List<StoreDto>>() { }.getType());
                // Nothing is cached or drawn when parsing gave null or when the fragment has left
                // its activity before the reply came.
                if (stores != null && getActivity() != null) {
                    FileUtility.writeStores(getActivity(), stores);
                    showStores();
                }
            }).execute();
        }
        return view;
    }

    private void showStores() {
        // Removing the old rows first keeps child i equal to store i, which showMagazines relies
        // on.
        rows.removeAllViews();
        for (int i = 0; i < stores.size(); i++) {
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.edities_row, rows, false);
            ((TextView) row.findViewById(R.id.tv_store_title)).setText(stores.get(i).storeKey);
            ((RecyclerView) row.findViewById(R.id.rv_store_magazines)).setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            rows.addView(row);
            // Magazines are cached by the store's position. For example, store 2 with no cache is
            // requested with index 2, and Onmagazineloaded(list, 2) then writes cache slot 2 and
            // fills row child 2.
            List<MagazineDetailDto> magazines = FileUtility.getmagazine(getActivity(), i);
            if (magazines != null) {
                showMagazines(magazines, i);
            } else {
                Article.startLoadingArticles_returnThread(CoreApiConstants.getMagazines(stores.get(i).storeKey), i, this);
            }
        }
    }

    private void showMagazines(List<MagazineDetailDto> magazines, int index) {
        // The index picks the row view that showStores built for the same store.
        RecyclerView row = rows.getChildAt(index).findViewById(R.id.rv_store_magazines);
        row.setAdapter(new KiwiRowCellAdapter(getActivity(), magazines, index, this));
    }

    @Override
    public void Onmagazineloaded(List<MagazineDetailDto> magazines, int index) {
        // Results arriving after the fragment has left its activity are dropped without being
        // cached.
        if (getActivity() != null) {
            FileUtility.writemagazine(getActivity(), magazines, index);
            showMagazines(magazines, index);
        }
    }

    /** Opens the detail of the tapped cover, whose tag is "position,row". */
    @Override
    public void onCellClicked(View view) {
        // A tag of "3,1" opens the detail for position 3 in row 1. A tag missing either number, or
        // holding non-numeric text, throws here.
        String[] positionAndRow = view.getTag().toString().split(",");
        MagazineDetailFragmentKIWI detail = new MagazineDetailFragmentKIWI(true, Integer.valueOf(positionAndRow[0]), Integer.valueOf(positionAndRow[1]));
        // The detail is added over this fragment in the activity's content layout, with a back
        // stack entry so that Back returns here.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(CoreKIWIActivity.getkiwicontent_layout(), detail).addToBackStack(null).commit();
    }

    /** The adapter keeps each cover's label itself. */
    @Override
    public void checkDownloadingStatus(MagazineDetailDto magazineObj, TextView textView, TextView bg, ImageView iv, LinearLayout llv, LinearLayout ll_download_or_not, int id, int imgid) {
    }

    /**
     * The success flag and the magazine are not used; every cover is rebound whatever the outcome.
     */
    public void onMagazineContentDownloaded(boolean downloadSuccessful, MagazineDetailDto magazine) {
        refreshLabels();
    }

    public void onMagazineContentDownloadingProgress(int progress) {
        refreshLabels();
    }

    /** Binds every cover again, so its label follows the download state. */
    public void refreshLabels() {
        // Before onCreateView has run, rows is null and the loop does nothing.
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) rows.getChildAt(i).findViewById(R.id.rv_store_magazines)).getAdapter();
            // A row whose magazines are still loading has no adapter yet and is skipped.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (editiesfragment == this) {
            editiesfragment = null;
        }
    }
}
