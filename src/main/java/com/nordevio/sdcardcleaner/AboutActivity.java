/*
 * Fills the about screen's version line with the installed package's versionName, formatted
 * through the version string resource.
 */
package com.nordevio.sdcardcleaner;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the app's name and version, opened from the home screen's About menu item.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        try {
            // Flag 0 asks for no extra package details, since only versionName is read.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            TextView tv_version = (TextView) findViewById(R.id.tv_version);
            tv_version.setText(getResources().getString(R.string.version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // The exception only prints its stack trace, so the version line keeps the text the
            // layout gives it.
            e.printStackTrace();
        }
    }
}
