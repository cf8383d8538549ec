-- plan events waiting to be entered;;
CREATE TABLE IF NOT EXISTS PlanExpensesEvent (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Account INTEGER NOT NULL REFERENCES Accounts (_id),
  Category INTEGER NOT NULL REFERENCES Category (_id),
  MyDate INTEGER NOT NULL,
  Money REAL NOT NULL DEFAULT 0,
  NumCurrency INTEGER NOT NULL REFERENCES Currency (_id),
  Rate REAL,
  Quantity REAL,
  Unit INTEGER REFERENCES Units (_id),
  Note TEXT);;
CREATE TABLE IF NOT EXISTS PlanIncomesEvent (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Account INTEGER NOT NULL REFERENCES Accounts (_id),
  Category INTEGER NOT NULL REFERENCES Category (_id),
  MyDate INTEGER NOT NULL,
  Money REAL NOT NULL DEFAULT 0,
  NumCurrency INTEGER NOT NULL REFERENCES Currency (_id),
  Rate REAL,
  Quantity REAL,
  Unit INTEGER REFERENCES Units (_id),
  Note TEXT)
