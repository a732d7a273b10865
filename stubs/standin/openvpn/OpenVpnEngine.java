/*
 * STAND-IN for the OpenVPN engine, which no package registry serves. It builds no tunnel: it reads
 * the profile's "remote <host> <port>" line, connects there, sends the username and password (one
 * line each) and reports connected when the server answers "OK", failed when it refuses or cannot
 * be reached, and stopped when asked to stop or when the server closes the connection.
 */
package standin.openvpn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class OpenVpnEngine {
  public interface Listener {
    void onConnected();

    void onFailed(String reason);

    void onStopped();
  }

  private final String profile;
  private final String username;
  private final String password;
  private final Listener listener;
  private volatile Socket socket;
  private volatile boolean stopped;

  public OpenVpnEngine(String profile, String username, String password, Listener listener) {
    this.profile = profile;
    this.username = username;
    this.password = password;
    this.listener = listener;
  }

  public Listener getListener() {
    return listener;
  }

  /** Connects on a thread of its own; the listener hears from that thread. */
  public void start() {
    new Thread(this::run, "openvpn-engine").start();
  }

  public void stop() {
    stopped = true;
    Socket open = socket;
    if (open != null) {
      try {
        open.close();
      } catch (IOException ignored) {
      }
    }
  }

  private void run() {
    String[] remote = null;
    for (String line : profile.split("\n")) {
      String[] words = line.trim().split("\\s+");
      if (words.length >= 3 && words[0].equals("remote")) {
        remote = words;
        break;
      }
    }
    if (remote == null) {
      listener.onFailed("no remote in the profile");
      return;
    }
    try (Socket connection = new Socket()) {
      socket = connection;
      connection.connect(new InetSocketAddress(remote[1], Integer.parseInt(remote[2])), 5000);
      PrintWriter out = new PrintWriter(connection.getOutputStream(), true);
      out.println(username);
      out.println(password);
      BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
      if (!"OK".equals(in.readLine())) {
        listener.onFailed("credentials refused");
        return;
      }
      listener.onConnected();
      while (in.readLine() != null) {
        // The session lasts until either side closes it.
      }
      listener.onStopped();
    } catch (IOException | RuntimeException e) {
      if (stopped) {
        listener.onStopped();
      } else {
        listener.onFailed(e.toString());
      }
    }
  }
}
