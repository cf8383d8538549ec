-- opening balances of accounts per currency;;
CREATE TABLE IF NOT EXISTS StartBalans (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  AccountSB INTEGER NOT NULL REFERENCES Accounts (_id),
  NumCurrency INTEGER NOT NULL REFERENCES Currency (_id),
  StartBalans REAL NOT NULL DEFAULT 0,
  MyDate INTEGER,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER,
  UNIQUE (AccountSB, NumCurrency, Deleted))
