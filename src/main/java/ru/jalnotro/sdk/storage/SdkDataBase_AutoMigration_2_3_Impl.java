/*
 * Migrates the schema from version 2 to version 3 by creating the AcknowledgedPurchaseResult
 * table, with all four columns NOT NULL and token as the primary key.
 */
package ru.jalnotro.sdk.storage;

import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

class SdkDataBase_AutoMigration_2_3_Impl extends Migration {
  public SdkDataBase_AutoMigration_2_3_Impl() {
    super(2, 3);
  }

  @Override
  public void migrate(SupportSQLiteDatabase db) {
    // IF NOT EXISTS keeps the migration from failing when the table is already present.
    db.execSQL("CREATE TABLE IF NOT EXISTS `AcknowledgedPurchaseResult` (`token` TEXT NOT NULL, `productId` TEXT NOT NULL, `productType` TEXT NOT NULL, `count` INTEGER NOT NULL, PRIMARY KEY(`token`))");
  }
}
