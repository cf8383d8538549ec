/*
 * Gives Room access to acknowledged purchases in two tables. The deprecated methods read and write
 * the token-only acknowledged_purchases rows, while the current ones use acknowledged_purchases_v2
 * rows that also carry product id, type and count. Both token searches match any token in the
 * given list and return only the rows that exist.
 */
package ru.jalnotro.sdk.storage

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
@Suppress("Deprecation")
internal interface AcknowledgedPurchaseDao {

    @Deprecated(message = "Use new methods without token entity")
    @Query("SELECT * FROM acknowledged_purchases WHERE token IN (:tokens)")
    suspend fun findByTokensDeprecated(tokens: List<String>): List<AcknowledgedPurchase>

    @Deprecated(message = "Use new methods without token entity")
    @Query("Select * FROM acknowledged_purchases")
    suspend fun getAllDeprecated(): List<AcknowledgedPurchase>

    @Query("DELETE FROM acknowledged_purchases WHERE token = :token")
    suspend fun delete(token: String)

    @Insert
    suspend fun insert(result: AcknowledgedPurchaseResult)


    @Deprecated(message = "Use new methods without token entity")
    @Delete
    suspend fun deleteDeprecated(purchase: AcknowledgedPurchase)

    @Deprecated(message = "Use new methods without token entity")
    @Insert
    suspend fun insertDeprecated(purchase: AcknowledgedPurchase)

    @Query("SELECT * FROM acknowledged_purchases_v2 WHERE token IN (:tokens)")
    suspend fun findByTokens(tokens: List<String>): List<AcknowledgedPurchaseResult>

    @Query("Select * FROM acknowledged_purchases_v2")
    suspend fun getAll(): List<AcknowledgedPurchaseResult>
}
