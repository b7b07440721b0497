/*
 * Shows a fixed web page in a WebView with JavaScript on, and passes the fragment's pause, resume
 * and destroy on to that WebView. Files the page asks to download go to the system
 * DownloadManager, reached through the context kept when the view was built. Phone and WhatsApp
 * links are sent to another app as a view intent instead of being loaded in place, and any other
 * link loads inside the WebView.
 */
package com.fenreren.akhbarwala.news;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenreren.akhbarwala.R;

public class EpaperFragment extends Fragment{
    /**
     * Created in onCreateView; the link handler also reaches it through this field when it calls
     * goBack.
     */
    WebView webView;
    /**
     * The host activity, kept when the view is built so the download listener can reach the
     * DownloadManager service after onCreateView has returned.
     */
    Context context;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    public EpaperFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Silences the lint warning for turning on JavaScript in the WebView below.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.epaper_news, container, false);
        context = getActivity();
        webView = view.findViewById(R.id.webviewepaper);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("https://www.dailynews.example/app/epaper/");
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The URL comes from the page as it is, and each file is saved under the one name
                // "download" in the public Downloads folder.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Notify client once download is completed!
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "download");
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                dm.enqueue(request);

            }
        });
        // This client replaces the plain one set above, so every link load is decided here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Phone and WhatsApp links are handed to an external app
                if (url.startsWith("tel:") || url.startsWith("whatsapp:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app on this device takes the link, so it is left unopened.
                    }
                    webView.goBack();
                    // Returning true stops the WebView from loading the link itself, while false
                    // lets it load the link in place.
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    // Releases the WebView
    @Override
    public void onDestroy() {
        webView.destroy();
        // onPause and onResume use webView without a null check, so neither may run after this.
        webView = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the page's extra processing along with the fragment, and onResume starts it
        // again.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }
}
