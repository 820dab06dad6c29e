/*
 * Robolectric tests drive the FAQ screen and the dislike-feedback dialog against the kiosk server
 * that KioskRule starts for each test, or against a local HttpServer that answers with no body.
 * Each test hosts a fragment or dialog in a CoreChildActivity and clicks its views. It then pumps
 * the main looper with waitFor or idle, so that answers from background threads reach the views
 * before it checks visibility, text, toasts or the requests the server recorded.
 */
package com.jaldatix.storyboardKIWI;

import static com.jaldatix.storyboardKIWI.KioskRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ee.jaldatix.core.CoreChildActivity;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.example.KIWI.R;
import com.jaldatix.storyboardKIWI.network.APIClient;
import com.sun.net.httpserver.HttpServer;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class FaqAndFeedbackTest {
    /**
     * Before each test the rule points CoreConstant.API_BASE_KIOSK and imageUrl at a server on a
     * free port, and it stops that server afterwards; server() exposes what the server recorded.
     */
    @Rule
    public final KioskRule kiosk = new KioskRule();

    @Test
    public void faqListFromTheKioskShowsAnAnswerAndComesBack() throws Exception {
        CoreChildActivity activity = FavouritesAndDownloadsTest.host(new FAQFragmentServices());
        RecyclerView list = activity.findViewById(R.id.rv_faq);
        // The list fills asynchronously, so the main looper is pumped until three rows are bound;
        // reading child 1 any earlier would find no view.
        waitFor(() -> list.getChildCount() == 3);
        TextView question = list.getChildAt(1).findViewById(R.id.tv_faq_question);
        assertEquals("Where are my downloads?", question.getText().toString());

        // Tapping a question hides the ll_ffaq panel and shows the answer; idle runs the posted UI
        // work so the visibility check sees the change.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_ffaq).getVisibility());
        assertEquals("Under Account, My downloads.", ((TextView) activity.findViewById(R.id.tv_faq_ans)).getText().toString());

        // Back from the answer must restore the list panel and hide the answer container
        // ll_faq_container.
        activity.findViewById(R.id.btn_back_faq_detail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_ffaq).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_faq_container).getVisibility());
    }

    @Test
    public void faqAnswerWithoutABodyLeavesTheListEmpty() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress to build the
        // base URL.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger asked = new AtomicInteger();
        empty.createContext("/", exchange -> {
            asked.incrementAndGet();
            // A 204 status with length -1 sends headers and no body, so every request gets an
            // answer with nothing to parse.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        empty.start();
        // This replaces the base URL that KioskRule set and is assigned before the fragment is
        // hosted, so that the fragment's requests reach this server.
        CoreConstant.API_BASE_KIOSK = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
        try {
            CoreChildActivity activity = FavouritesAndDownloadsTest.host(new FAQFragmentServices());
            // The Dispatcher of the OkHttpClient behind Retrofit counts in-flight calls; the cast
            // holds only while callFactory is an OkHttpClient.
            Dispatcher requests = ((OkHttpClient) APIClient.getRetrofit().callFactory()).dispatcher();
            // The test waits until the handler has counted two requests and the client has no
            // running calls, so the adapter is not checked before the empty answers are handled.
            waitFor(() -> asked.get() == 2 && requests.runningCallsCount() == 0);
            assertNull(activity.<RecyclerView>findViewById(R.id.rv_faq).getAdapter());
        } finally {
            // The server is stopped in finally, so its port is released even when an assertion
            // fails.
            empty.stop(0);
        }
    }

    @Test
    public void feedbackNeedsTextThenSendsItAsTextAndCloses() throws Exception {
        CoreChildActivity activity = Robolectric.buildActivity(CoreChildActivity.class).setup().get();
        DislikeFeedbackDialogFragment dialog = new DislikeFeedbackDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "feedback");
        // idle commits the transaction that show posted, so getView is non-null afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        View form = dialog.getView();
        EditText text = form.findViewById(R.id.et_feedback_text);
        EditText email = form.findViewById(R.id.et_feedback_email);

        // Only the email is filled, so submitting must put the error string on the text field and
        // leave the dialog open.
        email.setText("reader@example.com");
        form.findViewById(R.id.btn_submit_feedback).performClick();
        assertEquals(activity.getString(R.string.error_please_enter_text), text.getError().toString());
        assertTrue(dialog.getDialog().isShowing());

        text.setText("More crosswords please");
        form.findViewById(R.id.btn_submit_feedback).performClick();
        // A dismissed dialog can return null from getDialog, so both null and hidden count as
        // closed.
        waitFor(() -> dialog.getDialog() == null || !dialog.getDialog().isShowing());
        List<Map<String, String>> sent = kiosk.server().recorded("feedback");
        // Exactly one recorded feedback request shows that the first, empty submit sent nothing
        // and the second one sent once.
        assertEquals(1, sent.size());
        assertEquals("More crosswords please", sent.get(0).get("text"));
        assertEquals("reader@example.com", sent.get(0).get("email"));
    }

    @Test
    public void feedbackAnsweredAfterTheScreenWasLeftStillThanks() throws Exception {
        // The controller is kept so the activity can be torn down after submitting.
        ActivityController<CoreChildActivity> screen = Robolectric.buildActivity(CoreChildActivity.class).setup();
        CoreChildActivity activity = screen.get();
        DislikeFeedbackDialogFragment dialog = new DislikeFeedbackDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "feedback");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().<EditText>findViewById(R.id.et_feedback_text).setText("More crosswords please");
        dialog.getView().<EditText>findViewById(R.id.et_feedback_email).setText("reader@example.com");
        dialog.getView().findViewById(R.id.btn_submit_feedback).performClick();
        // The activity is destroyed before the answer is handled; the thank-you toast must still
        // appear afterwards.
        screen.pause().stop().destroy();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.feedback_submit_succes), ShadowToast.getTextOfLatestToast());
    }
}
