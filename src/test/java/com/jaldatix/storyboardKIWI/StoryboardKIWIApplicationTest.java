/*
 * Checks what the application's start sets up (image loader, store key, certificate check,
 * language) and that the FAQ detail fragment shows its arguments. The running application is
 * TestApplication, a subclass, so it is cast to StoryboardKIWIApplication.
 */
package com.jaldatix.storyboardKIWI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ee.jaldatix.core.Core;
import com.example.KIWI.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class StoryboardKIWIApplicationTest {

    @Test
    public void startSetsUpImagesCertificateSettingsAndLanguage() throws Exception {
        StoryboardKIWIApplication app = (StoryboardKIWIApplication) RuntimeEnvironment.getApplication();
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals(app.getString(R.string.store_key), Core.getInstance().getCoreSetup().getVariableStoreMainKey());

        // With no active network, setValidation is called through reflection because it is
        // private. Its printed output is captured from System.out and must name the localhost
        // certificate authority.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Method setValidation = StoryboardKIWIApplication.class.getDeclaredMethod("setValidation");
            setValidation.setAccessible(true);
            setValidation.invoke(app);
        } finally {
            // Restored in finally, so a failing call never leaves System.out redirected for later
            // tests.
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("ca=CN=localhost"));

        // commit() writes synchronously, so setLocale reads "nl" right away.
        app.getSharedPreferences("core_preferences", Context.MODE_PRIVATE).edit().putString("language", "nl").commit();
        app.setLocale();
        assertEquals("nl", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void faqDetailShowsQuestionAndAnswer() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FAQDetailFragment fragment = new FAQDetailFragment();
        Bundle args = new Bundle();
        args.putString("ques", "How do I read offline?");
        args.putString("answer", "Download the edition first.");
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so getView() below is not null.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertEquals("How do I read offline?", ((TextView) fragment.getView().findViewById(R.id.tv_faqdetail_title)).getText().toString());
        assertEquals("Download the edition first.", ((TextView) fragment.getView().findViewById(R.id.tv_faq_ans)).getText().toString());
    }
}
