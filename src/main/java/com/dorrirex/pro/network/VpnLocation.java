/*
 * Holds a location's profile path and display data. Gson writes the country, name, path, favorite,
 * locked and ping fields, while the flag is rebuilt in memory.
 */
package com.dorrirex.pro.network;

import android.graphics.drawable.Drawable;

import com.dorrirex.pro.AppConfig;

/** One server location, from a profile file named "<country>#<name>.ovpn". Saved with Gson. */
public class VpnLocation {
  private String country;
  private String name;
  private String ovpnPath;
  /**
   * Transient, so a location read back through Gson has a null flag until setFlag is called.
   */
  private transient Drawable flag;
  private boolean favorite;
  /**
   * Not set by the constructor: new locations start unlocked with a ping of 0.
   */
  private boolean locked;
  private int ping;

  public VpnLocation(String country, String name, String ovpnPath, Drawable flag, boolean favorite) {
    this.country = country;
    this.name = name;
    this.ovpnPath = ovpnPath;
    this.flag = flag;
    this.favorite = favorite;
  }

  public String getCountry() {
    return country;
  }

  public String getName() {
    return name;
  }

  public String getOvpnPath() {
    return ovpnPath;
  }

  public Drawable getFlag() {
    return flag;
  }

  public void setFlag(Drawable flag) {
    this.flag = flag;
  }

  public boolean isFavorite() {
    return favorite;
  }

  public void setFavorite(boolean favorite) {
    this.favorite = favorite;
  }

  public boolean isLocked() {
    return locked;
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  public int getPing() {
    return ping;
  }

  public void setPing(int ping) {
    this.ping = ping;
  }

  public boolean isFree() {
    // An exact, case-sensitive match against FREE_COUNTRIES.
    return AppConfig.FREE_COUNTRIES.contains(country);
  }
}
