/*
 * Shows the detail screen for one magazine edition: its cover, its description, its table of
 * contents, a single action button, and a horizontal strip of the other editions in the same list.
 * The edition comes either straight from the constructor (search) or by position pos in a stored
 * list chosen by index and type; when that list is not stored yet, it is fetched and set_detail
 * runs again from Onmagazineloaded. Price lookups, article contents, downloads, ads and billing
 * all answer on background callbacks, and those callbacks are posted to the main looper before
 * they touch views. The button's label works as its state: setValidText writes a read, update,
 * download, login or buy label, and onClick chooses its action by comparing that text to string
 * resources, so the label must be set before a tap means anything. Static lists are shared by
 * every instance: one records started downloads and one holds favourite editions.
 */
package com.jaldatix.storyboardKIWI.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.activities.WebActivity;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.ad.AdDTO;
import com.ee.jaldatix.core.dto.ad.AdManager;
import com.ee.jaldatix.core.dto.article.Article;
import com.ee.jaldatix.core.dto.article.MagazineDetailcontentDto;
import com.ee.jaldatix.core.dto.magazine.Magazine;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.dto.magazine.Voucher;
import com.ee.jaldatix.core.dto.payment.BillingHelper;
import com.ee.jaldatix.core.dto.payment.SubscriptionDto;
import com.ee.jaldatix.core.dto.store.StoreDto;
import com.ee.jaldatix.core.interfaces.OnAlertClickListener;
import com.ee.jaldatix.core.interfaces.OnMagazineContentDownloadListener;
import com.ee.jaldatix.core.interfaces.OnPurchaseFinishListener;
import com.ee.jaldatix.core.task.CommonAsyncTask;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.utility.GetPriceService;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.ee.jaldatix.core.utility.QueueHandler;
import com.ee.jaldatix.core.utility.SharedPreferenceManager;
import com.example.KIWI.R;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaldatix.storyboardKIWI.CoreKIWIActivity;
import com.jaldatix.storyboardKIWI.MagazineDetailsDetailViewer;
import com.jaldatix.storyboardKIWI.constants.KIWIConstants;
import com.jaldatix.storyboardKIWI.interfaces.ContentWriteListener;
import com.jaldatix.storyboardKIWI.network.APIClient;
import com.jaldatix.storyboardKIWI.service.APIService;
import com.jaldatix.storyboardKIWI.utility.CommonUtilityKIWI;
import com.jaldatix.storyboardKIWI.views.CircleProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import nl.jaldatix.SPLib;
import nl.jaldatix.tagmanager.TagManagerUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own listener for several flows: onCreateView and onResume register it for download
 * events, setTheListener(this) routes written article contents back to setContentData, and the
 * purchase flow is launched with this as the finish listener.
 */
public class MagazineDetailFragmentKIWI extends Fragment implements OnClickListener, OnMagazineContentDownloadListener, OnPurchaseFinishListener, OnAlertClickListener, Article.OnmagazineloadedExtended, Article.Onmagazinecontentloaded, ContentWriteListener, PurchasesUpdatedListener {

    /**
     * Set to the edition's storeKitIdentifier each time onClick launches the purchase flow, and
     * passed to handleSinglePurchases from onPurchasesUpdated.
     */
    String PRODUCT_ID;
    /**
     * Shared by all instances: startDownload stamps dowloadedDate on the edition and appends it
     * here each time a download starts, so a repeated download adds the same edition again.
     */
    public static List<MagazineDetailDto> downloadedMagzinesforDeleteAuto = new ArrayList<MagazineDetailDto>();
    private LinearLayout listview_ll;
    private LinearLayout content_list_ll, previous_button_detail;
    private TextView title_tv;
    private ImageView iv_add_fav;
    private MagazineDetailDto magazineDetailObj;
    private List<MagazineDetailDto> list;
    private List<MagazineDetailcontentDto> articlesList;

    private ImageView magazine_detail_iv;
    private TextView magazine_detail_text, magazine_content_text, downloadStatusTextView, voucherTextView, progressTextView;
    private Button btn_look, btn_download, btn_subscribe;
    private ProgressDialog progressDialog,progressSimpleLoading;
    /**
     * Running id for the text view in each strip cell. It is incremented before each cell is built
     * and assigned with setId, so the first cell gets 10001 and the second 10002, and an async
     * price answer can find its cell again through viewroot.findViewById.
     */
    private int Count = 10000;
    private ProgressBar progress_detail;
    /**
     * Snapshot of the stored download map, keyed "magazine_" + edition id. Each status check and
     * each download start reloads it from FileUtility.
     */
    private HashMap<String, Integer> currentDownloadList;
    /**
     * Running id for each cell's background image, assigned in the same way as Count: the first
     * cell gets 20001. The two id ranges stay apart while fewer than 10000 cells have been built.
     */
    private int imageCount = 20000;
    /**
     * Page size of the strip. A list longer than 20 first shows 19 editions plus a "more" cell,
     * and each further page adds up to 19 more.
     */
    private int more = 20;
    private View divider, viewroot;
    /**
     * When true, text views get typefaces from fontsList: entry 0 for regular text and entry 1 for
     * bold titles. If the list has only one entry, every view is set in the regular face.
     */
    private boolean fontChangeManual = KIWIConstants.FontChangeCore;
    private String[] fontsList = KIWIConstants.FontsListCore;
    /**
     * Editions the download list on disk reports, replaced by updatePreviouslyDownloadedMagazines.
     * Content-row taps and isMagazineDownloaded look editions up in it by id.
     */
    private List<MagazineDetailDto> previouslyDownloadedMagazines;
    private boolean loggedIn = false;
    /**
     * When false, onCreateView hides the subscribe button.
     */
    boolean btn_subscriber = KIWIConstants.SubscribeMagazineShow;
    private boolean download = false;
    private boolean edities_fragment = false;
    /**
     * When false, set_detail never builds the strip of other editions.
     */
    private boolean listing = true;
    /**
     * Selects the store: it is used for stores.get(index) and for FileUtility.getmagazine(index).
     * pos is the edition's position inside the chosen list.
     */
    private int index;
    private int pos;
    /**
     * Set when the subscribe dialog is added. The next back key only clears it, and does not
     * remove this fragment.
     */
    private boolean subscribe = false;
    /**
     * Decimal form of the current edition id. setFavoriteEdition parses it back, and an empty
     * value ends in its NumberFormatException catch.
     */
    private String MagazineID = "";
    private boolean lastAddedData = false, personel = false;
    /**
     * When true, set_detail reads the store list by index and ignores type.
     */
    private boolean fromEdition = false;
    private List<StoreDto> stores;
    private String promoUrl = "";
    private String type = "";
    private boolean isFromSearch = false;
    private boolean isAddedFavorite = false;
    /**
     * Shared favourite editions. The favourite toggle in this class writes through FileUtility and
     * does not use this list.
     */
    public static List<MagazineDetailDto> myFavoritrEditionsList = new ArrayList<>();
    private static List<String> myFavoriteeditionsIds = new ArrayList<>();



    List<String> purchaseItemIDs = new ArrayList<>();
    private TextView detail_text, description_text;
    private NestedScrollView nested_content, nested_detail;
    private LinearLayout loader;
    private TextView readMoreTextView;
    BillingHelper billingHelper;
    private SPLib spLib;
    /**
     * The arguments of the most recent set_detail call. OnmagazineloadedLoop uses them to run
     * set_detail again once a missing list has been fetched and written.
     */
    private int lastIndex = 0, lastPos = 0;
    private boolean lastWithList = true;
    int count = 0;
    private CircleProgressBar circleProgressBar;
    private TextView txtmore;
    /**
     * Used for search results: the edition is passed in directly, so onCreateView takes the
     * set_detailFromSearch path and onResume skips set_detail.
     */
    public MagazineDetailFragmentKIWI(MagazineDetailDto magazineDetailObj, boolean isFromSearch) {
        this.magazineDetailObj = magazineDetailObj;
        this.isFromSearch = isFromSearch;
    }

    /**
     * type stays "", so set_detail's switch falls to its default case and reads
     * getmagazine(index).
     */
    public MagazineDetailFragmentKIWI(Integer pos, Integer index, Boolean listing) {
        this.pos = pos;
        this.index = index;
        this.listing = listing;
        Log.e("magdetail", pos + " " + index + " " + listing);
    }

    /**
     * type selects the list: "all", "lastadded", "personel" or "downloaded". "all" also triggers a
     * fresh fetch of the store's editions in onCreateView.
     */
    public MagazineDetailFragmentKIWI(Integer pos, Integer index, Boolean listing, Boolean lastAdded, Boolean personel, String type) {
        this.pos = pos;
        this.index = index;
        this.listing = listing;
        this.lastAddedData = lastAdded;
        this.personel = personel;
        this.type = type;
        Log.e("magdetail", pos + " " + index + " " + listing);
    }

    /**
     * Opened from the editions screen: fromEdition makes set_detail read the store list by index,
     * and listing keeps its default of true, so the strip is built.
     */
    public MagazineDetailFragmentKIWI(boolean editiesFragment, Integer pos, Integer index) {
        this.pos = pos;
        this.index = index;
        this.edities_fragment = editiesFragment;
        fromEdition = true;
        Log.e("magdetail", pos + " " + index);
    }

    private ContentWriteListener contentWriteListener;

    /**
     * onCreateView passes this fragment. Onmagazinecontentloaded calls the listener without a null
     * check, so it must be set before the first article contents arrive.
     */
    public void setTheListener(ContentWriteListener eventListener) {
        this.contentWriteListener = eventListener;
    }

