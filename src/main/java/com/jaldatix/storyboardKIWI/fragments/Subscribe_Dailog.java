/*
 * Shows a full-screen dialog that lists store subscriptions from a server, the logged-in user's
 * details, the app version and the device model, plus links to privacy, terms and an extra claim
 * page. onCreateView reads three flags from the arguments, lays out the views, and starts two
 * network loads: user detail behind a progress dialog, and the subscription list, which arrives in
 * onSubscriptionLoaded and builds one row per subscription. Tapping buy on a row that is not in
 * use connects a new BillingClient, kept in CoreKIWIActivity.billingClient, and asks BillingHelper
 * to start the Play purchase. Play reports back through onPurchasesUpdated, which acknowledges the
 * purchase matching the tapped subscription and shows alerts that take this fragment as their
 * listener. onSubscribeAlertClicked then posts the subscription to the server, and
 * onMagazineSubscribed redraws the list.
 */
package com.jaldatix.storyboardKIWI.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.activities.WebActivity;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.dto.payment.BillingHelper;
import com.ee.jaldatix.core.dto.payment.LoginDto;
import com.ee.jaldatix.core.dto.payment.Subscription;
import com.ee.jaldatix.core.dto.payment.SubscriptionDto;
import com.ee.jaldatix.core.dto.payment.UserDetailDto;
import com.ee.jaldatix.core.interfaces.OnPurchaseFinishListener;
import com.ee.jaldatix.core.interfaces.OnSubscribeAlertClickListener;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.ee.jaldatix.core.utility.SharedPreferenceManager;
import com.example.KIWI.R;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaldatix.storyboardKIWI.CoreKIWIActivity;
import com.jaldatix.storyboardKIWI.ServiceAndSettingActivity;
import com.jaldatix.storyboardKIWI.SettingServicesDetailActivity;
import com.jaldatix.storyboardKIWI.constants.KIWIConstants;

import java.util.HashMap;
import java.util.List;

/**
 * Implements the loader, purchase, alert, subscribe and Play billing listener interfaces, so each
 * of those callbacks comes back into this one fragment. They share subscriptionDto,
 * subscriptions_list and active_subscriptions.
 */
public class Subscribe_Dailog extends DialogFragment implements View.OnClickListener, Subscription.OnSubscriptionLoadedListener, OnPurchaseFinishListener, OnSubscribeAlertClickListener, Subscription.OnMagazineSubscribeListener, PurchasesUpdatedListener {

    private final int RC_REQUEST = 10001;
    private TextView last_logged, version, device_info, x_close, login_username, tv_privacy, tv_active_sub, tv_active_subs_title;
    private TextView tv_term_of_use;
    private Context context;
    private LinearLayout ll_login_subscription;
    private View view;
    private MagazineDetailDto purchaseMagazineDTO;
    private SubscriptionDto magazineSubscription;
    /**
     * Created and shown by getUserDetail, then dismissed when the user detail answer arrives, or
     * at once when there is no connection.
     */
    private ProgressDialog progressDialog;
    private OnPurchaseFinishListener purchaseListener;
    /**
     * These three result codes are switched on in onPurchaseFinished. Their values 0, 1 and 7
     * match BillingClient.BillingResponseCode OK, USER_CANCELED and ITEM_ALREADY_OWNED.
     */
    public static final int MAGAZINE_PURCHASED = 0;
    public static final int ERROR_CANCELLED = 1;
    public static final int ERROR_ALREADY_OWNED = 7;
    private RelativeLayout rl_subscribe_topbar;
    private FirebaseAnalytics mFirebaseAnalyics;
    /**
     * The host activity, cast in onCreateView. It stays null when the host is either settings
     * activity, so onDestroyView sends no close callback there.
     */
    private Subscribe_dialog_listner mListener;
    /**
     * Selects the compact row layout and the newer top bar. It is read from the arguments and is
     * false when the key or the bundle is missing.
     */
    private boolean isNewSubscriptionUI;
    private boolean back = false;
    ImageButton ib_back_sub;
    LinearLayout ll_sub_topbar, ll_extra_abonnement_claim, ll_active_sub;
    LinearLayout ll_sub_bottom_title;
    Button btn_claim;
    private boolean isFromSubscribeBottom;
    private boolean isFromAccountPersonalOffer;
    /**
     * Created in onCreateView, before any buy button can be tapped, and used by checkPurchases to
     * launch the purchase flow.
     */
    BillingHelper billingHelper;
    /**
     * The subscription whose buy button was tapped last. It is set only after billing setup
     * succeeds, and handleSingleSubscription matches its inAppKey against the SKUs Play returns.
     */
    SubscriptionDto subscriptionDto;
    TextView tv_sub_text1,tv_sub_text2,tv_sub_text3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DialogFragment style has to be set before the dialog is created, which is why it is
        // set here in onCreate.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public void onDestroyView() {
        // Runs on every close path, including the back key, the close text and the back button,
        // because each one removes the fragment. The host is told with a fixed true.
        super.onDestroyView();
        Log.d("mytag", "onDestroyView: ");
        if (mListener != null) {
            mListener.OnSubscibeCloseDialog(true);
        }

