package com.dorrirex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorrirex.pro.activities.MainActivity;
import com.dorrirex.pro.activities.SplashActivity;
import com.dorrirex.pro.activities.TooltipActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTest {
  @Test public void firstStartGetsCodeAndProfilesThenOpensTooltips() {
    ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
    waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
    Intent next = shadowOf(splash.get()).getNextStartedActivity();
    assertEquals(TooltipActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(splash.get().isFinishing());
    assertEquals(prefs.getString("username"), prefs.getString("username_freemium"));
    assertTrue(backend_account_live());
    assertEquals(6, new File(context.getFilesDir(), "ovpns").list().length);
  }

  private boolean backend_account_live() {
    try {
      return backend().getAccount(prefs.getString("code")).username.equals(prefs.getString("username"));
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
