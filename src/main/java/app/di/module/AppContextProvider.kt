/*
 * Exposes the HBApp instance to callers as a plain Context.
 */
package app.di.module

import android.content.Context
import com.midabex.homebuh.HBApp

class AppContextProvider(private val app: HBApp) {
    fun getContext(): Context = app
}
