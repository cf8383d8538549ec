package app.common

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.midabex.homebuh.AnimIds
import com.midabex.homebuh.ColorIds2

/**
 * Animation and display extension functions for [View] and [ImageView].
 */

/** Plays the hide animation and hides the image once the animation's duration has passed. */
fun ImageView.hideWithDelay() {
    // fillAfter keeps the view faded out between the end of the animation and the delayed hide.
    var anim = AnimationUtils.loadAnimation(this.context, AnimIds.fadeOutDelayed).also { anim ->
        anim.fillAfter = true
    }
    // The delay equals the animation's duration, so the view goes GONE as the fade finishes.
    // clearAnimation drops the kept fade, so a later show starts from normal alpha.
    with(anim.duration) {
        postDelayed({
            clearAnimation()
            visibility = View.GONE
        }, this)
    }
    startAnimation(anim)
}

/** Shows the image with a fade-in animation. */
fun ImageView.showWithFade() {
    var anim = AnimationUtils.loadAnimation(this.context, AnimIds.fadeIn)
    anim.fillAfter = true
    anim.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(a: Animation?) {}
        override fun onAnimationEnd(a: Animation?) {}
        // Made visible when the animation starts, since a hidden view would not draw the fade.
        override fun onAnimationStart(a: Animation?) {
            visibility = View.VISIBLE
        }
    })
    startAnimation(anim)
}

/** Blinks the view by alternating its alpha a fixed number of times. */
fun View.blink() {
    // Alpha goes from 1 to 0.2 at 250 ms per pass, reversing each time. repeatCount 8 gives 9
    // passes (2250 ms). Without fillAfter, full alpha returns at the end.
    var anim = AlphaAnimation(1f, 0.20f).also {
        it.duration = 250
        it.interpolator = LinearInterpolator()
        it.repeatCount = 8
        it.repeatMode = Animation.REVERSE
    }
    startAnimation(anim)
}

/** Hides the view with an animation, then sets visibility to GONE. */
fun View.hideAnimated() {
    val anim =
        AnimationUtils.loadAnimation(this.context.applicationContext, AnimIds.hideAnim)
    startAnimation(anim)
    // The listener is attached after start but still gets the end, since the animation runs on
    // later frames.
    anim.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(p0: Animation?) {}
        override fun onAnimationRepeat(p0: Animation?) {}
        override fun onAnimationEnd(p0: Animation?) {
            visibility = View.GONE
        }
    })
}

/** Shows the view with an animation, then sets visibility to VISIBLE. */
fun View.showAnimated() {
    val anim =
        AnimationUtils.loadAnimation(this.context.applicationContext, AnimIds.showAnim)
    startAnimation(anim)
    anim.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(p0: Animation?) {}
        override fun onAnimationRepeat(p0: Animation?) {}
        override fun onAnimationEnd(p0: Animation?) {
            visibility = View.VISIBLE
        }
    })
}

/** Rotates the icon by 180° and tints it active/inactive based on expanded state. */
fun ImageView.rotateArrow(expanded: Boolean) {
    val startAngle = if (expanded) 0f else 180f
    val endAngle = if (expanded) 180f else 0f
    // Pivots on the centre. Expanding turns 0° to 180°, collapsing turns 180° to 0°, and fillAfter
    // holds the final angle.
    val anim = RotateAnimation(
        startAngle, endAngle,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f
    ).apply {
        duration = 250
        interpolator = LinearInterpolator()
        fillAfter = true
    }
    startAnimation(anim)
    anim.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(p0: Animation?) {}
        override fun onAnimationRepeat(p0: Animation?) {}
        override fun onAnimationEnd(p0: Animation?) {
            // The tint changes only once the rotation has ended.
            setColorFilter(
                if (expanded)
                    ContextCompat.getColor(context, ColorIds2.activeColor)
                else
                    ContextCompat.getColor(context, ColorIds2.inactiveColor)
            )
        }
    })
}

/** The animations above as plain calls, the form the custom views and adapters use. */
object ViewAnimations {
    fun blink(view: View) = view.blink()

    fun hideWithDelay(view: ImageView) = view.hideWithDelay()

    fun showWithFade(view: ImageView) = view.showWithFade()

    fun rotateArrow(view: ImageView, expanded: Boolean) = view.rotateArrow(expanded)
}
