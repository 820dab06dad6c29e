/*
 * On opening it loads any stored choice into KIWIConstants.deleteDownloadsSetting and checks the
 * radio button whose tag matches it. Each later change writes the checked button's tag to both
 * places, so CoreKIWIActivity's pruning uses it the next time that activity is created.
 */
package com.jaldatix.storyboardKIWI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.ee.jaldatix.core.utility.CommonUtility;
import com.example.KIWI.R;
import com.jaldatix.storyboardKIWI.constants.KIWIConstants;

import nl.jaldatix.SPLib;

/**
 * Chooses when downloaded editions are deleted: "NEVER", "WEEK" or "MONTH" after the download (the
 * tags of the layout's options). The choice goes to KIWIConstants.deleteDownloadsSetting and is
 * stored under SPLib.Key.DELETE_DOWNLOADS_OPTION.
 */
public class DeleteDownloadsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.delete_downloads_fragment, container, false);
        ImageButton ib_back = rootView.findViewById(R.id.ib_delete_back);
        final RadioGroup rg_delete_downloads = rootView.findViewById(R.id.rg_delete_downloads);
        final SPLib spLib = new SPLib(getActivity());

        // On tablets the back button is hidden; elsewhere it acts like the system Back.
        ib_back.setVisibility(CommonUtility.isTablet(getActivity()) ? View.GONE : View.VISIBLE);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Reading the stored value first keeps the checked button in line with what was saved
        // earlier, not only with this process's field.
        if (spLib.checkSharedPrefs(SPLib.Key.DELETE_DOWNLOADS_OPTION)) {
            KIWIConstants.deleteDownloadsSetting = spLib.getPref(SPLib.Key.DELETE_DOWNLOADS_OPTION);
        }
        // The button is checked before the listener is attached, so showing the stored choice does
        // not write it back.
        rg_delete_downloads.check(rg_delete_downloads.findViewWithTag(KIWIConstants.deleteDownloadsSetting).getId());
        rg_delete_downloads.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tag is the option text itself, so NEVER, WEEK or MONTH is stored as is, with
                // no mapping.
                KIWIConstants.deleteDownloadsSetting = (String) group.findViewById(checkedId).getTag();
                spLib.getInstance().edit().putString(SPLib.Key.DELETE_DOWNLOADS_OPTION, KIWIConstants.deleteDownloadsSetting).apply();
            }
        });
        return rootView;
    }
}
