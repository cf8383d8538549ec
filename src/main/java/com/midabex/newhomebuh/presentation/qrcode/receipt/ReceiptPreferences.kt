/*
 * Keeps one boolean, whether expense names go into notes, in the given SharedPreferences; it is
 * false until set, and apply writes asynchronously.
 */
package com.midabex.newhomebuh.presentation.qrcode.receipt

import android.content.SharedPreferences

class ReceiptPreferences(
    private val preferences: SharedPreferences
) {

    companion object {
    }

    fun isAddNameExpenseToNote(): Boolean {
        return preferences.getBoolean("add_name_expense_to_note", false)
    }

    fun setAddNameExpenseToNote(value: Boolean) {
        preferences.edit().putBoolean("add_name_expense_to_note", value).apply()
    }
}
