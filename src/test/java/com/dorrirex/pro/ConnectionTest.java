/*
 * Drives MainActivity against the local BackendServer with a saved free account. It checks the
 * connect button, status text, status circle, toasts and the "connected_int" counter through the
 * connect, cancel, permission, offer and location-picking paths. Profiles are rewritten by
 * setRemote so that only the wanted country can reach a live server, and waitFor runs the main
 * looper until the engine's posted reports arrive.
 */
package com.dorrirex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorrirex.pro.activities.LocationListActivity;
import com.dorrirex.pro.activities.MainActivity;
import com.dorrirex.pro.activities.PremiumActivity;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

public class ConnectionTest extends AppTest {
  private MainActivity main;

  @Before public void openMain() throws Exception {
    // The account and the unpacked profiles are saved before the activity is built, so
    // MainActivity finds them when it starts.
    saveFreeAccount();
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  private String status() {
    return ((TextView) main.findViewById(R.id.status_name)).getText().toString();
  }

  private String button() {
    return ((TextView) main.findViewById(R.id.btn_connect)).getText().toString();
  }

  private int circle() {
    // Compares the drawable resource the status circle's background was created from, such as
    // circle_green.
    return shadowOf(main.findViewById(R.id.status_circle).getBackground()).getCreatedFromResId();
  }

  /** Points every profile whose name holds country at port (1: nothing listens there). */
  private void setRemote(String country, int port) throws Exception {
    // Each chosen profile is overwritten with a single remote line. With port 1 the profiles NOT
    // holding country are rewritten, e.g. setRemote("Netherlands", 1) sends every other country to
    // a dead port; with any other port the matching profiles are pointed at it.
    for (File profile : new File(context.getFilesDir(), "ovpns").listFiles()) {
      if (profile.getName().contains(country) == (port != 1)) {
        Files.write(profile.toPath(), ("remote 127.0.0.1 " + port + "\n").getBytes());
      }
    }
  }

  @Test public void connectsWithTheNetherlandsProfileAndDisconnects() throws Exception {
    setRemote("Netherlands", 1);
    // Calling performClick without idling shows that the click itself sets the CONNECTING state
    // synchronously.
    main.findViewById(R.id.btn_connect).performClick();
    assertEquals(OpenVpnService.Status.CONNECTING, OpenVpnService.get().getStatus());
    assertEquals(R.drawable.circle_orange, circle());
    assertEquals("Connecting...", status());
    assertEquals("Disconnect", button());

    waitFor(() -> OpenVpnService.get().getStatus() == OpenVpnService.Status.CONNECTED);
    assertEquals(R.drawable.circle_green, circle());
    assertEquals("Connected", status());
    assertEquals("Disconnect", button());
    assertEquals("Connected to Free server", ShadowToast.getTextOfLatestToast());
    // After a successful connection the counter reads 1.
    assertEquals(1, prefs.getInt("connected_int", 0));

    click(main.findViewById(R.id.btn_connect));
    assertEquals(OpenVpnService.Status.DISCONNECTED, OpenVpnService.get().getStatus());
    assertEquals(R.drawable.circle_red, circle());
    assertEquals("Disconnected", status());
    assertEquals("Connect", button());
  }

  @Test public void dotsAnimateWhileConnectingAndATapStopsTheAttempt() throws Exception {
    // A socket that accepts but never answers keeps the attempt in CONNECTING, so the dot
    // animation can be sampled every 400 ms.
    try (ServerSocket silent = new ServerSocket(0)) {
      setRemote("Netherlands", silent.getLocalPort());
      click(main.findViewById(R.id.btn_connect));
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
      assertEquals("Connecting.", status());
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
      assertEquals("Connecting..", status());

      click(main.findViewById(R.id.btn_connect));
      assertEquals(OpenVpnService.Status.DISCONNECTED, OpenVpnService.get().getStatus());
      // Idling past several 400 ms ticks checks that no pending animation step rewrites the status
      // after the stop.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
      assertEquals("Disconnected", status());
    }
  }

  @Test public void askedPermissionContinuesOnApproval() {
    ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONSENT"));
    click(main.findViewById(R.id.btn_connect));
    ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
    // 1001 is the request code MainActivity uses for the consent screen, and the status stays
    // DISCONNECTED until the result arrives.
    assertEquals(1001, consent.requestCode);
    assertEquals(OpenVpnService.Status.DISCONNECTED, OpenVpnService.get().getStatus());

    ShadowVpnService.setPrepareResult(null);
    // Clearing the prepare result first means the system reports consent as given when the
    // approval is handled.
    shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null);
    waitFor(() -> OpenVpnService.get().getStatus() == OpenVpnService.Status.CONNECTED);
  }

