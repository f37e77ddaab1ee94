/*
 * Shows an agreement screen chosen by the "type" extra. Type 1 sets the user agreement title, and
 * type 2 sets the privacy policy title and loads its page into a zoomable WebView. Any other value
 * leaves the layout's defaults. A static helper reads a UTF-8 stream into a String, and the back
 * view finishes the activity.
 */
package com.example.antivirusguard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class UserAgreementActivity extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);

        TextView titleTV = findViewById(R.id.userAgreementTitle);
        WebView webView = findViewById(R.id.webview);

        // 打开支持无线缩放
        webView.getSettings().setSupportZoom(true);
        // 扩大比例的缩放
        webView.getSettings().setUseWideViewPort(true);
        // 设置显示缩放工具
        webView.getSettings().setDisplayZoomControls(true);

        Intent intent = getIntent();
        // The value defaults to 0 when the extra is absent, and then neither branch runs.
        int type = intent.getIntExtra("type",0);
        if(type==1) {//用户协议
            titleTV.setText(getText(R.string.UserAgreement));
        } else if(type==2){//隐私协议
            titleTV.setText(getText(R.string.PrivacyPolicy));
            // Only the privacy type loads web content. The user agreement type sets the title
            // alone.
            webView.loadUrl("http://www.policy-host.example/yinsi.html");
        }
    }

    /**
     * Reads the stream line by line and adds "\n" after each line, so "a\r\nb" becomes "a\nb\n".
     * On an IOException it returns the text read so far.
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Finishes the screen when the view with the userAgreementBack id is tapped.
     */
    public void onClickView(View view) {
        switch (view.getId()){
            case R.id.userAgreementBack:
                finish();
        }
    }

}
