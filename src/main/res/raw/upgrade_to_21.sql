-- dates with account movements;;
CREATE TABLE IF NOT EXISTS AccountsDetailsDates (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Account INTEGER NOT NULL REFERENCES Accounts (_id),
  MyDate INTEGER NOT NULL,
  UNIQUE (Account, MyDate))
