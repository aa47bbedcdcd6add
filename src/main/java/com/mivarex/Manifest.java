/*
 * Exposes one permission name string as a constant for other code.
 */
package com.mivarex;

public final class Manifest {
  public static final class permission {
    public static final String mivarex="getui.permission.GetuiService.com.mivarex";
  }
}