        // When one of the two settings activities hosts the dialog, closing the dialog also
        // finishes that activity.
        if (getActivity() instanceof ServiceAndSettingActivity || getActivity() instanceof SettingServicesDetailActivity) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_subscribe_dialog, container, false);
        try {
            // The root view must be focusable and focused to get key events. Without that, the key
            // listener below would never see the back key.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only back is consumed. Returning true keeps the default handling from
                    // running, so closing always goes through remove_fragment_back and
                    // onDestroyView.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        remove_fragment_back();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept for webview_call, which builds its Intent from this context.
        context = getActivity();
        mFirebaseAnalyics = FirebaseAnalytics.getInstance(getActivity());
        // Any other host must implement Subscribe_dialog_listner, or this cast throws a
        // ClassCastException.
        if (!(getActivity() instanceof ServiceAndSettingActivity) && !(getActivity() instanceof SettingServicesDetailActivity)) {
            mListener = (Subscribe_dialog_listner) getActivity();
        }
        // With no arguments bundle, isNewSubscriptionUI is set false here and the other two flags
        // keep their field default of false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("isNewSubscriptionUI")) {
                isNewSubscriptionUI = bundle.getBoolean("isNewSubscriptionUI", false);
            } else {
                isNewSubscriptionUI = false;
            }
            if (bundle.containsKey("isFromSubscribeBottom")) {
                isFromSubscribeBottom = bundle.getBoolean("isFromSubscribeBottom", false);
            } else {
                isFromSubscribeBottom = false;
            }
            if (bundle.containsKey("isFromAccountPersonalOffer")) {
                isFromAccountPersonalOffer = bundle.getBoolean("isFromAccountPersonalOffer", false);
            } else {
                isFromAccountPersonalOffer = false;
            }
        } else {
            isNewSubscriptionUI = false;

        }
        Log.d("mytag", "initview: isNewSubscriptionUI::" + isNewSubscriptionUI);
        Log.d("mytag", "initview: isFromAccountPersonalOffer::" + isFromAccountPersonalOffer);
        // initview has to run after the flags are read, because it decides view visibility from
        // them.
        initview();
        try {
            int verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            version.setText(String.valueOf(verCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        device_info.setText(Build.MANUFACTURER + " " + Build.MODEL);
         // billingHelper is created after initview but before any buy click, because rows are only
         // added once the subscription answer arrives.
         billingHelper= new BillingHelper();
        x_close.setOnClickListener(this);
        tv_privacy.setOnClickListener(this);
        tv_term_of_use.setOnClickListener(this);
        // Both loads are asynchronous. Their callbacks fill separate views, so the order in which
        // they finish does not matter.
        getUserDetail();
        set_personal_offer();
        return view;
    }

    private void set_personal_offer() {
        // Loads only when online. Offline, the rows already shown stay as they are. The answer
        // comes back through onSubscriptionLoaded. This method also runs again after a subscribe
        // request to refresh the list.
        if (InternetUtility.isInternetAvailable(getActivity())) {
            final String loadSubscriptionsUrl = CoreApiConstants
                    .getSubscriptionUrl(Core.getInstance().getCoreSetup().getVariableStoreMainKey(),
                            CoreApiConstants.getDeviceId(getActivity()));
            Log.d("mytag", "Subscribe URL: " + loadSubscriptionsUrl);
            Log.d("billing", "set_personal_offer: "+loadSubscriptionsUrl);
            Subscription.startLoadingSubscriptions(loadSubscriptionsUrl, this);


        }

    }

    private void getUserDetail() {
        // The progress dialog is shown before the connectivity check, so both branches below must
        // dismiss it.
        progressDialog = CommonUtility.getProgressDialog(getActivity(), "", getString(R.string.loading), false);
        progressDialog.show();
        if (InternetUtility.isInternetAvailable(getActivity())) {
            final String getLoggedInUrl = CoreApiConstants.getLoggedinUrl(Core.getInstance().getCoreSetup().getVariableStoreMainKey(), CoreApiConstants.getDeviceId(getActivity()));
            // The callback caches the user detail in a file-backed map keyed by the logged-in URL,
            // which is built from the store key and the device ID. It also stores the user ID that
            // the claim button appends to its link.
            Subscription.startLoadingUserDetail(getLoggedInUrl, new Subscription.OnUserDetailListener() {
                @Override
                public void onUserLoaded(UserDetailDto userDetailDto) {

                    HashMap<String, UserDetailDto> userDetailHashMap = FileUtility.getUserDetailHashmap(getActivity());
                    if (userDetailHashMap == null) {
                        userDetailHashMap = new HashMap<>();
                    }
                    if (userDetailDto != null) {
                        SharedPreferenceManager.storeUserID(getActivity(), userDetailDto.userId);
                        userDetailHashMap.put(getLoggedInUrl, userDetailDto);
                        FileUtility.addUserDetail(getActivity(), userDetailHashMap);
                        if (userDetailDto.email != null) {
                            login_username.setText(getResources().getString(R.string.logged_user, userDetailDto.email));
                        }
                        last_logged.setText(SharedPreferenceManager.getlast_logged(getActivity()));
                    }
                    // Dismissed whether or not a user detail came back. A null answer leaves the
                    // login and last-logged texts untouched.
                    progressDialog.dismiss();
                }
            });
        } else {
            progressDialog.dismiss();
        }
    }


    /**
     * Binds the views, then applies visibility in a fixed order: new UI, from-bottom,
     * from-personal-offer, then the claim constant. Later steps override earlier ones. For
     * example, with isNewSubscriptionUI false and isFromAccountPersonalOffer false, the first
     * block hides ll_active_sub and the personal offer else-branch shows it again.
     */
    private void initview() {
        last_logged = view.findViewById(R.id.last_logged);

        version = view.findViewById(R.id.version);

        device_info = view.findViewById(R.id.device_info);

        x_close = view.findViewById(R.id.x_close);

        login_username = view.findViewById(R.id.login_username);
        tv_privacy = view.findViewById(R.id.tv_privacy);
        tv_active_sub = view.findViewById(R.id.tv_active_sub);
        tv_active_subs_title = view.findViewById(R.id.tv_active_subs_title);
        tv_term_of_use = view.findViewById(R.id.tv_term_of_use);
        ll_login_subscription = view.findViewById(R.id.ll_login_subscription);
        rl_subscribe_topbar = view.findViewById(R.id.rl_subscribe_topbar);
        ib_back_sub = view.findViewById(R.id.ib_back_sub);
        ll_sub_topbar = view.findViewById(R.id.ll_sub_topbar);
        ll_active_sub = view.findViewById(R.id.ll_active_sub);
        ll_extra_abonnement_claim = view.findViewById(R.id.ll_extra_abonnement_claim);
        btn_claim = view.findViewById(R.id.btn_claim);
        ll_sub_bottom_title = view.findViewById(R.id.ll_sub_bottom_title);
        tv_sub_text1=view.findViewById(R.id.tv_sub_text1);
        tv_sub_text2=view.findViewById(R.id.tv_sub_text2);
        tv_sub_text3=view.findViewById(R.id.tv_sub_text3);
        // The top-bar back button takes the same close path as the back key and the close text.
        ib_back_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("mytag", "onClick: " + getActivity().getSupportFragmentManager().getBackStackEntryCount());
                remove_fragment_back();

            }
        });


        if (isNewSubscriptionUI) {
            rl_subscribe_topbar.setVisibility(View.GONE);
            ll_sub_topbar.setVisibility(View.VISIBLE);

        } else {
            rl_subscribe_topbar.setVisibility(View.VISIBLE);
            ll_active_sub.setVisibility(View.GONE);
            ll_sub_bottom_title.setVisibility(View.GONE);
            ll_sub_topbar.setVisibility(View.GONE);

        }

        // When opened from the bottom entry point, the active-subscription area stacks vertically,
        // drops its own text and the claim row, and shows a bottom title only in the new UI.
        if (isFromSubscribeBottom) {
            ll_active_sub.setOrientation(LinearLayout.VERTICAL);
            ll_extra_abonnement_claim.setVisibility(View.GONE);
            tv_active_subs_title.setText(getResources().getString(R.string.active_subs_title));
            tv_active_sub.setVisibility(View.GONE);
            if (isNewSubscriptionUI)
                ll_sub_bottom_title.setVisibility(View.VISIBLE);
        }

        // The personal-offer entry hides the top bar, the active area, the bottom title and the
        // claim row. Every other entry shows them again, whatever the earlier branches set.
        if (isFromAccountPersonalOffer) {
            ll_sub_topbar.setVisibility(View.GONE);
            ll_active_sub.setVisibility(View.GONE);
            ll_sub_bottom_title.setVisibility(View.GONE);
            ll_extra_abonnement_claim.setVisibility(View.GONE);

        } else {
            ll_sub_topbar.setVisibility(View.VISIBLE);
            ll_active_sub.setVisibility(View.VISIBLE);
            ll_extra_abonnement_claim.setVisibility(View.VISIBLE);
            // On tablets the back button stays hidden, so closing there relies on the close text
            // or the back key.
            if (CommonUtility.isTablet(getActivity())) {
                ib_back_sub.setVisibility(View.GONE);
            } else {
                ib_back_sub.setVisibility(View.VISIBLE);
            }
        }

        // This constant has the last word on the claim row and overrides the visibility both
        // earlier branches gave it.
        if (KIWIConstants.SubscriptionClaimShow)
        {
            ll_extra_abonnement_claim.setVisibility(View.VISIBLE);
        }else {
            ll_extra_abonnement_claim.setVisibility(View.GONE);
        }

        btn_claim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // When the user-id suffix constant is empty, the base claim URL opens unchanged.
                 // Otherwise the URL is followed by that suffix and the stored user ID that
                 // getUserDetail saved.
                 if (CoreConstant.Additional_subscription_userid.equals("")) {
                        webview_call("webview", CoreConstant.Additional_subscription + "");

                 } else {
                         webview_call("webview", CoreConstant.Additional_subscription
                                 + CoreConstant.Additional_subscription_userid
                                 + SharedPreferenceManager.getUserID(getActivity().getApplicationContext()));

                 }
             }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.x_close) {
            remove_fragment_back();
        } else if (id == R.id.tv_privacy) {
            webview_call("webview", CoreConstant.Privacy_url);
        } else if (id == R.id.tv_term_of_use) {
            webview_call("webview", CoreConstant.Term_and_condition_url);
        }

    }

    /**
     * Removes the fragment through the activity's fragment manager, which triggers onDestroyView.
     * It needs the fragment to still be attached, because getActivity() must be non-null.
     */
    private void remove_fragment_back() {

        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Opens WebActivity with the given name under "loadWebUrl", the target URL, and the two web
     * view colors resolved from resources.
     */
    private void webview_call(String name, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("loadWebUrl", name);
        intent.putExtra("url", url);
        intent.putExtra("color", context.getResources().getColor(R.color.webview_bg_color));
        intent.putExtra("textcolor", context.getResources().getColor(R.color.webview_text_color));
        startActivity(intent);

    }

    /**
     * Rebuilds the subscription list from the last loaded subscriptions
     */
    void reloadSubsription() {
        // Passes the cached list back in. Before the first load finishes it is null, so
        // onSubscriptionLoaded does nothing.
        Log.d("billing", "reloadSubsription: ");
        onSubscriptionLoaded(subscriptions_list);
    }

    /**
     * The last non-null list received. reloadSubsription reuses it to redraw without a network
     * call.
     */
    private List<SubscriptionDto> subscriptions_list;

    @Override
    public void onSubscriptionLoaded(final List<SubscriptionDto> subscriptions) {

        // The answer is dropped when the screen has been left before it came.
        if (subscriptions != null && getActivity() != null) {
            this.subscriptions_list = subscriptions;
            try {
                // Old rows are cleared first, so that a reload or a second answer does not
                // duplicate rows.
                ll_login_subscription.removeAllViews();
            } catch (Exception ignored) {
            }

            Log.d("mytag", "onSubscriptionLoaded: SIZE:" + subscriptions.size());
            // Reset before the loop so the titles can be gathered again. Only the compact row
            // builder adds to it, so with the description layout the active text stays empty.
            active_subscriptions = "";
            for (int i = 0; i < subscriptions.size(); i++) {
                if (!isNewSubscriptionUI) {
                    SubsciptionUIwithDescription(subscriptions, i);
                } else {
                    SubsciptionUIwithoutDescription(subscriptions, i);
                }
            }

            // Shows the titles of the in-use subscriptions, one per line. For example, two active
            // plans A and B give "A\nB\n".
            tv_active_sub.setText(active_subscriptions);
            Log.d("mytag", "onSubscriptionLoaded:active_subscriptions: " + active_subscriptions + " Subscriptions::" + subscriptions.size());

            // The section shows only when this constant allows it, even if rows were built.
            if (!CoreConstant.LoginScreen_Showsection_subscriptions) {
                ll_login_subscription.setVisibility(View.GONE);
            } else {
                ll_login_subscription.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds one compact row with a title, a period and a button. In-use rows get the active label
     * and color and add their title to active_subscriptions.
     */
    private void SubsciptionUIwithoutDescription(List<SubscriptionDto> subscriptions, int i) {
        Log.d("mytag", "SubsciptionUIwithoutDescription: ");
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.subscrption_row_layout_new, null);
        TextView tv_subscription_title = view.findViewById(R.id.tv_subscription_title);
        TextView tv_subscription_period = view.findViewById(R.id.tv_subscription_period);

        Button btn_subscription = view.findViewById(R.id.btn_subscription);
        float price = subscriptions.get(i).price;
        String period= getSubscriptionPeriod(subscriptions.get(i).dateType,subscriptions.get(i).length);

        // The button text is the buy string, then " $ ", then the float price. For example, 4.99f
        // gives "... $ 4.99" and 5f gives "... $ 5.0".
        String btntextvalue=getResources().getString(R.string.buy) +" $ "+String.valueOf(price);

        tv_subscription_title.setText(subscriptions.get(i).subscriptionTitle);
        tv_subscription_period.setText(period);


        if (subscriptions.get(i).isInUse) {
            btn_subscription.setText(getResources().getString(R.string.actief));
            btn_subscription.setBackgroundColor(getResources().getColor(R.color.sub_active_color));
            active_subscriptions = active_subscriptions + subscriptions.get(i).subscriptionTitle + "\n";
            Log.d("mytag", "SubsciptionUIwithoutDescription: active_subscriptions: " + active_subscriptions);
        } else {
            btn_subscription.setText(btntextvalue);
        }
        // The tag holds the same index as i, so the click handler reads the tapped subscription
        // from the list captured with this row.
        btn_subscription.setTag(i);
        btn_subscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = (int) view.getTag();
                Log.e("subscription", "id ==" + subscriptions.get(id).subscriptionId);
                if (!subscriptions.get(id).isInUse) {
                    // Only subscriptions that are not in use start a purchase. In-use ones show an
                    // alert instead.
                    checkPurchases(subscriptions, i);

                } else {
                    CommonUtility.showAlert(getContext(), getString(R.string.actief_alert_title),
                            getString(R.string.actief_alert_msg));
                }

            }
        });
        ll_login_subscription.addView(view);
    }

    /**
     * Builds "length unit". For example, dateType 2 with length 3 gives "3 month". An unknown
     * dateType such as 5 with length 4 leaves the unit empty and gives "4 ".
     */
    private String getSubscriptionPeriod(int dateType, int length) {
        // dateType: 0 = days, 1 = weeks, 2 = months, 3 = years
        String datetypeValue="";
        switch (dateType)
        {
            case 0:
                datetypeValue="days";
                break;
            case 1:
                datetypeValue="weeks";
                break;
            case 2:
                datetypeValue="month";
                break;
            case 3:
                datetypeValue="year";
                break;

        }
        return length+" "+datetypeValue;
    }

    /**
     * Accumulated by SubsciptionUIwithoutDescription during one onSubscriptionLoaded pass, then
     * shown in tv_active_sub.
     */
    private String active_subscriptions = "";

    /**
     * Builds one row with a title, a scrollable description and a buy button. It does not add to
     * active_subscriptions.
     */
    private void SubsciptionUIwithDescription(final List<SubscriptionDto> subscriptions, final int i) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_subscription_layout, null);
        TextView tv_sub_title = view.findViewById(R.id.tv_sub_title);
        TextView tv_subscription_text = view.findViewById(R.id.tv_subscription_text);

        Button btn_login_subscription = view.findViewById(R.id.btn_login_subscription);
        float price = subscriptions.get(i).price;
        // Lets a long description scroll inside its TextView, which sits inside the row list.
        tv_subscription_text.setMovementMethod(new ScrollingMovementMethod());
        if (subscriptions.get(i).isInUse) {
            btn_login_subscription.setText(getResources().getString(R.string.actief));
            btn_login_subscription.setBackgroundColor(getResources().getColor(R.color.sub_active_color));

        } else {
            btn_login_subscription.setText(getResources().getString(R.string.buy));
        }
        // A price of exactly 0 shows " (0.00)". Any other price is wrapped in the bracket strings
        // with the currency sign. For example, 9.5f gives the title, the left bracket, the
        // currency sign, " 9.5", then the right bracket.
        if (price == 0) {
            tv_sub_title.setText(subscriptions.get(i).subscriptionTitle + " (0.00)");
        } else {
            tv_sub_title.setText(subscriptions.get(i).subscriptionTitle + " "
                    + getResources().getString(R.string.sub_title_bow_left)
                    + getActivity().getString(R.string.currency_sign) + " "
                    + price + getResources().getString(R.string.sub_title_bow_right));
        }

        tv_subscription_text.setText(subscriptions.get(i).description);
        btn_login_subscription.setTag(i);
        btn_login_subscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = (int) view.getTag();
                Log.e("subscription", "id ==" + subscriptions.get(id).subscriptionId);
                if (!subscriptions.get(id).isInUse) {
                    checkPurchases(subscriptions, i);

                } else {
                    CommonUtility.showAlert(getContext(), getString(R.string.actief_alert_title),
                            getString(R.string.actief_alert_msg));
                }

            }
        });

        ll_login_subscription.addView(view);
    }

    /**
     * Sends the subscribe request for the given subscription once the alert is confirmed
     *
     * @param magazine The subscription to subscribe to
     * @param mag_gift_fname
     * @param mag_gift_lname
     */
    @Override
    public void onSubscribeAlertClicked(SubscriptionDto magazine, String mag_gift_fname, String mag_gift_lname) {
        // Does nothing unless both gift names are non-null. Offline, it shows an alert and sends
        // nothing.
        Log.d("billing", "onSubscribeAlertClicked: ");
        if (mag_gift_fname != null && mag_gift_lname != null) {

            if (InternetUtility.isInternetAvailable(getActivity())) {
                Long inAppId;
                // The in-app ID is the first option's ID when the subscription has options, and
                // the subscription's own ID otherwise.
                if (magazine.options != null && magazine.options.size() > 0) {
                    inAppId = Long.valueOf(magazine.options.get(0).id);
                } else {
                    inAppId = Long.valueOf(magazine.subscriptionId);
                }
                String url = CoreApiConstants.getMagazineSubscribeUrl(getActivity(), Core.getInstance().getCoreSetup().getVariableStoreMainKey(), magazine.subscriptionId, inAppId, mag_gift_fname, mag_gift_lname);
                Log.e("billing", "=====> " + url);
                // The subscribe call answers through onMagazineSubscribed. The list reload started
                // next runs in parallel and refreshes the in-use states.
                Subscription.subscribeMagazine(url, this);
                set_personal_offer();
            } else {
                CommonUtility.showAlert(getActivity(), getActivity().getString(R.string.no_internet_title), getActivity().getString(R.string.no_internet_message));
            }
        }

    }


    /**
     * Called when the subscribe request has finished; reloads the list and confirms success
     *
     * @param result The subscribe result
     */
    @Override
    public void onMagazineSubscribed(LoginDto result) {
        // Redraws from the cached list first. The fresh list requested in onSubscribeAlertClicked
        // arrives on its own through onSubscriptionLoaded. The toast shows only for a non-null
        // result whose status is true.
        reloadSubsription();
        if (result != null) {
            if (result.status) {
                CommonUtility.showToast(getActivity(), getResources().getString(R.string.magazine_is_subscribed));
            }
        }
    }


    /**
     * Each tap builds a new client that replaces the shared static one, with this fragment as the
     * purchases listener. The builder requires pending purchases to be enabled.
     */
    public void checkPurchases(final List<SubscriptionDto> subscriptions, final int position) {
        CoreKIWIActivity.billingClient = BillingClient.newBuilder(getActivity()).enablePendingPurchases().setListener(this).build();

        // The connection is asynchronous. subscriptionDto and PRODUCT_ID are set only on a
        // successful setup, before the flow starts, so onPurchasesUpdated can match the purchase
        // to the tapped subscription.
        CoreKIWIActivity.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    PRODUCT_ID = subscriptions.get(position).inAppKey;
                    subscriptionDto=subscriptions.get(position);
                    Log.d("billing", "onBillingSetupFinished: InAPPKey:: "+subscriptions.get(position).inAppKey);
                    billingHelper.initiateSubsctiptions(getActivity(),CoreKIWIActivity.billingClient, String.valueOf(subscriptions.get(position).inAppKey));
                } else {
                    // The application context is used here, so the error toast does not depend on
                    // this fragment still being attached.
                    Toast.makeText(FacebookSdk.getApplicationContext(), getResources().getString(R.string.error)+billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Written on each successful billing setup with the tapped subscription's in-app key.
     */
    String PRODUCT_ID = "";

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d("billing", "onPurchasesUpdated: Subscribe Dialog ");

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            // The field is replaced by the return value. It becomes null when no purchase matched
            // in the PURCHASED state, so a later update finds no key until buy is tapped again.
            subscriptionDto= handleSingleSubscription(getActivity(), purchases,subscriptionDto,CoreKIWIActivity.billingClient);
        }else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // Reads the subscriptions Play already holds for this account, then runs them
                // through the same matching. The return value is not stored in this branch.
                Purchase.PurchasesResult purchaseResult = CoreKIWIActivity.billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                List<Purchase> purchasesList = purchaseResult.getPurchasesList();

                if (purchasesList != null) {
                    Log.d("billing", "onPurchasesUpdated: Subscribe Dialog  Result Item Already OWned..");

                    handleSingleSubscription(getActivity(), purchasesList,subscriptionDto,CoreKIWIActivity.billingClient);
                    CommonUtility.showAlert(getActivity(), getActivity().getString(R.string.purchase_error_title), getActivity().getString(R.string.already_owned), this, null, purchases.get(0).getOrderId(), purchases.get(0).getPurchaseToken());
                }

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                Toast.makeText(FacebookSdk.getApplicationContext(), getResources().getString(R.string.purchase_canceled), Toast.LENGTH_SHORT).show();
                Log.d("billing", "onPurchasesUpdated: Subscribe Dialog  Result Cancel..");

            } else {
                Toast.makeText(FacebookSdk.getApplicationContext(), getResources().getString(R.string.error) + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
            }
        }

    @Override
    public void onPurchaseFinished(Object sender, SubscriptionDto subscriptionDto, int resultCode, String orderId, String purchaseJsonString) {
        switch (resultCode) {
            case MAGAZINE_PURCHASED:
                CommonUtility.showAlert(getActivity(), getActivity().getString(R.string.purchase_success_title), getActivity().getString(R.string.purchase_success_message), this, subscriptionDto, orderId, purchaseJsonString);
                break;
            case ERROR_CANCELLED:
                CommonUtility.showAlert(getActivity(), getActivity().getString(R.string.purchase_error_title), getActivity().getString(R.string.try_again_message), this, subscriptionDto, orderId, purchaseJsonString);
                break;
            case ERROR_ALREADY_OWNED:
                CommonUtility.showAlert(getActivity(), getActivity().getString(R.string.purchase_error_title), getActivity().getString(R.string.already_owned), this, subscriptionDto, orderId, purchaseJsonString);
                break;

            default:
                break;
        }
    }

    /**
     * Compares the first SKU of each purchase with the tapped subscription's inAppKey. With no
     * tapped subscription the key is "", which matches no SKU. It returns on the first matching
     * PURCHASED entry. Pending and unspecified matches only toast, and the loop goes on.
     */
    public SubscriptionDto handleSingleSubscription(final Activity context, final List<Purchase> purchases,SubscriptionDto subscriptionDto,BillingClient billingClient) {

        Log.d("billing", "handleSinglePurchases: ");
        String inAppKey="";
        if (subscriptionDto != null) {
            inAppKey = subscriptionDto.inAppKey;
        }
        Log.d("billing", "handleSingleSubscription: purchases:"+purchases.size());

        for (Purchase purchase : purchases) {
            if(inAppKey.equals(purchase.getSkus().get(0))) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
                // Play refunds subscriptions that are not acknowledged within three days, so a
                // newly bought one is acknowledged here before the success alert is shown.
                if (!purchase.isAcknowledged()) {
                    Log.d("billing", "handleSinglePurchases: Not Ack ");
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    // runOnUiThread keeps the alert on the main thread, whichever thread delivers
                    // the acknowledgement answer.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtility.showAlert(getActivity(), getActivity().getString(R.string.purchase_success_title), getActivity().getString(R.string.purchase_success_message), Subscribe_Dailog.this, subscriptionDto, purchases.get(0).getOrderId(), purchases.get(0).getPurchaseToken());
                                    }
                                });

                                Log.d("billing", "onAcknowledgePurchaseResponse: OK..");
                            } else {
                                Log.d("billing", "onAcknowledgePurchaseResponse: Not OK ");
                            }
                        }
                    });
                    // Returns right after starting the acknowledgement, before its result is
                    // known. A failed acknowledgement is only logged.
                    return subscriptionDto;

                }
                else {
                    // An already-acknowledged match is treated as owned: a toast, then the
                    // already-owned alert.
                    Toast.makeText(context, getResources().getString(R.string.item_purchased), Toast.LENGTH_SHORT).show();
                    Log.d("billing", "handleSinglePurchases: ITEM SUBSCRIBED... ");

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtility.showAlert(getActivity(), getActivity().getString(R.string.purchase_error_title), getActivity().getString(R.string.already_owned), Subscribe_Dailog.this, subscriptionDto, purchases.get(0).getOrderId(), purchases.get(0).getPurchaseToken());
                        }
                    });
                    return subscriptionDto;

                }
            }

            else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // Pending and unknown states only inform the user. Nothing is acknowledged, and
                // the loop checks the remaining purchases.
                Toast.makeText(context, getResources().getString(R.string.purchase_pending), Toast.LENGTH_SHORT).show();
                Log.d("billing", "Purchase is Pending. Please complete Transaction.. ");
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                Toast.makeText(context, getResources().getString(R.string.purchase_status_unknown), Toast.LENGTH_SHORT).show();
                Log.d("billing", "Purchase Status Unknown ");
            }
        }
        }
            // Reached when no purchase matched in the PURCHASED state, including an empty list.
            return null;


    }


    @Override
    public void onResume() {
        super.onResume();
        // Logged on each resume, so returning from WebActivity counts as another screen view.
        recordScreenView();
    }

    private void recordScreenView() {
        // Gated by this constant. When it is on, a SCREEN_VIEW event is logged with a fixed screen
        // name and this class's simple name.
        if (KIWIConstants.enableRecordScreen) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "My Subscriptions Screen");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
            mFirebaseAnalyics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
            Log.d("mytag", "onResume: Screen Recorded");
        }
    }

}
