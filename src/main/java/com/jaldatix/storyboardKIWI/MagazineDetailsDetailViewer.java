/*
 * Puts the magazine_detail extra's text into its single text view, which stays empty if the extra
 * is missing, and finishes on the back button.
 */
package com.jaldatix.storyboardKIWI;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.KIWI.R;

/**
 * The full description of a magazine, passed as the "magazine_detail" extra.
 */
public class MagazineDetailsDetailViewer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine_details_detail_viewer);
        ((TextView) findViewById(R.id.tv_detail_viewer)).setText(getIntent().getStringExtra("magazine_detail"));
        findViewById(R.id.ib_back_detail_viewer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish returns to whichever screen started this one.
                finish();
            }
        });
    }
}
