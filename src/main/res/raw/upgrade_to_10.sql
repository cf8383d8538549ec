-- transfers between accounts;;
CREATE TABLE IF NOT EXISTS AccountTransfer (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  AccountIn INTEGER NOT NULL REFERENCES Accounts (_id),
  AccountOut INTEGER NOT NULL REFERENCES Accounts (_id),
  MyDate INTEGER NOT NULL,
  MyMoney REAL NOT NULL DEFAULT 0,
  NumCurrency INTEGER NOT NULL REFERENCES Currency (_id),
  Note TEXT,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER)
