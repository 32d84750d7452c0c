/*
 * Shows one web page inside the app. newInstance stores the address in the fragment's arguments
 * under "url", and onCreateView reads it back, inflates a WebView and loads the page. A plain
 * WebViewClient is set so that links open inside this view rather than in another browser app.
 */
package com.mellavio.myttc.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mellavio.myttc.R;
import com.mellavio.myttc.base.BaseFragment;

/** A web page (help, privacy policy, a transit message) shown inside the app. */
public class WebviewFragment extends BaseFragment {
    private String url;

    /**
     * The address goes into a Bundle, not a field, because fragment arguments survive the system
     * recreating the fragment, while constructor state does not.
     */
    public static WebviewFragment newInstance(String url) {
        WebviewFragment fragment = new WebviewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be built through newInstance. Otherwise getArguments returns null and
        // this line throws.
        url = getArguments().getString("url");
        WebView webView = (WebView) inflater.inflate(R.layout.fragment_webview, container, false);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        return webView;
    }
}
