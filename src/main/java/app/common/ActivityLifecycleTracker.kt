/*
 * Stops outgoing messaging and the shared backup timer whenever an activity pauses, and resets SMS
 * loading state after the app has been trimmed in the background. The class has to be registered
 * both for activity lifecycle callbacks and for component callbacks. A UI_HIDDEN trim raises a
 * flag, and the next resume of any activity sets SmsLoadingObserver's state to -1 and lowers the
 * flag. The reset therefore happens only when the trim comes before a resume. A pause skips all of
 * this when the activity's intent has "backupinbackground" set to true.
 */
package app.common

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Bundle
import app.receipt.sms.SmsLoadingObserver
import com.midabex.homebuh.HBApp
import lib.messaging.IMsgSenderContainer

/**
 * Tracks app lifecycle events to stop the backup timer when an activity pauses
 * and to reset SMS loading state after a trim-memory event.
 */
class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    /**
     * Set only by a UI_HIDDEN trim and cleared on the next resume, so the SMS state reset runs
     * once per trip to the background.
     */
    private var onTrimmedInBackground = false

    override fun onActivityResumed(activity: Activity) {
        if (onTrimmedInBackground) {
            SmsLoadingObserver.setCurrentState(-1)
            onTrimmedInBackground = false
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // An activity started with this extra set to true leaves the sender and the backup timer
        // running while it is paused.
        var backupInBackground = activity.intent.getBooleanExtra("backupinbackground", false)
        if (backupInBackground) {
            return
        } else {
            var msgSenderContainer = IMsgSenderContainer.getInstance()
            if (msgSenderContainer.getSender().isActive()) {
                msgSenderContainer.getSender().stop()
            }
            stopBackupTimer()
        }
    }

    private fun stopBackupTimer() {
        // Holding HBApp.backupLock makes the null check, the cancel and the clearing of the shared
        // timer one step for any other code that locks the same object.
        synchronized(HBApp.backupLock) {
            HBApp.backupTimer?.run {
                cancel()
                HBApp.backupTimer = null
            }
        }
    }

    override fun onTrimMemory(level: Int) {
        // Any other trim level is ignored; only UI_HIDDEN raises the flag.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            onTrimmedInBackground = true
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onConfigurationChanged(newConfig: Configuration) {}
    override fun onLowMemory() {}
}
