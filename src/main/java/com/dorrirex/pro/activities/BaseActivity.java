package com.dorrirex.pro.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrirex.pro.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/** A screen that can show an interstitial ad before it goes on. */
public class BaseActivity extends AppCompatActivity {
  private InterstitialAd interstitialAd;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
    interstitialAd.loadAd(new AdRequest.Builder().build());
  }

  /** Shows the ad when one is loaded and runs callback once it closes; otherwise runs it at once. */
  public void showInterstitialAd(Runnable callback) {
    if (!interstitialAd.isLoaded()) {
      callback.run();
      return;
    }
    interstitialAd.setAdListener(new AdListener() {
      @Override public void onAdClosed() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
        callback.run();
      }
    });
    interstitialAd.show();
  }
}
