package com.dorrirex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorrirex.pro.activities.MainActivity;
import com.dorrirex.pro.activities.PremiumActivity;
import com.dorrirex.pro.activities.SplashActivity;
import com.dorrirex.pro.activities.TooltipActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;

public class StartTest extends AppTest {
  /** Starts SplashActivity and returns the screen it opens once it is done. */
  private Intent splashOpens() {
    Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // The splash starts its next screen only after its background work, so the test waits for that
    // intent.
    waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
    assertTrue(splash.isFinishing());
    return shadowOf(splash).getNextStartedActivity();
  }

  @Test public void firstStartGetsCodeAndProfilesThenOpensTooltips() throws Exception {
    // With no saved account the splash gets a new code and goes to onboarding.
    Intent next = splashOpens();
    assertEquals(TooltipActivity.class.getName(), next.getComponent().getClassName());
    BackendServer.Account account = backend().getAccount(prefs.getString("code"));
    assertEquals(account.username, prefs.getString("username"));
    // The free account's password is saved under password_freemium, not password.
    assertEquals(account.password, prefs.getString("password_freemium"));
    assertFalse(prefs.getBoolean("premium"));
    assertEquals(6, new File(context.getFilesDir(), "ovpns").list().length);
  }

  @Test public void onboardingWalksFivePagesThenOpensMainWithTheServersBuyScreenFlag() throws Exception {
    saveFreeAccount();
    for (boolean flag : new boolean[] {true, false}) {
      backend().setAndroidConfig(flag);
      TooltipActivity tooltips = Robolectric.buildActivity(TooltipActivity.class).setup().get();
      assertEquals("Welcome", ((TextView) tooltips.findViewById(R.id.tooltip_title)).getText().toString());
      // Four Next taps move through pages 1 to 4 without leaving; the fifth, on the last page,
      // opens MainActivity.
      for (int page = 1; page <= 4; page++) {
        click(tooltips.findViewById(R.id.btn_next));
        assertEquals(page, ((ViewPager) tooltips.findViewById(R.id.view_pager)).getCurrentItem());
      }
      assertNull(shadowOf(tooltips).peekNextStartedActivity());
      click(tooltips.findViewById(R.id.btn_next));
      waitFor(() -> shadowOf(tooltips).peekNextStartedActivity() != null);
      Intent main = shadowOf(tooltips).getNextStartedActivity();
      assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
      // The default is the opposite of the flag, so a missing extra fails in both passes.
      assertEquals(flag, main.getBooleanExtra("showBuyScreen", !flag));

      MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
      // With the flag set, main at once opens PremiumActivity marked first_run; without it main
      // opens nothing, and in both cases nothing further is started.
      Intent premium = shadowOf(mainActivity).getNextStartedActivity();
      assertEquals(flag, premium != null && premium.getComponent().getClassName().equals(PremiumActivity.class.getName()));
      assertEquals(flag, premium != null && premium.hasExtra("first_run"));
      assertNull(shadowOf(mainActivity).getNextStartedActivity());
    }
  }

  @Test public void laterStartKeepsALiveCodeAndReplacesAnUnknownOrTerminatedOne() throws Exception {
    String live = saveFreeAccount();
    // A live saved code takes the splash straight to main and is kept.
    assertEquals(MainActivity.class.getName(), splashOpens().getComponent().getClassName());
    assertEquals(live, prefs.getString("code"));

    // An unknown code and one that ended a minute ago are each replaced by a new live code, whose
    // username is saved.
    for (String code : new String[] {"unknown", backend().issue(-60)}) {
      prefs.save("code", code);
      assertEquals(MainActivity.class.getName(), splashOpens().getComponent().getClassName());
      assertNotEquals(code, prefs.getString("code"));
      assertTrue(backend().getAccount(prefs.getString("code")).isLive());
      assertEquals(prefs.getString("username"), backend().getAccount(prefs.getString("code")).username);
    }
  }

  @Test public void storeSubscriptionAtStartIsReportedAndSavedAsPremium() throws Exception {
    saveFreeAccount();
    prefs.save("email", "buyer@example.org");
    // A stored monthly purchase with auto-renew off.
    String purchase = "{\"orderId\":\"order-7\",\"packageName\":\"com.dorrirex.pro\",\"productId\":\"com.dorrirex.pro.month\","
        + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token-7\",\"autoRenewing\":false}";
    // Written into the default shared preferences under this cache key, as product id, purchase
    // JSON and signature joined by >>>>>.
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString("com.dorrirex.pro_preferences.subscriptions.cache.v2_6", "com.dorrirex.pro.month>>>>>" + purchase + ">>>>>sig")
        .commit();

    assertEquals(MainActivity.class.getName(), splashOpens().getComponent().getClassName());
    String[] reported = backend().subscriptions.get(backend().subscriptions.size() - 1);
    assertEquals("buyer@example.org|cancelled|month|order-7", String.join("|", reported));
    assertTrue(prefs.getBoolean("premium"));
    BackendServer.Account account = backend().getAccount(prefs.getString("code"));
    assertEquals(account.username, prefs.getString("username"));
    assertEquals(account.terminateAt, prefs.getLong("premium_expires"));

    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // That 30-day account reads as 30 days left on main.
    assertEquals("30 days left", ((TextView) main.findViewById(R.id.left_days)).getText().toString());
  }

  @Test public void profilesThatCannotBeSavedAreReportedAndTheSplashCloses() throws Exception {
    // A plain file where the ovpns folder belongs makes saving the profiles fail.
    new File(context.getFilesDir(), "ovpns").createNewFile();
    Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    waitFor(splash::isFinishing);
    // The splash shows the download failure toast and closes without opening another screen.
    assertEquals("The server list could not be downloaded", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(splash).getNextStartedActivity());
  }
}
