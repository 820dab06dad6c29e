package com.jaldatix.storyboardKIWI.fragments;

import android.view.View;

import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.example.KIWI.R;

/**
 * Logs in with a member code, checked by the kiosk like the user name and password login.
 */
public class MemberCode_Dailog_fragment extends Login_Dailog_fragment {

    @Override
    void showFields() {
        root.findViewById(R.id.et_member_code).setVisibility(View.VISIBLE);
    }

    @Override
    String getLoginUrl(String storeKey) {
        return CoreApiConstants.getMemberCodeLoginUrl(storeKey, getActivity(), text(R.id.et_member_code));
    }
}
