package com.dorrirex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorrirex.pro.activities.AboutActivity;
import com.dorrirex.pro.activities.AuthActivity;
import com.dorrirex.pro.activities.MainActivity;
import com.dorrirex.pro.activities.SettingsActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {
  private String freeUsername;

  /**
   * The free username is kept so the logout check can see it put back.
   */
  @Before public void saveAccount() throws Exception {
    saveFreeAccount();
    freeUsername = prefs.getString("username");
  }

  private ActivityController<MainActivity> main() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    // Idling the main looper runs work the activity posted during setup, so the views are settled
    // before they are read.
    shadowOf(Looper.getMainLooper()).idle();
    return controller;
  }

  private static String text(View view) {
    return ((TextView) view).getText().toString();
  }

  private static int visibility(MainActivity main, int id) {
    return main.findViewById(id).getVisibility();
  }

  /** Checks what the premium flag swaps: labels, upgrade button, drawer blocks and toolbar items. */
  private static void assertPremiumShown(MainActivity main, boolean premium) {
    // Premium shows days left and logout; free shows upgrade, premium, login and the auth toolbar
    // item.
    int shown = premium ? View.VISIBLE : View.GONE;
    int hidden = premium ? View.GONE : View.VISIBLE;
    assertEquals(shown, visibility(main, R.id.left_days));
    assertEquals(hidden, visibility(main, R.id.btn_upgrade));
    assertEquals(hidden, visibility(main, R.id.menu_premium));
    assertEquals(hidden, visibility(main, R.id.menu_login));
    assertEquals(shown, visibility(main, R.id.menu_logout));
    Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    assertEquals(premium, menu.findItem(R.id.logout).isVisible());
    assertEquals(!premium, menu.findItem(R.id.auth).isVisible());
    assertEquals(premium ? "Fastest server" : "Free server", text(main.findViewById(R.id.location_country)));
  }

  @Test public void premiumStatusShowsDaysLeftAndSwapsTheBlocks() {
    assertPremiumShown(main().get(), false);

    prefs.saveBoolean("premium", true);
    // premium_expires is in seconds: ten days less thirty seconds from now, which the label rounds
    // up to 10 days.
    prefs.saveLong("premium_expires", System.currentTimeMillis() / 1000 + 10 * 86400 - 30);
    MainActivity main = main().get();
    assertPremiumShown(main, true);
    assertEquals("10 days left", text(main.findViewById(R.id.left_days)));
  }

  @Test public void leftDaysCountAPartOfADayAsAWholeOne() {
    long now = System.currentTimeMillis();
    // getLeftDays takes milliseconds and counts any part of a day as a whole one: 60 s ahead is 1
    // day, one day and 60 s is 2, and a time already past gives 0 rather than a negative count.
    assertEquals("1 day left", AppConfig.getLeftDays(context, now + 60_000));
    assertEquals("2 days left", AppConfig.getLeftDays(context, now + 86_400_000L + 60_000));
    assertEquals("0 days left", AppConfig.getLeftDays(context, now - 60_000));
  }

  @Test public void logsInWithACodeAndLogsOut() throws Exception {
    ActivityController<MainActivity> controller = main();
    MainActivity main = controller.get();
    ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.auth, 0);
    // The auth toolbar item starts AuthActivity; that intent is then used to build the real
    // screen.
    Intent login = shadowOf(main).getNextStartedActivity();
    assertEquals(AuthActivity.class.getName(), login.getComponent().getClassName());

    AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, login).setup().get();
    // With no code entered the login fails with a toast and the screen stays open.
    click(auth.findViewById(R.id.btn_auth));
    waitFor(() -> ShadowToast.getLatestToast() != null);
    assertEquals("The purchase could not be confirmed", ShadowToast.getTextOfLatestToast());
    assertFalse(auth.isFinishing());

    String code = backend().issue(30 * 86400);
    ((EditText) auth.findViewById(R.id.code)).setText(code);
    click(auth.findViewById(R.id.btn_auth));
    waitFor(auth::isFinishing);
    assertTrue(prefs.getBoolean("premium"));
    assertEquals(code, prefs.getString("code"));
    assertEquals(backend().getAccount(code).username, prefs.getString("username"));
    // Pausing and resuming main lets it show the state that was saved while auth was in front.
    controller.pause().resume();
    assertPremiumShown(main, true);
    assertEquals("30 days left", text(main.findViewById(R.id.left_days)));

    ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
    // Logout asks first; the positive button clears the code, premium flag and expiry and puts the
    // free username back.
    click(main.findViewById(R.id.menu_logout));
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    click(dialog.getActionButton(DialogAction.POSITIVE));
    assertFalse(prefs.getBoolean("premium"));
    assertEquals("", prefs.getString("code"));
    assertEquals(freeUsername, prefs.getString("username"));
    assertEquals(0, prefs.getLong("premium_expires"));
    assertPremiumShown(main, false);
  }

  @Test public void settingsSavesAndAppliesEachLanguage() {
    // Each language code paired with its label for the connect button.
    String[][] languages = {{"en", "Connect"}, {"ru", "Подключить"}, {"es", "Conectar"}, {"de", "Verbinden"}};
    // Goes from German down to English, so every pass switches away from the language just saved
    // and the last pass leaves English.
    for (int position = 3; position >= 0; position--) {
      SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
      click(settings.findViewById(R.id.language_block));
      MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
      // Selects the list item directly, as a tap on that row would.
      dialog.onItemSelected(dialog, new View(settings), position, dialog.getItems().get(position), false);
      assertEquals(languages[position][0], prefs.getLanguage());
      waitFor(settings::isFinishing);
      Intent relaunch = shadowOf(settings).getNextStartedActivity();
      assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
      // Settings finishes and starts MainActivity with CLEAR_TOP; building main from that intent
      // must show the connect button in the chosen language.
      assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

      MainActivity main = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
      assertEquals(languages[position][1], text(main.findViewById(R.id.btn_connect)));
      SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
      // A reopened settings screen shows the chosen item as the current language.
      assertEquals(dialog.getItems().get(position).toString(), text(reopened.findViewById(R.id.language)));
    }
  }

  @Test public void drawerLinksOpenTheirScreens() throws Exception {
    MainActivity main = main().get();
    DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
    // Each drawer item with what it must start: an activity class for in-app screens, an action
    // for contact (view) and share (chooser).
    Object[][] links = {{R.id.menu_about, AboutActivity.class.getName()}, {R.id.menu_settings, SettingsActivity.class.getName()},
        {R.id.menu_contact, Intent.ACTION_VIEW}, {R.id.menu_share, Intent.ACTION_CHOOSER}};
    for (Object[] link : links) {
      drawer.openDrawer(Gravity.START, false);
      click(main.findViewById((Integer) link[0]));
      Intent started = shadowOf(main).getNextStartedActivity();
      // Explicit intents are checked by class name, implicit ones by action.
      String what = started.getComponent() != null ? started.getComponent().getClassName() : started.getAction();
      assertEquals(link[1], what);
    }
    drawer.openDrawer(Gravity.START, false);
    click(main.findViewById(R.id.menu_connecting));
    // The connecting item starts nothing and only closes the drawer.
    assertNull(shadowOf(main).getNextStartedActivity());
    Field openState = DrawerLayout.LayoutParams.class.getDeclaredField("openState");
    openState.setAccessible(true);
    // DrawerLayout keeps private open-state flags; child 1 is the drawer panel and bit 4 set means
    // it is closing.
    assertEquals(4, (int) openState.get(drawer.getChildAt(1).getLayoutParams()) & 4); // closing

    AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    assertEquals("Dorrirex VPN 1.0", text(about.findViewById(R.id.about_text)));
  }

  /** Installs an app that views these schemes. */
  private void handle(String... schemes) throws Exception {
    // The package name is built from the first scheme, so each call adds a separate app.
    ComponentName viewer = new ComponentName("org.example." + schemes[0], "Viewer");
    shadowOf(context.getPackageManager()).addActivityIfNotPresent(viewer);
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    // Implicit startActivity only matches filters that carry the default category.
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    for (String scheme : schemes) {
      filter.addDataScheme(scheme);
    }
    shadowOf(context.getPackageManager()).addIntentFilterForActivity(viewer, filter);
  }

  @Test public void ratingFillsStarsAndSendsLowOnesToContactAndHighOnesToTheStore() throws Exception {
    MainActivity main = main().get();
    // With activity checks on, starting an intent that no installed app handles throws, so every
    // intent below must resolve to an app added by handle().
    shadowOf(main.getApplication()).checkActivities(true);
    handle("mailto", "https");
    // Expected scheme per star count: none for zero, mail for one to three, and the web store link
    // for four and five.
    String[] expected = {null, "mailto", "mailto", "mailto", "https", "https"};
    for (int stars = 0; stars <= 5; stars++) {
      click(main.findViewById(R.id.menu_rate));
      MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
      if (stars > 0) {
        // Tapping star 5 before the wanted star checks that a lower tap clears the stars above it.
        click(dialog.getCustomView().findViewById(R.id.star5));
        click(dialog.getCustomView().findViewById(new int[] {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5}[stars - 1]));
      }
      for (int star = 1; star <= 5; star++) {
        int id = new int[] {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5}[star - 1];
        // Stars up to the chosen count show filled, the rest empty.
        assertEquals(star <= stars ? R.drawable.ic_star_in : R.drawable.ic_star_out,
            shadowOf(dialog.getCustomView().findViewById(id).getBackground()).getCreatedFromResId());
      }
      click(dialog.getActionButton(DialogAction.POSITIVE));
      // The positive button closes the dialog every time, even with zero stars when nothing is
      // started.
      assertFalse(dialog.isShowing());
      Intent started = shadowOf(main).getNextStartedActivity();
      assertEquals(expected[stars], started == null ? null : started.getData().getScheme());
    }

    // Once a market app is installed, four stars open the market link instead of the web one.
    handle("market");
    click(main.findViewById(R.id.menu_rate));
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    click(dialog.getCustomView().findViewById(R.id.star4));
    click(dialog.getActionButton(DialogAction.POSITIVE));
    assertEquals("market", shadowOf(main).getNextStartedActivity().getData().getScheme());
  }
}
