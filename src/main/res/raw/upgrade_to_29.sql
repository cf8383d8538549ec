-- activation;;
CREATE TABLE IF NOT EXISTS Activation (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  code TEXT,
  email TEXT,
  key TEXT)
