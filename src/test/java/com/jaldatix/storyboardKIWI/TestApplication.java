package com.jaldatix.storyboardKIWI;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * Robolectric creates no manifest providers: do what Facebook's and Firebase's init providers do on a device.
 * The start runs offline, so that the application's certificate check reaches no outside host.
 */
public class TestApplication extends StoryboardKIWIApplication {
    @Override
    public void onCreate() {
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class, getPackageName() + ".FacebookInitProvider");
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class, getPackageName() + ".firebaseinitprovider");
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        ShadowConnectivityManager connectivity = Shadows.shadowOf(manager);
        NetworkInfo network = manager.getActiveNetworkInfo();
        connectivity.setActiveNetworkInfo(null);
        super.onCreate();
        connectivity.setActiveNetworkInfo(network);
    }
}
