package com.ee.jaldatix.core.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ee.jaldatix.core.fragments.WebViewFragment;

/**
 * Shows a WebViewFragment full screen, with the intent's extras ("loadWebUrl", "url", "color",
 * "textcolor") as its arguments.
 */
public class WebActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            WebViewFragment fragment = new WebViewFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
