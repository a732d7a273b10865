package com.dorrirex.pro;

import android.app.Activity;
import android.content.Context;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import standin.openvpn.OpenVpnEngine;

/**
 * Runs one VPN connection at a time through the OpenVPN engine and reports its status to one
 * listener, always on the main thread.
 */
public class OpenVpnService {
  public enum Status { DISCONNECTED, CONNECTING, CONNECTED }

  public interface OpenVpnListener {
    void onVpnPermissionNeeded();

    void onVpnPrepared();

    void onVpnStartConnecting();

    void onVpnConnected();

    void onVpnDisconnected();
  }

  private static OpenVpnService instance;

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private OpenVpnListener listener;
  private Status status = Status.DISCONNECTED;
  private OpenVpnEngine engine;

  public static synchronized OpenVpnService get() {
    if (instance == null) {
      instance = new OpenVpnService();
    }
    return instance;
  }

  public void setListener(OpenVpnListener listener) {
    this.listener = listener;
  }

  public OpenVpnListener getListener() {
    return listener;
  }

  public Status getStatus() {
    return status;
  }

  /** Asks the listener for the user's consent first when the system has not given it yet. */
  public void prepareVpn(Activity activity) {
    if (VpnService.prepare(activity) != null) {
      listener.onVpnPermissionNeeded();
    } else {
      listener.onVpnPrepared();
    }
  }

  /** Connects with the profile at ovpnPath and the saved "username" and "password". */
  public void startVpn(Context context, String ovpnPath) {
    String profile;
    try {
      profile = new String(Files.readAllBytes(new File(ovpnPath).toPath()), "UTF-8");
    } catch (IOException e) {
      setStatus(Status.DISCONNECTED);
      return;
    }
    SharedPrefs sharedPrefs = new SharedPrefs(context, "Data");
    setStatus(Status.CONNECTING);
    OpenVpnEngine started = new OpenVpnEngine(profile, sharedPrefs.getString("username"),
        sharedPrefs.getString("password"), new OpenVpnEngine.Listener() {
          @Override public void onConnected() {
            report(this, Status.CONNECTED);
          }

          @Override public void onFailed(String reason) {
            report(this, Status.DISCONNECTED);
          }

          @Override public void onStopped() {
            report(this, Status.DISCONNECTED);
          }
        });
    engine = started;
    started.start();
  }

  public void stopVpn() {
    if (engine != null) {
      engine.stop();
      engine = null;
    }
    setStatus(Status.DISCONNECTED);
  }

  /** Applies what the running engine reports; reports of an engine already stopped are dropped. */
  private void report(OpenVpnEngine.Listener from, Status newStatus) {
    mainHandler.post(() -> {
      if (engine != null && engine.getListener() == from) {
        if (newStatus == Status.DISCONNECTED) {
          engine = null;
        }
        setStatus(newStatus);
      }
    });
  }

  private void setStatus(Status newStatus) {
    status = newStatus;
    if (listener == null) {
      return;
    }
    if (newStatus == Status.CONNECTING) {
      listener.onVpnStartConnecting();
    } else if (newStatus == Status.CONNECTED) {
      listener.onVpnConnected();
    } else {
      listener.onVpnDisconnected();
    }
  }
}
