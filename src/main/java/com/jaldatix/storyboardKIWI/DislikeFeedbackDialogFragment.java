/*
 * Shows a full-screen feedback form as a dialog with no title, and posts the typed text, name and
 * email to the server through Retrofit when the submit button is tapped and validation passes. The
 * dialog field is set in onCreateDialog and set again in onStart, and both the close button and
 * the network callback dismiss through it. The window is sized twice: onActivityCreated picks a
 * width by device type, then onStart stretches it to fill the screen, and as the later step its
 * size wins. Each resume logs a screen view to Firebase Analytics when
 * KIWIConstants.enableRecordScreen is set.
 */
package com.jaldatix.storyboardKIWI;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.example.KIWI.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaldatix.storyboardKIWI.constants.KIWIConstants;
import com.jaldatix.storyboardKIWI.network.APIClient;
import com.jaldatix.storyboardKIWI.service.APIService;
import com.jaldatix.storyboardKIWI.utility.ValidationLib;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DislikeFeedbackDialogFragment extends DialogFragment {
   View rootView;
   ImageButton ib_close;
   ImageView iv_feedback_image;
   TextView tv_feedback;
   EditText et_feedback_text, et_feedback_email,et_feedback_name;
   Button btn_submit_feedback;
   /**
    * Holds the dialog built in onCreateDialog, refreshed from getDialog in onStart; the close
    * button and a successful submit dismiss it through this field.
    */
   Dialog dialog;
   private FirebaseAnalytics mFirebaseAnalyics;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect if called before the dialog is built in onCreateDialog, which
        // is why it runs here.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.full_screen_dialog);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView =  inflater.inflate(R.layout.dislike_button_feedback_form, container, false);

        ib_close=rootView.findViewById(R.id.ib_close);
        iv_feedback_image=rootView.findViewById(R.id.iv_feedback_image);
        tv_feedback=rootView.findViewById(R.id.tv_feedback);
        et_feedback_text=rootView.findViewById(R.id.et_feedback_text);
        et_feedback_email=rootView.findViewById(R.id.et_feedback_email);
        et_feedback_name=rootView.findViewById(R.id.et_feedback_name);
        btn_submit_feedback=rootView.findViewById(R.id.btn_submit_feedback);

        mFirebaseAnalyics = FirebaseAnalytics.getInstance(getActivity());

        ib_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_submit_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The && short-circuits, so the email is checked only after the text passes; the
                // name field is never validated and may be sent empty.
                if(ValidationLib.isValidField(et_feedback_text, getResources().getString(R.string.error_please_enter_text)) &&
                        ValidationLib.isValidEmail(et_feedback_email))
                submitFeedback();
            }
        });


        return rootView;
    }

    private void submitFeedback() {
        // The answer may come after the dialog has closed, so its toasts use the application.
        final Context context = getActivity().getApplicationContext();
        String deviceId= CoreApiConstants.getDeviceId(context);
        String appKey=Core.getInstance().getCoreSetup().getVariableStoreMainKey();

        // With no connection nothing is sent and no message is shown, so the dialog simply stays
        // open.
        if (InternetUtility.isInternetAvailable(context)) {
            Log.d("mytag", "submitFeedback: ");
            APIService apiService = APIClient.getRetrofit().create(APIService.class);

            // Arguments follow APIService.submitFeedback's order: device id, app key, two fixed
            // values, then the feedback text, name and email exactly as typed.
            Call<Integer> call= apiService.submitFeedback(deviceId,appKey,"1",0,et_feedback_text.getText().toString(),
                    et_feedback_name.getText().toString(),et_feedback_email.getText().toString());

            call.enqueue(new Callback<Integer>() {
                @Override
                public void onResponse(Call<Integer> call, Response<Integer> response) {
                    if(response.isSuccessful())
                    {
                        Integer result=response.body();
                        // Only a non-negative result counts as success; for example 5 shows the
                        // toast and closes the dialog, while -1 leaves it open with no message.
                        if(result>=0)
                        {
                            Toast.makeText(context,context.getString(R.string.feedback_submit_succes), Toast.LENGTH_SHORT).show();
                            Log.d("mytag", "Result "+result);
                            dialog.dismiss();
                        }
                    }
                    else
                    {
                        // An HTTP error status is only logged; the user sees nothing and the form
                        // keeps its input.
                        Log.d("mytag", "Error ");
                    }

                }

                @Override
                public void onFailure(Call<Integer> call, Throwable t) {
                    Log.d("mytag", "onFailure:: "+t);
                    // On a network failure the dialog stays open, so the user can retry without
                    // retyping.
                    Toast.makeText(context,context.getString(R.string.failure_please_try_again), Toast.LENGTH_SHORT).show();

                }
            });
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard hidden when the dialog first opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Taps outside do not close the dialog; only the close button or a successful submit does.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, so the resize is
        // skipped then.
        if (dialog != null)
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(false);
        window.getAttributes();

        if (CommonUtility.isTablet(getActivity())) {
            // setLayout takes pixels, so tablets get a fixed 400 pixel width here, which onStart
            // later replaces with full screen.
            window.setLayout(400, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        recordScreenView();
    }


    private void recordScreenView() {
        if(KIWIConstants.enableRecordScreen)
        {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Rate Dislike Screen");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
            mFirebaseAnalyics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
            Log.d("mytag", "onResume: Screen Recorded");
        }
    }
}
