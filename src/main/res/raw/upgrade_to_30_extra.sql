-- QR receipt lines matched to categories;;
CREATE TABLE IF NOT EXISTS QRMatch (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  SubCategory INTEGER REFERENCES Category (_id),
  Description TEXT,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER)
