package ru.jalnotro.sdk.exception

/**
 * A call made on an SdkApiClient after close().
 */
class UsingClosedObjectException : Exception("Client is already closed")
