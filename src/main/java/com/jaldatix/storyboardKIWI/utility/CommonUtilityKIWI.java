/*
 * Static helpers shared by the app's screens. They start activities and fragments with fixed
 * transitions and load magazine covers through a file cache keyed by magazine id. They also build
 * alert and progress dialogs, measure the screen, format prices, and read or write the chosen
 * language. The class keeps no state of its own; lasting state lives only in the Selected_Language
 * preferences file and in PicassoCache. The helpers that touch views, dialogs or activities need a
 * live Context and belong on the main thread.
 */
package com.jaldatix.storyboardKIWI.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreSetup;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.payment.SubscriptionDto;
import com.ee.jaldatix.core.interfaces.OnAlertClickListener;
import com.ee.jaldatix.core.interfaces.OnSubscribeAlertClickListener;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.example.nmcore.R;
import com.jaldatix.storyboardKIWI.constants.PicassoCache;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Has no fields, so each helper works only from its arguments, the system services and the Core
 * singleton.
 */
public class CommonUtilityKIWI {


    public static void startActivityNoTransition(Activity activity, Intent intent, boolean clearTop) {
        if (clearTop)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // Passing 0, 0 right after startActivity suppresses the enter and exit animations for this
        // switch.
        activity.overridePendingTransition(0, 0);
        // Finishing after the start drops the caller from the back stack, so Back does not return
        // to it.
        activity.finish(); //remove current activity

    }

    public static void cacheLoadingImage(final Activity context, final String magazineId, final ImageView imageView){

        // A blank id gives an empty URL, so the network fallback below has nothing to fetch.
        // Otherwise the cover is requested at the configured width, e.g. id 42 becomes
        // imageUrl?ID=42&W=<width>&stamp=info.
        String imageUrl = magazineId.trim().equals("") ? "" : CoreConstant.imageUrl + "?ID=" + magazineId + "&W=" + CoreConstant.widthOfCoverImage + "&stamp=info";
        Log.d("cache", "cacheLoadingImage: imageUrl:" + imageUrl);
        Log.d("cache", "cacheLoadingImage: Url:" + magazineId);
        if (InternetUtility.isInternetAvailable(context)) {
            // Shows the bundled default image at once, so the view is never left with a stale
            // cover while the cached or downloaded one loads.
            Picasso.with(context).load(R.drawable.no_image_default).into(imageView);
            if (PicassoCache.ifFileExtists(magazineId)) {
                Log.d("cache", "cacheLoadingImage:  FIle Exist  in cache.." + magazineId);
                Picasso.with(context).load(PicassoCache.getFromFileCahce(magazineId)).into(imageView);
            } else {
                Log.d("cache", "cacheLoadingImage:  Saved in cache..");

                // On a cache miss the URL is handed to PicassoCache together with the id as the
                // cache key. The callbacks then pick the source: the cached file on success, or
                // the network URL directly on failure.
                PicassoCache.SaveToCache(imageUrl, magazineId, new PicassoCache.SavedToCache() {
                    @Override
                    public void onSavedToCahe() {
                        try {
                            // Wrapped in try/catch so a failure here, e.g. when the activity has
                            // gone away by the time the save finishes, is only logged and never
                            // thrown back into the cache callback.
                            Picasso.with(context).load(PicassoCache.getFromFileCahce(magazineId)).placeholder(R.drawable.no_image_default).into(imageView);
                        } catch (Exception e) {
                            Log.d("cache", "onSavedToCahe: EXC::" + e);
                        }
                    }

                    @Override
                    public void onFailedSavingCache() {
                        Log.d("cache", "onFailedSavingCache: ");
                        Picasso.with(context).load(imageUrl).into(imageView);
                    }
                });
            }

        }else {
            // Offline, the file cache is the only source and it is used without an existence
            // check, so an uncached id shows whatever Picasso does for a missing file.
            Picasso.with(context).load(PicassoCache.getFromFileCahce(magazineId)).into(imageView);
        }
    }

    /**
     * Rebuilds the intent the launcher uses for this package; CLEAR_TOP closes any activities
     * above an existing instance of it when it starts.
     */
    public static Intent getLaunchIntent(Activity activity) {
        String pkg = activity.getBaseContext().getPackageName();
        Intent intent = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(pkg);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }


