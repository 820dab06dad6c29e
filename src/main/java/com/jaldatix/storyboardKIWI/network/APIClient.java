package com.jaldatix.storyboardKIWI.network;

import android.os.Handler;
import android.os.Looper;

import com.ee.jaldatix.core.constants.CoreConstant;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit on the kiosk's address (CoreConstant.API_BASE_KIOSK), answers read with Gson and
 * handed to the callbacks on the main thread. One instance is kept per address.
 */
public class APIClient {
    private static final Map<String, Retrofit> retrofits = new HashMap<>();

    public static synchronized Retrofit getRetrofit() {
        Retrofit retrofit = retrofits.get(CoreConstant.API_BASE_KIOSK);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(CoreConstant.API_BASE_KIOSK)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            retrofits.put(CoreConstant.API_BASE_KIOSK, retrofit);
        }
        return retrofit;
    }
}
