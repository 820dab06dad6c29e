/*
 * Lets the user type a voucher code and checks it with the kiosk through
 * Magazine.startLoadingVouchers. Each claim hides the old error, builds the check URL with the
 * encoded code appended, and waits for the reply. A null or non-positive voucher shows the error.
 * A positive one closes the dialog and goes to the listener set through
 * setOnVoucherPositiveClaimListner, which has to be set before such a reply arrives.
 */
package com.jaldatix.storyboardKIWI.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.dto.magazine.Magazine;
import com.ee.jaldatix.core.dto.magazine.Voucher;
import com.example.KIWI.R;

/**
 * Claims a voucher code at the kiosk, which knows the magazine of each code. A good claim closes
 * the dialog and goes to the VoucherPositiveClaimListner; a bad one is shown here.
 */
public class Voucher_Dailog_fragment extends DialogFragment {

    public interface VoucherPositiveClaimListner {
        void OnPositiveButtonClicked(Voucher voucher);
    }

    private VoucherPositiveClaimListner listener;

    public void setOnVoucherPositiveClaimListner(VoucherPositiveClaimListner listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voucher_dialog_fragment, container, false);
        View error = view.findViewById(R.id.tv_voucher_error);
        EditText code = view.findViewById(R.id.et_voucher_code);
        view.findViewById(R.id.btn_voucher_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_voucher_claim).setOnClickListener(v -> {
            error.setVisibility(View.GONE);
            // The code is appended as its own query parameter. Encoding sends "AB 12" as "AB%2012"
            // and keeps an ampersand in the code from starting another parameter.
            String url = CoreApiConstants.getCheckVoucherURL(Core.getInstance().getCoreSetup().getVariableStoreMainKey(), getContext(), "")
                    + "&Code=" + Uri.encode(code.getText().toString().trim());
            Magazine.startLoadingVouchers(url, voucher -> {
                if (voucher == null || !voucher.isVaucherIsPositive()) {
                    error.setVisibility(View.VISIBLE);
                } else {
                    // The dialog is dismissed first; only then does the listener receive the
                    // voucher.
                    dismiss();
                    listener.OnPositiveButtonClicked(voucher);
                }
            });
        });
        return view;
    }
}
