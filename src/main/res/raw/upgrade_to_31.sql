-- index of QR receipt lines by expense;;
CREATE INDEX IF NOT EXISTS QRCodeTransaction_expense ON QRCodeTransaction (ExpensesId)
