/*
 * Immutable holder of two Long configuration times, each defaulting to 0.
 */
package com.yandex.metrica.g.d

data class UtilityServiceConfiguration(
    val initialConfigTime: Long = 0L,
    val lastUpdateConfigTime: Long = 0L
)
