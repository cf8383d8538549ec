/*
 * Room row of the acknowledged_purchases table, keyed only by purchase token.
 */
package ru.jalnotro.sdk.storage

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "acknowledged_purchases")
internal data class AcknowledgedPurchase(@PrimaryKey val token: String)
