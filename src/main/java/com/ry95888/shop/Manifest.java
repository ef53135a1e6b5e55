/*
 * Holds permission name strings as constants, grouped in a nested class.
 */
package com.ry95888.shop;

public final class Manifest {
  public static final class permission {
    public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";

    /**
     * Named under this app's own package, unlike the entry above.
     */
    public static final String JPUSH_MESSAGE="com.ry95888.shop.permission.JPUSH_MESSAGE";
  }
}
