/*
 * Shows one FAQ entry from the "ques" and "answer" arguments, using the question both as the title
 * and as the question text. The static reloadCallback is told to reload from two places: the back
 * button, before it goes back, and onPause, which also runs when the screen is left any other way.
 * A screen view is logged to Firebase Analytics on each resume when
 * KIWIConstants.enableRecordScreen is set.
 */
package com.jaldatix.storyboardKIWI;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.KIWI.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaldatix.storyboardKIWI.constants.KIWIConstants;

public class FAQDetailFragment extends Fragment {

    TextView tv_faq_ans, tv_faq_ques_detail,tv_faqdetail_title;
    ImageButton btn_back_faq_detail;
    View rootView;
    /**
     * Static, so it is shared by every instance and keeps its listener until replaced; while it is
     * null no reload is sent.
     */
    public static ReloadFragment reloadCallback;
    private FirebaseAnalytics mFirebaseAnalyics;

    public FAQDetailFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView=inflater.inflate(R.layout.faq_detail_fragment, container, false);
        tv_faq_ans=rootView.findViewById(R.id.tv_faq_ans);
        tv_faq_ques_detail=rootView.findViewById(R.id.tv_faq_ques_detail);
        tv_faqdetail_title=rootView.findViewById(R.id.tv_faqdetail_title);
        btn_back_faq_detail=rootView.findViewById(R.id.btn_back_faq_detail);

        mFirebaseAnalyics = FirebaseAnalytics.getInstance(getActivity());

        // Without arguments the three text views keep whatever text the layout gives them.
        if(getArguments()!=null)
        {
            Bundle bundle=getArguments();
            String question=bundle.getString("ques");
            String answer=bundle.getString("answer");

            tv_faq_ques_detail.setText(question);
            tv_faqdetail_title.setText(question);
            tv_faq_ans.setText(answer);
        }

        btn_back_faq_detail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(reloadCallback!=null)
                {
                    // The listener is told before going back, so its list is reloading while this
                    // screen closes.
                    reloadCallback.onReload();
                }

                getActivity().onBackPressed();

            }
        });

        return rootView;
    }


    @Override
    public void onResume()
    {
        super.onResume();

        recordScreenView();
    }

    private void recordScreenView() {
        if(KIWIConstants.enableRecordScreen)
        {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "FAQ Detail Screen");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
            mFirebaseAnalyics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
            Log.d("mytag", "onResume: Screen Recorded");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d("mytag", "onPause: FAQDetail");

        // Runs on every pause, which also covers leaving by system back or another screen covering
        // this one.
        if(reloadCallback!=null)
        {
            reloadCallback.onReload();
        }

    }

    /**
     * Implemented by FAQFragmentServices, whose onReload shows its list again and fetches it anew.
     */
    public interface ReloadFragment
    {
        void onReload();
    }
}
