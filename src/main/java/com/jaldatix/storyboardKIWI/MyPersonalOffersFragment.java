/*
 * Builds the account "personal offers" screen out of two embedded fragments. A login fragment
 * fills ll_my_personal_offers and a subscription fragment fills ll_subscription_details. Each one
 * gets an argument flag marking that it was opened from the account personal-offer path.
 * onCreateView inflates the layout, hides the back button on tablets, and places both children
 * through replaceFragments. onResume logs a screen-view event when recording is enabled.
 */
package com.jaldatix.storyboardKIWI;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ee.jaldatix.core.utility.CommonUtility;
import com.example.KIWI.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaldatix.storyboardKIWI.constants.KIWIConstants;
import com.jaldatix.storyboardKIWI.fragments.Login_FullScreenFragement;
import com.jaldatix.storyboardKIWI.fragments.Subscribe_Dailog;

public class MyPersonalOffersFragment extends Fragment {

    View rootView;
    ImageButton ib_back_poffers;
    LinearLayout ll_subscription_details,ll_my_personal_offers;
    // firebase analytics
    private FirebaseAnalytics mFirebaseAnalyics;

    public MyPersonalOffersFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_my_personal_offers, container, false);
        ll_subscription_details = rootView.findViewById(R.id.ll_subscription_details);
        ll_my_personal_offers = rootView.findViewById(R.id.ll_my_personal_offers);
        ib_back_poffers = rootView.findViewById(R.id.ib_back_poffers);
        // Fetched here because onResume runs after onCreateView and uses it to log the screen
        // view.
        mFirebaseAnalyics = FirebaseAnalytics.getInstance(getActivity());


        // Tablets hide the back button; phones show it.
        if (CommonUtility.isTablet(getActivity())) {
            ib_back_poffers.setVisibility(View.GONE);
        } else {
            ib_back_poffers.setVisibility(View.VISIBLE);
        }
        // The flag travels in the arguments bundle, which the fragment framework keeps when the
        // child fragment is recreated.
        Fragment loginFragment = new Login_FullScreenFragement();
        Bundle loginArguments = new Bundle();
        loginArguments.putBoolean("isFromAccountPersonalOffer", true);
        loginFragment.setArguments(loginArguments);
        // The login fragment goes into the offers container, not a container of its own.
        replaceFragments(loginFragment,R.id.ll_my_personal_offers);

        Fragment subscribeFragment = new Subscribe_Dailog();
        Bundle subscribeArguments = new Bundle();
        // Two flags are set for the subscription fragment; the login fragment only gets the second
        // one.
        subscribeArguments.putBoolean("isNewSubscriptionUI",true);
        subscribeArguments.putBoolean("isFromAccountPersonalOffer", true);
        subscribeFragment.setArguments(subscribeArguments);
        // Each child uses a different container, so the second replace does not displace the
        // first.
        replaceFragments(subscribeFragment,R.id.ll_subscription_details);

        ib_back_poffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back is handed to the host activity's back handling.
                getActivity().onBackPressed();
            }
        });

        return rootView;
    }

    /**
     * Uses this fragment's child fragment manager, so the embedded fragments live and are restored
     * with this screen. replace() swaps out whatever the container already holds. The "demo"
     * back-stack entries stay in the child manager, so a back press leaves the screen.
     */
    public void replaceFragments(Fragment fragment, int containerId) {
        String TAG = "mytag";
        Log.d(TAG, "replaceFragment: ");
        FragmentTransaction ft = getChildFragmentManager()
                .beginTransaction();
        ft.replace(containerId, fragment);
        // Adds the standard opening animation to the swap.
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack("demo");
        // commit() only schedules the transaction, so the children are attached after onCreateView
        // has returned the root view.
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        recordScreenView();
    }

    private void recordScreenView() {
        if(KIWIConstants.enableRecordScreen){
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "My Personal Offers Screen");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
            mFirebaseAnalyics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
            Log.d("mytag", "onResume: Screen Recorded");
        }
    }
}
