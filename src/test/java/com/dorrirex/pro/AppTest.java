package com.dorrirex.pro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorrirex.pro.network.NetworkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import standin.backend.BackendServer;

/** What the app's tests share: the backend stand-in on a free port, waiting, and a saved account. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  private static BackendServer backend;
  private final Locale locale = Locale.getDefault();

  protected final Context context = RuntimeEnvironment.getApplication();
  protected final SharedPrefs prefs = new SharedPrefs(context, "Data");

  public static synchronized BackendServer backend() throws Exception {
    if (backend == null) {
      backend = new BackendServer(0);
      backend.start();
      System.setProperty("dorrirex.backend", backend.getUrl());
    }
    return backend;
  }

  /** Starts the backend stand-in; the user has already allowed the VPN unless a test says not. */
  @Before public void startBackend() throws Exception {
    backend();
    ShadowVpnService.setPrepareResult(null);
  }

  @After public void tearDown() {
    OpenVpnService.get().stopVpn();
    Locale.setDefault(locale);
  }

  /** Runs the main looper until condition holds; fails after 15 s. */
  public static void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 15_000;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    fail("condition not met in time");
  }

  /** Clicks view and lets the main looper run what the click posted. */
  public static void click(android.view.View view) {
    view.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Saves a free account, as the first start does, and the backend's profiles in files/ovpns. */
  protected String saveFreeAccount() throws Exception {
    String code = backend().issue(365 * 24 * 3600);
    BackendServer.Account account = backend().getAccount(code);
    prefs.save("code", code);
    prefs.save("username", account.username);
    prefs.save("password", account.password);
    prefs.save("username_freemium", account.username);
    prefs.save("password_freemium", account.password);
    File zip = new File(context.getFilesDir(), "profiles.zip");
    try (InputStream in = new URL(backend().getUrl() + "files/" + code + ".zip").openStream();
        FileOutputStream out = new FileOutputStream(zip)) {
      in.transferTo(out);
    }
    NetworkManager.get().unzip(zip, new File(context.getFilesDir(), "ovpns"));
    return code;
  }
}
