package com.dorrirex.pro.network;

/** The backend's answer that carries an account code. */
public class CodeResponse {
  private String code;

  public String getCode() {
    return code;
  }
}