    /**
     * Converts density-independent pixels by the device density and truncates, e.g. 15dp at
     * density 1.5 gives 22.5, returned as 22.
     */
    public static int dpToPx(Resources resources, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, resources.getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        if (context == null) {
            // A null context yields 0 instead of failing, so callers must treat 0 as unknown
            // width.
            return 0;
        }
        return getDisplayMetrics(context).widthPixels;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills the metrics of the default display, so on multi-window or secondary displays the
        // values describe the whole default screen.
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static float getWidth2_2ScreenSize(Context context) {
        float width = getDisplayMetrics(context).widthPixels;
        Log.d("mytag", "getWidth2_2ScreenSize: width: " + width);
        // Half the screen width less a fixed 100 px, e.g. 1080 px wide gives 540 − 100 = 440.
        return (width / 2.0f) - 100.0f;
    }

    public static float getHeight2_2ScreenSize(Context context) {
        int width = getDisplayMetrics(context).widthPixels;

        float height2_2 = ((width / 2.0f) - 100.0f);
        // The height is the same half-width value plus 70, e.g. 1080 px wide gives 440 + 70 = 510,
        // so the two sizes stay in a fixed relation.
        height2_2 +=   70;
        Log.d("mytag", "getHeight2_2ScreenSize: height: " + height2_2);
        return height2_2;
    }

    public static void showLog(String message) {

        Log.v(CoreSetup.TAG, message);
    }

    public static void showToast(Context context, String message) {
        // Exceptions from toast creation, e.g. a bad context, are printed and swallowed so a
        // failed message never stops the caller.
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showAlert(Context context, String title,
                                 String msg) {
        AlertDialog.Builder builder;

        // Lollipop and later get the device default light dialog theme; older versions use the
        // context's own theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(title);
        builder.setMessage(msg);
        // Not cancelable, so Back or an outside tap cannot dismiss it; the single OK button is the
        // only way out.
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showDownloadAlert(Context context, String title,
                                 String msg, final Object magObject, final OnAlertClickListener listener) {
        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            // The fixed action string start_download plus the given object are
                            // passed back, so the listener can tell this alert apart from others
                            // and knows which item to fetch. The boolean is always false here.
                            listener.onAlertClicked("start_download", magObject, false);
                        }
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showAlert(Context context, String title,
                                 String msg, final OnSubscribeAlertClickListener listener,
                                 final SubscriptionDto subscription, final String transactionId, final String purchaseId) {
        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            // Hands back the subscription and both ids unchanged, so the listener
                            // can finish the purchase once the user has acknowledged the message.
                            listener.onSubscribeAlertClicked(subscription, transactionId, purchaseId);
                        }
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void slideToRight(View v, Animation.AnimationListener animationListener) {
        // Moves the view by its own current width to the right over 100 ms. With fillAfter false
        // the view jumps back once the animation ends, so any lasting change must come from the
        // listener.
        TranslateAnimation slideRight = new TranslateAnimation(0, v.getWidth(), 0, 0);

        slideRight.setDuration(100);
        slideRight.setFillAfter(false);
        slideRight.setAnimationListener(animationListener);
        v.startAnimation(slideRight);
    }

    public static void slideToLeft(View v, Animation.AnimationListener animationListener) {
        // Mirror of slideToRight, with a negative offset so the view moves its own width to the
        // left.
        TranslateAnimation slideLeft = new TranslateAnimation(0, -v.getWidth(), 0, 0);

        slideLeft.setDuration(100);
        slideLeft.setFillAfter(false);
        slideLeft.setAnimationListener(animationListener);
        v.startAnimation(slideLeft);
    }

    public static ProgressDialog getProgressDialog(Context context,
                                                   String title, String msg, boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);

        // Returned without being shown; the caller must call show and later dismiss it.
        return progressDialog;
    }

    public static ProgressDialog getProgressDialog(Context context) {
        return new ProgressDialog(context);
    }

    public static String getDeviceInfo() {
        String deviceInfo = Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE;

        // Spaces become %20 so the string can go straight into a URL query, e.g. a model name "A
        // 1" becomes "A%201".
        return deviceInfo.replace(" ", "%20");
    }

    public static boolean isTablet(Context context) {
        // A tablet here is any device whose screen layout size bucket is large or xlarge; normal
        // and small are treated as phones.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * The context must be an Activity or the cast throws. Call it right after startActivity or
     * finish so the transition applies to that switch.
     */
    public static void pushUpActivity(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    public static void pushDownActivity(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    public static String getPriceWithCurrency(String price) {
        // Always formats in the German locale whatever the device language, so grouping and
        // decimal marks follow German rules.
        Locale de = new Locale("de", "DE");
        NumberFormat format = NumberFormat.getInstance(de);
        String symbol = DecimalFormatSymbols.getInstance(de).getCurrencySymbol();

        // The input must parse as a Java double with a dot decimal point, or NumberFormatException
        // is thrown. E.g. "1234.5" becomes the euro sign followed by 1.234,5.
        return symbol + format.format(Double.parseDouble(price));
    }

    public static String[] removeElement(String[] input, String deleteMe) {
        // The first pass only counts matches so the result array can be sized exactly. With no
        // match the same input array is returned, not a copy.
        int count = 0;
        for (String str : input) {
            if (str.equals(deleteMe)) {
                count++;
            }
        }
        if (count == 0) {
            return input;
        }
        // E.g. {"a","b","a"} with deleteMe "a" counts 2 and builds {"b"}, keeping the order of the
        // remaining items.
        String[] result = new String[input.length - count];
        int resultIndex = 0;
        for (String str : input) {
            if (!str.equals(deleteMe)) {
                result[resultIndex] = str;
                resultIndex++;
            }
        }
        return result;
    }

    public static void openMagazine(Context context, long magazineId,String imageUrl,String page) {
        Log.d("EELCOOPEN", "opening pdf " + imageUrl +"" +  magazineId + "/" + magazineId + ".pdf");
        // The path is appended directly, so imageUrl must end with a separator. E.g. base/ and id
        // 42 give base/42/42.pdf, and the overlay extra becomes base/42/.
        Uri uri = Uri.parse(imageUrl + magazineId + "/" + magazineId + ".pdf");
        Intent intent = new Intent(context, MuPDFActivity.class);
        intent.putExtra("MAGAZINEID", magazineId);
        intent.putExtra("OVERLAYLIBRARY", imageUrl + magazineId + "/");
        intent.putExtra("HIDEMORE", true);
        intent.putExtra("ALLOWSPREAD", CoreConstant.showSpreadByDefault);
        // Takes the spread and pinpoint settings from app-wide constants and Core setup, so every
        // magazine opens the same way.
        intent.putExtra("HIDEPINPOINTS", Core.getInstance().getCoreSetup().isPinpointHidden());
        intent.putExtra("PAGE", page);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard however it was opened; the token must belong to a window that
        // currently has focus.
        inputManager.hideSoftInputFromWindow(windowToken,
                0);
    }

    public static String getCurrencySymbol() {
        Locale de = new Locale("de", "DE");
        return DecimalFormatSymbols.getInstance(de).getCurrencySymbol();
    }

    /**
     * Takes height before width. The bitmap is scaled on each axis separately, so the aspect ratio
     * is not kept; e.g. 200×100 to newWidth 100, newHeight 50 scales both by 0.5.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
    }


    public static void setCurrentLanguage(Context context, int langType){
        SharedPreferences prefs = context.getSharedPreferences("Selected_Language",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("language",langType);
        // commit writes synchronously, so getCurrentLanguage sees the value at once even if the
        // process dies straight after.
        editor.commit();
    }

    public static int getCurrentLanguage(Context context){
        SharedPreferences prefs = context.getSharedPreferences("Selected_Language",
                Context.MODE_PRIVATE);
        // Returns 0 until a language has been stored, so 0 also stands for the default choice.
        return prefs.getInt("language",0);
    }

    public static String formatPrice(double price, boolean showBuyOptionFormat)
    {
        // Rounds to two decimals with the device's default locale, e.g. 3.5 becomes "3.50" or
        // "3,50" depending on locale, before the string version applies the resource formats.
        return CommonUtilityKIWI.formatPrice(String.format("%.2f",price), showBuyOptionFormat);
    }


    public static String formatPrice(String priceString, boolean showBuyOptionFormat) {

        Context context = Core.getInstance().getCoreSetup().getAppContext();
        // Fills the price_format resource with the price text and the currency sign resource,
        // using the app context from Core rather than a caller context.
        priceString = String.format(context.getResources().getString(R.string.price_format),priceString,context.getResources().getString(R.string.currency_sign));
        if( showBuyOptionFormat )
        {
            // The buy format wraps the already formatted price, so it takes a single argument.
            priceString = String.format(context.getResources().getString(R.string.price_format_buy), priceString);
        }
        return priceString;
    }

    /**
     * Adds the fragment on top of whatever is in the container rather than removing it. The
     * transaction goes on the back stack, so Back pops it and shows the fragment beneath.
     */
    public static void replaceFragmentsService(FragmentManager manager, Fragment fragment, int fragmentContainer) {
        Log.d("mytag", "replaceFragment: ");
        FragmentTransaction transaction;
        transaction = manager.beginTransaction();
        // Animations must be set before add to apply to it; left_in plays for the entering
        // fragment and left_out for the one underneath.
        transaction.setCustomAnimations(com.example.KIWI.R.anim.left_in, com.example.KIWI.R.anim.left_out);
        transaction.add(fragmentContainer,fragment);
        transaction.addToBackStack("");
        transaction.commit();
    }

    /**
     * Same transaction as replaceFragmentsService, but it takes the support fragment manager from
     * the given activity.
     */
    public static void replaceFragments(FragmentActivity activity, Fragment fragment, int fragmentContainer) {
        Log.d("mytag", "replaceFragment: ");
        FragmentTransaction transaction;
        transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(com.example.KIWI.R.anim.left_in, com.example.KIWI.R.anim.left_out);
        transaction.add(fragmentContainer,fragment);
        transaction.addToBackStack("");
        transaction.commit();
    }

}
