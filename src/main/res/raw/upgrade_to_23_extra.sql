-- indexes of expenses and incomes;;
CREATE INDEX IF NOT EXISTS Expenses_date ON Expenses (MyDate);;
CREATE INDEX IF NOT EXISTS Expenses_account ON Expenses (Account, NumCurrency);;
CREATE INDEX IF NOT EXISTS Expenses_category ON Expenses (Category);;
CREATE INDEX IF NOT EXISTS Incomes_date ON Incomes (MyDate);;
CREATE INDEX IF NOT EXISTS Incomes_account ON Incomes (Account, NumCurrency);;
CREATE INDEX IF NOT EXISTS Incomes_category ON Incomes (Category)
