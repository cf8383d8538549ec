package ru.jalnotro.sdk.exception

/**
 * The stored access token carries no user id.
 */
class WrongTokenException : Exception("User id not found in the access token")
