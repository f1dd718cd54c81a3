/*
 * Shows a web page inside the app. On view creation it inflates the about layout, sets up its
 * WebView and loads a URL read from a string resource. The pause, resume and destroy overrides
 * only call through to the base class.
 */
package com.calranor.multipurposeaudiorecorder;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AboutFragment extends Fragment {

    private WebView wvDisplayLink;
    private String link;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        // The URL comes from resources, so it can be changed without touching this code.
        link = getString(R.string.about_url);

        wvDisplayLink= (WebView)rootView.findViewById(R.id.wvDisplayLink);
        // Installing a plain WebViewClient makes links clicked on the page load inside this
        // WebView.
        wvDisplayLink.setWebViewClient(new WebViewClient());
        wvDisplayLink.getSettings().setLoadsImagesAutomatically(true);
        wvDisplayLink.getSettings().setJavaScriptEnabled(true);
        wvDisplayLink.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        wvDisplayLink.loadUrl(link);

        return rootView;
    }
    @Override
    public void onPause() {
        super.onPause();
    };

    @Override
    public void onResume(){
        super.onResume();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
}
