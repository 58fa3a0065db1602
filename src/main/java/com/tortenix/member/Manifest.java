/*
 * Exposes the custom JPush message permission name as a string constant.
 */
package com.tortenix.member;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.tortenix.group.member.permission.JPUSH_MESSAGE";
  }
}
