/*
 * Each of the three calls starts its own CommonAsyncTask. Once the body arrives, fromJson turns it
 * into the listener's type on the main thread, so a malformed answer also reaches the listener as
 * null.
 */
package com.ee.jaldatix.core.dto.payment;

import com.ee.jaldatix.core.task.CommonAsyncTask;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Loads the subscriptions the kiosk offers, the logged-in user, and subscribes. Each listener is
 * told null when the kiosk can't be reached or answers with an error.
 */
public class Subscription {

    public interface OnSubscriptionLoadedListener {
        void onSubscriptionLoaded(List<SubscriptionDto> subscriptions);
    }

    public interface OnMagazineSubscribeListener {
        void onMagazineSubscribed(LoginDto result);
    }

    public interface OnUserDetailListener {
        void onUserLoaded(UserDetailDto userDetailDto);
    }

    public static void startLoadingSubscriptions(String url, final OnSubscriptionLoadedListener listener) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // SubscriptionDto objects instead of plain maps. An empty JSON array gives an empty list.
        new CommonAsyncTask(url, result -> listener.onSubscriptionLoaded(
                CommonAsyncTask.fromJson(result, new TypeToken<List<SubscriptionDto>>() {}.getType()))).execute();
    }

    public static void startLoadingUserDetail(String url, final OnUserDetailListener listener) {
        new CommonAsyncTask(url, result -> listener.onUserLoaded(
                CommonAsyncTask.fromJson(result, UserDetailDto.class))).execute();
    }

    /**
     * The listener must not be null, since it is called without a check.
     */
    public static void subscribeMagazine(String url, final OnMagazineSubscribeListener listener) {
        new CommonAsyncTask(url, result -> listener.onMagazineSubscribed(
                CommonAsyncTask.fromJson(result, LoginDto.class))).execute();
    }
}
