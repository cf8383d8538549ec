-- AccountsDetails rows for every account and currency;;
CREATE TRIGGER IF NOT EXISTS Accounts_details_insert AFTER INSERT ON Accounts
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW._id, Currency._id FROM Currency;
END;;
CREATE TRIGGER IF NOT EXISTS Currency_details_insert AFTER INSERT ON Currency
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT Accounts._id, NEW._id FROM Accounts;
END;;
CREATE TRIGGER IF NOT EXISTS AccountsDetailsByDate_dates_insert AFTER INSERT ON AccountsDetailsByDate
BEGIN
  INSERT OR IGNORE INTO AccountsDetailsDates (Account, MyDate) VALUES (NEW.Account, NEW.Mydate);
END
