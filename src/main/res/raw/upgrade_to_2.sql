-- sync history, and the base tables that the default rows of each user (run after this step) need;;
CREATE TABLE IF NOT EXISTS Sync (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  ClientID TEXT,
  LastSync INTEGER,
  Deleted INTEGER NOT NULL DEFAULT 0);;
CREATE TABLE IF NOT EXISTS Currency (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  CurrencyList INTEGER REFERENCES CurrencyList (_id),
  NameCurrency TEXT,
  NameFull TEXT,
  NameShort TEXT,
  CurDefault INTEGER NOT NULL DEFAULT 0,
  NumCurrencyUser INTEGER,
  mRate INTEGER NOT NULL DEFAULT 1,
  CurrencyDecimals INTEGER NOT NULL DEFAULT 2,
  RateDecimals INTEGER NOT NULL DEFAULT 2,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER,
  UNIQUE (CurrencyList, Deleted));;
CREATE TABLE IF NOT EXISTS Accounts (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Name INTEGER NOT NULL REFERENCES Users (_id),
  Account TEXT NOT NULL,
  Note TEXT,
  NumAccountUser INTEGER,
  Image INTEGER,
  Hidden INTEGER NOT NULL DEFAULT 0,
  CardNumber TEXT,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER,
  UNIQUE (Name, Account, Deleted));;
CREATE TABLE IF NOT EXISTS Units (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Name INTEGER NOT NULL REFERENCES Users (_id),
  Unit TEXT NOT NULL,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER,
  UNIQUE (Name, Unit, Deleted));;
CREATE TABLE IF NOT EXISTS Category (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Name INTEGER NOT NULL REFERENCES Users (_id),
  Category TEXT NOT NULL,
  Parent INTEGER REFERENCES Category (_id),
  CategoryType INTEGER NOT NULL,
  Unit INTEGER REFERENCES Units (_id),
  Hidden INTEGER NOT NULL DEFAULT 0,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER,
  UNIQUE (Name, Parent, CategoryType, Category, Deleted));;
CREATE TABLE IF NOT EXISTS Expenses (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Account INTEGER NOT NULL REFERENCES Accounts (_id),
  Category INTEGER NOT NULL REFERENCES Category (_id),
  MyDate INTEGER NOT NULL,
  Money REAL NOT NULL DEFAULT 0,
  NumCurrency INTEGER NOT NULL REFERENCES Currency (_id),
  Rate REAL,
  Quantity REAL,
  Unit INTEGER REFERENCES Units (_id),
  Note TEXT,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER);;
CREATE TABLE IF NOT EXISTS Incomes (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Account INTEGER NOT NULL REFERENCES Accounts (_id),
  Category INTEGER NOT NULL REFERENCES Category (_id),
  MyDate INTEGER NOT NULL,
  Money REAL NOT NULL DEFAULT 0,
  NumCurrency INTEGER NOT NULL REFERENCES Currency (_id),
  Rate REAL,
  Quantity REAL,
  Unit INTEGER REFERENCES Units (_id),
  Note TEXT,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER)
