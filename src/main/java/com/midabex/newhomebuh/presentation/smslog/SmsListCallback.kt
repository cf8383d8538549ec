/*
 * Declares the two notifications the presenter sends when the SMS list changes.
 */
package com.midabex.newhomebuh.presentation.smslog

interface SmsListCallback {
    fun onListUpdated()
    fun onListCleared()
}
