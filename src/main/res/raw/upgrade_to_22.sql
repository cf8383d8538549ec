-- the currency list;;
CREATE TABLE IF NOT EXISTS CurrencyList (
  _id INTEGER PRIMARY KEY,
  NameCurrency TEXT NOT NULL,
  NameFull TEXT,
  NameShort TEXT,
  NameTicker TEXT,
  ValId TEXT,
  CurrencyType INTEGER NOT NULL DEFAULT 0,
  u_id INTEGER NOT NULL DEFAULT 2,
  Deleted INTEGER NOT NULL DEFAULT 0)
