/*
 * Pairs a token callback with whether absent login should open authorization.
 */
package ru.jalnotro.sdk.authorization

internal data class AccessTokenListener(
    val function: (String?) -> Unit,
    val loginIfAbsent: Boolean
)
