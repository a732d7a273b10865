package com.dorrirex.pro.network;

/** Where the zip of the account's OpenVPN profiles can be downloaded. */
public class ZipResponse {
  private String zip;

  public String getZip() {
    return zip;
  }
}
