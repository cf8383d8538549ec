package ru.jalnotro.sdk.exception

/**
 * Thrown when the SDK is used before SdkApiClientDispatcher.init.
 */
class SdkNotInitializedException : Exception("SDK is not initialized")
