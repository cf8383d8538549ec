/*
 * Reads, adds and removes rows in the refunds table. @Delete matches rows by paymentId, and
 * inserting a duplicate fails.
 */
package ru.jalnotro.sdk.storage

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
internal interface RefundDao {

    @Query("Select * FROM refunds")
    suspend fun getAll(): List<Refund>

    @Insert
    suspend fun insert(refund: Refund)

    @Delete
    suspend fun delete(refund: Refund)
}
