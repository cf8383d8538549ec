package ru.jalnotro.sdk.storage;

import androidx.room.d1.b_2;

import c.w.a.g_2;

class SdkDataBase_AutoMigration_2_3_Impl extends b_2 {
  public SdkDataBase_AutoMigration_2_3_Impl() {
    super(2, 3);
  }

  @Override
  public void migrate(g_2 db) {
    // IF NOT EXISTS makes reruns harmless, and the primary key allows one result per token.
    db.k("CREATE TABLE IF NOT EXISTS `AcknowledgedPurchaseResult` (`token` TEXT NOT NULL, `productId` TEXT NOT NULL, `productType` TEXT NOT NULL, `count` INTEGER NOT NULL, PRIMARY KEY(`token`))");
  }
}
