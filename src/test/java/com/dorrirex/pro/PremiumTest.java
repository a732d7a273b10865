package com.dorrirex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorrirex.pro.activities.PremiumActivity;
import com.dorrirex.pro.network.CodeResponse;
import com.google.gson.Gson;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;

public class PremiumTest extends AppTest {
  private PremiumActivity open(String extra) {
    return Robolectric.buildActivity(PremiumActivity.class, new Intent().putExtra(extra, true)).setup().get();
  }

  @Test public void theAccountPickerSavesTheEmailAndAPurchaseMakesTheAccountPremium() throws Exception {
    saveFreeAccount();
    PremiumActivity premium = open("from_main");
    // Opening the screen starts the account picker with request code 1002; until it answers, each
    // buy or start button starts it again.
    ShadowActivity.IntentForResult picker = shadowOf(premium).getNextStartedActivityForResult();
    assertEquals(1002, picker.requestCode);
    for (int button : new int[] {R.id.month_buy, R.id.year_buy, R.id.btn_start}) {
      click(premium.findViewById(button));
      assertEquals(1002, shadowOf(premium).getNextStartedActivityForResult().requestCode);
    }

    // The picker's answer saves the account name as the email; after that the buttons start no
    // picker, and nothing is premium yet.
    shadowOf(premium).receiveResult(picker.intent, Activity.RESULT_OK,
        new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "buyer@example.org"));
    assertEquals("buyer@example.org", prefs.getString("email"));
    for (int button : new int[] {R.id.month_buy, R.id.year_buy, R.id.btn_start}) {
      click(premium.findViewById(button));
      assertNull(shadowOf(premium).getNextStartedActivityForResult());
    }
    assertFalse(prefs.getBoolean("premium"));

    premium.onPurchased("com.dorrirex.pro.year", "token-1");
    waitFor(premium::isFinishing);
    String[] reported = backend().subscriptions.get(backend().subscriptions.size() - 1);
    assertEquals("buyer@example.org|purchased|com.dorrirex.pro.year|token-1", String.join("|", reported));
    BackendServer.Account account = backend().getAccount(prefs.getString("code"));
    assertTrue(prefs.getBoolean("premium"));
    assertEquals(account.username, prefs.getString("username"));
    assertEquals(account.password, prefs.getString("password"));
    assertEquals(account.terminateAt, prefs.getLong("premium_expires"));
    // Adding 60 s absorbs the seconds since the code was issued: 365 days minus e seconds plus 60,
    // divided by a day, stays 365 while e is at most 60.
    assertEquals(365, (account.terminateAt - System.currentTimeMillis() / 1000 + 60) / 86400);
  }

  @Test public void anEmptyOrExpiredAnswerLeavesTheAccountFree() throws Exception {
    String free = saveFreeAccount();
    prefs.save("email", "buyer@example.org");
    PremiumActivity premium = open("first_run");
    // finishTransaction is private, so it is called by reflection with a hand-built answer.
    Method finishTransaction = PremiumActivity.class.getDeclaredMethod("finishTransaction", CodeResponse.class);
    finishTransaction.setAccessible(true);

    finishTransaction.invoke(premium, new Gson().fromJson("{\"code\":\"unknown\"}", CodeResponse.class));
    waitFor(() -> ShadowToast.getLatestToast() != null);
    assertEquals("The purchase could not be confirmed", ShadowToast.getTextOfLatestToast());

    // Clears the first toast so the next check sees only new ones.
    ShadowToast.reset();
    // A code that ended a minute ago gives no toast and changes nothing: the free code stays and
    // the screen stays open.
    finishTransaction.invoke(premium, new Gson().fromJson("{\"code\":\"" + backend().issue(-60) + "\"}", CodeResponse.class));
    // The pause gives the background answer time to arrive before the checks that nothing
    // happened.
    Thread.sleep(500);
    waitFor(() -> true);
    assertNull(ShadowToast.getLatestToast());
    assertFalse(prefs.getBoolean("premium"));
    assertEquals(free, prefs.getString("code"));
    assertFalse(premium.isFinishing());
  }

  @Test public void closeOrDismissShowsByFirstRunAndGoesBack() {
    for (String extra : new String[] {"first_run", "from_main"}) {
      prefs.save("email", "buyer@example.org");
      PremiumActivity premium = open(extra);
      View dismiss = premium.findViewById(R.id.btn_dismiss);
      View close = premium.findViewById(R.id.btn_close);
      // first_run shows dismiss and hides close, from_main the other way round, and either visible
      // button finishes the screen.
      View shown = extra.equals("first_run") ? dismiss : close;
      View hidden = extra.equals("first_run") ? close : dismiss;
      assertEquals(View.VISIBLE, shown.getVisibility());
      assertEquals(View.GONE, hidden.getVisibility());
      click(shown);
      assertTrue(premium.isFinishing());
    }
  }
}
