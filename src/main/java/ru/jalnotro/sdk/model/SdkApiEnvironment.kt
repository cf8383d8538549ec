package ru.jalnotro.sdk.model

/**
 * Backend environment the SDK works against; RELEASE is the default of SdkApiOptions.Builder.
 */
enum class SdkApiEnvironment {
    RELEASE
}
