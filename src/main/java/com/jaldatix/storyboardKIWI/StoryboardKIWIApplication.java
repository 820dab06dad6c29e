/*
 * Sets up process-wide services once when the application starts: a default cookie manager, the
 * core setup, push registration that stores the player id, the image loader caches, and a TLS
 * context that trusts only a certificate shipped in the assets. setValidation builds that context
 * and, when online, runs UpdateTask on it. Failures while building the context are printed and
 * startup continues. setLocale reapplies the saved language on configuration changes, and
 * getTracker and getFirebaseAnalytics hand out analytics objects. HttpsTrustManager wraps a
 * platform trust manager and rethrows any failure as a CertificateException.
 */
package com.jaldatix.storyboardKIWI;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreSetup;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.ee.jaldatix.core.utility.SharedPreferenceManager;
import com.example.KIWI.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;
import com.onesignal.OneSignal;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.IOUtils;

public class StoryboardKIWIApplication extends Application {
    /** Trusts only the certificate asset; the update task's connection uses it. */
    private SSLContext sslContext;

    @Override
    public void onCreate() {
        // HttpURLConnection consults the default CookieHandler, so an in-memory CookieManager
        // installed here lets its requests keep cookies for the life of the process. A handler
        // that is already set is left in place.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
        super.onCreate();
        Core.getInstance().setCoreSetup(new CoreSetup(this));

        // OneSignal Initialization
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
        // The ids arrive asynchronously, so CoreConstant.PLAYER_ID keeps its previous value until
        // this callback fires.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                CoreConstant.PLAYER_ID = userId;
                Log.d("debug", "User:" + userId);
                if (registrationId != null)
                    Log.d("debug", "registrationId:" + registrationId);
            }
        });

        // WebView Setup
        WebView webview = new WebView(this);
        webview.destroy();

        // UniversalImageLoader Setup
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.no_image_default)
                .showImageOnFail(R.drawable.no_image_default)
                .delayBeforeLoading(500)
                .cacheInMemory(false)
                .cacheOnDisk(true).considerExifParams(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer()).handler(new Handler())
                .build();

        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .threadPriority(Thread.NORM_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiscCache(getApplicationContext().getCacheDir()))
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        L.writeLogs(false);
        // Must run before any ImageLoader display call. The memory cache is 2 * 1024 * 1024 =
        // 2,097,152 bytes and the disk cache is 50 * 1024 * 1024 = 52,428,800 bytes in the app
        // cache directory. Tasks run LIFO, so the most recently requested image loads first.
        ImageLoader.getInstance().init(config);

        // Each failure is only printed. An exception anywhere in setValidation happens before
        // UpdateTask is started, so no request is made in that case.
        try {
            setValidation();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the DER certificate asset through an X.509 factory, stores it alone in an empty
     * keystore under the alias "ca", and builds a TLS context whose trust managers come from that
     * keystore.
     */
    private void setValidation() throws IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException, CertificateException {
        // Load CA certificate
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        AssetManager assetManager = getApplicationContext().getAssets();
        InputStream assetInput = null;
        try {
            assetInput = assetManager.open("load-der.cer");
        } catch (IOException e) {
            e.printStackTrace();
        }
        InputStream caInput = new BufferedInputStream(assetInput);
        Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            caInput.close();
        }

        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with null creates an empty keystore; a KeyStore must be loaded before entries
        // can be set.
        keyStore.load(null, null);
        // Only this one certificate is trusted, so a server whose chain does not lead to it fails
        // the handshake on this context.
        keyStore.setCertificateEntry("ca", ca);

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, tmf.getTrustManagers(), null);
        // The update request starts only when the device is online.
        if (InternetUtility.isInternetAvailable(this)) {
            new UpdateTask().execute();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs after super so the saved language is applied on top of the new configuration rather
        // than the system locale.
        setLocale();
    }

    /**
     * this is for changing language & set it globally
     * this function will define the locale which is being saved when user changes it
     */
    public void setLocale() {
        String lang = SharedPreferenceManager.get_language(getApplicationContext());
        Log.e("KIWI APPLICATION", "set_language: " + lang);
        if (!lang.isEmpty()) {
            Resources resources = getResources();
            Configuration appConfig = resources.getConfiguration();
            // Only a language is set, with no country; for example a saved "nl" gives the Dutch
            // language with an empty country.
            Locale newLocale = new Locale(lang);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                appConfig.setLocale(newLocale);
            }
            resources.updateConfiguration(appConfig, resources.getDisplayMetrics());
            resources = getResources();
            appConfig = resources.getConfiguration();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                appConfig.setLocale(newLocale);
            }
            resources.updateConfiguration(appConfig, resources.getDisplayMetrics());
            Log.e("KIWI APPLICATION", "Language set to: " + lang);
        }
    }

    /**
     * Downloads one HTTPS response, trusting only the certificate asset, and copies it to standard
     * output. Errors are only logged, and the result is always null.
     */
    private class UpdateTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... arg0) {
            URL url = null;
            try {
                url = new URL("https://certs.cac.washington.edu/?req=svpem");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            HttpsURLConnection connection = null;
            try {
                connection = (HttpsURLConnection) url.openConnection();
                // Set on this connection only, before any data is read. getInputStream performs
                // the handshake, so a server not chained to the asset certificate fails there and
                // in stays null.
                connection.setSSLSocketFactory(sslContext.getSocketFactory());
            } catch (IOException e) {
                e.printStackTrace();
            }
            InputStream in = null;
            try {
                in = connection.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (in != null) {
                try {
                    // On Android, standard output goes to logcat, so the body ends up in the log
                    // rather than being stored.
                    IOUtils.copy(in, System.out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Delegates every check to a wrapped platform X509TrustManager and converts any exception into
     * a CertificateException. That exception's message is the numeric resource id turned into
     * text.
     */
    private static class HttpsTrustManager implements X509TrustManager {
        private final static X509Certificate[] _AcceptedIssuers =
                new X509Certificate[]{};
        private static TrustManager[] trustManagers;
        private X509TrustManager standardTrustManager = null;

        HttpsTrustManager(final TrustManager trustManager) {
            standardTrustManager = (X509TrustManager) trustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                standardTrustManager.checkClientTrusted(chain, authType);
                Log.e("BoardKIWI", "checkClientTrusted: ");
            } catch (Exception e) {
                throw new CertificateException(R.string.certificate_not_valid_or_trusted + "");
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                standardTrustManager.checkServerTrusted(chain, authType);
                // Logs the first certificate in the chain, and only after the wrapped check has
                // accepted it.
                Log.e("BoardKIWI", "checkServerTrusted: "+  chain[0].toString());
            } catch (Exception e) {
                throw new CertificateException(R.string.certificate_not_valid_or_trusted + "");
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return standardTrustManager.getAcceptedIssuers();
        }

        /**
         * Builds a TLS context from the wrapped default trust manager and installs its socket
         * factory as the default for HttpsURLConnection instances created afterwards. Certificates
         * are still checked against the platform's default trust store through the wrapper. The
         * trust manager array is created on the first call and reused after that.
         */
        static void allowAllSSL() throws KeyStoreException, NoSuchAlgorithmException {
            if (trustManagers == null)
                trustManagers = new TrustManager[]{new HttpsTrustManager(createTrustManager(null))};
            SSLContext context = null;
            try {
                context = SSLContext.getInstance("TLS");
                context.init(null, trustManagers, new SecureRandom());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        }

        /**
         * Initialising with a null keystore makes the factory use the system's default CA
         * certificates; the first manager it returns is cast to X509TrustManager.
         */
        private static X509TrustManager createTrustManager(KeyStore store) throws NoSuchAlgorithmException, KeyStoreException {
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(store);
            final TrustManager trustManagers[] = trustManagerFactory.getTrustManagers();
            return (X509TrustManager) trustManagers[0];
        }
    }

    @Override
    protected void attachBaseContext (Context base){
        super.attachBaseContext (base);
        // Installed in attachBaseContext so that the secondary dex files are loaded before
        // onCreate runs any code that lives in them.
        MultiDex.install (this);
    }

    /**
     * Creates a new Tracker on every call, using the analytics id from the core setup. Dry run is
     * off, so hits are sent, and advertising id collection is on. The lock keeps concurrent
     * callers from interleaving this setup.
     */
    synchronized public Tracker getTracker() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.setDryRun(false);
        analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        Tracker tracker = analytics.newTracker(Core.getInstance().getCoreSetup().getGoogleAnalyticID());
        tracker.enableAdvertisingIdCollection(true);
        return tracker;
    }
    // Firebase setup
    public synchronized static FirebaseAnalytics getFirebaseAnalytics(Context context) {
        // getInstance returns the library's shared instance, so the static lock only serialises
        // the lookups.
        return FirebaseAnalytics.getInstance(context);
    }
}
