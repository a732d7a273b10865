/*
 * Shows one line made of the app's name, a space and the installed version name, e.g. "AppName
 * 2.1".
 */
package com.dorrirex.pro.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrirex.pro.R;

/** The app's name and version. */
public class AboutActivity extends AppCompatActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    getSupportActionBar().setTitle(getResources().getString(R.string.activity_about_title));

    // Stays empty if the package lookup fails, which leaves the text as the name followed by a
    // trailing space.
    String version = "";
    try {
      version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException ignored) {
    }
    ((TextView) findViewById(R.id.about_text)).setText(getResources().getString(R.string.app_name) + " " + version);
  }
}
