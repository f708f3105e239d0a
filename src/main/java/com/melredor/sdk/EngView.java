/*
 * Lays a hidden title bar and web view over MLSDK's current activity and shows or hides them on
 * request. getInstance reuses one view while that activity stays the same and builds a new one for
 * a different activity. uiWebViewLoadUrl is what makes the layer visible; pageJump only changes
 * the page, and closeUiWebView hides the layer without unloading it.
 */
package com.melredor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The SDK's page view: a title bar with a close button over a web view, laid over the current
 * activity of MLSDK. It is made on first use, and made again when that activity changes.
 */
public class EngView {
    /**
     * Tied to the activity it was built on; getInstance compares that activity with MLSDK's
     * current one.
     */
    private static EngView instance;
    private final Activity activity;
    private final FrameLayout root;
    private final WebView webView;
    private final LinearLayout titleLayout;

    @SuppressLint("SetJavaScriptEnabled")
    private EngView(Activity activity) {
        this.activity = activity;
        root = new FrameLayout(activity);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        titleLayout = new LinearLayout(activity);
        titleLayout.setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeUiWebView();
            }
        });
        titleLayout.addView(close);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the web view, so in the FrameLayout the bar draws on top of the page's upper
        // edge.
        root.addView(titleLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Hidden until uiWebViewLoadUrl; being GONE, it takes no touches from the game underneath.
        root.setVisibility(View.GONE);
        // Added on top of the activity's existing content instead of replacing it.
        activity.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static EngView getInstance() {
        Activity current = MLSDK.getInstance().getContext();
        if (instance == null || instance.activity != current) {
            // The earlier view stays attached to its old activity; only the new activity gets a
            // fresh layer.
            instance = new EngView(current);
        }
        return instance;
    }

    public WebView getuiWebView() {
        return webView;
    }

    public LinearLayout getTitleLayout() {
        return titleLayout;
    }

    public void uiWebViewLoadUrl(String url, String pageId) {
        root.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    public void closeUiWebView() {
        // Only hides; the page stays loaded, so a later pageJump with an empty url reloads it.
        root.setVisibility(View.GONE);
    }

    /** Loads url in the page view; an empty url reloads the page shown there. */
    public void pageJump(String url) {
        // The layer's visibility is left as it is, so a jump made while it is hidden stays unseen
        // until uiWebViewLoadUrl.
        if (url == null || url.isEmpty()) {
            webView.reload();
        } else {
            webView.loadUrl(url);
        }
    }
}