  @Test public void everyFifthConnectionOffersPremiumToFreeUsersAndTheSecondAsksForARating() {
    // With the counter at 5, the click raises it to 6, opens PremiumActivity with "first_run" and
    // does not connect.
    prefs.saveInt("connected_int", 5);
    click(main.findViewById(R.id.btn_connect));
    Intent offer = shadowOf(main).getNextStartedActivity();
    assertEquals(PremiumActivity.class.getName(), offer.getComponent().getClassName());
    assertTrue(offer.hasExtra("first_run"));
    assertEquals(6, prefs.getInt("connected_int", 0));
    assertEquals(OpenVpnService.Status.DISCONNECTED, OpenVpnService.get().getStatus());

    // With the counter at 2, the click raises it to 3 and shows a rating dialog instead of
    // connecting.
    prefs.saveInt("connected_int", 2);
    click(main.findViewById(R.id.btn_connect));
    assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertEquals(3, prefs.getInt("connected_int", 0));
    assertEquals(OpenVpnService.Status.DISCONNECTED, OpenVpnService.get().getStatus());

    // With premium set, even a counter of 10 opens nothing and the connection starts.
    prefs.saveBoolean("premium", true);
    prefs.saveInt("connected_int", 10);
    click(main.findViewById(R.id.btn_connect));
    assertNull(shadowOf(main).getNextStartedActivity());
    assertNotEquals(OpenVpnService.Status.DISCONNECTED, OpenVpnService.get().getStatus());
  }

  @Test public void refusedCredentialsEndDisconnectedWithoutAToast() throws Exception {
    // Issued with -60 seconds, so the account already ended a minute ago.
    String terminated = backend().getAccount(backend().issue(-60)).username;
    for (String username : new String[] {"nobody", terminated}) {
      prefs.save("username", username);
      click(main.findViewById(R.id.btn_connect));
      waitFor(() -> status().equals("Disconnected"));
      assertEquals(OpenVpnService.Status.DISCONNECTED, OpenVpnService.get().getStatus());
      // A refusal must leave no toast and the counter at 0, unlike a successful connection.
      assertNull(ShadowToast.getLatestToast());
      assertEquals(0, prefs.getInt("connected_int", 0));
    }
  }

  @Test public void aLocationPickedInTheListIsShownAndConnected() throws Exception {
    // Every non-Germany profile is sent to the dead port, so reaching CONNECTED proves the picked
    // profile was used.
    setRemote("Germany", 1);
    click(main.findViewById(R.id.server_block));
    ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(1002, pick.requestCode);

    LocationListActivity list = Robolectric.buildActivity(LocationListActivity.class, pick.intent).setup().get();
    waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter() != null);
    androidx.recyclerview.widget.RecyclerView recycler = list.findViewById(R.id.recycler_view);
    // Measuring and laying out the list makes the recycler create its row views, so they can be
    // found and clicked.
    recycler.measure(0, 0);
    recycler.layout(0, 0, 1000, 2000);
    for (int i = 0; i < recycler.getChildCount(); i++) {
      TextView name = recycler.getChildAt(i).findViewById(R.id.location_name);
      if (name.getText().toString().equals("Germany")) {
        recycler.getChildAt(i).performClick();
      }
    }
    assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

    shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
    assertEquals("Germany", ((TextView) main.findViewById(R.id.location_country)).getText().toString());
    // The flag must be a country image, not the ic_location placeholder.
    assertNotEquals(R.drawable.ic_location, shadowOf(((ImageView) main.findViewById(R.id.location_flag)).getDrawable()).getCreatedFromResId());
    waitFor(() -> OpenVpnService.get().getStatus() == OpenVpnService.Status.CONNECTED);
    assertEquals("Connected to Germany", ShadowToast.getTextOfLatestToast());
  }
}
