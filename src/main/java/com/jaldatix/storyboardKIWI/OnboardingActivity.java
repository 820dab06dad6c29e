/*
 * Full-screen intro slider. It applies the saved language, then pages through the "images" string
 * list passed in the launching intent, with a circle indicator under the pager. The close button
 * only finishes the activity. Tapping textView3 first stores the "intro shown" preference as true
 * and then finishes, so only that path records it. When the core font switch is on, textView3 gets
 * the first font asset from CoreConstant. A screen-view event is logged on each resume when
 * recording is enabled.
 */
package com.jaldatix.storyboardKIWI;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.utility.SharedPreferenceManager;
import com.example.KIWI.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaldatix.storyboardKIWI.adapters.OnboardingViewPageAdapter;
import com.jaldatix.storyboardKIWI.constants.KIWIConstants;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Locale;

public class OnboardingActivity extends AppCompatActivity {
    OnboardingViewPageAdapter adapter;
    private CirclePageIndicator mIndicator;
    TextView textView3;
    ImageButton imageButton;
    /**
     * Copied from CoreConstant when the activity object is created.
     */
    private boolean fontChangeCore = CoreConstant.FontChangeCore;
    private String[] fontsListCore = CoreConstant.FontsListCore;
    private FirebaseAnalytics mFirebaseAnalyics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the inflated layout picks up strings in the stored
        // language.
        setLocale();
        setContentView(R.layout.activity_onboarding);
        ViewPager pager = findViewById(R.id.viewPager);
        // Passed to the adapter unchanged; the value is null if the launching intent carried no
        // "images" extra.
        ArrayList<String> images=getIntent().getStringArrayListExtra("images");
        adapter = new OnboardingViewPageAdapter(getSupportFragmentManager(), images);
        pager.setAdapter(adapter);

        imageButton= findViewById(R.id.imageButton);
        textView3= findViewById(R.id.textView3);
        mFirebaseAnalyics = FirebaseAnalytics.getInstance(this);

        // The font is applied only when the switch is on and at least one font path exists; index
        // 0 is used as the regular face.
        if (fontChangeCore) {
            if (fontsListCore.length > 0) {
                if (fontsListCore.length == 1) {
                    textRegular(textView3);
                } else {
                    textRegular(textView3);
                }

            }
        }

        mIndicator = findViewById(R.id.indicator);
        // The indicator binds itself to the pager, so page-change callbacks have to be registered
        // on the indicator, as the comment below explains.
        mIndicator.setViewPager(pager);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the intro as seen before closing; the image button's close path does not.
                SharedPreferenceManager.set_ShowIntro(OnboardingActivity.this,true);
                finish();
            }
        });

        //When using CirclePageIndicator you need to set the page change listener
        //to the pager provided by the indicator if you need callbacks when pages change.
        //If you need callbacks independent of ViewPager then do not use setOnPageChangeListener
        //as it will override the PageListener set by setViewPager.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            // All three page callbacks are empty, so paging triggers no extra work here.
            @Override
            public void onPageSelected(int position) {
            }
        });

}

    /**
     * Reads index 1, so it needs at least two font paths.
     */
    private void textBold(TextView txtView) {
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), fontsListCore[1]);
        txtView.setTypeface(myTypeface);
    }

    private void textRegular(TextView txtView) {
        // Loads the font from the app's assets using the path stored at index 0.
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), fontsListCore[0]);
        txtView.setTypeface(myTypeface);
    }

    @SuppressWarnings("deprecation")
    private void setLocale() {
        final String TAG = "MDFK";
        String language = SharedPreferenceManager.get_language(getApplicationContext());
        Log.e(TAG, "set_language: " + language);

        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        // Built from the stored language code; "de", for example, gives a German locale.
        Locale mLocale = new Locale(language);
        // Below API 17 setLocale is skipped, and the configuration keeps its current locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(mLocale);
        }
        res.updateConfiguration(conf, res.getDisplayMetrics());

        // Applies the same locale again through a second getResources() lookup.
        Resources resource = getResources();
        Configuration configuration = resource.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(mLocale);
        }
        resource.updateConfiguration(configuration, resource.getDisplayMetrics());
    }

    @Override
    public void onResume() {
        super.onResume();
        recordScreenView();
    }

    private void recordScreenView() {
        if(KIWIConstants.enableRecordScreen){
            Bundle bundle = new Bundle();
            // The screen name used in the analytics event.
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Info Slider Screen");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
            mFirebaseAnalyics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
            Log.d("mytag", "onResume: Screen Recorded");
        }
    }
}
