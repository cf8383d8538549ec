/*
 * Holds an SDK call's outcome: either a value or a Throwable.
 */
package ru.jalnotro.sdk.model

sealed class SdkRequestResult<out T> {
	internal data class Success<T : Any?>(val value: T) : SdkRequestResult<T>()
	internal data class Error<T>(val error: Throwable) : SdkRequestResult<T>()
}
