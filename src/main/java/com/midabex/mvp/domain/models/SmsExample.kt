/*
 * Pairs a string with a list of strings in a data class that compares by contents.
 */
package com.midabex.mvp.domain.models

data class SmsExample(
        val address: String,
        val sms: List<String> ) {
}
