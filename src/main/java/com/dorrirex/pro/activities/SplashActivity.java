/*
 * Starts the app: it applies the saved language (or records the device's on first run), starts the
 * ads SDK, then picks a path by whether the "ovpns" folder exists in app storage. Without that
 * folder, newCode chains four network calls (get a code, auth it, fetch a zip URL, download and
 * unzip). Each call runs inside the previous one's callback, and the chain stores credentials in
 * the "Data" prefs before opening the next screen. With the folder, the stored code is re-checked,
 * or the Play subscription is reported to the server and its returned code is checked. Both of
 * those paths end in MainActivity.
 */
package com.dorrirex.pro.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrirex.pro.AppConfig;
import com.dorrirex.pro.R;
import com.dorrirex.pro.SharedPrefs;
import com.dorrirex.pro.network.CodeResponse;
import com.dorrirex.pro.network.NetworkManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends AppCompatActivity {
  private SharedPrefs sharedPrefs;
  /**
   * Created in onCreate and released in onDestroy, so onDestroy relies on onCreate having run.
   */
  private GooglePlayHelper gpHelper;

  @Override protected void onDestroy() {
    super.onDestroy();
    gpHelper.destroy();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Window window = this.getWindow();
    window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

    sharedPrefs = new SharedPrefs(this, "Data");

    gpHelper = new GooglePlayHelper(this);

    // The first run stores the device language so later starts take the else branch.
    if(!sharedPrefs.contains("language")) {
      sharedPrefs.setLanguage(AppConfig.getCurrentLocale(this).getLanguage());
    } else {
      // The stored language is applied to the base resources before setContentView, so the layout
      // inflates with that language's strings.
      Locale myLocale = new Locale(sharedPrefs.getLanguage());
      Locale.setDefault(myLocale);
      Configuration config = new Configuration();
      config.locale = myLocale;
      getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    setContentView(R.layout.activity_splash);

    // The listener is empty, so resume() runs without waiting for ads to finish starting.
    MobileAds.initialize(this, new OnInitializationCompleteListener() {
      @Override public void onInitializationComplete(InitializationStatus initializationStatus) {}
    });

    resume();
  }

  /**
   * The "ovpns" folder is where newCode unzips profiles, so its presence marks a finished first
   * download. With no current subscription, the stored code is re-checked; otherwise the purchase
   * is sent to the server.
   */
  private void resume() {
    File f = new File(getFilesDir(), "ovpns");
    if (f.exists()) {
      if(gpHelper.getCurrentSubscription() == null) {
        checkPremium();
      } else {
        checkPremium2();
      }
    } else {
      newCode(TooltipActivity.class);
    }
  }

  /**
   * The activity parameter is the screen opened after success: TooltipActivity on first start,
   * MainActivity when the stored code is no longer usable.
   */
  private void newCode(Class activity) {
    SharedPrefs sharedPrefs = new SharedPrefs(this, "Data");

    NetworkManager.get().getCode(response -> {
      if (response == null) {
        downloadFailed();
        return;
      }
      String code = response.getCode();
      Log.d("CODE", response.getCode());
      NetworkManager.get().auth(code, authResponse -> {
        if (authResponse == null) {
          downloadFailed();
          return;
        }
        // The first product's login is saved twice, as the active pair and as the "freemium" pair,
        // and the premium flag is reset. get(0) expects at least one product.
        sharedPrefs.save("code", response.getCode());
        sharedPrefs.save("username", authResponse.getProducts().get(0).getUsername());
        sharedPrefs.save("password", authResponse.getProducts().get(0).getPassword());
        sharedPrefs.save("username_freemium", authResponse.getProducts().get(0).getUsername());
        sharedPrefs.save("password_freemium", authResponse.getProducts().get(0).getPassword());
        sharedPrefs.saveBoolean("premium", false);

        NetworkManager.get().getZipUrl(code, zipResponse -> {
          if (zipResponse == null) {
            downloadFailed();
            return;
          }
          // The file name is the text after the last '/': "x/y/p.zip" gives "p.zip". With no
          // slash, lastIndexOf gives -1, so the whole string is kept.
          String fileName = zipResponse.getZip().substring(zipResponse.getZip().lastIndexOf("/") + 1);
          File dir = getFilesDir();
          File file = new File(dir, fileName);
          try {

            NetworkManager.get().downloadZipFile(zipResponse.getZip(), file,
                () -> {
                  try {
                    // Unzips into the same "ovpns" folder that resume() checks on the next launch.
                    NetworkManager.get().unzip(file, new File(getFilesDir(), "ovpns"));
                    // Waits 1500 ms, then observes on the main thread so the activity start and
                    // finish() run on the UI thread.
                    Observable.timer(1500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                      Intent intent = new Intent(SplashActivity.this, activity);
                      startActivity(intent);
                      finish();
                    });
                  } catch (Exception e) {
                    downloadFailed();
                  }
                });
          } catch (Exception ignored) {
          }
          // This runs as soon as the download has been started, not after it completes.
          Log.d("ZIP URL", zipResponse.getZip());
        });
      });
    });
  }

  /** Without profiles the app can't go on: says so and closes; the next start asks again. */
  private void downloadFailed() {
    Toast.makeText(this, getResources().getString(R.string.activity_splash_download_error), Toast.LENGTH_LONG).show();
    finish();
  }

  /**
   * Re-auths the stored code. A null response, a null or empty product list, or a "Terminated"
   * status fetches a fresh code and then opens MainActivity; any other product goes straight to
   * MainActivity.
   */
  private void checkPremium() {
    SharedPrefs sharedPrefs = new SharedPrefs(this, "Data");

    NetworkManager.get().auth(sharedPrefs.getString("code"), authResponse -> {
      if (authResponse != null && authResponse.getProducts() != null) {
        if (authResponse.getProducts().size() == 0) {
          newCode(MainActivity.class);
          return;
        }
        // Only logs the expiry in milliseconds (seconds × 1000) next to the current time; the
        // decision below does not use it.
        Log.d("SECONDS", authResponse.getProducts().get(0).getTerminateAt() * 1000L + "!" + System.currentTimeMillis());
        if (authResponse.getProducts().get(0).getStatus().equals("Terminated")) {
          newCode(MainActivity.class);
          return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
      } else {
        newCode(MainActivity.class);
      }
    });
  }

  private void checkPremium2() {
    SharedPrefs sharedPrefs = new SharedPrefs(this, "Data");

    // "trial" is tested before "month", so an id containing both gives "test_7d"; an id containing
    // neither keeps "year".
    String period = "year";

    if(gpHelper.getCurrentSubscription().purchaseInfo.purchaseData.productId.contains("trial")) {
      period = "test_7d";
    } else if(gpHelper.getCurrentSubscription().purchaseInfo.purchaseData.productId.contains("month")) {
      period = "month";
    }

    // Sends the stored email, "cancelled" when auto-renew is off and "purchased" otherwise, the
    // period and the Play order id. The server's code response goes to finishTransaction.
    NetworkManager.get().buySubscription(sharedPrefs.getString("email"),
        gpHelper.getCurrentSubscription().purchaseInfo.purchaseData.autoRenewing == false ? "cancelled" : "purchased",
        period,
        gpHelper.getCurrentSubscription().purchaseInfo.purchaseData.orderId,
        this::finishTransaction);
  }

  /**
   * Auths the code the server returned. An empty product list shows an error and stays on this
   * screen. Otherwise MainActivity opens, but premium data is saved only when the expiry is still
   * ahead.
   */
  private void finishTransaction(CodeResponse res) {
    NetworkManager.get().auth(res.getCode(), authResponse -> {
      if (authResponse.getProducts() != null && authResponse.getProducts().size() == 0) {
        Toast.makeText(this, getResources().getString(R.string.activity_premium_transaction_error), Toast.LENGTH_LONG).show();
        return;
      }
      if (authResponse.getProducts() != null && authResponse.getProducts().size() > 0) {
        // terminateAt is in seconds: 1,700,000,000 becomes 1,700,000,000,000 ms to compare with
        // currentTimeMillis. The 1000L keeps the product in long arithmetic.
        if (authResponse.getProducts().get(0).getTerminateAt() * 1000L >= System.currentTimeMillis()) {
          SharedPrefs sharedPrefs = new SharedPrefs(this, "Data");
          sharedPrefs.save("username", authResponse.getProducts().get(0).getUsername());
          sharedPrefs.save("password", authResponse.getProducts().get(0).getPassword());
          sharedPrefs.save("code", res.getCode());
          sharedPrefs.saveBoolean("premium", true);
          // The expiry is stored in seconds, not in the milliseconds used for the comparison
          // above.
          sharedPrefs.saveLong("premium_expires", authResponse.getProducts().get(0).getTerminateAt());

          Log.d("RESPONSE", authResponse.toString());
        }
      }

      Intent intent = new Intent(this, MainActivity.class);
      startActivity(intent);
      finish();
    });
  }
}
