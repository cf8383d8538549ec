/*
 * A plain Exception subclass that only requires a message.
 */
package ru.jalnotro.sdk.exception

class ApiException(message: String) : Exception(message)
