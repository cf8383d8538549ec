/*
 * Maps readable names to R.anim ids; fadeIn and fade_in are separate resources with separate ids.
 */
package com.midabex.homebuh;

/** Readable names of the app's anim resources. */
public final class AnimIds {
    /**
     * Values are resource ids, to be loaded for example with AnimationUtils.loadAnimation.
     */
    public static final int fadeIn = R.anim.fadeIn;
    public static final int fadeOutDelayed = R.anim.fadeOutDelayed;
    public static final int fade_in = R.anim.fade_in;
    public static final int hideAnim = R.anim.hideAnim;
    public static final int showAnim = R.anim.showAnim;
    public static final int snackbar_in = R.anim.snackbar_in;
}
