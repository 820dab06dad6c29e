/*
 * Shows a login form and sends its contents to the kiosk through CommonAsyncTask. showFields,
 * getLoginUrl and text are package-private hooks. MemberCode_Dailog_fragment overrides the first
 * two to show a member code field and build a member code URL, while login() stays shared. On
 * success the user id and login time are stored, CoreKIWIActivity.loginDone() runs and Back closes
 * the screen. On failure an error text appears.
 */
package com.jaldatix.storyboardKIWI.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.dto.payment.LoginDto;
import com.ee.jaldatix.core.dto.payment.UserDetailDto;
import com.ee.jaldatix.core.task.CommonAsyncTask;
import com.ee.jaldatix.core.utility.SharedPreferenceManager;
import com.example.KIWI.R;
import com.jaldatix.storyboardKIWI.CoreKIWIActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs in with user name (or e-mail) and password, checked by the kiosk. A good login is stored,
 * told to the detail screen and closes this screen.
 */
public class Login_Dailog_fragment extends Fragment {
    /**
     * Held as a field because the hooks and the async callback look views up in it after
     * onCreateView has returned.
     */
    View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.login_dialog_fragment, container, false);
        showFields();
        root.findViewById(R.id.ib_close_login).setOnClickListener(v -> getActivity().onBackPressed());
        root.findViewById(R.id.btn_login).setOnClickListener(v -> login());
        return root;
    }

    void showFields() {
        root.findViewById(R.id.et_user_name).setVisibility(View.VISIBLE);
        root.findViewById(R.id.et_password).setVisibility(View.VISIBLE);
    }

    String getLoginUrl(String storeKey) {
        return CoreApiConstants.getLoginUrl(storeKey, getActivity(), text(R.id.et_user_name), text(R.id.et_password));
    }

    String text(int id) {
        // Values are trimmed, so leading and trailing spaces never reach the login URL.
        return ((EditText) root.findViewById(id)).getText().toString().trim();
    }

    private void login() {
        // Hiding the error first keeps a retry from showing the previous attempt's failure.
        root.findViewById(R.id.tv_login_error).setVisibility(View.GONE);
        new CommonAsyncTask(getLoginUrl(Core.getInstance().getCoreSetup().getVariableStoreMainKey()), result -> {
            // The same response is parsed twice: as LoginDto for the status flag, then below as
            // UserDetailDto for the user id.
            LoginDto login = CommonAsyncTask.fromJson(result, LoginDto.class);
            // The reply may come after the fragment has left its activity, and is then ignored.
            if (getActivity() == null) {
                return;
            }
            if (login == null || !login.status) {
                root.findViewById(R.id.tv_login_error).setVisibility(View.VISIBLE);
                return;
            }
            UserDetailDto user = CommonAsyncTask.fromJson(result, UserDetailDto.class);
            // The time is stored as 24-hour "yyyy-MM-dd HH:mm" text. Locale.US keeps its digits
            // the same whatever the device language.
            SharedPreferenceManager.storeLogin(getActivity(), user.userId, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
            CoreKIWIActivity.loginDone();
            getActivity().onBackPressed();
        }).execute();
    }
}
