package ru.jalnotro.sdk.exception

/**
 * Thrown when the authorization screen is started without the "app_id" extra.
 */
class AppTransferException : Exception("Application id was not passed to the authorization screen")
