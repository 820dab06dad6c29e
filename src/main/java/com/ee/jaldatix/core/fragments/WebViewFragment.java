package com.ee.jaldatix.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Shows a web page (argument "url") or, when "loadWebUrl" is "contact", the contact HTML of the
 * argument "contact", on the background colour "color"; the contact text takes "textcolor".
 */
public class WebViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        WebView webView = new WebView(inflater.getContext());
        webView.setWebViewClient(new WebViewClient());
        int color = args.getInt("color");
        webView.setBackgroundColor(color);
        if ("contact".equals(args.getString("loadWebUrl"))) {
            String html = "<html><body style=\"background-color:" + css(color) + ";color:" + css(args.getInt("textcolor"))
                    + "\">" + args.getString("contact", "") + "</body></html>";
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(args.getString("url", ""));
        }
        return webView;
    }

    private static String css(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
