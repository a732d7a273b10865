package com.dorrirex.pro.network;

import java.util.List;

/** The products of an account code; none for an unknown code. */
public class AuthResponse {
  private List<Product> products;

  public List<Product> getProducts() {
    return products;
  }

  @Override public String toString() {
    return "AuthResponse{products=" + products + "}";
  }

  /** VPN credentials, their end (seconds since the epoch) and status ("Active", "Terminated"). */
  public static class Product {
    private String username;
    private String password;
    private long terminateAt;
    private String status;

    public String getUsername() {
      return username;
    }

    public String getPassword() {
      return password;
    }

    public long getTerminateAt() {
      return terminateAt;
    }

    public String getStatus() {
      return status;
    }

    @Override public String toString() {
      return "Product{username=" + username + ", terminateAt=" + terminateAt + ", status=" + status + "}";
    }
  }
}
