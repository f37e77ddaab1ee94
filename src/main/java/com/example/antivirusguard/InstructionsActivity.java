/*
 * Shows a fixed web page of usage instructions in an embedded WebView with zoom and a
 * wide-viewport layout, plus a back control that closes the screen.
 */
package com.example.antivirusguard;

import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class InstructionsActivity extends AppCompatActivity {

    private static final String TAG = "InstructionsActivity";
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);

        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base WebViewClient cancels the load on an SSL error, so such pages are only
                // logged and not shown.
                super.onReceivedSslError(view, handler, error);
                Log.e(TAG, "onReceivedSslError: " + error);
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // DOM storage is on for pages that rely on web storage; overview mode with the wide
        // viewport fits the page to the screen width.
        settings.setDomStorageEnabled(true);

        webView.loadUrl("https://www.vendor.example/CP/A02/A02.html");
    }

    public void onClickView(View view) {

        switch (view.getId()){
            case R.id.instructionsBack:
                finish();
                break;
        }
    }
}
