/*
 * Holds four mutable values in a data class that compares by contents.
 */
package com.midabex.mvp.domain.models

data class SMSDevice(
        var body: String,
        var address: String,
        var receivedDate: Long,
        var sentDate: Long ) {
}
