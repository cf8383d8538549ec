-- account totals per currency;;
CREATE TABLE IF NOT EXISTS AccountsDetails (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Account INTEGER NOT NULL REFERENCES Accounts (_id),
  Currency INTEGER NOT NULL REFERENCES Currency (_id),
  StartBalans REAL NOT NULL DEFAULT 0,
  Incomes REAL NOT NULL DEFAULT 0,
  Expenses REAL NOT NULL DEFAULT 0,
  Exchange REAL NOT NULL DEFAULT 0,
  AccountTransfer REAL NOT NULL DEFAULT 0,
  Creditors REAL NOT NULL DEFAULT 0,
  CreditorsBack REAL NOT NULL DEFAULT 0,
  Debtors REAL NOT NULL DEFAULT 0,
  DebtorsBack REAL NOT NULL DEFAULT 0,
  UNIQUE (Account, Currency))
