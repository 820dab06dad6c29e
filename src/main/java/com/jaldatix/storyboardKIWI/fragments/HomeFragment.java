package com.jaldatix.storyboardKIWI.fragments;

/**
 * The home screen the detail screen also tells about downloads; it shows what the editions
 * overview shows.
 */
public class HomeFragment extends Editiesfragment {
    public static HomeFragment homeFragment;
}
