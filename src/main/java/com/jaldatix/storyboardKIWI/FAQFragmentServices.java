/*
 * Fetches FAQ entries from the server and shows them in a vertical RecyclerView, and implements
 * FAQDetailFragment.ReloadFragment so the detail screen can ask it to reload. getAllFAQ runs from
 * onCreateView, from every onResume and from onReload, and each successful non-empty answer builds
 * a new FAQAdapter that also receives this fragment. The view fields are static, so they point at
 * the views of the most recently created instance. onResume and onReload both show ll_ffaq and
 * hide ll_faq_container before fetching.
 */
package com.jaldatix.storyboardKIWI;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.example.KIWI.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaldatix.storyboardKIWI.adapters.FAQAdapter;
import com.jaldatix.storyboardKIWI.constants.KIWIConstants;
import com.jaldatix.storyboardKIWI.model.FAQModel;
import com.jaldatix.storyboardKIWI.network.APIClient;
import com.jaldatix.storyboardKIWI.service.APIService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FAQFragmentServices extends Fragment implements FAQDetailFragment.ReloadFragment {

     View rootView;
    /**
     * Static view references are replaced by each onCreateView and stay pointing at the last
     * instance's views.
     */
    public static  ImageButton btn_back_faq;
    public static RecyclerView rv_faq;
    public static TextView tv_faq_title;
    public static LinearLayout ll_faq_container,ll_ffaq;
    private FirebaseAnalytics mFirebaseAnalyics;


    public FAQFragmentServices() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_faq_services, container, false);

        rv_faq=rootView.findViewById(R.id.rv_faq);
        btn_back_faq=rootView.findViewById(R.id.btn_back_faq);
        tv_faq_title=rootView.findViewById(R.id.tv_faq_title);
        ll_faq_container=rootView.findViewById(R.id.ll_faq_container);
        ll_ffaq=rootView.findViewById(R.id.ll_ffaq);
        rv_faq.setLayoutManager(new LinearLayoutManager(getActivity()));

        mFirebaseAnalyics = FirebaseAnalytics.getInstance(getActivity());

        // onResume also fetches right after creation, so the first showing of the screen sends two
        // requests.
        getAllFAQ();

        btn_back_faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getActivity().onBackPressed();
            }
        });

        return rootView;
    }

    private void getAllFAQ()
    {
        String deviceId= CoreApiConstants.getDeviceId(getActivity());
        String appKey=Core.getInstance().getCoreSetup().getVariableStoreMainKey();

        Log.d("mytag", "getAllFAQ:device: "+deviceId+"\nKey::"+appKey);

        // Offline, nothing is requested and the adapter already set stays in place.
        if (InternetUtility.isInternetAvailable(getActivity())) {
            Log.d("mytag", "getAllFAQ: ");
            APIService apiService = APIClient.getRetrofit().create(APIService.class);

            // Sends the literal "faq" along with the app key and device id.
            Call<List<FAQModel>> call= apiService.getFaq("faq",appKey,deviceId);

            call.enqueue(new Callback<List<FAQModel>>() {
                @Override
                public void onResponse(Call<List<FAQModel>> call, Response<List<FAQModel>> response) {
                    // A successful answer without a body carries no list.
                    if(response.isSuccessful() && response.body()!=null)
                    {
                        List<FAQModel> faqList=response.body();
                        Log.d("mytag", "onResponse: faqList:"+faqList.size());

                        // An empty list leaves any earlier adapter in place, so a previous list
                        // stays on screen.
                        if(faqList.size()>0)
                        {
                            FAQAdapter adapter=new FAQAdapter(getActivity(),faqList,FAQFragmentServices.this);
                            rv_faq.setAdapter(adapter);

                        }
                    }
                }

                // Failures are ignored; the list keeps whatever it showed before.
                @Override
                public void onFailure(Call<List<FAQModel>> call, Throwable t) {

                }
            });
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d("mytag", "onResume: FAQ");

        // Restores the title text each time the screen resumes.
        if(tv_faq_title!=null)
            tv_faq_title.setText(getResources().getString(R.string.FAQ_service_menu_alternate));

        ll_ffaq.setVisibility(View.VISIBLE);
        ll_faq_container.setVisibility(View.GONE);

        getAllFAQ();

        recordScreenView();


    }

    private void recordScreenView() {
        if(KIWIConstants.enableRecordScreen)
        {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "FAQ Screen");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
            mFirebaseAnalyics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
            Log.d("mytag", "onResume: Screen Recorded");
        }
    }

    @Override
    public void onDetach() {
        Log.d("mytag", "onDetach: ");
        super.onDetach();
    }

    /**
     * Called by FAQDetailFragment from its back button and from its onPause; it resets the section
     * visibility and fetches the list again.
     */
    @Override
    public void onReload()
    {
        Log.d("mytag", "onReload: ");
        ll_ffaq.setVisibility(View.VISIBLE);
        ll_faq_container.setVisibility(View.GONE);
        getAllFAQ();

    }
}
