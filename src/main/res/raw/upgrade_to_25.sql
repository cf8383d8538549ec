-- bank card numbers of accounts;;
CREATE TABLE IF NOT EXISTS CardNumbers (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  AccountId INTEGER REFERENCES Accounts (_id),
  UserId INTEGER REFERENCES Users (_id),
  CardNumber TEXT,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER)
