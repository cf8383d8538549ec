package com.midabex.homebuh;

/** Resource id constant. */
public final class ResourceIds3 {
  /**
   * This is a compile-time constant, inlined into readers at their own compile time. It is above
   * every value in StringIds and leaves 15400955 below Integer.MAX_VALUE.
   */
  public static final int resourceId2132082692 = 2132082692;
}
