/*
 * Shows a message for the voucher passed to its constructor and closes when OK is tapped. The text
 * follows the voucher's own positive flag, so a non-positive voucher still gets a message: the
 * invalid one.
 */
package com.jaldatix.storyboardKIWI.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ee.jaldatix.core.dto.magazine.Voucher;
import com.example.KIWI.R;

/**
 * Confirms a claimed voucher.
 */
public class Voucher_Positive_Dailog_fragment extends DialogFragment {
    private final Voucher voucher;

    /**
     * The voucher lives only in this field, not in the fragment's arguments.
     */
    public Voucher_Positive_Dailog_fragment(Voucher voucher) {
        this.voucher = voucher;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voucher_positive_dialog_fragment, container, false);
        ((TextView) view.findViewById(R.id.tv_voucher_claimed)).setText(voucher.isVaucherIsPositive() ? R.string.voucher_claimed : R.string.voucher_invalid);
        view.findViewById(R.id.btn_voucher_ok).setOnClickListener(v -> dismiss());
        return view;
    }
}
