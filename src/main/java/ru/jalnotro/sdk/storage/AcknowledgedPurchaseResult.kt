/*
 * Room row of acknowledged_purchases_v2: the token primary key plus product id, product type and
 * count.
 */
package ru.jalnotro.sdk.storage

import androidx.room.Entity
import androidx.room.PrimaryKey
import ru.jalnotro.sdk.model.MarketProductType

@Entity(tableName = "acknowledged_purchases_v2")
internal data class AcknowledgedPurchaseResult(
    @PrimaryKey val token: String,
    val productId: String,
    val productType: MarketProductType,
    val count: Int
)
