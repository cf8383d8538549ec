package ru.jalnotro.sdk.exception

/**
 * The store's authorization screen closed without an AuthResult.
 */
class UnknownAuthorizationException : Exception("Authorization screen returned no result")
