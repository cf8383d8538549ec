-- the accounts opening balances in the old currency are carried to the new one together with the debts;;
INSERT OR IGNORE INTO StartBalans (AccountSB, NumCurrency, StartBalans, MyDate)
  SELECT AccountSB, %1$d, StartBalans / 10000.0, MyDate FROM StartBalans
  WHERE Deleted = 0 AND NumCurrency = %2$d
