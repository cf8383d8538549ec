-- monthly budgets;;
CREATE TABLE IF NOT EXISTS BudgetExp (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Name INTEGER NOT NULL REFERENCES Users (_id),
  Category INTEGER NOT NULL REFERENCES Category (_id),
  NumCurrency INTEGER NOT NULL REFERENCES Currency (_id),
  MyYear INTEGER NOT NULL,
  MyMonth INTEGER NOT NULL,
  MoneyPlan REAL NOT NULL DEFAULT 0,
  Actual REAL NOT NULL DEFAULT 0,
  Note TEXT,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER,
  UNIQUE (Name, Category, NumCurrency, MyYear, MyMonth, Deleted));;
CREATE TABLE IF NOT EXISTS BudgetInc (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Name INTEGER NOT NULL REFERENCES Users (_id),
  Category INTEGER NOT NULL REFERENCES Category (_id),
  NumCurrency INTEGER NOT NULL REFERENCES Currency (_id),
  MyYear INTEGER NOT NULL,
  MyMonth INTEGER NOT NULL,
  MoneyPlan REAL NOT NULL DEFAULT 0,
  Actual REAL NOT NULL DEFAULT 0,
  Note TEXT,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER,
  UNIQUE (Name, Category, NumCurrency, MyYear, MyMonth, Deleted))
