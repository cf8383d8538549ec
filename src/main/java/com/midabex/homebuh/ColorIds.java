package com.midabex.homebuh;

public final class ColorIds {
    /**
     * Literal values, not R references, so they stay fixed even if resources are renumbered.
     */
    public static final int colorIdFirst = 2131034117;
    public static final int colorIdSecond = 2131034118;
}
