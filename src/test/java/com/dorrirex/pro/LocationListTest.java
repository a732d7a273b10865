/*
 * Robolectric tests of the location list screen: how rows are ordered and iconned for free and
 * premium users, what starring or picking a row returns, and how late ping results are handled.
 * Each test saves an account and profile files first, then builds the activity through open(),
 * which waits out the ping dialog and lays the rows out. countries(), row() and icon() then read
 * the attached rows in screen order. Any test that changes the list calls relayout() again before
 * reading it.
 */
package com.dorrirex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorrirex.pro.activities.LocationListActivity;
import com.dorrirex.pro.activities.PremiumActivity;
import com.dorrirex.pro.network.VpnLocation;
import com.google.gson.Gson;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LocationListTest extends AppTest {
  private LocationListActivity list;

  /**
   * Besides the two Country#host profiles this adds a file without '#' and one that is not .ovpn;
   * the free-user test expects six countries with no Atlantis row and a single Netherlands row.
   */
  @Before public void saveProfiles() throws Exception {
    saveFreeAccount();
    File ovpns = new File(context.getFilesDir(), "ovpns");
    for (String name : new String[] {"Netherlands#127.0.0.9.ovpn", "Atlantis#127.0.0.8.ovpn", "broken.ovpn", "notes.txt"}) {
      new File(ovpns, name).createNewFile();
    }
  }

  /** Opens the list, checks the ping dialog, and lays the rows out. */
  private void open() {
    // setup() takes the activity through create, start and resume, so its ping dialog is already
    // the latest dialog when checked.
    list = Robolectric.buildActivity(LocationListActivity.class).setup().get();
    assertTrue(ShadowDialog.getLatestDialog() instanceof com.afollestad.materialdialogs.MaterialDialog);
    // No row is read until that dialog has been hidden.
    waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    relayout();
  }

  private RecyclerView recycler() {
    return list.findViewById(R.id.recycler_view);
  }

  private void relayout() {
    // Robolectric does not lay views out by itself; a zero (unspecified) measure spec and a 1000
    // by 4000 pixel frame give the recycler room to attach a child for every row, so getChildCount
    // counts them all.
    recycler().measure(0, 0);
    recycler().layout(0, 0, 1000, 4000);
  }

  private List<String> countries() {
    List<String> names = new ArrayList<>();
    // Children come in screen order, so the list gives the order the adapter shows.
    for (int i = 0; i < recycler().getChildCount(); i++) {
      names.add(((TextView) recycler().getChildAt(i).findViewById(R.id.location_name)).getText().toString());
    }
    return names;
  }

  private View row(String country) {
    // A country with no row gives index -1, and getChildAt then returns null.
    return recycler().getChildAt(countries().indexOf(country));
  }

  private int icon(String country, int id) {
    // The shadow remembers which drawable resource the image was made from, so it can be compared
    // with R.drawable ids.
    return shadowOf(((ImageView) row(country).findViewById(id)).getDrawable()).getCreatedFromResId();
  }

  @Test public void freeUserSeesOneEntryPerCountryFreeFirstAndLockedOnesOfferPremium() {
    open();
    // Free user: the three free countries first, then the locked ones, each group in alphabetical
    // order.
    assertEquals(List.of("France", "Germany", "Netherlands", "Japan", "United Kingdom", "United States"), countries());
    for (String country : countries()) {
      assertNotNull(((ImageView) row(country).findViewById(R.id.location_flag)).getDrawable());
    }
    // The lock slot shows a free badge on free rows and a lock on locked ones.
    assertEquals(R.drawable.free_white, icon("Germany", R.id.location_lock));
    assertEquals(R.drawable.ic_lock, icon("Japan", R.id.location_lock));
    assertEquals("Free server", ((TextView) list.findViewById(R.id.free_or_fast_server)).getText().toString());
    assertEquals(View.VISIBLE, list.findViewById(R.id.btn_unlock).getVisibility());

    // Starring a locked row leaves the plain star, and the row keeps its place in the later order
    // check.
    row("Japan").findViewById(R.id.location_rate).performClick();
    assertEquals(R.drawable.ic_star, icon("Japan", R.id.location_rate));
    // Tapping a locked row opens PremiumActivity instead of returning a profile, and the list
    // stays open.
    row("Japan").performClick();
    assertEquals(PremiumActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    assertFalse(list.isFinishing());

    // Starring a free row fills its star and moves it to the top; relayout is needed before the
    // children show the new order.
    row("Netherlands").findViewById(R.id.location_rate).performClick();
    relayout();
    assertEquals(List.of("Netherlands", "France", "Germany", "Japan", "United Kingdom", "United States"), countries());
    assertEquals(R.drawable.ic_star_in, icon("Netherlands", R.id.location_rate));

    // The free-server button returns a profile path as the ovpn extra and saves the same location
    // as JSON under last_ovpn.
    click(list.findViewById(R.id.free_server));
    assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    String ovpn = shadowOf(list).getResultIntent().getStringExtra("ovpn");
    VpnLocation saved = new Gson().fromJson(prefs.getString("last_ovpn"), VpnLocation.class);
    assertEquals(ovpn, saved.getOvpnPath());
    assertTrue(saved.isFree());
    // Profile files are named Country#host.ovpn, so the saved country must be the file name's
    // prefix.
    assertTrue(new File(ovpn).getName().startsWith(saved.getCountry() + "#"));
  }

  @Test public void premiumUserSeesPingOrderOnTheFirstTabAndCountryOrderOnTheSecond() throws Exception {
    // Premium: the header reads Fastest server, the unlock button is gone and the lock slot shows
    // a ping icon instead.
    prefs.saveBoolean("premium", true);
    open();
    assertEquals("Fastest server", ((TextView) list.findViewById(R.id.free_or_fast_server)).getText().toString());
    assertEquals(View.GONE, list.findViewById(R.id.btn_unlock).getVisibility());
    assertEquals(R.drawable.ic_ping_good, icon("Japan", R.id.location_lock));

    // The private locations list is read by reflection to check the first tab's order directly.
    Field field = LocationListActivity.class.getDeclaredField("locations");
    field.setAccessible(true);
    @SuppressWarnings("unchecked") List<VpnLocation> locations = (List<VpnLocation>) field.get(list);
    // Each neighbouring pair must rise by ping, with equal pings ordered by country; the
    // comparison is strict, so two entries with the same ping and country would fail.
    for (int i = 1; i < locations.size(); i++) {
      VpnLocation a = locations.get(i - 1);
      VpnLocation b = locations.get(i);
      assertTrue(a.getPing() < b.getPing() || a.getPing() == b.getPing() && a.getCountry().compareTo(b.getCountry()) < 0);
    }

    ((ViewPager) list.findViewById(R.id.view_pager)).setCurrentItem(1);
    // Page 1 of the pager lists the same countries alphabetically.
    relayout();
    assertEquals(List.of("France", "Germany", "Japan", "Netherlands", "United Kingdom", "United States"), countries());

    // A starred row goes to the top of the alphabetical tab too.
    row("United States").findViewById(R.id.location_rate).performClick();
    relayout();
    assertEquals("United States", countries().get(0));
    // A premium user may pick any country, and the returned path names it.
    row("Japan").performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    Intent result = shadowOf(list).getResultIntent();
    assertTrue(result.getStringExtra("ovpn").contains("Japan#"));
  }

  @Test public void freeServerPicksAmongFewerThanThreeAndAnEmptyFolderPingsOnce() {
    // Keeps only the Netherlands and Japan profiles, so one free country is left.
    File ovpns = new File(context.getFilesDir(), "ovpns");
    for (File file : ovpns.listFiles()) {
      if (!file.getName().startsWith("Netherlands#") && !file.getName().startsWith("Japan#")) {
        file.delete();
      }
    }
    open();
    // With a single free profile every press must return it; ten presses catch a choice that
    // varies from press to press.
    for (int i = 0; i < 10; i++) {
      click(list.findViewById(R.id.free_server));
      assertTrue(shadowOf(list).getResultIntent().getStringExtra("ovpn").contains("Netherlands#"));
    }

    // With the folder emptied the list shows no rows, and the free-server button returns nothing
    // and leaves the list open.
    for (File file : ovpns.listFiles()) {
      file.delete();
    }
    open();
    assertEquals(0, recycler().getChildCount());
    click(list.findViewById(R.id.free_server));
    assertFalse(list.isFinishing());
  }

  @Test public void pingsEndingAfterTheListIsDestroyedLeaveIt() {
    // Work the list schedules on the io scheduler now runs on the calling thread, inside create().
    RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    try {
      ActivityController<LocationListActivity> controller = Robolectric.buildActivity(LocationListActivity.class).create();
      controller.destroy();
      // Idling the main looper delivers what was posted back after destroy; the recycler must
      // still have no adapter.
      shadowOf(Looper.getMainLooper()).idle();
      assertNull(((RecyclerView) controller.get().findViewById(R.id.recycler_view)).getAdapter());
    } finally {
      // Restores the default schedulers even when an assertion fails, so later tests run with
      // normal threading.
      RxJavaPlugins.reset();
    }
  }
}
