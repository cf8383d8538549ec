/*
 * Public holder for a nullable guid that only the SDK can construct.
 */
package ru.jalnotro.sdk.model

data class JwtToken internal constructor(
    val guid: String?
)
