/*
 * Shows the subscription offer and drives a purchase from account choice to saved premium access.
 * A buy tap needs a stored account email; without one it opens the Google account chooser, whose
 * result is saved in onActivityResult. With an email, GooglePlayHelper starts the subscription and
 * calls onPurchased, which reports the purchase to the server. finishTransaction then exchanges
 * the returned code for product credentials, stores them with the premium flag and expiry, and
 * leaves the screen.
 */
package com.dorrirex.pro.activities;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrirex.pro.R;
import com.dorrirex.pro.SharedPrefs;
import com.dorrirex.pro.network.CodeResponse;
import com.dorrirex.pro.network.NetworkManager;
import com.google.android.gms.common.AccountPicker;

import java.util.Locale;

public class PremiumActivity extends AppCompatActivity implements GooglePlayHelper.Listener {

    @BindView(R.id.btn_dismiss)
    ImageView dismissView;
    @BindView(R.id.btn_close)
    ImageView closeView;

    /**
     * Created in onCreate and released in onDestroy; the buy handlers and onActivityResult rely on
     * it being set.
     */
    private GooglePlayHelper gpHelper;
    /**
     * Email sent with each purchase; stays empty until it is read from prefs or picked in the
     * account chooser.
     */
    private String email = "";

    @OnClick(R.id.btn_close)
    void onClose() {
        onBackPressed();
    }

    @OnClick(R.id.btn_dismiss)
    void onDismiss() {
        onBackPressed();
    }

    /**
     * With no stored email this tap only opens the chooser; after picking, the user must tap again
     * to start the monthly subscription.
     */
    @OnClick(R.id.month_buy)
    void onMonthBuy() {
        SharedPrefs prefs = new SharedPrefs(this, "Data");
        if (!prefs.contains("email")) requestAccount();
        else gpHelper.subscribe(this, "com.dorrirex.pro.month");
    }

    /**
     * Same flow as onMonthBuy but for the yearly product id.
     */
    @OnClick(R.id.year_buy)
    void onYearBuy() {
        SharedPrefs prefs = new SharedPrefs(this, "Data");
        if (!prefs.contains("email")) requestAccount();
        else gpHelper.subscribe(this, "com.dorrirex.pro.year");
    }

    /**
     * Same flow, starting the weekly trial product id.
     */
    @OnClick(R.id.btn_start)
    void onTrial() {
        SharedPrefs prefs = new SharedPrefs(this, "Data");
        if (!prefs.contains("email")) requestAccount();
        else gpHelper.subscribe(this, "com.dorrirex.pro.weektrial");
    }

    /**
     * Second server step: the code from the purchase report is sent to auth, and only the first
     * returned product is used.
     */
    private void finishTransaction(CodeResponse response) {
        NetworkManager.get().auth(response.getCode(), authResponse -> {
            // A null response, a null list or an empty product list all count as failure and show
            // the long error toast.
            if (authResponse == null || authResponse.getProducts() == null
                    || authResponse.getProducts().size() == 0) {
                Toast.makeText(
                        PremiumActivity.this,
                        getResources().getString(R.string.activity_premium_transaction_error),
                        Toast.LENGTH_LONG)
                        .show();
            } else {
                // terminateAt is in seconds and is scaled to milliseconds before it is compared
                // with the clock, e.g. 100 becomes 100000; an already expired product returns
                // without saving anything or showing a message.
                if (authResponse.getProducts().get(0).getTerminateAt() * 1000L
                        < System.currentTimeMillis()) {
                    return;
                }
                // Stores the product login, the auth code and the premium state in the same "Data"
                // prefs the rest of the screen reads; the expiry stays in seconds.
                final SharedPrefs prefs = new SharedPrefs(this, "Data");
                prefs.save("username", authResponse.getProducts().get(0).getUsername());
                prefs.save("password", authResponse.getProducts().get(0).getPassword());
                prefs.save("code", response.getCode());
                prefs.saveBoolean("premium", true);
                prefs.saveLong("premium_expires", authResponse.getProducts().get(0).getTerminateAt());
                onBackPressed();
            }
        });
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        gpHelper.destroy();
    }

    /**
     * Applies the stored language as the default locale and updates the base context's resources,
     * so string lookups after this use that language.
     */
    private void localize() {
        final SharedPrefs prefs = new SharedPrefs(this, "Data");
        Locale locale = new Locale(prefs.getLanguage());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the inflated layout takes its strings in the chosen
        // language.
        localize();
        setContentView(R.layout.activity_premium);
        ButterKnife.bind(this);

        // The listener is set right away so a purchase result can reach onPurchased.
        gpHelper = new GooglePlayHelper(this);
        gpHelper.setListener(this);

        // A "first_run" extra shows the dismiss button instead of the close button; both buttons
        // go back the same way.
        closeView.setVisibility(getIntent().hasExtra("first_run") ? View.GONE : View.VISIBLE);
        dismissView.setVisibility(getIntent().hasExtra("first_run") ? View.VISIBLE : View.GONE);
        final SharedPrefs prefs = new SharedPrefs(this, "Data");
        // When opened with "from_main" and no saved email, the chooser opens at once; otherwise a
        // saved email is loaded into the field.
        if (!prefs.contains("email") && getIntent().hasExtra("from_main")) requestAccount();
        else if (prefs.contains("email")) email = prefs.getString("email");
    }

    /**
     * Called by GooglePlayHelper after a successful purchase; the server reply goes to
     * finishTransaction.
     */
    @Override public void onPurchased(String sku, String purchaseToken) {
        NetworkManager.get().buySubscription(
                email,
                "purchased",
                sku,
                purchaseToken,
                this::finishTransaction);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1002 is the request code passed to startActivityForResult in requestAccount, so the two
        // must match; a cancelled chooser saves nothing.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            final SharedPrefs prefs = new SharedPrefs(this, "Data");
            final String accName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            prefs.save("email", accName);
            email = accName;
        }
        // Results the helper does not claim are handed to the default handling.
        if (!gpHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the chooser limited to "com.google" accounts; the choice comes back through
     * onActivityResult. If no activity can handle the intent, nothing happens and the user stays
     * on this screen.
     */
    public boolean requestAccount() {
        try {
            Intent intent = AccountPicker.newChooseAccountIntent(
                    null,
                    null,
                    new String[] {"com.google"}, false,
                    getResources().getString(R.string.activity_splash_modal_account),
                    null,
                    null, null);
            startActivityForResult(intent, 1002);
        } catch (ActivityNotFoundException ignored) {

        }
        return false;
    }
}
