-- currency exchanges inside an account;;
CREATE TABLE IF NOT EXISTS Exchange (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Account INTEGER NOT NULL REFERENCES Accounts (_id),
  NumCurrencyIn INTEGER NOT NULL REFERENCES Currency (_id),
  NumCurrencyOut INTEGER NOT NULL REFERENCES Currency (_id),
  MoneyIn REAL NOT NULL DEFAULT 0,
  MoneyOut REAL NOT NULL DEFAULT 0,
  MyDate INTEGER NOT NULL,
  Note TEXT,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER)
