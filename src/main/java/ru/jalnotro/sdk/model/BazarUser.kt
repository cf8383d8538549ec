/*
 * Public user record that only the SDK can construct; id simply returns msisdn.
 */
package ru.jalnotro.sdk.model

data class BazarUser internal constructor(
    val msisdn: String,
    val token: String,
    val ssoGuid: String?
) {
    val id: String
        get() = msisdn
}
