/*
 * STAND-IN for the app's backend and its VPN servers, which are not here. A small working server
 * on this machine (JDK HTTP server, loopback only) with real state:
 *  GET  /code                  a new code with a free account          {"code":...}
 *  GET  /auth?code=            the account's product, none if unknown   {"products":[...]}
 *  GET  /zip?code=             where the profiles zip is                {"zip":...}
 *  GET  /files/<code>.zip      <Country>#<host>.ovpn profiles, remote = the VPN port
 *  GET  /android-config        this server's own setting                true | false
 *  POST /subscription          records a purchase (email, status, period, token) and answers a
 *                              new code whose account runs a month, a year or 7 days
 * The VPN port reads a username and a password (a line each) and answers OK when they belong to
 * a live account, DENIED otherwise, then holds the connection open until the client closes it.
 */
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {
  /** Country and ping host of each profile; the first three are the free countries. */
  private static final String[][] SERVERS = {
      {"Netherlands", "127.0.0.2"}, {"Germany", "127.0.0.3"}, {"France", "127.0.0.4"},
      {"United States", "127.0.0.5"}, {"United Kingdom", "127.0.0.6"}, {"Japan", "127.0.0.7"}};
  private static final long DAY = 24 * 60 * 60;

  public static class Account {
    public final String username;
    public final String password;
    public final long terminateAt;

    Account(String username, String password, long terminateAt) {
      this.username = username;
      this.password = password;
      this.terminateAt = terminateAt;
    }

    public boolean isLive() {
      return System.currentTimeMillis() / 1000 <= terminateAt;
    }
  }

  private final SecureRandom random = new SecureRandom();
  private final Map<String, Account> accounts = new ConcurrentHashMap<>();
  /** Each purchase as given: email, status, period, token. */
  public final List<String[]> subscriptions = new ArrayList<>();
  private volatile boolean androidConfig;
  private final HttpServer http;
  private final ServerSocket vpn;

  public BackendServer(int port) throws IOException {
    InetAddress loopback = InetAddress.getLoopbackAddress();
    http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
    http.createContext("/", this::handle);
    http.setExecutor(Executors.newCachedThreadPool());
    vpn = new ServerSocket(0, 50, loopback);
  }

  public static void main(String[] args) throws IOException {
    BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    server.start();
    System.out.println("backend stand-in at " + server.getUrl());
  }

  public void start() {
    http.start();
    Thread acceptor = new Thread(this::acceptVpnClients, "vpn-port");
    acceptor.setDaemon(true);
    acceptor.start();
  }

  public void stop() throws IOException {
    http.stop(0);
    vpn.close();
  }

  public String getUrl() {
    return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
  }

  public void setAndroidConfig(boolean androidConfig) {
    this.androidConfig = androidConfig;
  }

  /** A new code whose account ends seconds from now (in the past when negative). */
  public String issue(long seconds) {
    String code = token(12);
    accounts.put(code, new Account("user" + token(8), token(16), System.currentTimeMillis() / 1000 + seconds));
    return code;
  }

  public Account getAccount(String code) {
    return accounts.get(code);
  }

  private String token(int length) {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < length; i++) {
      text.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
    }
    return text.toString();
  }

  private void handle(HttpExchange exchange) throws IOException {
    Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
    if ("POST".equals(exchange.getRequestMethod())) {
      params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
    }
    String path = exchange.getRequestURI().getPath();
    Account account = accounts.get(String.valueOf(params.get("code")));
    if (path.equals("/code")) {
      reply(exchange, 200, "{\"code\":\"" + issue(365 * DAY) + "\"}");
    } else if (path.equals("/auth")) {
      reply(exchange, 200, account == null ? "{\"products\":[]}" : "{\"products\":[{\"username\":\"" + account.username
          + "\",\"password\":\"" + account.password + "\",\"terminateAt\":" + account.terminateAt
          + ",\"status\":\"" + (account.isLive() ? "Active" : "Terminated") + "\"}]}");
    } else if (path.equals("/zip") && account != null) {
      reply(exchange, 200, "{\"zip\":\"" + getUrl() + "files/" + params.get("code") + ".zip\"}");
    } else if (path.startsWith("/files/") && path.endsWith(".zip")) {
      exchange.sendResponseHeaders(200, 0);
      try (ZipOutputStream zip = new ZipOutputStream(exchange.getResponseBody())) {
        for (String[] server : SERVERS) {
          zip.putNextEntry(new ZipEntry(server[0] + "#" + server[1] + ".ovpn"));
          zip.write(("client\ndev tun\nproto tcp\nremote 127.0.0.1 " + vpn.getLocalPort() + "\nauth-user-pass\n")
              .getBytes(StandardCharsets.UTF_8));
          zip.closeEntry();
        }
      }
    } else if (path.equals("/android-config")) {
      reply(exchange, 200, String.valueOf(androidConfig));
    } else if (path.equals("/subscription") && "POST".equals(exchange.getRequestMethod())) {
      String period = String.valueOf(params.get("period"));
      synchronized (subscriptions) {
        subscriptions.add(new String[] {params.get("email"), params.get("status"), period, params.get("token")});
      }
      long days = period.contains("month") ? 30 : period.contains("year") ? 365 : 7;
      reply(exchange, 200, "{\"code\":\"" + issue(days * DAY) + "\"}");
    } else {
      reply(exchange, 404, "{}");
    }
  }

  private static Map<String, String> parse(String query) {
    Map<String, String> params = new HashMap<>();
    if (query != null && !query.isEmpty()) {
      for (String pair : query.split("&")) {
        String[] parts = pair.split("=", 2);
        params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
            parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
      }
    }
    return params;
  }

  private static void reply(HttpExchange exchange, int status, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private void acceptVpnClients() {
    while (!vpn.isClosed()) {
      try {
        Socket client = vpn.accept();
        new Thread(() -> serveVpnClient(client), "vpn-client").start();
      } catch (IOException ignored) {
      }
    }
  }

  private void serveVpnClient(Socket client) {
    try (Socket socket = client) {
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
      PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
      String username = in.readLine();
      String password = in.readLine();
      boolean live = accounts.values().stream().anyMatch(a -> a.username.equals(username)
          && a.password.equals(password) && a.isLive());
      out.println(live ? "OK" : "DENIED");
      while (live && in.readLine() != null) {
        // The session lasts until the client closes it.
      }
    } catch (IOException ignored) {
    }
  }
}
