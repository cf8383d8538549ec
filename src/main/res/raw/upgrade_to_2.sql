-- the default units and categories that onUpgrade adds right after this step (named_template) go into these tables;;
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
  UNIQUE (Name, Parent, CategoryType, Category, Deleted))
