/*
 * Provides two UI helpers: hiding the soft keyboard for a view's window, and observing LiveData
 * while dropping null values.
 */
package app.common

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

fun View.hideKeyboard() {
    val imm: InputMethodManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // HIDE_NOT_ALWAYS leaves the keyboard up if the user forced it open explicitly.
    imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}

/**
 * Null emissions are skipped, so the observer only receives non-null values and stops with the
 * owner's lifecycle.
 */
fun <T> LifecycleOwner.observeNonNull(liveData: LiveData<out T?>, observer: (T) -> Unit) {
    liveData.observe(this, { value ->
        value?.let(observer)
    })
}
