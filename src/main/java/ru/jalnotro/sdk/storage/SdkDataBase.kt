/*
 * Room database over the three entity tables at schema version 3. Room's auto-migrations move an
 * older install from version 1 to 2 and then from 2 to 3.
 */
package ru.jalnotro.sdk.storage

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [
        AcknowledgedPurchase::class,
        Refund::class,
        AcknowledgedPurchaseResult::class
    ],
    version = 3,
    autoMigrations = [AutoMigration(from = 1, to = 2),
        AutoMigration(from = 2, to = 3)]
)
internal abstract class
SdkDataBase : RoomDatabase() {
    abstract fun acknowledgedPurchaseDao(): AcknowledgedPurchaseDao
    abstract fun refundDao(): RefundDao
}
