/*
 * Builds the account screen from the stored login and the isFromAccountLogoutMenu argument. That
 * flag decides whether the account bar and the logout button may show. The stored login decides
 * whether user and last login are filled in and whether logout appears. When logged in, the stored
 * user id shows at once and is replaced by the e-mail from the kiosk's user detail once that reply
 * arrives.
 */
package com.jaldatix.storyboardKIWI.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.dto.payment.Subscription;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.SharedPreferenceManager;
import com.example.KIWI.R;
import com.jaldatix.storyboardKIWI.CoreKIWIActivity;

/**
 * The account: who is logged in and since when. From the account menu (isFromAccountLogoutMenu)
 * it offers the logout; in the personal offers (isFromAccountPersonalOffer) it heads the offers.
 */
public class Login_FullScreenFragement extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_full_screen_fragment, container, false);
        // Missing arguments count as not coming from the logout menu.
        boolean logoutMenu = getArguments() != null && getArguments().getBoolean("isFromAccountLogoutMenu");
        boolean loggedIn = SharedPreferenceManager.loggedIn(getActivity());
        view.findViewById(R.id.ll_account_bar).setVisibility(logoutMenu ? View.VISIBLE : View.GONE);
        // Tablets hide the back button, so its listener only acts on phones.
        view.findViewById(R.id.ib_back_account).setVisibility(CommonUtility.isTablet(getActivity()) ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.ib_back_account).setOnClickListener(v -> getActivity().onBackPressed());
        if (loggedIn) {
            TextView user = view.findViewById(R.id.tv_account_user);
            user.setText(getString(R.string.logged_user, SharedPreferenceManager.getUserID(getActivity())));
            ((TextView) view.findViewById(R.id.tv_account_last_logged)).setText(SharedPreferenceManager.getlast_logged(getActivity()));
            // The detail request is keyed by the store key and the device id, not by the stored
            // user id.
            Subscription.startLoadingUserDetail(CoreApiConstants.getLoggedinUrl(Core.getInstance().getCoreSetup().getVariableStoreMainKey(),
                    CoreApiConstants.getDeviceId(getActivity())), userDetail -> {
                // The late reply changes the text only while the fragment is still added and the
                // reply carries an e-mail; otherwise the stored id stays.
                if (userDetail != null && userDetail.email != null && isAdded()) {
                    user.setText(getString(R.string.logged_user, userDetail.email));
                }
            });
        }
        View logout = view.findViewById(R.id.btn_logout);
        // Logout appears only when both conditions hold: opened from the logout menu and logged
        // in.
        logout.setVisibility(logoutMenu && loggedIn ? View.VISIBLE : View.GONE);
        logout.setOnClickListener(v -> {
            // Storing null for both id and time clears the login; the activity is told before Back
            // closes this screen.
            SharedPreferenceManager.storeLogin(getActivity(), null, null);
            CoreKIWIActivity.logoutDone();
            getActivity().onBackPressed();
        });
        return view;
    }
}
