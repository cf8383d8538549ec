/*
 * Holds one text message in mutable fields: its body, address, and two Long timestamps.
 */
package com.midabex.newhomebuh.domain.models.sms

data class SMSDevice(
    var body: String,
    var address: String,
    var receivedDate: Long,
    var sentDate: Long
)
