-- SMS matches to accounts and categories;;
CREATE TABLE IF NOT EXISTS SMSMatch (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  UserAccountId INTEGER,
  Account INTEGER,
  CardNumberId INTEGER,
  Category INTEGER,
  SubCategory INTEGER,
  Description TEXT,
  MatchTypeVariant INTEGER,
  DateSave INTEGER,
  Deleted INTEGER NOT NULL DEFAULT 0)
