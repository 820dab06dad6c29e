/*
 * Shows the restore purchases screen from restore_purchases_layout. Phones get a back button that
 * hands the press to the host activity; tablets hide it. Each resume logs a Firebase screen_view
 * event when KIWIConstants.enableRecordScreen is set.
 */
package com.jaldatix.storyboardKIWI;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.ee.jaldatix.core.utility.CommonUtility;
import com.example.KIWI.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaldatix.storyboardKIWI.constants.KIWIConstants;

public class RestorePurchasesFragment extends Fragment {

    View layout;
    ImageButton btn_back_restore;
    Dialog dialog;
    private FirebaseAnalytics mFirebaseAnalyics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.restore_purchases_layout, container, false);
        btn_back_restore = layout.findViewById(R.id.btn_back_restore);
        // The analytics instance is fetched once per view creation and reused by recordScreenView
        // on every resume.
        mFirebaseAnalyics = FirebaseAnalytics.getInstance(getActivity());

        // On a tablet the button is GONE rather than INVISIBLE, so it takes no space in the
        // layout. On a phone it is shown so the user can leave the screen.
        if (CommonUtility.isTablet(getActivity())) {
            btn_back_restore.setVisibility(View.GONE);
        } else {
            btn_back_restore.setVisibility(View.VISIBLE);
        }

        btn_back_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running this on every resume, not just on creation, counts each return to the screen as
        // a new view.
        recordScreenView();
    }

    private void recordScreenView() {

        if(KIWIConstants.enableRecordScreen){

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME,"Restore Purchase Screen");
            // getSimpleName gives the runtime class name, so a subclass would report its own name
            // while the screen name stays fixed.
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS,getClass().getSimpleName());
            mFirebaseAnalyics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW,params);

            Log.d("mytag", "onResume: Screen Recorded");
        }

    }

}
