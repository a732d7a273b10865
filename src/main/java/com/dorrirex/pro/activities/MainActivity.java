/*
 * Runs the app's main screen: a navigation drawer and toolbar menu for account, premium, rating,
 * sharing and settings actions, a connect button, and a status area that mirrors the shared
 * OpenVpnService singleton. Connecting goes from onConnect to the service's prepareVpn, then
 * through the listener callbacks (a consent request with code 1001, then onVpnPrepared starting
 * the tunnel with ovpnPath), and each state change repaints the status views through
 * initVpnStatus. The chosen server comes from a JSON VpnLocation stored under last_ovpn, with a
 * Netherlands profile in the app's ovpns folder as the fallback. Premium state, counters and
 * credentials live in the "Data" SharedPrefs, which onResume reads again to refresh the drawer,
 * menu and upgrade views.
 */
package com.dorrirex.pro.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LifecycleObserver;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorrirex.pro.AppConfig;
import com.dorrirex.pro.OpenVpnService;
import com.dorrirex.pro.R;
import com.dorrirex.pro.SharedPrefs;
import com.dorrirex.pro.network.VpnLocation;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Registers itself as the VPN service listener in onCreate and unregisters in onDestroy, so the
 * OpenVpnListener callbacks below update this instance's views.
 */
public class MainActivity extends BaseActivity implements OpenVpnService.OpenVpnListener, LifecycleObserver {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.status_circle)
    View statusCircle;

    @BindView(R.id.status_name)
    TextView statusName;

    @BindView(R.id.btn_upgrade)
    FancyButton btnUpgrade;

    @BindView(R.id.btn_connect)
    FancyButton btnConnect;

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    /**
     * Asks for confirmation, then drops the premium account: the stored credentials are swapped
     * back to the saved freemium ones, the code is emptied and the expiry is zeroed.
     */
    @OnClick(R.id.menu_logout)
    void onLogout() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.activity_main_modal_logout_title))
                .content(getResources().getString(R.string.activity_main_modal_logout_content))
                .positiveText(getResources().getString(R.string.word_yes))
                .negativeText(getResources().getString(R.string.word_no))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        sharedPrefs.saveBoolean("premium", false);
                        sharedPrefs.save("code", "");
                        sharedPrefs.save("username", sharedPrefs.getString("username_freemium"));
                        sharedPrefs.save("password", sharedPrefs.getString("password_freemium"));
                        sharedPrefs.saveLong("premium_expires", 0);

                        // Clearing last_ovpn makes detectLastVpnLocation below take its default
                        // branch, so the previously chosen server is not restored.
                        sharedPrefs.save("last_ovpn", "");

                        // The prefs are written first because updateMenu, checkAccount and
                        // detectLastVpnLocation all read the values just saved.
                        updateMenu();

                        checkAccount();

                        detectLastVpnLocation();

                        // Picks the Netherlands profile the same way as detectLastVpnLocation's
                        // default branch; when several files match, the last one listed wins.
                        for (File f : new File(getFilesDir(), "ovpns").listFiles()) {
                            if (!f.isDirectory() && f.getName().contains("ovpn") && f.getName().contains("Netherlands")) {
                                ovpnPath = f.getAbsolutePath();
                            }
                        }

                        drawerLayout.closeDrawer(Gravity.START);
                    }
                }).show();
    }

    @BindView(R.id.menu_premium)
    LinearLayout premiumBlock;

    @OnClick(R.id.menu_premium)
    void onPremium() {
        Intent intent = new Intent(this, PremiumActivity.class);
        intent.putExtra("from_main", true);
        startActivity(intent);
        drawerLayout.closeDrawer(Gravity.START);
    }

    @BindView(R.id.menu_logout)
    LinearLayout logoutBlock;

    @BindView(R.id.menu_login)
    LinearLayout loginBlock;

    /**
     * Only non-premium users reach AuthActivity; for a premium user the tap does nothing and the
     * drawer stays open.
     */
    @OnClick(R.id.menu_login)
    void onLogin() {
        // Reads the same "Data" preferences as the sharedPrefs field, through a fresh instance.
        SharedPrefs sharedPrefs = new SharedPrefs(MainActivity.this, "Data");

        if (! sharedPrefs.getBoolean("premium")) {
            Intent intent = new Intent(this, AuthActivity.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    @OnClick(R.id.menu_about)
    void onAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Opens a mail composer through a mailto URI whose subject is the localized contact subject
     * and whose body is empty; the rating dialog reuses it for low ratings.
     */
    @OnClick(R.id.menu_contact)
    void onContact() {
        Intent send = new Intent(Intent.ACTION_VIEW);
        send.setData(Uri.parse("mailto:support@contact.example?subject=" + getResources().getString(R.string.activity_main_contact_subject) + "&body="));
        startActivity(send);
    }

    /**
     * Shares a plain-text message ending in the app's store link, built from the package name so
     * it follows the installed app's id.
     */
    @OnClick(R.id.menu_share)
    void onShare() {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.activity_main_share_message) + "http://play.google.com/store/apps/details?id=" + getPackageName());

            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.activity_main_share_note)));
        } catch (Exception e) {

        }
    }

    /**
     * Builds a five-star rating dialog; the rating field holds the number of stars last tapped and
     * is read by the positive button.
     */
    @OnClick(R.id.menu_rate)
    void onRate() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_rate, null);

        ImageView stars[] = new ImageView[] {
                view.findViewById(R.id.star1),
                view.findViewById(R.id.star2),
                view.findViewById(R.id.star3),
                view.findViewById(R.id.star4),
                view.findViewById(R.id.star5)
        };

        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.activity_main_modal_rate_title))
                .positiveText(getResources().getString(R.string.activity_main_rate_button))
                .negativeText(getResources().getString(R.string.word_cancel))
                .autoDismiss(true)
                .canceledOnTouchOutside(true)
                .customView(view, true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // With no star tapped, the positive button just closes the dialog, since
                        // autoDismiss is on.
                        if (rating == 0) {
                            return;
                        }

                        Log.d("RATING", rating + "!");

                        // Low ratings go to the contact form, high ones to the store page
                        if (rating <= 3) {
                            onContact();
                        } else {
                            // Tries the store app's market URI first and falls back to the web
                            // page when no activity can handle it.
                            String appPackageName = getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    }
                })
                .build();

        // Tapping star i first clears all five, then fills stars 1 to i and counts them, so
        // tapping the fourth star gives rating 4 and leads to the store page, while tapping the
        // second gives 2 and leads to onContact.
        for (int i = 1; i <= 5; i ++) {
            // The loop variable is copied because the lambda can only capture an effectively final
            // value.
            int finalI = i;
            stars[i - 1].setOnClickListener(starView -> {
                rating = 0;
                for (int j = 1; j <= 5; j++) {
                    stars[j - 1].setBackgroundResource(R.drawable.ic_star_out);
                }

                for (int j = 1; j <= finalI; j++) {
                    stars[j - 1].setBackgroundResource(R.drawable.ic_star_in);
                    rating += 1;
                }
            });
        }

        // Resets the shared field so a rating from an earlier dialog does not carry over into this
        // one.
        rating = 0;

        dialog.show();
    }

    @OnClick(R.id.menu_settings)
    void onSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * The connecting entry only closes the drawer.
     */
    @OnClick(R.id.menu_connecting)
    void onConnecting() {
        drawerLayout.closeDrawer(Gravity.START);
    }

    @OnClick(R.id.btn_upgrade)
    void onUpgrade() {
        Intent intent = new Intent(this, PremiumActivity.class);
        intent.putExtra("from_main", true);
        startActivity(intent);
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Opens the server list with request code 1002; when it returns RESULT_OK, onActivityResult
     * reloads the location and starts preparing the VPN.
     */
    @OnClick(R.id.server_block)
    void onServerBlock() {
        Intent intent = new Intent(this, LocationListActivity.class);
        startActivityForResult(intent, 1002);
    }

    /**
     * Toggles the tunnel: any status other than DISCONNECTED, including CONNECTING, is treated as
     * active and stops the VPN after an interstitial.
     */
    @OnClick(R.id.btn_connect)
    void onConnect() {
        if (OpenVpnService.get().getStatus() ==  OpenVpnService.Status.DISCONNECTED) {
            // Free users get the premium offer on every fifth connection; the rating dialog comes after two
            if ((sharedPrefs.getInt("connected_int", 0) % 5) == 0 && sharedPrefs.getInt("connected_int", 0) != 0 && !sharedPrefs.getBoolean("premium")) {
                Intent intent = new Intent(this, PremiumActivity.class);
                intent.putExtra("first_run", true);
                startActivity(intent);
                sharedPrefs.saveInt("connected_int", sharedPrefs.getInt("connected_int", 0) + 1);
            } else if(sharedPrefs.getInt("connected_int", 0) == 2) {
                onRate();
                sharedPrefs.saveInt("connected_int", sharedPrefs.getInt("connected_int", 0) + 1);
            } else {
                // Only prepareVpn is called here; the tunnel itself is started in onVpnPrepared,
                // so the button text changes before the connection is up.
                showInterstitialAd(() -> {
                    OpenVpnService.get().prepareVpn(MainActivity.this);
                    btnConnect.setText(getResources().getString(R.string.activity_main_disconnect));
                });
            }
        } else {
            showInterstitialAd(() -> {
                OpenVpnService.get().stopVpn();
                btnConnect.setText(getResources().getString(R.string.activity_main_connect));
            });
        }
    }

    /**
     * Path of the profile handed to startVpn; set by detectLastVpnLocation or the logout fallback,
     * and it stays empty if neither finds a file.
     */
    private String ovpnPath = "";

    /**
     * Stars chosen in the open rating dialog, from 0 to 5.
     */
    private int rating = 0;

    @BindView(R.id.location_country)
    TextView locationCountry;

    @BindView(R.id.location_flag)
    ImageView locFlag;

    private SharedPrefs sharedPrefs;

    /**
     * Server restored from last_ovpn, or null when none is stored; onVpnConnected falls back to
     * the label text when it is null.
     */
    private VpnLocation lastVpnLocation = null;

    /**
     * Endless timer animating the connecting label; only initVpnStatus starts it, and only for
     * CONNECTING.
     */
    private CountDownTimer connectingCdt;

    @BindView(R.id.left_days)
    TextView leftDays;

    /**
     * Options menu saved on creation; it is null until then, which is why updateMenu checks it.
     */
    private Menu menu = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        this.menu = menu;
        // The two items always show opposite states: logout for premium users, auth for everyone
        // else.
        menu.findItem(R.id.logout).setVisible(sharedPrefs.getBoolean("premium"));
        menu.findItem(R.id.auth).setVisible(!sharedPrefs.getBoolean("premium"));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.logout) {
            onLogout();
        } else if (item.getItemId() == R.id.auth) {
            onLogin();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies the stored language before setContentView in onCreate, so layouts and strings are
     * inflated in that locale; it also changes the process-wide default locale.
     */
    private void localize() {
        SharedPrefs sharedPrefs = new SharedPrefs(this, "Data");

        Locale myLocale = new Locale(sharedPrefs.getLanguage());
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localize();

        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");

        // Must run before detectLastVpnLocation and updateMenu, which both read it; ButterKnife
        // has already bound the views they touch.
        sharedPrefs = new SharedPrefs(this, "Data");

        toolbar.setNavigationOnClickListener(view -> drawerLayout.openDrawer(Gravity.START));

        detectLastVpnLocation();

        OpenVpnService.get().setListener(this);

        // Animates the trailing dots of the "connecting" label and restarts itself
        connectingCdt = new CountDownTimer(1200, 400) {
            @Override
            public void onTick(long millisUntilFinished) {
                // With a 1200 ms run and a 400 ms interval, ticks land near 800 and 400 ms left,
                // giving one dot and then two; the first tick, above 800, leaves the text as it
                // is, and onFinish adds the third dot.
                if (millisUntilFinished <= 400) {
                    statusName.setText(getResources().getString(R.string.activity_main_connecting) + "..");
                } else if (millisUntilFinished <= 800) {
                    statusName.setText(getResources().getString(R.string.activity_main_connecting) + ".");
                }
            }

            @Override
            public void onFinish() {
                statusName.setText(getResources().getString(R.string.activity_main_connecting) + "...");
                // Restarting from onFinish makes the loop endless. Only the cancel() in
                // initVpnStatus or onDestroy stops it.
                start();
            }
        };

        updateMenu();

        // Launches carrying a showBuyScreen extra skip the launch interstitial; when the extra is
        // true, updateMenu opens the premium screen instead.
        if (! getIntent().hasExtra("showBuyScreen")) {
            showInterstitialAd(() -> {

            });
        }
    }

    /**
     * Keeps the showBuyScreen premium screen to once per activity instance, since updateMenu also
     * runs on every resume and after logout.
     */
    private boolean shownBuyScreen = false;

    private void updateMenu() {
        if (getIntent().getBooleanExtra("showBuyScreen", false) && ! shownBuyScreen) {
            shownBuyScreen = true;
            Intent intent = new Intent(this, PremiumActivity.class);
            intent.putExtra("first_run", true);
            startActivity(intent);
        }

        // Drawer blocks and menu items follow premium: premium users see only logout, free users
        // see the premium offer and login.
        if (sharedPrefs.getBoolean("premium")) {
            premiumBlock.setVisibility(View.GONE);
            logoutBlock.setVisibility(View.VISIBLE);
            loginBlock.setVisibility(View.GONE);

            if (menu != null) {
                menu.findItem(R.id.logout).setVisible(true);
                menu.findItem(R.id.auth).setVisible(false);
            }
        } else {
            premiumBlock.setVisibility(View.VISIBLE);
            logoutBlock.setVisibility(View.GONE);
            loginBlock.setVisibility(View.VISIBLE);

            if (menu != null) {
                menu.findItem(R.id.logout).setVisible(false);
                menu.findItem(R.id.auth).setVisible(true);
            }
        }
    }

    /**
     * Restores the chosen server from its Gson JSON under last_ovpn and shows its flag and
     * country; with nothing stored, it shows a generic label and uses a default profile.
     */
    private void detectLastVpnLocation() {
        if (! sharedPrefs.getString("last_ovpn").isEmpty()) {
            lastVpnLocation = new Gson().fromJson(sharedPrefs.getString("last_ovpn"), VpnLocation.class);

            ovpnPath = lastVpnLocation.getOvpnPath();

            try {
                // AppConfig supplies the flag file name for the country; a missing or unreadable
                // asset is only logged, the old flag image stays, and the country text is still
                // set.
                InputStream flagStream = getAssets().open("flags/" + AppConfig.getCountryFlag(lastVpnLocation.getCountry()));
                Drawable drawable = Drawable.createFromStream(flagStream, null);
                flagStream.close();
                locFlag.setImageDrawable(drawable);
            } catch(Exception e) {
                Log.e("ERROR", e.toString());
            }

            locationCountry.setText(lastVpnLocation.getCountry());
        } else {
            lastVpnLocation = null;
            locFlag.setImageResource(R.drawable.ic_location);
            // The wording depends on premium; checkAccount later compares the label exactly
            // against the free wording before swapping it.
            locationCountry.setText(sharedPrefs.getBoolean("premium") ? getResources().getString(R.string.activity_main_fastest_server) : getResources().getString(R.string.activity_main_free_server));

            // Without a chosen location the Netherlands profile is the default
            for (File f : new File(getFilesDir(), "ovpns").listFiles()) {
                if (!f.isDirectory() && f.getName().contains("ovpn") && f.getName().contains("Netherlands")) {
                    ovpnPath = f.getAbsolutePath();
                }
            }
        }
    }

    /**
     * Repaints the status circle, label and button from the service status; the timer is cancelled
     * first so that only the CONNECTING branch restarts it.
     */
    private void initVpnStatus() {
        connectingCdt.cancel();
        if (OpenVpnService.get().getStatus() == OpenVpnService.Status.CONNECTED) {
            statusCircle.setBackgroundResource(R.drawable.circle_green);
            statusName.setText(getResources().getString(R.string.activity_main_connected));
            btnConnect.setText(getResources().getString(R.string.activity_main_disconnect));
            btnConnect.setBackgroundColor(Color.parseColor("#ef6258"));
            btnConnect.setFocusBackgroundColor(Color.parseColor("#c0463d"));
        } else if (OpenVpnService.get().getStatus() == OpenVpnService.Status.DISCONNECTED) {
            statusCircle.setBackgroundResource(R.drawable.circle_red);
            statusName.setText(getResources().getString(R.string.activity_main_disconnected));
            btnConnect.setText(getResources().getString(R.string.activity_main_connect));
            btnConnect.setBackgroundColor(getResources().getColor(android.R.color.holo_green_light));
            btnConnect.setFocusBackgroundColor(getResources().getColor(android.R.color.holo_green_dark));
        } else if (OpenVpnService.get().getStatus() == OpenVpnService.Status.CONNECTING) {
            statusCircle.setBackgroundResource(R.drawable.circle_orange);
            statusName.setText(getResources().getString(R.string.activity_main_connecting) + "...");
            connectingCdt.start();
            btnConnect.setText(getResources().getString(R.string.activity_main_disconnect));
            btnConnect.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_dark));
            btnConnect.setFocusBackgroundColor(Color.parseColor("#ffff99"));
        }
    }

    /**
     * VpnService.prepare returns the system consent intent; its result comes back with request
     * code 1001, which calls prepareVpn again on RESULT_OK.
     */
    @Override
    public void onVpnPermissionNeeded() {
        Intent checkVPNIntent = VpnService.prepare(MainActivity.this);
        startActivityForResult(checkVPNIntent, 1001);
    }

    @Override
    public void onVpnPrepared() {
        // Logs the profile path, which is empty when no profile was found.
        Log.d("OVPN", ovpnPath);

        // The status is repainted before startVpn so the button reflects the new attempt.
        initVpnStatus();
        OpenVpnService.get().startVpn(MainActivity.this, ovpnPath);
    }

    @Override
    public void onVpnStartConnecting() {
        initVpnStatus();
    }

    @Override
    public void onVpnConnected() {
        initVpnStatus();

        Log.d("VPN", "Connected!");

        // Counts successful connections; together with onConnect's bumps, this decides when the
        // premium screen and the rating dialog appear.
        sharedPrefs.saveInt("connected_int", sharedPrefs.getInt("connected_int", 0) + 1);

        // Uses the saved server's country, or the visible label when the default profile is in
        // use.
        CharSequence country = lastVpnLocation != null ? lastVpnLocation.getCountry() : locationCountry.getText();
        Toast.makeText(MainActivity.this, getResources().getString(R.string.activity_main_toast_connected) + " " + country, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onVpnDisconnected() {
        initVpnStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-restarting timer, which would otherwise keep ticking after the activity
        // is gone.
        connectingCdt.cancel();
        // A MainActivity started with CLEAR_TOP may already have set itself as the listener.
        if (OpenVpnService.get().getListener() == this) {
            OpenVpnService.get().setListener(null);
        }
    }

    @Override
    protected void onResume() {
        // Refreshes status, account views and menus each time the screen returns, so changes to
        // the stored premium state made while it was paused show up.
        super.onResume();
        initVpnStatus();
        checkAccount();
        updateMenu();
    }

    /**
     * A chosen country label is kept for premium users; only the exact free-server wording is
     * replaced with the fastest-server wording.
     */
    private void checkAccount() {
        if (sharedPrefs.getBoolean("premium") && locationCountry.getText().toString().equals(getResources().getString(R.string.activity_main_free_server))) {
            locationCountry.setText(getResources().getString(R.string.activity_main_fastest_server));
        }

        leftDays.setVisibility(sharedPrefs.getBoolean("premium") ? View.VISIBLE : View.GONE);
        btnUpgrade.setVisibility(sharedPrefs.getBoolean("premium") ? View.GONE : View.VISIBLE);
        if (sharedPrefs.getBoolean("premium")) {
            // premium_expires is stored in seconds, so it is multiplied by 1000 into milliseconds
            // before AppConfig.getLeftDays formats it.
            leftDays.setText(AppConfig.getLeftDays(this, sharedPrefs.getLong("premium_expires") * 1000));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1002 is the server list, where a new choice is loaded and connecting begins at
        // once; code 1001 is the consent screen, where approval retries prepareVpn.
        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                detectLastVpnLocation();
                OpenVpnService.get().prepareVpn(MainActivity.this);
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                OpenVpnService.get().prepareVpn(MainActivity.this);
            }
        }
    }
}
