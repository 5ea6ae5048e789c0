/*
 * Enumerates device models, each carrying the lowercase string value returned by getValue.
 */
package com.letv.adlib.devices.types;

public enum DeviceType {
  X60("x60"),
  S40("s40"),
  S50("s50"),
  C1("c1"),
  C1S("c1s"),
  MOBILE("mobile");

  private String value;
  private DeviceType(String value) {
    this.value = value;
  }
  public String getValue() {
    return value;
  }
}
