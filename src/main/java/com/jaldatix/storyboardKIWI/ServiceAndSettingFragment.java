/*
 * onCreateView reads the isAccount argument, sets the title and calls add once per option in a
 * fixed order, so items appear in that order and only where the matching KIWIConstants flag is
 * true. Each item carries an option key string. add's click handler opens info_sliders and
 * rate_app itself and passes every other key to the activity if that activity implements
 * OnOptionClickListener; otherwise the click does nothing. The settings menu also asks
 * ServiceAndSettingActivity for its data when push filters are offered.
 */
package com.jaldatix.storyboardKIWI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.KIWI.R;
import com.jaldatix.storyboardKIWI.constants.KIWIConstants;

/**
 * The settings menu or, with the argument isAccount, the account menu: one item per option that
 * the app offers. Most options go to the activity's OnOptionClickListener; the info sliders and
 * the rating are opened here.
 */
public class ServiceAndSettingFragment extends Fragment {

    /**
     * Implemented by the hosting activity; option is one of the key strings given to add, such as
     * "faq" or "logout".
     */
    public interface OnOptionClickListener {
        void onOptionSelected(String option);
    }

    /**
     * The container every item is inflated for and appended to; set in onCreateView before any add
     * call.
     */
    private LinearLayout items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_and_setting, container, false);
        items = view.findViewById(R.id.ll_menu_items);
        // With no arguments, the settings menu is shown.
        boolean isAccount = getArguments() != null && getArguments().getBoolean("isAccount");
        ((TextView) view.findViewById(R.id.tv_menu_title)).setText(isAccount ? R.string.account_menu : R.string.settings_menu);
        // Back finishes the whole activity rather than popping this fragment.
        view.findViewById(R.id.ib_back_menu).setOnClickListener(v -> getActivity().finish());
        if (isAccount) {
            add(KIWIConstants.showMySubscriptionAccountMenu, "my_subscription", R.string.subscriptions);
            add(KIWIConstants.showMyPersonalOffersAccountMenu, "my_personal_offers", R.string.personal_offers);
            add(KIWIConstants.showMyDownloadsAccountMenu, "my_downloads", R.string.my_downloads);
            add(KIWIConstants.showMyFavoriteEditionsAccountMenu, "my_fav_editions", R.string.fav_editions);
            add(KIWIConstants.showMyFavoriteArticlesAccountMenu, "my_fav_articles", R.string.fav_articles);
            add(KIWIConstants.showMyFavoritePagesAccountMenu, "my_fav_pages", R.string.fav_pages);
            add(KIWIConstants.showAccountInfoMenu, "account_info", R.string.account_info);
            // The key is "logout" whether the label reads logout or login, so the activity gets
            // the same key in both states; arguments exist here because isAccount was read from
            // them.
            add(!KIWIConstants.disableLoginInAccountMenu, "logout", getArguments().getBoolean("isLoggedIn") ? R.string.logout : R.string.login_button);
        } else {
            add(KIWIConstants.showContactInfoServiceMenu, "contact_info", R.string.contact_info);
            add(KIWIConstants.showFAQServiceMenu, "faq", R.string.FAQ_service_menu_alternate);
            add(KIWIConstants.showReadingModeSettingMenu, "reading_mode", R.string.reading_mode_title);
            add(KIWIConstants.showPushNotificationsSettingMenu, "push_filter", R.string.push_filter_title);
            add(KIWIConstants.showDeleteDownloadsSettingMenu, "delete_downloads", R.string.delete_downloads_title);
            add(KIWIConstants.showRestorePurchasesSettingMenu, "restore_purchases", R.string.restore_purchases);
            add(KIWIConstants.showTermsOfServiceSettingMenu, "terms_service", R.string.terms_of_use);
            add(KIWIConstants.showInfoSlidersMenu, "info_sliders", R.string.info_sliders);
            add(KIWIConstants.showRateAppsSettingMenu, "rate_app", R.string.rate_app);
            // Only in ServiceAndSettingActivity; under any other host nothing is loaded.
            if (KIWIConstants.showPushNotificationsSettingMenu && getActivity() instanceof ServiceAndSettingActivity) {
                ((ServiceAndSettingActivity) getActivity()).getData();
            }
        }
        return view;
    }

    /**
     * Does nothing when the option is not offered, so a menu can have no items at all.
     */
    private void add(boolean offered, String option, int label) {
        if (!offered) {
            return;
        }
        // Inflated with attachToRoot false, so it takes layout params from items and is attached
        // only once, by addView below.
        TextView item = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.service_menu_item, items, false);
        item.setText(label);
        item.setOnClickListener(v -> {
            // These two keys never reach the activity's listener.
            if (option.equals("info_sliders")) {
                startActivity(CoreKIWIActivity.getIntroIntent(getActivity()));
            } else if (option.equals("rate_app")) {
                new DislikeFeedbackDialogFragment().show(getFragmentManager(), "feedback");
            } else if (getActivity() instanceof OnOptionClickListener) {
                ((OnOptionClickListener) getActivity()).onOptionSelected(option);
            }
        });
        items.addView(item);
    }
}
