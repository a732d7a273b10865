/*
 * Lets the user pick the app language from four choices and shows the current one. A pick applies
 * the locale at once, saves it in "Data" prefs, and half a second later restarts MainActivity with
 * CLEAR_TOP before this screen closes. On creation the saved language is applied before the layout
 * is inflated, and the label is chosen from the saved code.
 */
package com.dorrirex.pro.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorrirex.pro.R;
import com.dorrirex.pro.SharedPrefs;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SettingsActivity extends BaseActivity {

    @BindView(R.id.language)
    TextView language;

    @OnClick(R.id.language_block)
    void onLanguage() {
        // The item order (English, Russian, Spanish, German) must match the position mapping in
        // the callback.
        new MaterialDialog.Builder(this)
                .items(
                        getResources().getString(R.string.activity_language_english),
                        getResources().getString(R.string.activity_language_russian),
                        getResources().getString(R.string.activity_language_espanol),
                        getResources().getString(R.string.activity_language_deutsch))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Position 0 or any position not listed falls back to "en"; e.g. position
                        // 2 gives "es".
                        String lang = "en";
                        if (position == 1) lang = "ru";
                        else if (position == 2) lang = "es";
                        else if (position == 3) lang = "de";

                        // Updates the base context at once so this activity's later resource
                        // lookups use the new language.
                        Locale locale = new Locale(lang);
                        Locale.setDefault(locale);
                        Configuration config = new Configuration();
                        config.locale = locale;
                        getBaseContext().getResources().updateConfiguration(config,
                                getBaseContext().getResources().getDisplayMetrics());
                        dialog.dismiss();

                        // Saved through the application context so MainActivity reads the new code
                        // when it is recreated.
                        new SharedPrefs(getApplicationContext(), "Data").setLanguage(lang);

                        // The 500 ms delay runs on the main thread, so starting the activity and
                        // calling finish happen on the UI thread after the dialog has closed.
                        Observable.timer(500, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(l -> {
                                    Intent i = new Intent(SettingsActivity.this, MainActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    finish();
                                });
                    }
                })
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow acts as back, but the item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void localize() {
        final SharedPrefs prefs = new SharedPrefs(this, "Data");
        Locale locale = new Locale(prefs.getLanguage());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout and the title use the saved language.
        localize();
        setContentView(R.layout.activity_settings);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.activity_settings_title));

        ButterKnife.bind(this);

        final SharedPrefs prefs = new SharedPrefs(getApplicationContext(), "Data");
        // Matched with contains, in the order ru, es, de; any other code, including one never set,
        // shows English.
        if (prefs.getLanguage().contains("ru")) {
            language.setText(getResources().getString(R.string.activity_language_russian));
        } else if (prefs.getLanguage().contains("es")) {
            language.setText(getResources().getString(R.string.activity_language_espanol));
        } else if (prefs.getLanguage().contains("de")) {
            language.setText(getResources().getString(R.string.activity_language_deutsch));
        } else {
            language.setText(getResources().getString(R.string.activity_language_english));
        }
    }
}
