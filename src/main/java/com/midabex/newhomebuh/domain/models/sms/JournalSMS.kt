/*
 * Records one SMS as a journal entry: its text, parsed sum and currency, date, accounts, status
 * and linked transaction id.
 */
package com.midabex.newhomebuh.domain.models.sms

import java.io.Serializable

/**
 * Uses java.io.Serializable instead of kotlinx, so instances can travel through Java serialization
 * such as an Android Bundle; category defaults to an empty string.
 */
data class JournalSMS(
    var bankName: String,
    val smsText: String,
    val accountId: String,
    var smsStatus: Int,
    val dateLong: Long,
    var typeVariant: Int,
    val sumValue: Double,
    val currency: Int,
    var accountName: String,
    var accountNameIn: String,
    var accountNameOut: String,
    val _id: Int,
    val addedToDb: Boolean,
    val description: String,
    val idTransaction: Int,
    val deleted: Boolean,
    val isShow: Boolean,
    var category: String = ""
): Serializable
