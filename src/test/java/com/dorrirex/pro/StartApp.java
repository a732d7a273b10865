package com.dorrirex.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrirex.pro.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app in its host, not a test: the backend stand-in on a free port, then the manifest's
 * launcher activity, as Android does. It follows each screen the app opens, taps Next through the
 * onboarding as a person would, and prints each screen until the app settles on MainActivity.
 * Run it with: mvn -B test -Dtest=StartApp
 */
public class StartApp extends AppTest {
  @Test public void start() throws Exception {
    System.out.println("backend stand-in at " + backend().getUrl());
    Intent next = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    while (true) {
      Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
          .asSubclass(Activity.class), next).setup().get();
      waitFor(() -> true);
      print(screen);
      if (screen instanceof MainActivity) {
        return;
      }
      View nextButton = screen.findViewById(R.id.btn_next);
      waitFor(() -> {
        if (nextButton != null && shadowOf(screen).peekNextStartedActivity() == null) {
          click(nextButton);
        }
        return shadowOf(screen).peekNextStartedActivity() != null;
      });
      next = shadowOf(screen).getNextStartedActivity();
    }
  }

  private static void print(Activity screen) {
    List<String> labels = new ArrayList<>();
    collect(screen.getWindow().getDecorView(), labels);
    System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle() + "\n   " + String.join(" | ", labels));
  }

  private static void collect(View view, List<String> labels) {
    if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
      labels.add(((TextView) view).getText().toString());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), labels);
      }
    }
  }
}
