/*
 * Holds the custom push-message permission name as a string constant.
 */
package com.elvanix.patient;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.elvanix.patient.permission.JPUSH_MESSAGE";
  }
}
