package com.midabex.newhomebuh.data.repository

import android.content.Context
import android.content.SharedPreferences
import app.codec.Decoder
import app.contract.LabelSource
import com.midabex.homebuh.R

/**
 * The service address (title, the Retrofit base URL) and its key (subtitle, the X-Auth-Key header)
 * are kept encoded: a value stored under the same key in the "Constants" preferences comes first,
 * else the one shipped in the string resources. Both are decoded on every read.
 */
class ConstantsRepositoryImpl(
    private val sharedPreferences: SharedPreferences,
    private val decoder: Decoder,
    private val context: Context,
) : LabelSource {

    override val title: String
        get() = decoder.decode(sharedPreferences.getString("title", null) ?: context.getString(R.string.constants_title))

    override val subtitle: String
        get() = decoder.decode(sharedPreferences.getString("subtitle", null) ?: context.getString(R.string.constants_subtitle))
}
