package com.dorrirex.pro;

import android.content.Context;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** App-wide settings: the backend's address, the flag table and the free countries. */
public class AppConfig {
  /**
   * The backend's base URL. It points at this machine; the system property "dorrirex.backend"
   * overrides it (the backend stand-in's port).
   */
  public static String getBackendUrl() {
    return System.getProperty("dorrirex.backend", "http://127.0.0.1:8080/");
  }

  /** Flag file names under assets/flags/, by the country part of a profile's file name. */
  private static final Map<String, String> FLAGS = new HashMap<>();

  static {
    FLAGS.put("Netherlands", "nl.png");
    FLAGS.put("Germany", "de.png");
    FLAGS.put("France", "fr.png");
    FLAGS.put("United States", "us.png");
    FLAGS.put("United Kingdom", "gb.png");
    FLAGS.put("Japan", "jp.png");
  }

  /** Countries whose servers free accounts may use. */
  public static final List<String> FREE_COUNTRIES = Arrays.asList("Netherlands", "Germany", "France");

  /** The flag's file name, or null for a country without a flag. */
  public static String getCountryFlag(String country) {
    return FLAGS.get(country);
  }

  /** "N days left" until expiryMillis, a part of a day counting as a whole one. */
  public static String getLeftDays(Context context, long expiryMillis) {
    long left = Math.max(0, expiryMillis - System.currentTimeMillis());
    int days = (int) ((left + 86_399_999L) / 86_400_000L);
    return context.getResources().getQuantityString(R.plurals.days_left, days, days);
  }

  /** Round-trip time to host in ms, or 9999 when it does not answer within a second. */
  public static int ping(String host) {
    try {
      long start = System.nanoTime();
      if (InetAddress.getByName(host).isReachable(1000)) {
        return (int) ((System.nanoTime() - start) / 1_000_000L);
      }
    } catch (Exception ignored) {
    }
    return 9999;
  }

  public static Locale getCurrentLocale(Context context) {
    return context.getResources().getConfiguration().locale;
  }
}
