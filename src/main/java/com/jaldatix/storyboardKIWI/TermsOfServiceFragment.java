/*
 * Inflates the terms screen, wires its back button and, on a first creation only, puts a
 * WebViewFragment for the terms URL into the fl_terms_container child slot. The web fragment gets
 * the URL and the two colors through its argument bundle, so this class keeps no state of its own.
 */
package com.jaldatix.storyboardKIWI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.fragments.WebViewFragment;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.example.KIWI.R;

/**
 * Shows the terms of service page (CoreConstant.Term_and_condition_url) in a WebViewFragment.
 */
public class TermsOfServiceFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.terms_of_service_fragment, container, false);
        ImageButton ib_back = rootView.findViewById(R.id.ib_terms_back);
        // The button shows on phones and is hidden on tablets, so the click listener below only
        // takes effect on phones.
        ib_back.setVisibility(CommonUtility.isTablet(getActivity()) ? View.GONE : View.VISIBLE);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // After a recreation the child fragment manager restores the earlier WebViewFragment
        // itself; running the replace again would swap the restored page for a fresh one.
        if (savedInstanceState == null) {
            WebViewFragment webViewFragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("loadWebUrl", "webview");
            bundle.putString("url", CoreConstant.Term_and_condition_url);
            // Both colors are resolved to ARGB ints here, so the web fragment receives plain color
            // values, not resource ids.
            bundle.putInt("color", getResources().getColor(R.color.webview_bg_color));
            bundle.putInt("textcolor", getResources().getColor(R.color.webview_text_color));
            webViewFragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction().replace(R.id.fl_terms_container, webViewFragment).commit();
        }
        return rootView;
    }
}
