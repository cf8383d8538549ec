-- QR receipt lines linked to expenses;;
CREATE TABLE IF NOT EXISTS QRCodeTransaction (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  QRCodeId INTEGER REFERENCES QRCode (_id),
  ExpensesId INTEGER REFERENCES Expenses (_id),
  ItemNum INTEGER)
