/*
 * Holds one record's values in a data class that Java object serialization can write and read.
 */
package com.midabex.mvp.domain.models

import java.io.Serializable

/**
 * Equality and hashCode include the var fields, so changing one alters a hashed key; only category
 * has a default value.
 */
data class JournalSMS (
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
 ) : Serializable {
}
