package com.midabex.homebuh;

/** Readable names of the app's drawable resources. */
public final class DrawableIds {
    public static final int cardButtonBackground = R.drawable.cardButtonBackground;
}
