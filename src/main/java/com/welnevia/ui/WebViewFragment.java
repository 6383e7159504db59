/*
 * Builds a fragment whose arguments bundle carries the url and title. In onChildCreate it shows
 * the title, wires the back button to closeFragment and loads the url, toggling the load bar as
 * each page starts and finishes.
 */
package com.welnevia.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welnevia.R;

/**
 * 网页：标题、返回按钮，加载时显示进度条
 */
public class WebViewFragment extends BambooBaseFragment {
    public static WebViewFragment newInstance(String url, String title) {
        Bundle args = new Bundle();
        // Kept in the arguments bundle, which the platform restores when it recreates the
        // fragment, so both values survive that.
        args.putString("url", url);
        args.putString("title", title);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onChildCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bamboo_core_sdk_webview_layout, container);
        // Keeps taps from reaching the screen below.
        view.setClickable(true);
        ((TextView) view.findViewById(R.id.game_sdk_web_title)).setText(getArguments().getString("title"));
        view.findViewById(R.id.game_sdk_webview_back).setOnClickListener(v -> closeFragment());
        WebView webView = view.findViewById(R.id.webview);
        // A page may finish after the fragment was closed; its view is gone then.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (getView() != null) {
                    loadBarVisibility(true);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (getView() != null) {
                    loadBarVisibility(false);
                }
            }
        });
        // Loading starts only after the client is set, so onPageStarted fires for the first page
        // too.
        webView.loadUrl(getArguments().getString("url"));
        return view;
    }
}
