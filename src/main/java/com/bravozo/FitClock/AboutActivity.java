/*
 * Shows bundled HTML help pages in a WebView, taking them from an asset folder picked by the
 * application's language setting. Three tab labels each load their own page and highlight
 * themselves in the tab row, and the main page is loaded on start.
 */
package com.bravozo.FitClock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutActivity extends Activity {
    WebView webView;
    TextView tOutdoor, tMain, tIndoor;
    String baseAddress;
    LinearLayout bHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        webView = (WebView) findViewById(R.id.webView);
        // A plain WebViewClient keeps navigation from links inside this WebView instead of handing
        // it to another app.
        webView.setWebViewClient(new WebViewClient());

        // Wide viewport with overview mode scales each page to fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);

        tOutdoor = (TextView) findViewById(R.id.bOutdoor);
        tMain = (TextView) findViewById(R.id.bMain);
        tIndoor = (TextView) findViewById(R.id.bIndoor);
        tOutdoor.setOnClickListener(allBut);
        tMain.setOnClickListener(allBut);
        tIndoor.setOnClickListener(allBut);

        bHolder = (LinearLayout) findViewById(R.id.bHolder);
        // Must run before LoadUrl, which prefixes every page name with baseAddress.
        GetBaseAddress();
        LoadUrl(tMain);

    }

    void GetBaseAddress() {
        // Only the "ru_" and "bg_" codes have their own folders; any other code falls back to the
        // English pages.
        switch (ClockApplication.clockApplication.Language) {
            case "ru_":
                baseAddress = "file:///android_asset/ru/";
                break;
            case "bg_":
                baseAddress = "file:///android_asset/bg/";
                break;
            default:
                baseAddress = "file:///android_asset/en/";
                break;
        }
    }
    View.OnClickListener allBut =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LoadUrl(view);
        }
    };

    void LoadUrl(View view) {
        // Ids other than the three tabs load nothing and change no highlight.
        switch (view.getId()) {
            case R.id.bMain:
                webView.loadUrl(baseAddress + "main.html");
                SetSelectedBut(bHolder, view, 0);
                break;
            case R.id.bOutdoor:
                webView.loadUrl(baseAddress + "outdoor.html");
                SetSelectedBut(bHolder, view, 0);
                break;
            case R.id.bIndoor:
                webView.loadUrl(baseAddress + "indoor.html");
                SetSelectedBut(bHolder, view, 0);
                break;
        }
    }

    public void SetSelectedBut(LinearLayout layout, View view, int fromHere) {
        View vv;
        int lCount = layout.getChildCount();
        // Children before index fromHere keep their background; from there on, only the child
        // identical to view gets selected_shape. For example, with fromHere 0 and the second tab
        // clicked, tabs one and three get base_shape.
        for (int i = fromHere; i < lCount; i++) {
            vv = layout.getChildAt(i);
            if (vv == view) {
                vv.setBackgroundResource(R.drawable.selected_shape);
            } else vv.setBackgroundResource(R.drawable.base_shape);
        }
    }
}