    /**
     * Both login and logout ask for the price again, because setValidText labels a negative price
     * differently depending on login state. The callbacks are registered only when the host is a
     * CoreKIWIActivity, and any exception inside them is dropped.
     */
    void setOnLogoutListner() {
        if (getActivity() instanceof CoreKIWIActivity) {
            // Both callbacks post through this main-looper handler, so getUpdatedPrice can show
            // its ProgressDialog and change the button whatever thread fires the callback.
            Handler handler = new Handler(Looper.getMainLooper());
            ((CoreKIWIActivity) getActivity()).setOnLogoutSuccessListner(new CoreKIWIActivity.MagazineDetailFragmentKIWIOnLogoutDoneCallBack() {
                @Override
                public void logoutSuccessFull() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (magazineDetailObj != null) {
                                try {
                                    getUpdatedPrice(magazineDetailObj);

                                } catch (Exception e) {
                                }
                            }
                        }
                    });
                }
            });
            ((CoreKIWIActivity) getActivity()).setOnLoginSuccessListner(new CoreKIWIActivity.MagazineDetailFragmentKIWIOnLoginDoneCallBack() {
                @Override
                public void loginSuccessFull() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (magazineDetailObj != null) {
                                try {
                                    getUpdatedPrice(magazineDetailObj);
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
                }
            });

        }
    }

    /**
     * Detaching and reattaching in one transaction destroys and rebuilds the view through
     * onCreateView. Count and imageCount restart, and the listeners and the receiver are
     * registered again. Nothing happens while the fragment is not attached to an activity.
     */
    void reloadFragment() {
        Log.d("mytag", "reloadFragment: MagazineDetailKIWI ");
        if (getActivity() != null) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.detach(this);
            fragmentTransaction.attach(this);
            fragmentTransaction.commit();
        }
    }

    /**
     * Opened by tapping the download progress loader; shows the download queue as a dialog
     * fragment.
     */
    void launchDownloadManager() {
        DownloadManagerFragment downloadManagerFragment = new DownloadManagerFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        downloadManagerFragment.show(ft, "downloadManager");
    }


    /**
     * Builds the view and then picks the data path. Search results render synchronously. Every
     * other path first reads the downloaded list on a worker thread and then posts set_detail to
     * the main thread, because labels and content taps depend on that list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs before inflation, so the strings resolved while inflating already use the language
        // saved in preferences.
        setLocale();
        // Download events now reach this fragment, which forwards them to the editions and home
        // screens before handling its own edition.
        Core.getInstance().getCoreSetup().setOnMagazineContentDownloadListener(this);
        Log.e("deiails....", "" + subscribe);
        Log.e("MDFW....", "itemindex: " + index);
        Log.e("MDFW....", "itemPosition: " + pos);
        viewroot = inflater.inflate(R.layout.magazine_detail_fragment, container, false);
        progressSimpleLoading = new ProgressDialog(getActivity());
        billingHelper = new BillingHelper();

        progressDialog = new ProgressDialog(getActivity());
        setOnLogoutListner();

        mFirebaseAnalyics = FirebaseAnalytics.getInstance(getActivity());

        Log.d("mytag", "onCreateView: MagazineDetailKiwi ");

        try {

            // The root view must be focusable and focused to receive key events. The listener
            // consumes the back key, returning true, so it never reaches the activity while this
            // view has focus.
            viewroot.setFocusableInTouchMode(true);
            viewroot.requestFocus();

            viewroot.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Log.e("subscribe....", "" + subscribe);
                        if (subscribe == false) {
                            remove_fragment_back();

                        } else {
                            subscribe = false;
                        }

                        handled = true;
                    }
                    return handled;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Restarted for each newly created view, so cell ids begin again at 10001 and 20001 in the
        // fresh hierarchy.
        Count = 10000;
        imageCount = 20000;
        loader = viewroot.findViewById(R.id.loader);

        loader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                launchDownloadManager();
            }

        });
        downloadStatusTextView = viewroot.findViewById(R.id.textView14);
        // Registered only from API 26 upward and unregistered in onDestroyView. When connectivity
        // returns, the receiver runs checkDownloadingStatus again, which asks for a price that has
        // not yet been validated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            networkChangeReceiver = new NetworkChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            getActivity().registerReceiver(networkChangeReceiver, filter);
        }

        voucherTextView = viewroot.findViewById(R.id.textView16);
        progressTextView = viewroot.findViewById(R.id.textView15);
        circleProgressBar = viewroot.findViewById(R.id.circularbar);


        magazine_detail_iv = viewroot.findViewById(R.id.magazine_detail_iv);
        progress_detail = viewroot.findViewById(R.id.progress_detail);
        magazine_detail_text = viewroot.findViewById(R.id.magazine_detail_text);
        magazine_content_text = viewroot.findViewById(R.id.magazine_content_text);
        content_list_ll = viewroot.findViewById(R.id.content_list_ll);
        previous_button_detail = viewroot.findViewById(R.id.previous_button_detail);
        divider = viewroot.findViewById(R.id.view);
        readMoreTextView = viewroot.findViewById(R.id.textView13);
        detail_text = viewroot.findViewById(R.id.detail_text);
        description_text = viewroot.findViewById(R.id.description_text);
        nested_content = viewroot.findViewById(R.id.nested_content);
        nested_detail = viewroot.findViewById(R.id.nested_detail);
        // Every description and contents pane starts hidden. set_detail or set_detailFromSearch
        // shows them only when text or contents exist.
        nested_content.setVisibility(View.GONE);
        nested_detail.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        detail_text.setVisibility(View.GONE);
        description_text.setVisibility(View.GONE);
        btn_look = viewroot.findViewById(R.id.btn_look);
        btn_subscribe = viewroot.findViewById(R.id.btn_subscribe);
        btn_download = viewroot.findViewById(R.id.btn_download);
        title_tv = viewroot.findViewById(R.id.title_tv);
        listview_ll = viewroot.findViewById(R.id.listview_ll_detail);
        iv_add_fav = viewroot.findViewById(R.id.iv_add_fav);
        spLib = new SPLib(getActivity());
        btn_look.setOnClickListener(this);
        btn_subscribe.setOnClickListener(this);
        btn_download.setOnClickListener(this);
        previous_button_detail.setOnClickListener(this);
        // The ad lookup is asynchronous, and its answer adds a view to the ads container whenever
        // it arrives.
        setTheListener(this);
        getNewAdPositions();

        // For the "all" type the store's editions are fetched fresh at each view creation.
        // Onmagazineloaded writes them and runs set_detail again with the last remembered
        // arguments.
        if ("all".equals(type)) {
            stores = FileUtility.getStores(getActivity());
            String url = CoreApiConstants.getMagazines(stores.get(index).storeKey);
            Log.d("mytag", "onCreateView: magazineUrl " + url);
            Article.startLoadingArticles_returnThread(url, index, MagazineDetailFragmentKIWI.this);
        }

        if (KIWIConstants.hideMagazineDetailDetailedDescription) {
            readMoreTextView.setVisibility(View.GONE);
        }

        if (KIWIConstants.showAllServicesAndSetting) {
            iv_add_fav.setVisibility(View.VISIBLE);
        } else {
            iv_add_fav.setVisibility(View.GONE);
        }

        // description_text and detail_text act as two tabs, and each shows one pane and hides the
        // other. set_detail clicks detail_text first and setContentData clicks description_text
        // afterwards, so when both exist the contents tab ends up shown.
        description_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("mytag", " detail_text onClick: ");
                nested_detail.setVisibility(View.GONE);
                nested_content.setVisibility(View.VISIBLE);
                readMoreTextView.setVisibility(View.GONE);

            }
        });


        // The description tab brings back the read-more link, unless the configuration hides it.
        detail_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("mytag", " detail_text onClick: ");
                nested_detail.setVisibility(View.VISIBLE);
                nested_content.setVisibility(View.GONE);
                readMoreTextView.setVisibility(View.VISIBLE);
                if (KIWIConstants.hideMagazineDetailDetailedDescription) {
                    readMoreTextView.setVisibility(View.GONE);
                }

            }
        });



        // Passes the description to the viewer as plain text, with the HTML converted by
        // Html.fromHtml.
        readMoreTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MagazineDetailsDetailViewer.class);
                intent.putExtra("magazine_detail", Html.fromHtml(magazineDetailObj.description).toString());
                startActivity(intent);
            }
        });

        // Stays hidden until checkVoucherStatus reports a positive voucher for the current
        // edition.
        voucherTextView.setVisibility(View.GONE);

        voucherTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Voucher_Dailog_fragment voucherDialog = new Voucher_Dailog_fragment();

                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                voucherDialog.setOnVoucherPositiveClaimListner(new Voucher_Dailog_fragment.VoucherPositiveClaimListner() {
                    @Override
                    public void OnPositiveButtonClicked(Voucher voucher) {
                        // The kiosk serves the claimed edition as a free one from now on: the store's
                        // editions are stored afresh, for the overview too, before the detail reloads.
                        Article.startLoadingArticles_returnThread(CoreApiConstants.getMagazines(stores.get(index).storeKey), index, (magazines, row) -> {
                            // If the editions screen exists, it receives the loaded list;
                            // otherwise this fragment writes the list itself. In both cases the
                            // detail reloads afterwards.
                            if (Editiesfragment.editiesfragment != null) {
                                Editiesfragment.editiesfragment.Onmagazineloaded(magazines, row);
                            } else if (getActivity() != null) {
                                FileUtility.writemagazine(getActivity(), magazines, row);
                            }
                            reloadFragment();
                        });

                        // Shown immediately, while the refetch runs on its own thread, so the
                        // confirmation does not wait for the network.
                        startPositiveButtonClickedListner(voucher);
                    }
                });
                voucherDialog.show(ft, "login_dialog");

            }

        });
        if (!KIWIConstants.showMagazineDetailPreviewButton) {
            btn_look.setVisibility(View.GONE);
        }

        // The search path reads the downloaded list synchronously on the UI thread. The other path
        // does that file read on a worker thread and hands set_detail to the main looper.
        if (isFromSearch) {
            set_detailFromSearch();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    updatePreviouslyDownloadedMagazines();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            set_detail(index, pos, true);
                        }
                    });
                }
            });
            thread.start();
        }

        if (!btn_subscriber) {
            btn_subscribe.setVisibility(View.GONE);
        }
        // With a single font, every view listed here, including the close view, gets the regular
        // face and title_tv keeps its layout typeface. With two or more fonts, title_tv is set in
        // the bold face.
        if (fontChangeManual) {
            if (fontsList.length > 0) {
                if (fontsList.length == 1) {
                    textRegular(magazine_detail_text);
                    textRegular(detail_text);
                    textRegular(viewroot.findViewById(R.id.close));
                    textRegular(description_text);
                    textRegular(readMoreTextView);
                    textRegular(magazine_content_text);
                    textRegular(btn_look);
                    textRegular(voucherTextView);
                    textRegular(btn_subscribe);
                    textRegular(btn_download);
                } else {
                    textBold(title_tv);
                    textRegular(magazine_detail_text);
                    textRegular(detail_text);
                    textRegular(viewroot.findViewById(R.id.close));
                    textRegular(description_text);
                    textRegular(readMoreTextView);
                    textRegular(magazine_content_text);
                    textRegular(voucherTextView);
                    textRegular(btn_look);
                    textRegular(btn_subscribe);
                    textRegular(btn_download);
                }
            }
        }

        // Flips the icon and the flag, then adds the edition to or removes it from the favourites
        // kept by FileUtility. setFavoriteEdition sets the starting state for each edition shown,
        // and the list read afterwards is used only for logging.
        iv_add_fav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("mytag", "Magazine Contents: " + magazineDetailObj.categories.length);
                if (isAddedFavorite) {
                    iv_add_fav.setBackground(getResources().getDrawable(R.drawable.ic_fav_no));
                    isAddedFavorite = false;
                    FileUtility.removeFavoriteMagazine(getActivity(), magazineDetailObj);
                } else {
                    iv_add_fav.setBackground(getResources().getDrawable(R.drawable.ic_fav_yes));
                    isAddedFavorite = true;
                    FileUtility.addMagazineToFavorite(getActivity(), magazineDetailObj);
                }

                List<MagazineDetailDto> myFavoritrEditionsListFromDevice = FileUtility.getFavoriteMagazinesList(getActivity());
                if (myFavoritrEditionsList != null && myFavoritrEditionsListFromDevice != null) {
                    Log.d("mytag", "myFavoritrEditionsListFromDevice: " + myFavoritrEditionsListFromDevice.size());
                }

            }
        });
        return viewroot;
    }


    /**
     * Applies the saved language to both the fragment's resources and the activity's resources.
     * Below API 17 the locale is not set, but updateConfiguration is still called with the
     * unchanged configuration.
     */
    private void setLocale() {
        String lang = SharedPreferenceManager.get_language(getActivity());
        Log.e("MDFK", "set_language: " + lang);
        Resources res = getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        Locale locale = new Locale(lang);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(locale);
        }

        res.updateConfiguration(conf, dm);


        // Same locale for the activity's resources
        Resources activityRes = getActivity().getResources();
        DisplayMetrics activityDm = activityRes.getDisplayMetrics();
        Configuration activityConf = activityRes.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activityConf.setLocale(locale);
        }

        activityRes.updateConfiguration(activityConf, activityDm);

    }

    /**
     * Creates a new Typeface from asset fontsList[0] on each call. fontChangeManual and a
     * non-empty fontsList are checked by the callers.
     */
    private void textRegular(TextView textView) {
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), fontsList[0]);
        textView.setTypeface(myTypeface);
    }

    /**
     * Same result as textRegular: it also uses fontsList[0].
     */
    private void textBoldForZero(TextView textView) {
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), fontsList[0]);
        textView.setTypeface(myTypeface);
    }

    /**
     * Reads fontsList[1], so callers use it only when the list has more than one entry.
     */
    private void textBold(TextView textView) {
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), fontsList[1]);
        textView.setTypeface(myTypeface);
    }

    /**
     * Confirmation for a claimed voucher. It is shown under the same "login_dialog" tag as the
     * voucher dialog itself.
     */
    void startPositiveButtonClickedListner(Voucher voucher) {

        Voucher_Positive_Dailog_fragment vPosDialog = new Voucher_Positive_Dailog_fragment(voucher);


        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        vPosDialog.show(ft, "login_dialog");

    }

    /**
     * Asks for the voucher state of the current edition under the main store key, so
     * magazineDetailObj must be set first. A null answer or a voucher that is not positive hides
     * the link. Both detail paths call it, so the link is evaluated again for each edition shown.
     */
    void checkVoucherStatus() {
        String VoucherURL = CoreApiConstants.getCheckVoucherURL(Core.getInstance().getCoreSetup().getVariableStoreMainKey(), getContext(), magazineDetailObj.id + "");
        Magazine.startLoadingVouchers(VoucherURL, new Magazine.OnVoucherLoadListner() {
            @Override
            public void onVoucherLoaded(Voucher voucher) {
                if (voucher == null) {
                    voucherTextView.setVisibility(View.GONE);
                    return;
                }
                if (voucher.isVaucherIsPositive()) {
                    voucherTextView.setVisibility(View.VISIBLE);
                } else {
                    voucherTextView.setVisibility(View.GONE);
                }

            }

        });

    }

    /**
     * Removes this fragment with a plain remove transaction; the back stack is not popped.
     */
    private void remove_fragment_back() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(this);
        ft.commit();
    }

    /**
     * Fills the screen from the edition given by search. It uses the contents already stored on
     * the device and, unlike set_detail, starts no article-list fetch and builds no strip of other
     * editions.
     */
    private void set_detailFromSearch() {
        if (magazineDetailObj != null) {
            updatePreviouslyDownloadedMagazines();
            checkDownloadingStatus(magazineDetailObj);

            checkVoucherStatus();

            Log.e("here", "====recall ");

            content_list_ll.removeAllViews();
            if (magazineDetailObj.PromoUrl != null) {
                promoUrl = magazineDetailObj.PromoUrl;
            }
            Log.e("MDFK", "PRomo: " + magazineDetailObj.title + " " + promoUrl);

            magazine_detail_text.setText(Html.fromHtml(magazineDetailObj.description));
            Log.e("MDFW", "Detail text: " + magazineDetailObj.description);

            MagazineID = String.valueOf(magazineDetailObj.id);
            if (!(magazine_detail_text.getText().length() == 0)) {
                detail_text.setVisibility(View.VISIBLE);
                nested_detail.setVisibility(View.VISIBLE);
                detail_text.performClick();
            }

            List<MagazineDetailcontentDto> content_list = FileUtility.getmagazinecontent(getActivity(), magazineDetailObj.id);

            if (content_list != null && content_list.size() > 0) {
                nested_content.setVisibility(View.VISIBLE);
                description_text.setVisibility(View.VISIBLE);
                description_text.performClick();
                Log.d("mytag", "set_detailFromSearch: content_list:" + content_list.size());

                for (int i = 0; i < content_list.size(); i++) {
                    View rowView = LayoutInflater.from(getActivity()).inflate(R.layout.content_list_item, null);
                    TextView text = rowView.findViewById(R.id.text);
                    // The label shows the page 1-based: stored pagenumber 0 reads as
                    // "<index_page_text> 1". The tag keeps the 0-based page that openMagazine
                    // receives as a string.
                    text.setText(getResources().getString(R.string.index_page_text) + " " + (content_list.get(i).pagenumber + 1) + "        " + content_list.get(i).title);
                    text.setTag(content_list.get(i).pagenumber);
                    if (fontChangeManual) {
                        if (fontsList.length > 0) {
                            textRegular(text);
                        }
                    }

                    text.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int tag = (int) v.getTag();
                            Log.e("content_list", "onClick: " + String.valueOf(tag));

                            // A row opens only when the edition's id is in the downloaded list; an
                            // empty list or a missing id shows the not-downloaded alert instead.
                            if (previouslyDownloadedMagazines.size() > 0) {
                                if (isMagazineDownloaded(magazineDetailObj)) {
                                    CommonUtility.openMagazine(getActivity(), magazineDetailObj.id, CoreConstant.getMagazineFolder(), String.valueOf(tag));

                                } else {
                                    showNotDownloadedAlert();
                                    Log.d("mytag", "onClick: Magazine is not Downloaded..");
                                }
                            } else {
                                showNotDownloadedAlert();
                                Log.d("mytag", "onClick: Downloaded list 0");
                            }
                        }
                    });
                    content_list_ll.addView(rowView);

                }
            }
            // The tab labels are kept only when both description and contents exist. With just one
            // of them, both labels are hidden and the visible pane stays on screen.
            if (description_text.getVisibility() != View.VISIBLE || detail_text.getVisibility() != View.VISIBLE) {

                description_text.setVisibility(View.GONE);
                detail_text.setVisibility(View.GONE);
            }
            // The divider separates the two panes, so it appears only when contents and
            // description text are both present.
            if (content_list != null && content_list.size() > 0 && !(magazine_detail_text.getText().length() == 0)) {
                divider.setVisibility(View.VISIBLE);
            }
            title_tv.setText(magazineDetailObj.title);


            CommonUtilityKIWI.cacheLoadingImage(getActivity(), String.valueOf(magazineDetailObj.id), magazine_detail_iv);


        }
    }

    /**
     * Main render path. It stores its arguments for OnmagazineloadedLoop, picks the list from
     * fromEdition or type, and either fetches a missing list or shows the edition at pos. Showing
     * an edition refreshes the voucher, the button label, the contents, the description, the
     * favourite icon, the cover and, optionally, the strip.
     */
    private void set_detail(int index, int pos, boolean withList) {
        this.pos = pos;
        this.index = index;
        this.lastWithList = withList;
        this.lastPos = pos;
        this.lastIndex = index;
        stores = FileUtility.getStores(getActivity());
        // The editions screen always works from the store list selected by index.
        if (fromEdition) {
            list = FileUtility.getmagazine(getActivity(), index);
        } else {

            Log.d("mytag", "set_detail: type:" + type);

            switch (type) {
                case "all":
                    list = FileUtility.getmagazine(getActivity(), index);
                    break;
                case "lastadded":
                    list = FileUtility.getmagazine_lastadded(getActivity());

                    break;
                case "personel":
                    list = FileUtility.getpersonal_listing(getActivity());
                    break;
                case "downloaded":
                    list = FileUtility.getDownloadedMagazineList(getActivity());
                    break;
                default:
                    list = FileUtility.getmagazine(getActivity(), index);
                    break;
            }

            Log.e("mytag", "type:=====> "+type );

            if (list != null) Log.e("mytag", "List Size" + list.size());


        }
        Log.d("mytag", "set_detail: stores:" + stores.size());
        // A list that is not stored is fetched with the store key at index. Onmagazineloaded then
        // writes it and runs set_detail again. If building the URL throws, for example when index
        // is outside the stores list, the dialog is closed and nothing else happens.
        if (list == null) {
            progressDialog.show();
            try {
                String url = CoreApiConstants.getMagazines(stores.get(index).storeKey);
                Log.d("mytag", "set_detail: magazineUrl " + url);
                Article.startLoadingArticles_returnThread(url, index, MagazineDetailFragmentKIWI.this);
            } catch (Exception e) {
                progressDialog.dismiss();

            }
        } else if (list != null) {

            // When pos lies beyond the list, magazineDetailObj keeps the edition it held before.
            if (pos < list.size()) {
                magazineDetailObj = list.get(pos);
            }
            Log.e("here", "magazineDetailObj " + magazineDetailObj.id);
            checkVoucherStatus();
            checkDownloadingStatus(magazineDetailObj);
            // This first call shows stored contents at once, but it runs before the new
            // description is set, so its divider check still sees the previous text. The call
            // further down checks again.
            setContentData();

            long id = magazineDetailObj.id;
            MagazineID = String.valueOf(magazineDetailObj.id);

            Log.d("mytag", "set_detail: ID::" + MagazineID);

            Log.d("mytag", "set_detail: Article URL::" + CoreApiConstants.getarticlelist(id));
            Log.d("mytag", "set_detail: startLoadingmagazine_contentlistThread " + CoreApiConstants.getarticlelist(id));
            // Fetched on a background thread. Onmagazinecontentloaded stores the result, fills
            // articlesList for the text reading mode and calls back into setContentData.
            Article.startLoadingmagazine_contentlistThread(CoreApiConstants.getarticlelist(id), MagazineDetailFragmentKIWI.this, id);

            content_list_ll.removeAllViews();

            if (magazineDetailObj.PromoUrl != null) {
                promoUrl = magazineDetailObj.PromoUrl;
            }
            Log.e("MDFK", "PRomo: " + magazineDetailObj.title + " " + promoUrl);

            magazine_detail_text.setText(Html.fromHtml(magazineDetailObj.description));
            // Posted so that it runs after layout: getLineCount counts wrapped lines only once the
            // text view has been measured.
            magazine_detail_text.post(new Runnable() {
                @Override
                public void run() {
                    if (magazine_detail_text.getLineCount() <= 9) // Minimum Line for showing more button
                        readMoreTextView.setVisibility(View.GONE);
                }
            });
            Log.e("MDFW", "set Detail text: " + magazineDetailObj.description);

            MagazineID = String.valueOf(magazineDetailObj.id);

            if (!(magazine_detail_text.getText().length() == 0)) {
                detail_text.setVisibility(View.VISIBLE);
                nested_detail.setVisibility(View.VISIBLE);
                detail_text.performClick();
            }

            Log.e("MDFW", "magazine_detail_text: " + magazine_detail_text.getText().length());

            // Runs again now that magazine_detail_text holds this edition's description, so the
            // divider and the tab choice match the current edition.
            setContentData();
            setFavoriteEdition();


            title_tv.setText(magazineDetailObj.title);

            Log.e("MDKW", "thumbnail: " + magazineDetailObj.thumbnail);
            CommonUtilityKIWI.cacheLoadingImage(getActivity(), String.valueOf(magazineDetailObj.id), magazine_detail_iv);
            // Taps inside the strip call set_detail with withList false, so the strip is not
            // rebuilt and keeps its loaded pages.
            if (withList && listing) add_data();
        }
    }

    /**
     * Looks the edition up among the stored favourites by id and sets the icon and isAddedFavorite
     * to match. A missing entry means not a favourite. An unparsable MagazineID or a missing
     * drawable is logged, and the icon is left as it was.
     */
    private void setFavoriteEdition() {
        Log.d("mytag", "setFavoriteEdition: ID:" + MagazineID);
        try {
            if (FileUtility.getFavoriteMagazine(getActivity(), Integer.parseInt(MagazineID)) != null) {
                MagazineDetailDto myMagazine = FileUtility.getFavoriteMagazine(getActivity(), Integer.parseInt(MagazineID));
                if (myMagazine != null) {
                    if (myMagazine.id == (Integer.parseInt(MagazineID))) {
                        iv_add_fav.setBackground(getResources().getDrawable(R.drawable.ic_fav_yes));
                        isAddedFavorite = true;
                        Log.d("mytag", "This is my Favorite Edition: ");
                    } else {
                        iv_add_fav.setBackground(getResources().getDrawable(R.drawable.ic_fav_no));
                        isAddedFavorite = false;
                        Log.d("mytag", "This is not Favorite Edition: ");
                    }
                }


            } else {
                Log.d("mytag", "This is not Favorite Edition: NULL");
                iv_add_fav.setBackground(getResources().getDrawable(R.drawable.ic_fav_no));
                isAddedFavorite = false;
                Log.d("mytag", "This is not Favorite Edition: NULL");
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            Log.d("mytag", "Fav Edition: NumberFormatException::" + e);
        } catch (Resources.NotFoundException e) {
            Log.d("mytag", "setFavoriteEdition:Resources NotFoundException");
            e.printStackTrace();
        }
    }

    /**
     * Builds one row per stored contents entry for the current edition. A tap opens the page in
     * the reader chosen by the "PDF" preference when showAllServicesAndSetting is on, and in the
     * PDF reader otherwise; both need the edition to be in the downloaded list.
     */
    private void setContentData() {
        List<MagazineDetailcontentDto> content_list = FileUtility.getmagazinecontent(getActivity(), magazineDetailObj.id);

        if (content_list != null && content_list.size() > 0) {
            nested_content.setVisibility(View.VISIBLE);
            description_text.setVisibility(View.VISIBLE);
            description_text.performClick();
            Log.d("mytag", "set_detail content_list:" + content_list.size());


            // Cleared before rebuilding, because this runs up to three times per edition: twice in
            // set_detail and once more from contentWritten.
            content_list_ll.removeAllViews();
            for (int i = 0; i < content_list.size(); i++) {
                View rowView = LayoutInflater.from(getActivity()).inflate(R.layout.content_list_item, null);
                TextView text = rowView.findViewById(R.id.text);
                text.setText(getResources().getString(R.string.index_page_text) + " " + (content_list.get(i).pagenumber + 1) + "        " + content_list.get(i).title);
                text.setTag(content_list.get(i).pagenumber);

                if (fontChangeManual) {
                    if (fontsList.length > 0) {
                        textRegular(text);
                    }
                }

                text.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tag = (int) v.getTag();

                        if (previouslyDownloadedMagazines.size() > 0) {
                            if (isMagazineDownloaded(magazineDetailObj)) {
                                if (KIWIConstants.showAllServicesAndSetting){
                                    // The saved reading mode is compared with the two mode
                                    // strings; any other stored value falls through to the PDF
                                    // reader.
                                    if (spLib.getPref("PDF").equals(getResources().getString(R.string.reading_mode_pdf))){
                                        Log.e("content_list", "Page NO: " + String.valueOf(tag));

                                        CommonUtility.openMagazine(getActivity(), magazineDetailObj.id, CoreConstant.getMagazineFolder(), String.valueOf(tag));
                                    }else if (spLib.getPref("PDF").equals(getResources().getString(R.string.reading_mode_text_display))){
                                        Log.e("content_list", "Page NO: " + tag);
                                        // The text reader is opened with the id of list.get(pos),
                                        // which is the list entry that set_detail selected.
                                        CommonUtility.openArticle(getActivity(), list.get(pos).id, CoreConstant.getMagazineFolder(), String.valueOf(tag));
                                    }else {
                                        CommonUtility.openMagazine(getActivity(), magazineDetailObj.id, CoreConstant.getMagazineFolder(), String.valueOf(tag));

                                    }
                                }else {
                                    Log.e("content_list", "onClick: " + String.valueOf(tag));

                                    CommonUtility.openMagazine(getActivity(), magazineDetailObj.id, CoreConstant.getMagazineFolder(), String.valueOf(tag));
                                }
                            } else {
                                showNotDownloadedAlert();
                                Log.d("mytag", "onClick: Magazine is not Downloaded..");
                            }
                        } else {
                            showNotDownloadedAlert();
                            Log.d("mytag", "onClick: Downloaded list 0");
                        }
                    }
                });
                content_list_ll.addView(rowView);

            }
        }


        if (content_list != null && content_list.size() > 0 && !(magazine_detail_text.getText().length() == 0)) {

            divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the header row of the strip with its title, an optional "more" label and the hlv_ll
     * container tagged with index, then fills the first page. A list of exactly one edition, the
     * one already shown, gets no strip.
     */
    private void add_data() {
        Log.e("MagazineDetailFragment", "AddData:" + listview_ll.getChildCount());

        // removing child of Horizontal Listview if present
        if (listview_ll.getChildCount() > 0) {

            listview_ll.removeAllViews();

        }
        Log.e("MagazineDetailFragment", "List Size" + list.size());
        if (list.size() != 1) {

            View v = LayoutInflater.from(getActivity()).inflate(R.layout.home_listview_item, null);
            TextView textView = v.findViewById(R.id.listview_item_title);
            txtmore = v.findViewById(R.id.listview_item_more);

            if (fontChangeManual) {
                if (fontsList.length > 0) {
                    if (fontsList.length == 1) {

                        textRegular(textView);
                        textRegular(txtmore);
                    } else {
                        textRegular(txtmore);
                        textBold(textView);

                    }
                }
            }
            textView.setText(getResources().getString(R.string.all_expenses));

            // The "more" label gets its text only when the list has more than 20 editions;
            // otherwise it keeps its layout text.
            if (list.size() > more){
                txtmore.setText(getResources().getString(R.string.content_meer));
            }
            txtmore.setTag(index);
            final LinearLayout hlv_ll = v.findViewById(R.id.hlv_ll);
            hlv_ll.setTag(index);
            // Reloads the store list for the tag and counts the cells still missing. When fewer
            // than 20 remain, the label is cleared. The trailing "more" cell is removed, and the
            // container click then appends the next page.
            txtmore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (int) v.getTag();
                    List<MagazineDetailDto> list = FileUtility.getmagazine(getActivity(), tag);
                    int size = hlv_ll.getChildCount();
                    int more_size = list.size() - size;
                    if (more_size < more) {
                        txtmore.setText("");
                    }
                    hlv_ll.removeViewAt((hlv_ll.getChildCount() - 1));

                    hlv_ll.performClick();
                }
            });
            // findViewWithTag matches hlv_ll itself first, since its tag is the same index, so the
            // next page is appended to this container from the fragment's current list.
            hlv_ll.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int tag = (int) v.getTag();
                    add_data_magazine_more(list, v.findViewWithTag(tag), tag);

                }
            });
            listview_ll.addView(v);

            add_data_magazine(list, hlv_ll, txtmore, MagazineID);
        }

    }

    /**
     * First page of the strip: 19 cells when the list holds more than 20 editions, otherwise every
     * edition. Each cell gets unique runtime ids, fonts, a price or download label and tap
     * handlers, and a "more" cell is added at the end when the list is longer than 20.
     */
    private void add_data_magazine(final List<MagazineDetailDto> list, LinearLayout hlv_ll, TextView txtmore, String magID) {
        int length = list.size();
        if (list.size() > more) {
            length = (more - 1);

        } else {
            length = list.size();
        }

        for (int i = 0; i < length; i++) {
            View convertView = null;
            if (!KIWIConstants.homeFragmentOnlyImageCell) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.horizontal_listview_item, null);
            } else {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.horizontal_listview_item_only_image, null);
            }

            Count++;
            imageCount++;
            hlv_ll.addView(convertView);

            RelativeLayout mainCell = convertView.findViewById(R.id.rl_kiwi_magazine);
            ImageView hlv_Iv = convertView.findViewById(R.id.list_item_hlv);

            if (KIWIConstants.RemoveBackgroundMagazines) {
                mainCell.setBackgroundResource(0);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hlv_Iv.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                hlv_Iv.setLayoutParams(layoutParams);
            }
            TextView text_type = convertView.findViewById(R.id.hlv_item_text_type);
            // Replaces the layout id with the running Count, so the price callback can find
            // exactly this cell's text view later even though every cell shares the same layout
            // id.
            text_type.setId(Count);

            TextView text_bg = convertView.findViewById(R.id.hlv_item_text_bg);
            if (fontChangeManual) {
                if (fontsList.length > 0) {
                    if (fontsList.length == 1) {
                        textRegular(text_bg);
                        textRegular(text_type);
                    } else {
                        textRegular(text_type);
                        textBold(text_bg);

                    }
                }
            }
            ImageView img_bg = convertView.findViewById(R.id.imageview_bg);
            img_bg.setId(imageCount);
            LinearLayout ll_download = convertView.findViewById(R.id.ll_download_or_not);

            // Passes text_type.getId(), which is now Count, and imageCount, so the label and the
            // tint can be applied again by id once a price arrives.
            checkDownloadingStatus_new(list.get(i), text_type, text_bg, img_bg, ll_download, text_type.getId(), imageCount);

            // The tag "position,index" is split by magazine_detail_screen. For example "3,1"
            // selects edition 3 of store list 1.
            hlv_Iv.setTag(i + "," + index);
            hlv_Iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("mytag", "Magazine Detail List click: ");
                    magazine_detail_screen(v);
                    btn_download.setClickable(true);
                }
            });
            ll_download.setTag(i + "," + index);
            // The download area carries the same kind of tag and is handled at the end of onClick:
            // it opens the edition when its description says read, and otherwise shows that
            // edition in the detail.
            ll_download.setOnClickListener(this);

            CommonUtilityKIWI.cacheLoadingImage(getActivity(), String.valueOf(list.get(i).id), hlv_Iv);
        }

        if (list.size() > more) {

            View inflate;
            if (!KIWIConstants.homeFragmentOnlyImageCell) {
                inflate = LayoutInflater.from(getActivity()).inflate(R.layout.more_layout, null);
            } else {
                inflate = LayoutInflater.from(getActivity()).inflate(R.layout.more_layout_only_image_bottom, null);
            }
            RelativeLayout relativeLayout = inflate.findViewById(R.id.relativeLayout_item);
            relativeLayout.setTag(index);
            relativeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int size = hlv_ll.getChildCount();
                    int more_size = list.size() - size;
                    if (more_size < more) {
                        txtmore.setText("");
                    }
                    hlv_ll.removeViewAt((hlv_ll.getChildCount() - 1));
                    hlv_ll.performClick();
                }
            });

            hlv_ll.addView(inflate);
        }
    }

    /**
     * Parses the "pos,index" tag and shows that edition in the detail without rebuilding the
     * strip, so the pages already loaded stay in place.
     */
    private void magazine_detail_screen(View v) {
        String tag_id_index_array[] = v.getTag().toString().split(",");
        String pos = tag_id_index_array[0];
        String index = tag_id_index_array[1];
        set_detail(Integer.valueOf(index), Integer.valueOf(pos), false);
    }

    /**
     * Appends the next page, starting at the current child count; the caller has already removed
     * the "more" cell. With 45 editions: 19 cells are shown, 26 remain, which is more than 20, so
     * 19 are added up to 38 plus a "more" cell. The next tap leaves 38 children, 7 remain, so all
     * 45 are shown and no "more" cell is added.
     */
    private void add_data_magazine_more(List<MagazineDetailDto> list, final LinearLayout hlv_ll, final int index) {
        int length = list.size();

        int size = hlv_ll.getChildCount();

        int more_size = list.size() - size;


        if (more_size > more) {
            length = size + (more - 1);
        } else {
            length = list.size();
        }

        for (int i = size; i < length; i++) {
            View convertView = null;
            if (!KIWIConstants.homeFragmentOnlyImageCell) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.horizontal_listview_item, null);
            } else {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.horizontal_listview_item_only_image_bottom, null);
            }

            Count++;
            imageCount++;
            hlv_ll.addView(convertView);
            ImageView hlv_Iv = convertView.findViewById(R.id.list_item_hlv);
            TextView text_type = convertView.findViewById(R.id.hlv_item_text_type);
            TextView text_bg = convertView.findViewById(R.id.hlv_item_text_bg);
            text_type.setId(Count);
            if (fontChangeManual) {
                if (fontsList.length > 0) {
                    if (fontsList.length == 1) {
                        textRegular(text_bg);
                        textRegular(text_type);
                    } else {
                        textRegular(text_type);
                        textBold(text_bg);

                    }
                }
            }
            ImageView img_bg = convertView.findViewById(R.id.imageview_bg);
            img_bg.setId(imageCount);
            LinearLayout ll_download = convertView.findViewById(R.id.ll_download_or_not);

            checkDownloadingStatus_new(list.get(i), text_type, text_bg, img_bg, ll_download, text_type.getId(), imageCount);
            hlv_Iv.setTag(i + "," + index);
            hlv_Iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    magazine_detail_screen(v);
                }
            });
            // The download area is tagged with the field this.index, while the image's tag above
            // uses the method's index parameter.
            ll_download.setTag(i + "," + this.index);
            ll_download.setOnClickListener(this);
            CommonUtilityKIWI.cacheLoadingImage(getActivity(), String.valueOf(list.get(i).id), hlv_Iv);
        }

        if (more_size > more) {
            View inflate;
            if (!KIWIConstants.homeFragmentOnlyImageCell) {
                inflate = LayoutInflater.from(getActivity()).inflate(R.layout.more_layout, null);
            } else {
                inflate = LayoutInflater.from(getActivity()).inflate(R.layout.more_layout_only_image, null);
            }
            RelativeLayout relativeLayout = inflate.findViewById(R.id.relativeLayout_item);
            // This "more" cell's click reads only the child count and the list size, never this
            // tag.
            relativeLayout.setTag(list.size());
            relativeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int size = hlv_ll.getChildCount();
                    int more_size = list.size() - size;
                    if (more_size < more) {
                        txtmore.setText("");
                    }

                    hlv_ll.removeViewAt((hlv_ll.getChildCount() - 1));
                    hlv_ll.performClick();


                }
            });
            hlv_ll.addView(inflate);
        }
    }

    /**
     * Labels one strip cell. An edition already listed in the stored download map keeps its layout
     * label. Otherwise the stored price is shown straight away, and when there is no validated
     * price yet and the device is online a fresh price is requested.
     */
    private void checkDownloadingStatus_new(final MagazineDetailDto magazineObj, final TextView hlv_item_text_type, final TextView hlv_item_text_bg, final ImageView imageview_bg, final LinearLayout ll_download_or_not, final int id, final int imgid) {

        currentDownloadList = FileUtility.getDownloadMagazineHashmap(Core.getInstance().getCoreSetup().getAppContext());
        if (currentDownloadList == null || currentDownloadList.containsKey("magazine_" + magazineObj.id) == false) {
            if (magazineObj.newPrice == null || magazineObj.newPrice.equals("-1")) {
                // no validated price yet: show the stored one and ask for a new price

                setValidText_new(magazineObj, false, hlv_item_text_type, hlv_item_text_bg, imageview_bg, ll_download_or_not, id, imgid);
                if (InternetUtility.isInternetAvailable(getActivity())) {
                    Log.e("update", "asking price for == " + magazineObj.id + " " + id);

                    getUpdatedPrice_new(magazineObj, hlv_item_text_type, hlv_item_text_bg, imageview_bg, ll_download_or_not, id, imgid);
                }
            } else {
                setValidText_new(magazineObj, true, hlv_item_text_type, hlv_item_text_bg, imageview_bg, ll_download_or_not, id, imgid);
            }


        }

    }

    /**
     * Requests a price for one strip cell from GetPriceService, passing a Messenger plus the cell
     * ids. The handler is bound to the looper of the thread that creates it, applies the returned
     * newPrice, and relabels the cell found by the returned ids.
     */
    private void getUpdatedPrice_new_t(final MagazineDetailDto magazineObj, final TextView hlv_item_text_type, final TextView hlv_item_text_bg, final ImageView imageview_bg, final LinearLayout ll_download_or_not, final int id, final int imgid) {


        Handler messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                MagazineDetailDto d = (MagazineDetailDto) bundle.get("download_object");

                int dlid = bundle.getInt("id", -1);
                int imgid = bundle.getInt("imgid", -1);


                //update Main Magazine...
                if (magazineObj.id == dlid) {
                    magazineObj.newPrice = d.newPrice;
                }
                Log.e("update", "getUpdatedPrice_newt== " + dlid + "price== " + magazineObj.id + " " + magazineObj.newPrice);


                setValidText_new(d, true, hlv_item_text_type, hlv_item_text_bg, imageview_bg, ll_download_or_not, dlid, imgid);
            }
        };
        Intent i = new Intent(getActivity(), GetPriceService.class);
        Messenger messenger = new Messenger(messageHandler);
        i.putExtra("messenger", messenger);
        i.putExtra("magazine_position", -1);
        i.putExtra("download_object", magazineObj);
        Log.e("id", "id: " + id);
        i.putExtra("id", id);
        i.putExtra("imgid", imgid);
        getActivity().startService(i);
    }

    /**
     * Fetches the price on a thread and applies it on the main looper. Storing it in
     * magazineObj.newPrice means later status checks for this object skip the request, because
     * checkDownloadingStatus_new asks only while newPrice is null or "-1".
     */
    private void getUpdatedPrice_new(final MagazineDetailDto magazineObj, final TextView hlv_item_text_type, final TextView hlv_item_text_bg, final ImageView imageview_bg, final LinearLayout ll_download_or_not, final int id, final int imgid) {
        Handler handler = new Handler(Looper.getMainLooper());
        Magazine.getMagazinePriceUsingThread(getContext(), Core.getInstance().getCoreSetup().getVariableStoreMainKey(), magazineObj.id, magazineObj, new Magazine.OnGetMagazinePriceListener() {
            @Override
            public void onGetPrice(final String price, final MagazineDetailDto dto) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        magazineObj.newPrice = price;
                        Log.e("update", "getUpdatedPrice_newt== " + id + "price== " + magazineObj.id + " " + magazineObj.newPrice);
                        setValidText_new(dto, true, hlv_item_text_type, hlv_item_text_bg, imageview_bg, ll_download_or_not, id, imgid);
                    }
                });


            }
        });
    }


    /**
     * Labels a strip cell. With index.xml, the PDF and a matching downloaded-list entry present,
     * version.txt is compared with dto.version: equal shows read with the download tint, different
     * shows update with the update tint. Otherwise the price picks a login, download or buy label.
     */
    private void setValidText_new(MagazineDetailDto dto, boolean validate, TextView hlv_item_text_type, TextView hlv_item_text_bg, ImageView imageview_bg, LinearLayout ll_download, int id, int imgID) {
        if (getActivity() == null || dto == null) {
            return;
        }

        String magFolder = CoreConstant.getMagazineFolder(dto.id);
        String indexPath = magFolder + "/index.xml";
        final File indexFile = new File(indexPath);

        String indexPdf = magFolder + "/" + dto.id + ".pdf";
        File pdfFile = new File(indexPdf);


        String indexVersion = magFolder + "/version.txt";
        File localFile_version = new File(indexVersion);
        boolean ismagazineInList = false;
        // Magazine files present: refresh the list of downloaded magazines
        if (indexFile.exists() && pdfFile.exists()) {
            updatePreviouslyDownloadedMagazines();
        }
        if (previouslyDownloadedMagazines != null && previouslyDownloadedMagazines.size() > 0) {
            for (MagazineDetailDto d : previouslyDownloadedMagazines) {
                if (dto.id == d.id) {
                    ismagazineInList = true;
                }
            }
        }

        //Checking all conditions..!!!
        if (indexFile.exists() && pdfFile.exists() && (ismagazineInList)) {


            // When version.txt is missing, the label is left unchanged. Text that is not numeric
            // makes parseInt throw out of this method.
            String versionText = null;

            if (localFile_version.exists() == true) {
                versionText = FileUtility.readFromFile(localFile_version);

            }


            if (versionText != null) {

                versionText = versionText.trim();

                int localVersion = Integer.parseInt(versionText);

                if (dto.version == localVersion) {
                    // The cell is found again by its runtime id. When it is no longer inside
                    // viewroot, the view passed in is used instead.
                    TextView text_type = viewroot.findViewById(id);
                    if (text_type != null) {
                        text_type.setText(getString(R.string.read));
                    } else {


                        hlv_item_text_type.setText(getString(R.string.read));
                    }
                    ImageView iv = viewroot.findViewById(imgID);
                    if (iv != null) {
                        iv.setColorFilter(getResources().getColor(R.color.download_color));
                    }

                } else {
                    hlv_item_text_type.setText(getString(R.string.update));
                    imageview_bg.setColorFilter(getResources().getColor(R.color.update_color));
                }

            }

        } else {
            String strPrice;
            // The price validated by the API is used only after an answer has arrived and
            // validateAPIPrices is on; until then the stored price is shown.
            if (validate == true) {
                if (CoreConstant.validateAPIPrices == false) {
                    strPrice = dto.price;
                } else {
                    strPrice = dto.newPrice;
                }
            } else {
                strPrice = dto.price;
            }

            Log.e("MDFK", " new Price check" + dto.checkNegative(strPrice));

            if (dto.checkNegative(strPrice)) {
                TextView text_type = viewroot.findViewById(id);
                if (text_type != null) {
                    text_type.setText(getString(R.string.download_login));
                    if (KIWIConstants.showTitleDetailMag && dto.title != null) {
                        // Shows the last word of the title in place of the login label; for a
                        // title like "Spring Edition 12" the cell reads "12".
                        String[] titles = dto.title.split(" ");
                        text_type.setText(titles[titles.length - 1]);
                    }
                } else {
                    hlv_item_text_type.setText(getString(R.string.download_login));
                    if (KIWIConstants.showTitleDetailMag && dto.title != null) {
                        String[] titles = dto.title.split(" ");
                        hlv_item_text_type.setText(titles[titles.length - 1]);
                    }
                }

            } else {
                if (dto.checkFree(strPrice)) {
                    TextView text_type = viewroot.findViewById(id);
                    if (KIWIConstants.CoverMagazineName) {
                        if (dto.title.isEmpty()) {
                            if (text_type != null) {
                                text_type.setText(getString(R.string.download));
                            } else {
                                hlv_item_text_type.setText(getString(R.string.download));
                            }
                        } else {
                            String[] titles = dto.title.split(" ");
                            if (text_type != null) {
                                text_type.setText(titles[titles.length - 1]);
                            } else {
                                hlv_item_text_type.setText(titles[titles.length - 1]);
                            }
                        }
                    } else {
                        if (text_type != null) {
                            text_type.setText(getString(R.string.download));
                        } else {
                            hlv_item_text_type.setText(getString(R.string.download));
                        }
                    }

                } else {
                    // The buy label always goes to the view passed in, never to the lookup by id.
                    hlv_item_text_type.setText(getString(R.string.kiwi_home_buy) + " " + CommonUtility.getPriceWithCurrency(strPrice));
                }
            }
        }

        // The content description copies the final label. onClick compares it with the read string
        // to decide between opening the edition and showing it in the detail.
        ll_download.setContentDescription(hlv_item_text_type.getText().toString());
    }

    /**
     * Labels the main button for an edition. An edition already in the download queue keeps its
     * current label. Otherwise the stored price is shown, and a fresh price is requested when none
     * has been validated and the device is online.
     */
    private void checkDownloadingStatus(final MagazineDetailDto magazineObj) {
        currentDownloadList = FileUtility.getDownloadMagazineHashmap(Core.getInstance().getCoreSetup().getAppContext());

        if (QueueHandler.shared.checkIfMagazineIDFoundInQueue(magazineObj.id)) {
            // already queued: the button keeps its current text
        } else {
            if (magazineObj.newPrice == null || magazineObj.newPrice.equals("-1")) {
                // no validated price yet: show the stored one and ask for a new price
                setValidText(magazineObj, false, btn_download.getId());


                if (InternetUtility.isInternetAvailable(getActivity())) {
                    getUpdatedPrice(magazineObj);
                }
            } else {
                setValidText(magazineObj, true, btn_download.getId());
            }


        }

    }

    /**
     * Service-based price request for the main button. The handler copies the returned newPrice
     * onto magazineObj and relabels the button with the id it gets back.
     */
    private void getUpdatedPrice_t(final MagazineDetailDto magazineObj) {

        Handler messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                MagazineDetailDto d = (MagazineDetailDto) bundle.get("download_object");
                int id = bundle.getInt("id", -1);
                magazineObj.newPrice = d.newPrice;
                Log.e("update", "update=" + d.toString());
                setValidText(magazineObj, true, id);
            }
        };
        Intent i = new Intent(getActivity(), GetPriceService.class);
        Messenger messenger = new Messenger(messageHandler);
        i.putExtra("messenger", messenger);
        i.putExtra("magazine_position", -1);
        i.putExtra("download_object", magazineObj);
        i.putExtra("id", btn_download.getId());
        getActivity().startService(i);
    }

    /**
     * Shows the loading dialog only if it is not already open, so overlapping requests do not
     * stack dialogs. The fetch runs on a thread, and the main looper then closes the dialog,
     * stores newPrice and relabels the button.
     */
    private void getUpdatedPrice(final MagazineDetailDto magazineObj) {
        Handler handler = new Handler(Looper.getMainLooper());
        progressSimpleLoading.setMessage(getResources().getString(R.string.loading));
        progressSimpleLoading.setCanceledOnTouchOutside(false);
        if(!progressSimpleLoading.isShowing()){
            progressSimpleLoading.show();
        }

        Magazine.getMagazinePriceUsingThread(getContext(), Core.getInstance().getCoreSetup().getVariableStoreMainKey(), magazineObj.id, magazineObj, new Magazine.OnGetMagazinePriceListener() {
            @Override
            public void onGetPrice(final String price, final MagazineDetailDto dto) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressSimpleLoading.dismiss();

                        magazineObj.newPrice = price;
                        Log.e("update", "getUpdatedPrice_newt== " + btn_download.getId() + "price== " + magazineObj.id + " " + magazineObj.newPrice);
                        setValidText(magazineObj, true, btn_download.getId());
                    }
                });


            }
        });
    }

    /**
     * Labels the main button by the same file and version test as setValidText_new. A negative
     * price asks to log in, or when already logged in shows no_subsciption_after_login; a free
     * price shows download; any other price shows buy with the price and its currency.
     */
    private void setValidText(MagazineDetailDto magazineDetailObj, boolean validate, int id) {
        Log.e("setvalidtext", "== ");
        if (getActivity() == null || magazineDetailObj == null) {
            return;
        }

        String indexPath = CoreConstant.getMagazineFolder(magazineDetailObj.id) + "/index.xml";
        final File indexFile = new File(indexPath);

        String indexPdf = CoreConstant.getMagazineFolder(magazineDetailObj.id) + "/" + magazineDetailObj.id + ".pdf";
        File pdfFile = new File(indexPdf);
        String indexVersion = CoreConstant.getMagazineFolder(magazineDetailObj.id) + "/version.txt";
        File localFile_version = new File(indexVersion);

        boolean ismagazineInList = false;
        // Magazine files present: refresh the list of downloaded magazines
        if (indexFile.exists() && pdfFile.exists()) {
            updatePreviouslyDownloadedMagazines();

        }
        if (previouslyDownloadedMagazines != null && previouslyDownloadedMagazines.size() > 0) {
            for (MagazineDetailDto d : previouslyDownloadedMagazines) {
                if (magazineDetailObj.id == d.id) {
                    ismagazineInList = true;
                }
            }

        }
        //Checking all conditions..!!!
        if (indexFile.exists() && pdfFile.exists() && (ismagazineInList)) {


            String versionText = null;
            if (localFile_version.exists() == true) {
                versionText = FileUtility.readFromFile(localFile_version);
            }


            if (versionText != null) {
                versionText = versionText.trim();
                // The version is trimmed first, so a file containing "3\n" parses as 3.
                int localVersion = Integer.parseInt(versionText);

                if (magazineDetailObj.version == localVersion) {
                    btn_download.setText(getString(R.string.read));
                } else {

                    btn_download.setText(getString(R.string.update));
                }
            }
        } else {
            String strPrice;
            if (validate == true) {
                if (CoreConstant.validateAPIPrices == false) {
                    strPrice = magazineDetailObj.price;
                } else {
                    strPrice = magazineDetailObj.newPrice;
                }
            } else {
                strPrice = magazineDetailObj.price;
            }


            Log.e("price", "detail== " + strPrice);
            Log.e("MDFK", " old Price check" + magazineDetailObj.checkNegative(strPrice));
            // Read again here, so the label and the login checks in onClick agree on the current
            // login state.
            loggedIn = SharedPreferenceManager.loggedIn(Core.getInstance().getCoreSetup().getAppContext());
            Log.e("MDFK", "loggedIn====>" + loggedIn);
            if (magazineDetailObj.checkNegative(strPrice)) {
                if (loggedIn) {
                    btn_download.setText(getString(R.string.no_subsciption_after_login));
                } else {
                    btn_download.setText(getString(R.string.download_login));
                }


            } else if (magazineDetailObj.checkFree(strPrice)) {
                btn_download.setText(getString(R.string.download));
            } else {

                btn_download.setText(getString(R.string.buy) + " " + CommonUtility.getPriceWithCurrency(strPrice));
            }
        }
    }

    /**
     * Reads the downloaded list from disk and never leaves the field null: a null result becomes
     * an empty list. onCreateView calls it on a worker thread, and the label methods call it on
     * the UI thread whenever the files of an edition exist.
     */
    private void updatePreviouslyDownloadedMagazines() {
        List<MagazineDetailDto> magazines = FileUtility.getDownloadedMagazineList(Core.getInstance().getCoreSetup().getAppContext());
        if (magazines == null) {
            previouslyDownloadedMagazines = new ArrayList<MagazineDetailDto>();
        } else {
            previouslyDownloadedMagazines = magazines;
        }
        Log.d("mytag", "updatePreviouslyDownloadedMagazines:: " + previouslyDownloadedMagazines.size());
    }

    /**
     * Dispatches by view id. The download button acts on its current label. After the id checks,
     * any tapped view that carries a "pos,index" tag, such as a strip cell, is handled too; views
     * without a tag skip that step.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_look) {
            Log.d("click", "inkijken is clicked..!!!!!!" + magazineDetailObj.id);
            startDownloadDemo();

        } else if (viewId == R.id.btn_download) {
            Log.e("ALEXDBG","koop random "+btn_download.getText().toString());
            // Nothing starts without enough free space. The alert reports the free space in the
            // device's format.
            if (CoreConstant.hasEnoughSpace(Core.getInstance().getCoreSetup().getAppContext()) == false) {
                long space = CoreConstant.getFreeDiskSpace(Core.getInstance().getCoreSetup().getAppContext());
                CommonUtility.showAlert(getActivity(), getString(R.string.error_diskspace_title), getString(R.string.error_diskspace_text, CoreConstant.formatDiskSpace(Core.getInstance().getCoreSetup().getAppContext(), space)));
                return;
            }
            loggedIn = SharedPreferenceManager.loggedIn(Core.getInstance().getCoreSetup().getAppContext());
            // Labels are tested in a fixed order with contains for the login and buy labels, so
            // "buy" followed by a price still matches. Read, download and update must equal their
            // strings exactly, ignoring case.
            if (btn_download.getText().toString().contains(Core.getInstance().getCoreSetup().getAppContext().getString(R.string.no_subsciption_after_login))) {
                Log.e("ALEXDBG","koop random no_subsciption_after_login");
                boolean continueFlow = true;
                // When not logged in, the login screen is opened and the flow stops. The purchase
                // starts only when logged in and online.
                if (loggedIn == false) {
                    if (getActivity() instanceof CoreKIWIActivity) {
                        ((CoreKIWIActivity) getActivity()).callLogin();
                    }
                    continueFlow = false;
                }

                if (InternetUtility.isInternetAvailable(getActivity())) {
                    if (continueFlow) {
                        Log.e("ALEXBUTTON", "preflow");
                        TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(), "buyButton", magazineDetailObj.title);
                        CoreKIWIActivity.launchPurchaseFlow(getActivity(), magazineDetailObj, this);
                        PRODUCT_ID = magazineDetailObj.storeKitIdentifier;
                    }
                } else {
                    CommonUtility.showToast(getActivity(), getString(R.string.no_internet_message));
                }
            }
            else if (btn_download.getText().toString().contains(Core.getInstance().getCoreSetup().getAppContext().getString(R.string.download_login))) {
                Log.e("ALEXDBG","koop random Download");
                // Test if the User is Logged In
                boolean continueFlow = true;
                if (loggedIn == false) {
                    if (getActivity() instanceof CoreKIWIActivity) {
                        ((CoreKIWIActivity) getActivity()).callLogin();
                    }
                    continueFlow = false;
                }

                if (InternetUtility.isInternetAvailable(getActivity())) {
                    if (continueFlow) {
                        Log.e("ALEXBUTTON", "preflow");
                        TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(), "buyButton", magazineDetailObj.title);
                        CoreKIWIActivity.launchPurchaseFlow(getActivity(), magazineDetailObj, this);
                        PRODUCT_ID = magazineDetailObj.storeKitIdentifier;
                    }
                } else {
                    CommonUtility.showToast(getActivity(), getString(R.string.no_internet_message));
                }

            } else if (btn_download.getText().toString().contains(Core.getInstance().getCoreSetup().getAppContext().getString(R.string.buy))) {
                Log.e("ALEXDBG","koop random Login");
                boolean continueFlow = true;
                // Paid editions require login only when loginRequiredForPaidMagazines is set.
                if (CoreConstant.loginRequiredForPaidMagazines) {
                    if (loggedIn == false) {
                        if (getActivity() instanceof CoreKIWIActivity) {
                            ((CoreKIWIActivity) getActivity()).callLogin();
                        }
                        continueFlow = false;
                    }
                }

                // Disabled before the flow starts; onPurchaseFinished and onPurchasesUpdated make
                // it clickable again. onMagazineContentDownloaded treats a disabled button as a
                // sign of a purchase and may open the edition when its download completes.
                btn_download.setClickable(false);
                if (InternetUtility.isInternetAvailable(getActivity())) {
                    if (continueFlow) {
                        Log.e("ALEXBUTTON", "preflow");
                        TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(), "buyButton", magazineDetailObj.title);
                        CoreKIWIActivity.launchPurchaseFlow(getActivity(), magazineDetailObj, this);
                        PRODUCT_ID = magazineDetailObj.storeKitIdentifier;

                    }
                } else {
                    CommonUtility.showToast(getActivity(), getString(R.string.no_internet_message));
                }
            }
            else if (btn_download.getText().toString().equalsIgnoreCase(getString(R.string.download))) {
                TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(), "downloadButton", magazineDetailObj.title);
                Log.e("MDFK", "Login Status: " + loggedIn);
                boolean continueFlow = true;
                // Free editions require login only when loginRequiredForFreeMagazines is set;
                // otherwise the download starts right away.
                if (CoreConstant.loginRequiredForFreeMagazines) {
                    if (loggedIn == false) {
                        if (getActivity() instanceof CoreKIWIActivity) {
                            ((CoreKIWIActivity) getActivity()).callLogin();
                        }
                        continueFlow = false;
                    }
                }
                if (continueFlow) {
                    startDownload(false);
                }
                Log.e("MDFK", "btn_download: " + btn_download.getText().toString());
            }
            else if (btn_download.getText().toString().equalsIgnoreCase(getString(R.string.read))) {
                Log.d("mytag", "Reading Mode:"+spLib.getPref("PDF"));
                if (isFromSearch) {
                    CommonUtility.openMagazine(getActivity(), magazineDetailObj.id, CoreConstant.getMagazineFolder(),"0");
                } else {
                    if (spLib.checkSharedPrefs("PDF")){
                        if (articlesList != null) {
                            Log.d("mytag", "Article Size ::"+articlesList.size());
                            Log.d("mytag", "Pages Size ::"+list.get(pos).numberOfPages);
                        }
                        if(spLib.getPref("PDF").equals(getResources().getString(R.string.reading_mode_pdf))){
                            CommonUtility.openMagazine(getActivity(), list.get(pos).id, CoreConstant.getMagazineFolder(),"0");
                        }else {
                            if (articlesList != null) {
                                if (articlesList.size() > 0){
                                    CommonUtility.openArticle(getActivity(), list.get(pos).id, CoreConstant.getMagazineFolder(),"0");
                                }else {
                                    Log.d("mytag", "Article View is Not Available");
                                    Toast.makeText(getActivity(), getResources().getString(R.string.article_view_unavailble), Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                Log.d("mytag", "Article View is Not Available");
                                Toast.makeText(getActivity(), getResources().getString(R.string.article_view_unavailble), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else {
                        Log.d("mytag", "Reading Mode not set yet: ");
                        CommonUtility.openMagazine(getActivity(), list.get(pos).id, CoreConstant.getMagazineFolder(),"0");
                    }

                }
            } else if (btn_download.getText().toString().equalsIgnoreCase(getString(R.string.update))) {
                startDownload(true);
            } else if (!btn_download.getText().toString().equalsIgnoreCase(getString(R.string.downloading))) {
                if (btn_download.getText().toString().equalsIgnoreCase(getString(R.string.update))) {
                    startDownload(true);
                } else if (btn_download.getText().toString().equalsIgnoreCase(getString(R.string.downloading))) {
                    startDownload(true);
                }
            }

        } else if (viewId == R.id.btn_subscribe) {
            // In URL mode, the edition's promo URL is opened when it has one, and the core
            // subscribe URL otherwise. In dialog mode the dialog is added to the activity's
            // content container and the subscribe flag is set, so the next back key only clears
            // that flag.
            if (KIWIConstants.MagazineDetailOpenSubscribeURL) {
                if (!promoUrl.isEmpty()) {
                    //WebView load with Promo Url
                    Log.e("url", "onClick: url " + promoUrl);
                    Intent intent_web = new Intent(getActivity(), WebActivity.class);
                    intent_web.putExtra("loadWebUrl", "subscribe");
                    intent_web.putExtra("url", promoUrl);
                    intent_web.putExtra("color", getResources().getColor(R.color.webview_bg_color));
                    intent_web.putExtra("textcolor", getResources().getColor(R.color.webview_text_color));
                    startActivity(intent_web);
                } else {
                    //WebView load with Subscribe_URL from Core..
                    Intent intent_web = new Intent(getActivity(), WebActivity.class);
                    intent_web.putExtra("loadWebUrl", "subscribe");
                    intent_web.putExtra("url", CoreConstant.Subscribe_url);
                    intent_web.putExtra("color", getResources().getColor(R.color.webview_bg_color));
                    intent_web.putExtra("textcolor", getResources().getColor(R.color.webview_text_color));
                    startActivity(intent_web);
                }

            } else {
                subscribe = true;
                Subscribe_Dailog purchaseDialog = new Subscribe_Dailog();
                Bundle bundle = new Bundle();
                if (KIWIConstants.showAllServicesAndSetting) {
                    bundle.putBoolean("isNewSubscriptionUI", true);
                }else {
                    bundle.putBoolean("isNewSubscriptionUI", false);
                }
                bundle.putBoolean("isFromSubscribeBottom", false);
                purchaseDialog.setArguments(bundle);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(CoreKIWIActivity.getkiwicontent_layout(), purchaseDialog, "subscribe_dialog");
                ft.commit();
            }

        } else if (viewId == R.id.previous_button_detail) {
            remove_fragment_back();
        }


        // Handles strip cells. A cell labelled read opens its edition directly; any other label
        // shows that edition in the detail.
        if ((v.getTag()) == null || (v.getTag()).equals("")) {
            //Do nothing..
        } else {
            String tag_id_index_array[] = ((String) v.getTag()).split(",");
            String pos = tag_id_index_array[0];
            String index = tag_id_index_array[1];
            if (String.valueOf(v.getContentDescription()).equals(getString(R.string.read))) {
                // The row shows the detail's own list, which depends on its type.
                CommonUtility.openMagazine(getActivity(), list.get(Integer.parseInt(pos)).id, CoreConstant.getMagazineFolder(),"0");
            } else {
                set_detail(Integer.valueOf(index), Integer.valueOf(pos), false);
            }

        }

    }

    /**
     * Downloads and opens the edition's preview, with the steps in ShowPreviewPDFTask.
     */
    private void startDownloadDemo() {
        new ShowPreviewPDFTask().execute("");
    }

    /**
     * Downloads the preview PDF into the magazine folder on a background thread while
     * progressDialog is shown. A null file brings up the not-available alert; a file opens the
     * demo reader with the edition's id, title and thumbnail.
     */
    private class ShowPreviewPDFTask extends AsyncTask<String, Void, Void> {

        private File PreviewPDF;

        @Override
        protected void onPreExecute() {
            if (progressDialog != null) {
                progressDialog.setTitle(R.string.loading);
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(String... params) {

            PreviewPDF = InternetUtility.downloadToFile(CoreApiConstants.getMagazinePdfPreviewUrl(magazineDetailObj.id), CoreConstant.getMagazineFolder(), true);

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (PreviewPDF == null) {
                Context appContext = Core.getInstance().getCoreSetup().getAppContext();
                CommonUtility.showAlert(getActivity(),
                        appContext.getString(R.string.not_available_title),
                        appContext.getString(R.string.not_available_message));
            } else {
                Log.e("reading............", "== ");


                CommonUtility.openDemoMagazine(getActivity(), magazineDetailObj.id, magazineDetailObj.title, magazineDetailObj.thumbnail);
            }

        }
    }


    /**
     * Asks the user to log in: the positive button opens the host's login when the host is a
     * CoreKIWIActivity, and both buttons close the dialog.
     */
    private void showLoginRequiredDialog() {
        Context appContext = Core.getInstance().getCoreSetup().getAppContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(appContext.getString(R.string.login_required_title));
        builder.setMessage(appContext.getString(R.string.login_required_message));
        builder.setPositiveButton(appContext.getString(R.string.login_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getActivity() instanceof CoreKIWIActivity) {
                    ((CoreKIWIActivity) getActivity()).callLogin();
                }
                dialog.cancel();
            }
        });
        builder.setNegativeButton(appContext.getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Starts a download or an update of the current edition. It stamps the date, records the
     * edition in the shared static list and, when online, adds the edition to its copy of the
     * download map, removes the old magazine folder so no files are left over, and queues the
     * download.
     */
    private void startDownload(boolean update) {


        magazineDetailObj.dowloadedDate = SharedPreferenceManager.getSavedDate(getActivity());
        downloadedMagzinesforDeleteAuto.add(magazineDetailObj);
        Log.d("mytag", "startDownload: " + downloadedMagzinesforDeleteAuto.size());

        if (InternetUtility.isInternetAvailable(getActivity())) {
            currentDownloadList = FileUtility.getDownloadMagazineHashmap(Core.getInstance().getCoreSetup().getAppContext());
            if (currentDownloadList == null) {
                currentDownloadList = new HashMap<String, Integer>();
            }
            currentDownloadList.put("magazine_" + magazineDetailObj.id, (int) magazineDetailObj.id);
            if (update) {
                FileUtility.deleteDirectory(new File(CoreConstant.getMagazineFolder(magazineDetailObj.id)));
            } else {
                try {
                    FileUtility.deleteDirectory(new File(CoreConstant.getMagazineFolder(magazineDetailObj.id)));

                } catch (Exception e) {

                }
            }


            Log.e("MDFK", "startDownload: " + update);
            magazineDetailObj.dowloadedDate = SharedPreferenceManager.getSavedDate(getActivity());
            // Only a full queue and an edition already queued produce a message. Progress then
            // arrives through onMagazineContentDownloadingProgress and the result through
            // onMagazineContentDownloaded.
            QueueHandler.AddQueueStatus status = Magazine.startDownloadingMagazineContent(getActivity(), magazineDetailObj, CoreConstant.getMagazineFolder());
            //Test if added to Queue...
            if (status == QueueHandler.AddQueueStatus.queueOverFlow) {
                Toast.makeText(getContext(), getResources().getString(R.string.wait_remaining_downloaded), Toast.LENGTH_LONG).show();
            } else if (status == QueueHandler.AddQueueStatus.alreadyInQueue) {
                Toast.makeText(getContext(), getResources().getString(R.string.magazine_already_downloading), Toast.LENGTH_LONG).show();
            }
        } else {
            CommonUtility.showToast(getActivity(), getString(R.string.no_internet_message));
        }
    }



    FirebaseAnalytics mFirebaseAnalyics;

    /**
     * Forwards each download result to the editions and home screens, dropping any exception such
     * as when either screen is absent. It acts itself only while visible and only for its own
     * edition. Success relabels the button to read and renders again; failure resets the button to
     * download and shows a toast.
     */
    @Override
    public void onMagazineContentDownloaded(boolean downloadSuccessful, MagazineDetailDto magazine) {
        Log.d("mytag", "onMagazineContentDownloaded: downloaded: " + downloadSuccessful);


        try {
            Editiesfragment.editiesfragment.onMagazineContentDownloaded(downloadSuccessful, magazine);
        } catch (Exception e) {
        }
        try {
            HomeFragment.homeFragment.onMagazineContentDownloaded(downloadSuccessful, magazine);
        } catch (Exception e) {
        }

        if (isVisible() == false) {
            return;
        }
        if (magazineDetailObj == null) {
            Log.d("downloading", "Null");

        } else {
            //this download was not fired from this viewController continue
            if (magazineDetailObj.id != magazine.id) {
                return;
            }
        }


        if (downloadSuccessful) {
            Log.e("MDFK", "onMagazineContentDownloaded: Success");
            boolean saveState = false;
            // The clickable state is captured before it is reset below. A button disabled by the
            // purchase path makes the edition open automatically once openDownloadedMagazine is
            // set.
            if (btn_download.isClickable() == false) {
                saveState = true;
            }

            btn_download.setText(getString(R.string.read));
            btn_download.setClickable(true);
            if (isFromSearch) {
                set_detailFromSearch();
            } else {
                set_detail(index, pos, true);
            }
            if (saveState == true && KIWIConstants.openDownloadedMagazine == true) {
                btn_download.performClick();
            }
            progressDialog.dismiss();
            Log.d("mytag", "onMagazineContentDownloaded: Downloaded...");
        } else {
            // The failed edition is taken out of a freshly read copy of the download map.
            currentDownloadList = FileUtility.getDownloadMagazineHashmap(Core.getInstance().getCoreSetup().getAppContext());
            if (currentDownloadList == null) {
                currentDownloadList = new HashMap<String, Integer>();
            }
            currentDownloadList.remove("magazine_" + magazine.id);
            progressDialog.dismiss();
            btn_download.setText(getResources().getString(R.string.download));
            CommonUtility.showToast(getActivity(), getString(R.string.downloading_failed));
        }

    }

    /**
     * Runs on the main looper and forwards the progress to the other screens. For the current
     * edition it then shows failed, hides the loader when the edition is not queued, shows the
     * live percentage when the edition is the one being downloaded, or shows waiting at 0% while
     * it is queued behind another edition.
     */
    @Override
    public void onMagazineContentDownloadingProgress(final int progress) {
        Log.d("mytag", "onMagazineContentDownloadingProgress: Magazine Detail: " + progress);

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    Editiesfragment.editiesfragment.onMagazineContentDownloadingProgress(progress);
                } catch (Exception e) {

                }
                try {
                    HomeFragment.homeFragment.onMagazineContentDownloadingProgress(progress);
                } catch (Exception e) {

                }
                if (isVisible() == false) {
                    return;
                }


                try {
                    if (magazineDetailObj != null) {
                        if (QueueHandler.shared.checkIfFailedDoownloadListAlreadyContainsSystem(magazineDetailObj.id)) {
                            loader.setVisibility(View.VISIBLE);
                            progressTextView.setText("0%");
                            circleProgressBar.setProgress(0);
                            downloadStatusTextView.setVisibility(View.VISIBLE);
                            downloadStatusTextView.setText(getResources().getString(R.string.failed));
                        } else if (QueueHandler.shared.checkIfMagazineIDFoundInQueue(magazineDetailObj.id) == false) {
                            Log.d("downloading", "invisble");
                            loader.setVisibility(View.GONE);
                        } else {
                            // The reported percentage belongs to the download the queue returns,
                            // so only that edition shows it; other queued editions show waiting.
                            if (magazineDetailObj.id == QueueHandler.shared.getFromQueue().magazineDetailDto.id) {
                                loader.setVisibility(View.VISIBLE);
                                progressTextView.setText(progress + "%");
                                circleProgressBar.setProgress(progress);
                                downloadStatusTextView.setVisibility(View.GONE);
                            } else {
                                loader.setVisibility(View.VISIBLE);
                                progressTextView.setText("0%");
                                circleProgressBar.setProgress(0);
                                downloadStatusTextView.setVisibility(View.VISIBLE);
                                downloadStatusTextView.setText(getResources().getString(R.string.waiting));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("mytag", "run: EXC::: " + e);
                }

            }
        });

    }

    /**
     * Receives a fetched store list. The index it is given is the list slot used for writing, not
     * the one for rendering.
     */
    @Override
    public void Onmagazineloaded(List<MagazineDetailDto> magazines, int index) {
        Log.e("index-finder", "" + index);
        Log.d("mytag", "Onmagazineloaded: " + magazines.size());
        OnmagazineloadedLoop(magazines, index);
    }

    /**
     * Writes the list so that set_detail finds it now, closes the loading dialog, and renders
     * again with the arguments of the last set_detail call.
     */
    void OnmagazineloadedLoop(List<MagazineDetailDto> magazines, int index) {


        Log.d("mytag", "OnmagazineloadedLoop: ");
        FileUtility.writemagazine(getActivity(), magazines, index);
        progressDialog.dismiss();
        set_detail(lastIndex, lastPos, lastWithList);
    }


    /**
     * Ignored when the contents are null or the fragment is detached. Otherwise articlesList is
     * replaced for the text reading mode, the contents are written for the edition id, and the
     * listener rebuilds the rows from the written copy.
     */
    @Override
    public void Onmagazinecontentloaded(List<MagazineDetailcontentDto> content, long id) {
        if (content != null && getActivity() != null) {
            if (articlesList == null) {
                articlesList = new ArrayList<>();
            }
            articlesList = content;
            Log.e("mytag", " ContentLoaded: " + articlesList.size());
            FileUtility.writemagazinecontent(getActivity(), content, id);
            contentWriteListener.contentWritten();
        }
    }

    @Override
    public void contentWritten() {
        Log.e("contentWritten", "setting Content Data: ");
        setContentData();
    }

    /**
     * Renders again on each resume, so labels reflect downloads or purchases finished elsewhere.
     * On first display this runs as well as the set_detail posted from onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) {
            reloadFragment();
            Log.d("mytag", "onResume: getActivity:" + getActivity());
        } else {
            Log.d("mytag", "onResume: Context not null");
        }
        Log.d("mytag", "onResume: MagazineDetailKIWI:" + getActivity());
        // A magazine from search is shown by set_detailFromSearch, not from the store lists.
        if (!isFromSearch) {
            set_detail(index, pos, true);
        }
        if (KIWIConstants.enableRecordScreen) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Magazine Detail Screen");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
            // Logs a screen view only when screen recording is enabled in the configuration.
            mFirebaseAnalyics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
            Log.d("mytag", "onResume: Screen Recorded");
        }
        Core.getInstance().getCoreSetup().setOnMagazineContentDownloadListener(this);

    }

    /**
     * Requests ad placements for the main store key, with isPhone 0 on tablets and 1 otherwise.
     * The Retrofit callback shows only the first ad whose screen and position match; a failed or
     * empty answer is only logged.
     */
    public void getNewAdPositions() {
        String storeKey = Core.getInstance().getCoreSetup().getVariableStoreMainKey();
        int isPhone = CommonUtility.isTablet(getActivity()) ? 0 : 1;
        Log.d("mytag", "getNewAdPositions: StoreKey" + storeKey);
        APIService api = APIClient.getRetrofit().create(APIService.class);
        Call<List<AdDTO>> call = api.getNewAdPositions("ads", storeKey, isPhone, 1);
        call.enqueue(new Callback<List<AdDTO>>() {
            @Override
            public void onResponse(Call<List<AdDTO>> call, Response<List<AdDTO>> response) {
                if (response.isSuccessful()) {
                    List<AdDTO> ads = response.body();
                    if (ads != null) {
                        Log.d("mytag", "NEW AD: " + ads.size());
                        if (ads.size() > 0) {
                            //looping through all the ads..
                            AdDTO matcAd = null;
                            for (int i = 0; i < ads.size(); i++) {
                                AdDTO adset = ads.get(i);
                                // magazine detail screen, first position
                                if (adset.ScreenINT == 9) {
                                    if (adset.Position == 0) {
                                        matcAd = adset;
                                        break;
                                    }
                                }
                            }
                            if (matcAd != null) {
                                displayAdDetails(matcAd);
                            }


                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<AdDTO>> call, Throwable t) {
                Log.d("mytag", "NEW AD: onFailure " + t);
            }
        });

    }

    /**
     * Makes the ads container visible and appends the created ad view, so each call adds one more
     * view. A failure while creating the view is logged and leaves the container visible.
     */
    private void displayAdDetails(AdDTO matchAd) {
        LinearLayout adview = viewroot.findViewById(R.id.ads_container_details);
        LayoutInflater layoutInflater = LayoutInflater.from(Core.getInstance().getCoreSetup().getAppContext());
        try {
            adview.setVisibility(View.VISIBLE);
            adview.addView(AdManager.createNewView(layoutInflater, adview, matchAd, getActivity(), true, false));
            Log.d("mytag", "displayAdDetails::");
        } catch (Exception e) {
            Log.d("mytag", "displayAdDetails: EXC:" + e);
        }
    }

    /**
     * Re-enables the button first. A successful or already-owned result shows the download alert,
     * calls the download URL with "&Purchased=1" appended, and relabels the button download, so
     * the next tap starts the download. Other codes only log.
     */
    @Override
    public void onPurchaseFinished(Object contentObject, SubscriptionDto subscription, int responseCode, String errorMessage, String errorTag) {

        btn_download.setClickable(true);
        Log.e("MDFKIWI", "onPurchaseFinished: " + responseCode);
        switch (responseCode) {
            case 0: // ok
                CommonUtility.showDownloadAlert(getActivity(), getString(R.string.purchase_success_title), getString(R.string.purchase_success_message), contentObject, this);
                String magazineDownloadUrl = CoreApiConstants.getMagazineDownloadUrl(getActivity(), magazineDetailObj.id);
                // The URL is extended to "<download url>&Purchased=1"; the answer is only logged.
                String str = "&Purchased=";
                magazineDownloadUrl = magazineDownloadUrl + str + "1";
                Log.e("Data", "downloadUrl : " + magazineDownloadUrl);
                try {
                    CommonAsyncTask commonAsyncTask = new CommonAsyncTask(magazineDownloadUrl, new CommonAsyncTask.OnAsyncTaskComplete() {
                        @Override
                        public void onTaskComplete(String result) {
                            Log.e("Data", "result : " + result);
                        }
                    });
                    commonAsyncTask.execute();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                btn_download.setText(getResources().getString(R.string.download));
                break;
            case 1: // cancelled
                Log.e("MDFKIWI", "onPurchaseFinished: ERROR_CANCELLED");
                CommonUtility.showAlert(getActivity(), getString(R.string.purchase_error_title), getString(R.string.try_again_message));
                break;
            case 7: // already owned
                CommonUtility.showDownloadAlert(getActivity(), getString(R.string.purchase_success_title), getString(R.string.already_owned), contentObject, this);
                magazineDownloadUrl = CoreApiConstants.getMagazineDownloadUrl(getActivity(), magazineDetailObj.id);
                str = "&Purchased=";
                magazineDownloadUrl = magazineDownloadUrl + str + "1";
                Log.e("Data", "downloadUrl : " + magazineDownloadUrl);
                try {
                    CommonAsyncTask commonAsyncTask = new CommonAsyncTask(magazineDownloadUrl, new CommonAsyncTask.OnAsyncTaskComplete() {
                        @Override
                        public void onTaskComplete(String result) {
                            Log.e("Data", "result : " + result);
                        }
                    });
                    commonAsyncTask.execute();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                btn_download.setText(getResources().getString(R.string.download));
                break;
        }
    }

    //Play Billing Library
    Activity context;

    /**
     * Billing result entry point. It first runs onResume again, which renders the detail again and
     * logs a screen view. Purchases reported OK go to handleSinglePurchases, ALREADY_OWNED queries
     * the owned in-app purchases and handles them, and a cancel or any other result shows a
     * message and re-enables the button.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        onResume();
        if(getActivity()==null){
            context = new CoreKIWIActivity();
        }
        else {
            context = getActivity();
        }
        Log.d("billing", "onPurchasesUpdated: MagazineDetailKIWI ");

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            handleSinglePurchases(context,purchases, CoreKIWIActivity.billingClient, PRODUCT_ID);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.d("billing", "onPurchasesUpdated: Result ITEM_ALREADY_OWNED");

            // Queries owned in-app purchases synchronously; a null list skips handling.
            Purchase.PurchasesResult purchaseResult = CoreKIWIActivity.billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List<Purchase> purchaseList = new ArrayList<>();
            purchaseList = purchaseResult.getPurchasesList();
            if (purchaseList != null) {
                handleSinglePurchases(context,purchaseList, CoreKIWIActivity.billingClient, PRODUCT_ID);
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d("billing", "onPurchasesUpdated: Result USER Canceled");
            Toast.makeText(FacebookSdk.getApplicationContext(), getResources().getString(R.string.failure_please_try_again), Toast.LENGTH_SHORT).show();
            CommonUtility.showAlert(getActivity(), getString(R.string.purchase_error_title), getString(R.string.try_again_message));
            btn_download.setClickable(true);

        } else {
            if(getActivity()==null) {

            }
            else {
                Toast.makeText(FacebookSdk.getApplicationContext(), getResources().getString(R.string.failure_please_try_again_later) + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
            }
            btn_download.setClickable(true);
        }
    }

    /**
     * Shows the already-owned download alert and then makes the same purchased call and relabel as
     * onPurchaseFinished. Each half has its own try, so a failing alert still lets the URL call
     * and the relabel run.
     */
    private void showMagazineAlreadyOwnedAlert(Activity activity) {
        try {
            CommonUtility.showDownloadAlert(activity, getString(R.string.purchase_success_title), getString(R.string.already_owned), magazineDetailObj, this);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("billing", "showMagazineAlreadyOwnedAlert: EXC1:: " + e);
        }
        try {
            String magazineDownloadUrl = CoreApiConstants.getMagazineDownloadUrl(getActivity(), magazineDetailObj.id);
            String str = "&Purchased=";
            magazineDownloadUrl = magazineDownloadUrl + str + "1";
            Log.e("Data", "downloadUrl : " + magazineDownloadUrl);

            CommonAsyncTask commonAsyncTask = new CommonAsyncTask(magazineDownloadUrl, new CommonAsyncTask.OnAsyncTaskComplete() {
                @Override
                public void onTaskComplete(String result) {
                    Log.e("Data", "result : " + result);
                }
            });
            commonAsyncTask.execute();

            btn_download.setText(activity.getResources().getString(R.string.download));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("billing", "showMagazineAlreadyOwnedAlert: EXC2:: " + e);
        }

    }

    /**
     * Chooses the alert text from wasPurchased, then calls the download URL with "&Purchased=1"
     * and relabels the button download.
     */
    private void showMagazineDownloadAlert(boolean wasPurchased) {
        Log.d("billing", "onPurchasesUpdated: Result Ok");
        if (wasPurchased) {
            CommonUtility.showDownloadAlert(getActivity(), getString(R.string.purchase_success_title), getString(R.string.purchase_success_message), magazineDetailObj, this);
        } else {
            CommonUtility.showDownloadAlert(getActivity(), getString(R.string.purchase_success_title), getString(R.string.already_owned), magazineDetailObj, this);
        }

        String magazineDownloadUrl = CoreApiConstants.getMagazineDownloadUrl(getActivity(), magazineDetailObj.id);
        String str = "&Purchased=";
        magazineDownloadUrl = magazineDownloadUrl + str + "1";
        Log.e("Data", "downloadUrl : " + magazineDownloadUrl);
        try {
            CommonAsyncTask commonAsyncTask = new CommonAsyncTask(magazineDownloadUrl, new CommonAsyncTask.OnAsyncTaskComplete() {
                @Override
                public void onTaskComplete(String result) {
                    Log.e("Data", "result : " + result);
                }
            });
            commonAsyncTask.execute();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        btn_download.setText(getResources().getString(R.string.download));
    }

    /**
     * Handles only purchases whose first SKU is "publication3". A purchased item that is not yet
     * acknowledged is acknowledged first, and the alert is shown on the UI thread once billing
     * answers OK. An already acknowledged item gets the already-owned alert, and pending or
     * unspecified items get a toast. Every other purchase is ignored.
     */
    void handleSinglePurchases(Activity context, List<Purchase> purchases, BillingClient billingClient, String prpductID) {
        Log.d("billing", "handleSinglePurchases: ");
        for (Purchase purchase : purchases) {
            if ("publication3".equals(purchase.getSkus().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                Log.d("billing", "handleSinglePurchases: Item state Purchased.. ");
                if (!purchase.isAcknowledged()) {
                    Log.d("billing", "handleSinglePurchases: Item not Acknowledged.. ");
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build(),
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    Log.d("billing", "handleSinglePurchases: Item Acknowledged OK.. ");
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // The acknowledgement answer may arrive off the UI thread,
                                        // so the alert is posted to the activity's UI thread.
                                        context.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {


                                                showMagazineDownloadAlert(true);
                                            }
                                        });
                                        Toast.makeText(FacebookSdk.getApplicationContext(), getResources().getString(R.string.item_purchased), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Log.d("billing", "handleSinglePurchases: Item Acknowledged NOT.. ");
                                    }

                                }
                            });
                } else {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            showMagazineAlreadyOwnedAlert(context);
                        }
                    });
                    Toast.makeText(FacebookSdk.getApplicationContext(), getResources().getString(R.string.item_purchased), Toast.LENGTH_SHORT).show();
                }
            }else if ("publication3".equals(purchase.getSkus().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){
                Toast.makeText(FacebookSdk.getApplicationContext(), getResources().getString(R.string.purchase_pending), Toast.LENGTH_SHORT).show();
            }else if ("publication3".equals(purchase.getSkus().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE){
                Toast.makeText(FacebookSdk.getApplicationContext(), getResources().getString(R.string.purchase_status_unknown), Toast.LENGTH_SHORT).show();
            }
        }
    }



    @Override
    public void onAlertClicked(String action, Object object, boolean cancelMode) {
        //nothing
    }

    /**
     * Shown when a contents row is tapped for an edition that is not downloaded. It uses the
     * reader library's strings, and both the button and cancel close it.
     */
    public void showNotDownloadedAlert() {
        final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
        alert.setTitle(com.example.nmreaderlib.R.string.cannot_open_document);
        alert.setMessage(getResources().getString(com.example.nmreaderlib.R.string.cannot_open_document_message));
        alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(com.example.nmreaderlib.R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
            }
        });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                alert.dismiss();
            }
        });

        alert.show();
    }

    /**
     * Matches by id only against the downloaded list as last refreshed, and returns false when
     * that list is null or empty. Unlike setValidText, it does not check files on disk.
     */
    public boolean isMagazineDownloaded(MagazineDetailDto magazineObj) {
        if (previouslyDownloadedMagazines != null && previouslyDownloadedMagazines.size() > 0) {
            for (MagazineDetailDto prevDownloaedMagazine : previouslyDownloadedMagazines) {
                if (magazineObj.id == prevDownloaedMagazine.id) {
                    return true;
                }
            }
        }

        return false;

    }

    /**
     * Only set from API 26 upward in onCreateView; onDestroyView unregisters it when present.
     */
    public NetworkChangeReceiver networkChangeReceiver;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver registered with this view goes with it.
        if (networkChangeReceiver != null) {
            getActivity().unregisterReceiver(networkChangeReceiver);
            networkChangeReceiver = null;
        }
    }

    /**
     * Fires for connectivity and Wi-Fi state changes. When internet is available and an edition is
     * shown, the button label is worked out again, which requests a price if none has been
     * validated yet.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (!InternetUtility.isInternetAvailable(getActivity())) {
            } else {
                if (magazineDetailObj != null) {
                    CommonUtility.showLog("Mag. Detail BROADCAST");
                    checkDownloadingStatus(magazineDetailObj);
                }
            }
        }
    }


}
