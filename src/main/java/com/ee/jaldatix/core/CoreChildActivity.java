package com.ee.jaldatix.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.example.nmcore.R;

/**
 * A plain screen whose one container, core_container_fl, shows the fragment class named by the
 * extra "fragment", or one that the caller adds.
 */
public class CoreChildActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.core_child_activity);
        if (savedInstanceState == null && getIntent().hasExtra("fragment")) {
            getSupportFragmentManager().beginTransaction().add(R.id.core_container_fl,
                    Fragment.instantiate(this, getIntent().getStringExtra("fragment"))).commit();
        }
    }
}
