/*
 * The list passed to the constructor feeds a PushFilterAdapter with this fragment as its callback.
 * Each toggle hands back the full list of PushFilterDto states. onChecked turns that list into one
 * JSON object of tags for OneSignal and also sends it as Gson text to the kiosk, with the device
 * id and the store key. The kiosk's reply, success or failure, is only logged.
 */
package com.jaldatix.storyboardKIWI;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.magazine.MagazineFilterDto;
import com.ee.jaldatix.core.dto.magazine.PushFilterDto;
import com.ee.jaldatix.core.task.PushFilterCallback;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.example.KIWI.R;
import com.google.gson.Gson;
import com.jaldatix.storyboardKIWI.adapters.PushFilterAdapter;
import com.jaldatix.storyboardKIWI.network.APIClient;
import com.jaldatix.storyboardKIWI.service.APIService;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The push categories with a switch each. The adapter keeps the states in the given list; after a
 * toggle every category's state goes to the push service as a tag "<category id>" = "true"/"false",
 * and to the kiosk, which keeps them for the next category list.
 */
public class PushFilterFragmentServices extends Fragment implements PushFilterCallback {
    private final ArrayList<MagazineFilterDto> pushFilterArray;

    public PushFilterFragmentServices(ArrayList<MagazineFilterDto> pushFilterArray) {
        this.pushFilterArray = pushFilterArray;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.push_filter_fragment, container, false);
        ImageButton ib_back = rootView.findViewById(R.id.ib_push_back);
        RecyclerView rv_push_filter = rootView.findViewById(R.id.rv_push_filter);

        // On tablets the back button is hidden; elsewhere it acts like the system Back.
        ib_back.setVisibility(CommonUtility.isTablet(getActivity()) ? View.GONE : View.VISIBLE);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        rv_push_filter.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_push_filter.setAdapter(new PushFilterAdapter(getActivity(), pushFilterArray, this));
        return rootView;
    }

    @Override
    public void onChecked(List<PushFilterDto> filters) {
        // StoreID 12 enabled and 15 disabled give {"12":"true","15":"false"}; since every state is
        // sent, not only the toggled one, the tags match the whole list after each send.
        JSONObject tags = new JSONObject();
        // A JSONException ends the loop, and the tags put before it are still sent.
        try {
            for (PushFilterDto filter : filters) {
                tags.put(String.valueOf(filter.StoreID), String.valueOf(filter.Enabled));
            }
        } catch (JSONException e) {
            Log.e("PushFilter", "onChecked: " + e);
        }
        // Sent before the kiosk call and apart from it, so the push tags change even if that call
        // fails.
        OneSignal.sendTags(tags);
        // The same states go to the kiosk as a Gson array of the PushFilterDto objects; enqueue
        // sends it in the background, and the callbacks below only log the result.
        APIClient.getRetrofit().create(APIService.class).getPushFilters(CoreApiConstants.getDeviceId(getActivity().getApplicationContext()),
                CoreConstant.storeKey, new Gson().toJson(filters)).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Log.d("PushFilter", "sent: " + response.code());
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Log.e("PushFilter", "not sent: " + t);
            }
        });
    }
}
