/*
 * Room row of the refunds table, keyed by payment id alone.
 */
package ru.jalnotro.sdk.storage

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "refunds")
internal data class Refund(@PrimaryKey val paymentId: String)
