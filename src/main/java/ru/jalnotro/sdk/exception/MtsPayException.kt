/*
 * A plain Exception subclass whose only addition is a required message.
 */
package ru.jalnotro.sdk.exception

class MtsPayException(message: String) : Exception(message)
