package com.jaldatix.storyboardKIWI;

import static org.junit.Assert.assertEquals;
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

import kiosk.KioskServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class FaqAndFeedbackTest {
    private KioskServer kiosk;

    @Before
    public void startKiosk() throws Exception {
        kiosk = KioskServer.start(0, new File("stubs/kiosk/data"));
        CoreConstant.API_BASE_KIOSK = "http://127.0.0.1:" + kiosk.getPort() + "/";
    }

    @After
    public void stopKiosk() {
        kiosk.stop();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void faqListFromTheKioskShowsAnAnswerAndComesBack() throws Exception {
        CoreChildActivity activity = FavouritesAndDownloadsTest.host(new FAQFragmentServices());
        RecyclerView list = activity.findViewById(R.id.rv_faq);
        waitFor(() -> list.getChildCount() == 3);
        TextView question = list.getChildAt(1).findViewById(R.id.tv_faq_question);
        assertEquals("Where are my downloads?", question.getText().toString());

        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_ffaq).getVisibility());
        assertEquals("Under Account, My downloads.", ((TextView) activity.findViewById(R.id.tv_faq_ans)).getText().toString());

        activity.findViewById(R.id.btn_back_faq_detail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_ffaq).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_faq_container).getVisibility());
    }

    @Test
    public void feedbackNeedsTextThenSendsItAsTextAndCloses() throws Exception {
        CoreChildActivity activity = Robolectric.buildActivity(CoreChildActivity.class).setup().get();
        DislikeFeedbackDialogFragment dialog = new DislikeFeedbackDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "feedback");
        shadowOf(Looper.getMainLooper()).idle();
        View form = dialog.getView();
        EditText text = form.findViewById(R.id.et_feedback_text);
        EditText email = form.findViewById(R.id.et_feedback_email);

        email.setText("reader@example.com");
        form.findViewById(R.id.btn_submit_feedback).performClick();
        assertEquals(activity.getString(R.string.error_please_enter_text), text.getError().toString());
        assertTrue(dialog.getDialog().isShowing());

        text.setText("More crosswords please");
        form.findViewById(R.id.btn_submit_feedback).performClick();
        waitFor(() -> dialog.getDialog() == null || !dialog.getDialog().isShowing());
        List<Map<String, String>> sent = kiosk.recorded("feedback");
        assertEquals(1, sent.size());
        assertEquals("More crosswords please", sent.get(0).get("text"));
        assertEquals("reader@example.com", sent.get(0).get("email"));
    }
}
