/*
 * On opening it checks the text option only when the stored READING_MODE equals the
 * reading_mode_text_display string, and the PDF option in every other case. Each later change
 * stores that option's resource string, not a code, so code reading the setting has to compare
 * against the same strings.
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

import nl.jaldatix.SPLib;

/**
 * Lets the reader open downloaded editions as PDF pages or as text articles. The choice is stored
 * under SPLib.Key.READING_MODE as the reading_mode_pdf or reading_mode_text_display text; with
 * nothing stored, PDF is shown as chosen.
 */
public class ReadingModeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.reading_mode_fragment, container, false);
        ImageButton ib_back = rootView.findViewById(R.id.ib_reading_back);
        RadioGroup rg_reading_mode = rootView.findViewById(R.id.rg_reading_mode);
        final SPLib spLib = new SPLib(getActivity());

        // On tablets the back button is hidden; elsewhere it acts like the system Back.
        ib_back.setVisibility(CommonUtility.isTablet(getActivity()) ? View.GONE : View.VISIBLE);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Any stored value other than the text string checks the PDF button.
        boolean textDisplay = spLib.getPref(SPLib.Key.READING_MODE).equals(getString(R.string.reading_mode_text_display));
        // The button is checked before the listener is set, so showing the stored mode does not
        // store it again.
        rg_reading_mode.check(textDisplay ? R.id.rb_reading_text : R.id.rb_reading_pdf);
        rg_reading_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the text button counts as PDF, so only one of the two strings
                // is ever stored.
                String mode = getString(checkedId == R.id.rb_reading_text ? R.string.reading_mode_text_display : R.string.reading_mode_pdf);
                spLib.getInstance().edit().putString(SPLib.Key.READING_MODE, mode).apply();
            }
        });
        return rootView;
    }
}
