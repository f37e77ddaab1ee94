/*
 * Shows the installed version name on an about screen and routes taps from its views: the back
 * control closes the screen and the privacy policy item opens UserAgreementActivity.
 */
package com.example.antivirusguard;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AboutUsActivity extends AppCompatActivity {

    private TextView app_info_version;
    private TextView app_version;
    PackageInfo packageInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        app_info_version = findViewById(R.id.app_info_version);
        app_version = findViewById(R.id.app_version);

        PackageManager packageManager = getPackageManager();
        try {
            // Looks up this app's own package with no extra flags. If the lookup fails, the stack
            // trace is printed and the version text stays as the layout left it.
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            app_version.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void onClickView(View view) {

        Intent intent;
        switch (view.getId()){
            case R.id.aboutBack:
                finish();
                break;
            // Taps on the version row are accepted but do nothing.
            case R.id.app_info_version:
                break;
            case R.id.privacy_policy_item:
                intent = new Intent(this, UserAgreementActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
        }
    }
}
