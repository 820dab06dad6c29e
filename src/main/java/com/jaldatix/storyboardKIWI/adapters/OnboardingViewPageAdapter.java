/*
 * Pages through a list of drawable names, building one Page fragment per position that shows the
 * named image centered and scaled to fit. The adapter keeps only the list; each page receives its
 * name through its arguments.
 */
package com.jaldatix.storyboardKIWI.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * One intro page per image. Each entry names a drawable of the app (the intro_images setting).
 */
public class OnboardingViewPageAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<String> images;

    public OnboardingViewPageAdapter(FragmentManager fm, ArrayList<String> images) {
        // With this behavior only the page on screen is resumed; neighbouring pages kept ready by
        // the pager stay merely started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        Page page = new Page();
        Bundle bundle = new Bundle();
        bundle.putString("image", images.get(position));
        page.setArguments(bundle);
        return page;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages instead of failing.
        return images == null ? 0 : images.size();
    }

    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The name is resolved at runtime to a drawable of this package, and getIdentifier
            // returns 0 when no drawable has that name. Keeping the name in the arguments lets a
            // page recreated by the state adapter still find it.
            imageView.setImageResource(getResources().getIdentifier(getArguments().getString("image"), "drawable",
                    requireContext().getPackageName()));
            return imageView;
        }
    }
}
