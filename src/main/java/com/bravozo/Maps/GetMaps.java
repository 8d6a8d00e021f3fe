/*
 * Activity that shows a web listing of mapsforge map files in a WebView and hands each file the
 * user taps to the system DownloadManager. The page load and the DownloadListener are both set up
 * in onCreate. For each download, the listener builds the target file path and URI and then
 * enqueues the request.
 */
package com.bravozo.Maps;

import android.app.Activity;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bravozo.FitClock.R;
import com.bravozo.tools.Others;

import java.io.File;

public class GetMaps extends Activity {
    WebView webView;
    WebViewClient webViewClient;
    DownloadManager downloadManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maps_browse);
        webView = (WebView) findViewById(R.id.webView);
        webViewClient = new WebViewClient();
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an external browser.
        webView.setWebViewClient(webViewClient);
        webView.loadUrl("http://ftp-stud.hs-esslingen.de/pub/Mirrors/download.mapsforge.org/maps/");

        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Others.CheckMakeMapsForge();

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                Uri uri = Uri.parse(url);
                // The last path segment becomes the file name: a link ending in
                // /europe/germany.map gives germany.map.
                String[] res=url.split("/");
                String file_name=res[res.length-1];

                DownloadManager.Request request = new DownloadManager.Request(uri);
                // Plain string concatenation, so any separators between the download path, MAP_DIR
                // and the name must already be in those strings.
                String filename = Others.GetDownload().getPath() + Others.MAP_DIR+ file_name;

                File  newfile = new File(filename);
                Uri fileuri =null;
                // From API 24 a FileProvider content URI is tried first; if that throws, the plain
                // file URI is used, as on older versions.
                if (android.os.Build.VERSION.SDK_INT >= 24) {
                    try {
                        fileuri = FileProvider.getUriForFile(GetMaps.this, "com.bravozo.FitClock.provider", newfile);
                    }catch (Exception e) {
                        fileuri = Uri.fromFile(newfile);
                    }
                } else {
                    fileuri = Uri.fromFile(newfile);
                }

                request.setDestinationUri(fileuri);
                downloadManager.enqueue(request);
                Toast.makeText(GetMaps.this, "Download started", Toast.LENGTH_SHORT).show();

            }
        });
    }
}
