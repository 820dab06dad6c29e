package com.jaldatix.storyboardKIWI;

import org.robolectric.Robolectric;

/** Robolectric creates no manifest providers: do what Facebook's and Firebase's init providers do on a device. */
public class TestApplication extends StoryboardKIWIApplication {
    @Override
    public void onCreate() {
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class, getPackageName() + ".FacebookInitProvider");
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class, getPackageName() + ".firebaseinitprovider");
        super.onCreate();
    }
}
