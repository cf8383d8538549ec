package ru.jalnotro.sdk.exception

/**
 * The market gave no authorized user.
 */
class AuthorizationNotReceivedException : Exception("Authorization not received")
