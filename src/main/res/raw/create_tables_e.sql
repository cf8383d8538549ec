-- homebuh.db v39, part E: triggers that keep AccountsDetails, AccountsDetailsByDate, AccountsDetailsDates, debt totals and budget actuals, and the indexes;;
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
END;;
CREATE TRIGGER IF NOT EXISTS StartBalans_balance_insert AFTER INSERT ON StartBalans
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.AccountSB, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET StartBalans = StartBalans + NEW.StartBalans WHERE NEW.Deleted = 0 AND Account = NEW.AccountSB AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.AccountSB, NEW.NumCurrency, ifnull(NEW.MyDate, 0) WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET StartBalans = StartBalans + NEW.StartBalans WHERE NEW.Deleted = 0 AND Account = NEW.AccountSB AND Currency = NEW.NumCurrency AND Mydate = ifnull(NEW.MyDate, 0);
END;;
CREATE TRIGGER IF NOT EXISTS StartBalans_balance_delete AFTER DELETE ON StartBalans
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.AccountSB, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET StartBalans = StartBalans - OLD.StartBalans WHERE OLD.Deleted = 0 AND Account = OLD.AccountSB AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.AccountSB, OLD.NumCurrency, ifnull(OLD.MyDate, 0) WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET StartBalans = StartBalans - OLD.StartBalans WHERE OLD.Deleted = 0 AND Account = OLD.AccountSB AND Currency = OLD.NumCurrency AND Mydate = ifnull(OLD.MyDate, 0);
END;;
CREATE TRIGGER IF NOT EXISTS StartBalans_balance_update AFTER UPDATE OF AccountSB, NumCurrency, MyDate, StartBalans, Deleted ON StartBalans
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.AccountSB, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET StartBalans = StartBalans - OLD.StartBalans WHERE OLD.Deleted = 0 AND Account = OLD.AccountSB AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.AccountSB, OLD.NumCurrency, ifnull(OLD.MyDate, 0) WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET StartBalans = StartBalans - OLD.StartBalans WHERE OLD.Deleted = 0 AND Account = OLD.AccountSB AND Currency = OLD.NumCurrency AND Mydate = ifnull(OLD.MyDate, 0);
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.AccountSB, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET StartBalans = StartBalans + NEW.StartBalans WHERE NEW.Deleted = 0 AND Account = NEW.AccountSB AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.AccountSB, NEW.NumCurrency, ifnull(NEW.MyDate, 0) WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET StartBalans = StartBalans + NEW.StartBalans WHERE NEW.Deleted = 0 AND Account = NEW.AccountSB AND Currency = NEW.NumCurrency AND Mydate = ifnull(NEW.MyDate, 0);
END;;
CREATE TRIGGER IF NOT EXISTS Expenses_balance_insert AFTER INSERT ON Expenses
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.Account, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET Expenses = Expenses + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.Account, NEW.NumCurrency, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Expenses = Expenses + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency AND Mydate = NEW.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS Expenses_balance_delete AFTER DELETE ON Expenses
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.Account, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET Expenses = Expenses - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.Account, OLD.NumCurrency, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Expenses = Expenses - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency AND Mydate = OLD.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS Expenses_balance_update AFTER UPDATE OF Account, NumCurrency, MyDate, Money, Deleted ON Expenses
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.Account, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET Expenses = Expenses - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.Account, OLD.NumCurrency, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Expenses = Expenses - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency AND Mydate = OLD.MyDate;
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.Account, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET Expenses = Expenses + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.Account, NEW.NumCurrency, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Expenses = Expenses + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency AND Mydate = NEW.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS Incomes_balance_insert AFTER INSERT ON Incomes
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.Account, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET Incomes = Incomes + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.Account, NEW.NumCurrency, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Incomes = Incomes + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency AND Mydate = NEW.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS Incomes_balance_delete AFTER DELETE ON Incomes
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.Account, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET Incomes = Incomes - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.Account, OLD.NumCurrency, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Incomes = Incomes - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency AND Mydate = OLD.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS Incomes_balance_update AFTER UPDATE OF Account, NumCurrency, MyDate, Money, Deleted ON Incomes
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.Account, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET Incomes = Incomes - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.Account, OLD.NumCurrency, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Incomes = Incomes - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency AND Mydate = OLD.MyDate;
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.Account, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET Incomes = Incomes + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.Account, NEW.NumCurrency, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Incomes = Incomes + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency AND Mydate = NEW.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS AccountTransfer_in_insert AFTER INSERT ON AccountTransfer
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.AccountIn, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET AccountTransfer = AccountTransfer + NEW.MyMoney WHERE NEW.Deleted = 0 AND Account = NEW.AccountIn AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.AccountIn, NEW.NumCurrency, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET AccountTransfer = AccountTransfer + NEW.MyMoney WHERE NEW.Deleted = 0 AND Account = NEW.AccountIn AND Currency = NEW.NumCurrency AND Mydate = NEW.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS AccountTransfer_in_delete AFTER DELETE ON AccountTransfer
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.AccountIn, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET AccountTransfer = AccountTransfer - OLD.MyMoney WHERE OLD.Deleted = 0 AND Account = OLD.AccountIn AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.AccountIn, OLD.NumCurrency, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET AccountTransfer = AccountTransfer - OLD.MyMoney WHERE OLD.Deleted = 0 AND Account = OLD.AccountIn AND Currency = OLD.NumCurrency AND Mydate = OLD.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS AccountTransfer_in_update AFTER UPDATE OF AccountIn, AccountOut, NumCurrency, MyDate, MyMoney, Deleted ON AccountTransfer
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.AccountIn, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET AccountTransfer = AccountTransfer - OLD.MyMoney WHERE OLD.Deleted = 0 AND Account = OLD.AccountIn AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.AccountIn, OLD.NumCurrency, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET AccountTransfer = AccountTransfer - OLD.MyMoney WHERE OLD.Deleted = 0 AND Account = OLD.AccountIn AND Currency = OLD.NumCurrency AND Mydate = OLD.MyDate;
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.AccountIn, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET AccountTransfer = AccountTransfer + NEW.MyMoney WHERE NEW.Deleted = 0 AND Account = NEW.AccountIn AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.AccountIn, NEW.NumCurrency, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET AccountTransfer = AccountTransfer + NEW.MyMoney WHERE NEW.Deleted = 0 AND Account = NEW.AccountIn AND Currency = NEW.NumCurrency AND Mydate = NEW.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS AccountTransfer_out_insert AFTER INSERT ON AccountTransfer
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.AccountOut, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET AccountTransfer = AccountTransfer - NEW.MyMoney WHERE NEW.Deleted = 0 AND Account = NEW.AccountOut AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.AccountOut, NEW.NumCurrency, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET AccountTransfer = AccountTransfer - NEW.MyMoney WHERE NEW.Deleted = 0 AND Account = NEW.AccountOut AND Currency = NEW.NumCurrency AND Mydate = NEW.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS AccountTransfer_out_delete AFTER DELETE ON AccountTransfer
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.AccountOut, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET AccountTransfer = AccountTransfer + OLD.MyMoney WHERE OLD.Deleted = 0 AND Account = OLD.AccountOut AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.AccountOut, OLD.NumCurrency, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET AccountTransfer = AccountTransfer + OLD.MyMoney WHERE OLD.Deleted = 0 AND Account = OLD.AccountOut AND Currency = OLD.NumCurrency AND Mydate = OLD.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS AccountTransfer_out_update AFTER UPDATE OF AccountIn, AccountOut, NumCurrency, MyDate, MyMoney, Deleted ON AccountTransfer
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.AccountOut, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET AccountTransfer = AccountTransfer + OLD.MyMoney WHERE OLD.Deleted = 0 AND Account = OLD.AccountOut AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.AccountOut, OLD.NumCurrency, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET AccountTransfer = AccountTransfer + OLD.MyMoney WHERE OLD.Deleted = 0 AND Account = OLD.AccountOut AND Currency = OLD.NumCurrency AND Mydate = OLD.MyDate;
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.AccountOut, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET AccountTransfer = AccountTransfer - NEW.MyMoney WHERE NEW.Deleted = 0 AND Account = NEW.AccountOut AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.AccountOut, NEW.NumCurrency, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET AccountTransfer = AccountTransfer - NEW.MyMoney WHERE NEW.Deleted = 0 AND Account = NEW.AccountOut AND Currency = NEW.NumCurrency AND Mydate = NEW.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS Exchange_in_insert AFTER INSERT ON Exchange
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.Account, NEW.NumCurrencyIn WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET Exchange = Exchange + NEW.MoneyIn WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrencyIn;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.Account, NEW.NumCurrencyIn, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Exchange = Exchange + NEW.MoneyIn WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrencyIn AND Mydate = NEW.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS Exchange_in_delete AFTER DELETE ON Exchange
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.Account, OLD.NumCurrencyIn WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET Exchange = Exchange - OLD.MoneyIn WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrencyIn;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.Account, OLD.NumCurrencyIn, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Exchange = Exchange - OLD.MoneyIn WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrencyIn AND Mydate = OLD.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS Exchange_in_update AFTER UPDATE OF Account, NumCurrencyIn, NumCurrencyOut, MyDate, MoneyIn, MoneyOut, Deleted ON Exchange
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.Account, OLD.NumCurrencyIn WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET Exchange = Exchange - OLD.MoneyIn WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrencyIn;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.Account, OLD.NumCurrencyIn, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Exchange = Exchange - OLD.MoneyIn WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrencyIn AND Mydate = OLD.MyDate;
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.Account, NEW.NumCurrencyIn WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET Exchange = Exchange + NEW.MoneyIn WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrencyIn;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.Account, NEW.NumCurrencyIn, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Exchange = Exchange + NEW.MoneyIn WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrencyIn AND Mydate = NEW.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS Exchange_out_insert AFTER INSERT ON Exchange
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.Account, NEW.NumCurrencyOut WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET Exchange = Exchange - NEW.MoneyOut WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrencyOut;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.Account, NEW.NumCurrencyOut, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Exchange = Exchange - NEW.MoneyOut WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrencyOut AND Mydate = NEW.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS Exchange_out_delete AFTER DELETE ON Exchange
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.Account, OLD.NumCurrencyOut WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET Exchange = Exchange + OLD.MoneyOut WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrencyOut;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.Account, OLD.NumCurrencyOut, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Exchange = Exchange + OLD.MoneyOut WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrencyOut AND Mydate = OLD.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS Exchange_out_update AFTER UPDATE OF Account, NumCurrencyIn, NumCurrencyOut, MyDate, MoneyIn, MoneyOut, Deleted ON Exchange
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.Account, OLD.NumCurrencyOut WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET Exchange = Exchange + OLD.MoneyOut WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrencyOut;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.Account, OLD.NumCurrencyOut, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Exchange = Exchange + OLD.MoneyOut WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrencyOut AND Mydate = OLD.MyDate;
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.Account, NEW.NumCurrencyOut WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET Exchange = Exchange - NEW.MoneyOut WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrencyOut;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.Account, NEW.NumCurrencyOut, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Exchange = Exchange - NEW.MoneyOut WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrencyOut AND Mydate = NEW.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS Creditors_balance_insert AFTER INSERT ON Creditors
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.Account, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET Creditors = Creditors + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.Account, NEW.NumCurrency, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Creditors = Creditors + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency AND Mydate = NEW.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS Creditors_balance_delete AFTER DELETE ON Creditors
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.Account, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET Creditors = Creditors - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.Account, OLD.NumCurrency, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Creditors = Creditors - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency AND Mydate = OLD.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS Creditors_balance_update AFTER UPDATE OF Account, NumCurrency, MyDate, Money, Deleted ON Creditors
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.Account, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET Creditors = Creditors - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.Account, OLD.NumCurrency, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Creditors = Creditors - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency AND Mydate = OLD.MyDate;
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.Account, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET Creditors = Creditors + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.Account, NEW.NumCurrency, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Creditors = Creditors + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency AND Mydate = NEW.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS CreditorsBack_balance_insert AFTER INSERT ON CreditorsBack
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.Account, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET CreditorsBack = CreditorsBack + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.Account, NEW.NumCurrency, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET CreditorsBack = CreditorsBack + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency AND Mydate = NEW.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS CreditorsBack_balance_delete AFTER DELETE ON CreditorsBack
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.Account, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET CreditorsBack = CreditorsBack - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.Account, OLD.NumCurrency, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET CreditorsBack = CreditorsBack - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency AND Mydate = OLD.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS CreditorsBack_balance_update AFTER UPDATE OF Account, NumCurrency, MyDate, Money, Deleted ON CreditorsBack
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.Account, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET CreditorsBack = CreditorsBack - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.Account, OLD.NumCurrency, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET CreditorsBack = CreditorsBack - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency AND Mydate = OLD.MyDate;
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.Account, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET CreditorsBack = CreditorsBack + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.Account, NEW.NumCurrency, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET CreditorsBack = CreditorsBack + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency AND Mydate = NEW.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS Debtors_balance_insert AFTER INSERT ON Debtors
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.Account, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET Debtors = Debtors + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.Account, NEW.NumCurrency, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Debtors = Debtors + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency AND Mydate = NEW.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS Debtors_balance_delete AFTER DELETE ON Debtors
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.Account, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET Debtors = Debtors - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.Account, OLD.NumCurrency, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Debtors = Debtors - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency AND Mydate = OLD.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS Debtors_balance_update AFTER UPDATE OF Account, NumCurrency, MyDate, Money, Deleted ON Debtors
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.Account, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET Debtors = Debtors - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.Account, OLD.NumCurrency, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Debtors = Debtors - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency AND Mydate = OLD.MyDate;
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.Account, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET Debtors = Debtors + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.Account, NEW.NumCurrency, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Debtors = Debtors + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency AND Mydate = NEW.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS DebtorsBack_balance_insert AFTER INSERT ON DebtorsBack
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.Account, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET DebtorsBack = DebtorsBack + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.Account, NEW.NumCurrency, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET DebtorsBack = DebtorsBack + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency AND Mydate = NEW.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS DebtorsBack_balance_delete AFTER DELETE ON DebtorsBack
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.Account, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET DebtorsBack = DebtorsBack - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.Account, OLD.NumCurrency, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET DebtorsBack = DebtorsBack - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency AND Mydate = OLD.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS DebtorsBack_balance_update AFTER UPDATE OF Account, NumCurrency, MyDate, Money, Deleted ON DebtorsBack
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.Account, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET DebtorsBack = DebtorsBack - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.Account, OLD.NumCurrency, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET DebtorsBack = DebtorsBack - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency AND Mydate = OLD.MyDate;
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.Account, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET DebtorsBack = DebtorsBack + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.Account, NEW.NumCurrency, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET DebtorsBack = DebtorsBack + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency AND Mydate = NEW.MyDate;
END;;
CREATE TRIGGER IF NOT EXISTS CreditorsBack_total_insert AFTER INSERT ON CreditorsBack
BEGIN
  UPDATE Creditors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM CreditorsBack AS b WHERE b.CiklCred = Creditors._id AND b.Deleted = 0) WHERE _id = NEW.CiklCred;
END;;
CREATE TRIGGER IF NOT EXISTS CreditorsBack_total_delete AFTER DELETE ON CreditorsBack
BEGIN
  UPDATE Creditors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM CreditorsBack AS b WHERE b.CiklCred = Creditors._id AND b.Deleted = 0) WHERE _id = OLD.CiklCred;
END;;
CREATE TRIGGER IF NOT EXISTS CreditorsBack_total_update AFTER UPDATE OF CiklCred, Money, Deleted ON CreditorsBack
BEGIN
  UPDATE Creditors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM CreditorsBack AS b WHERE b.CiklCred = Creditors._id AND b.Deleted = 0) WHERE _id = OLD.CiklCred;
  UPDATE Creditors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM CreditorsBack AS b WHERE b.CiklCred = Creditors._id AND b.Deleted = 0) WHERE _id = NEW.CiklCred;
END;;
CREATE TRIGGER IF NOT EXISTS DebtorsBack_total_insert AFTER INSERT ON DebtorsBack
BEGIN
  UPDATE Debtors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM DebtorsBack AS b WHERE b.CiklDebt = Debtors._id AND b.Deleted = 0) WHERE _id = NEW.CiklDebt;
END;;
CREATE TRIGGER IF NOT EXISTS DebtorsBack_total_delete AFTER DELETE ON DebtorsBack
BEGIN
  UPDATE Debtors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM DebtorsBack AS b WHERE b.CiklDebt = Debtors._id AND b.Deleted = 0) WHERE _id = OLD.CiklDebt;
END;;
CREATE TRIGGER IF NOT EXISTS DebtorsBack_total_update AFTER UPDATE OF CiklDebt, Money, Deleted ON DebtorsBack
BEGIN
  UPDATE Debtors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM DebtorsBack AS b WHERE b.CiklDebt = Debtors._id AND b.Deleted = 0) WHERE _id = OLD.CiklDebt;
  UPDATE Debtors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM DebtorsBack AS b WHERE b.CiklDebt = Debtors._id AND b.Deleted = 0) WHERE _id = NEW.CiklDebt;
END;;
CREATE TRIGGER IF NOT EXISTS Expenses_BudgetExp_actual_insert AFTER INSERT ON Expenses
BEGIN
  UPDATE BudgetExp SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Expenses AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetExp.Name AND t.NumCurrency = BudgetExp.NumCurrency AND (t.Category = BudgetExp.Category OR c.Parent = BudgetExp.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyMonth) WHERE Name = (SELECT Name FROM Accounts WHERE _id = NEW.Account) AND NumCurrency = NEW.NumCurrency AND MyYear = CAST(strftime('%Y', NEW.MyDate, 'unixepoch') AS INTEGER) AND MyMonth = CAST(strftime('%m', NEW.MyDate, 'unixepoch') AS INTEGER) AND (Category = NEW.Category OR Category = (SELECT Parent FROM Category WHERE _id = NEW.Category));
END;;
CREATE TRIGGER IF NOT EXISTS Expenses_BudgetExp_actual_delete AFTER DELETE ON Expenses
BEGIN
  UPDATE BudgetExp SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Expenses AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetExp.Name AND t.NumCurrency = BudgetExp.NumCurrency AND (t.Category = BudgetExp.Category OR c.Parent = BudgetExp.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyMonth) WHERE Name = (SELECT Name FROM Accounts WHERE _id = OLD.Account) AND NumCurrency = OLD.NumCurrency AND MyYear = CAST(strftime('%Y', OLD.MyDate, 'unixepoch') AS INTEGER) AND MyMonth = CAST(strftime('%m', OLD.MyDate, 'unixepoch') AS INTEGER) AND (Category = OLD.Category OR Category = (SELECT Parent FROM Category WHERE _id = OLD.Category));
END;;
CREATE TRIGGER IF NOT EXISTS Expenses_BudgetExp_actual_update AFTER UPDATE OF Account, Category, NumCurrency, MyDate, Money, Deleted ON Expenses
BEGIN
  UPDATE BudgetExp SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Expenses AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetExp.Name AND t.NumCurrency = BudgetExp.NumCurrency AND (t.Category = BudgetExp.Category OR c.Parent = BudgetExp.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyMonth) WHERE Name = (SELECT Name FROM Accounts WHERE _id = OLD.Account) AND NumCurrency = OLD.NumCurrency AND MyYear = CAST(strftime('%Y', OLD.MyDate, 'unixepoch') AS INTEGER) AND MyMonth = CAST(strftime('%m', OLD.MyDate, 'unixepoch') AS INTEGER) AND (Category = OLD.Category OR Category = (SELECT Parent FROM Category WHERE _id = OLD.Category));
  UPDATE BudgetExp SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Expenses AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetExp.Name AND t.NumCurrency = BudgetExp.NumCurrency AND (t.Category = BudgetExp.Category OR c.Parent = BudgetExp.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyMonth) WHERE Name = (SELECT Name FROM Accounts WHERE _id = NEW.Account) AND NumCurrency = NEW.NumCurrency AND MyYear = CAST(strftime('%Y', NEW.MyDate, 'unixepoch') AS INTEGER) AND MyMonth = CAST(strftime('%m', NEW.MyDate, 'unixepoch') AS INTEGER) AND (Category = NEW.Category OR Category = (SELECT Parent FROM Category WHERE _id = NEW.Category));
END;;
CREATE TRIGGER IF NOT EXISTS BudgetExp_actual_insert AFTER INSERT ON BudgetExp
BEGIN
  UPDATE BudgetExp SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Expenses AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetExp.Name AND t.NumCurrency = BudgetExp.NumCurrency AND (t.Category = BudgetExp.Category OR c.Parent = BudgetExp.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyMonth) WHERE _id = NEW._id;
END;;
CREATE TRIGGER IF NOT EXISTS BudgetExp_actual_update AFTER UPDATE OF Name, Category, NumCurrency, MyYear, MyMonth, Deleted ON BudgetExp
BEGIN
  UPDATE BudgetExp SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Expenses AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetExp.Name AND t.NumCurrency = BudgetExp.NumCurrency AND (t.Category = BudgetExp.Category OR c.Parent = BudgetExp.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyMonth) WHERE _id = NEW._id;
END;;
CREATE TRIGGER IF NOT EXISTS Incomes_BudgetInc_actual_insert AFTER INSERT ON Incomes
BEGIN
  UPDATE BudgetInc SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Incomes AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetInc.Name AND t.NumCurrency = BudgetInc.NumCurrency AND (t.Category = BudgetInc.Category OR c.Parent = BudgetInc.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyMonth) WHERE Name = (SELECT Name FROM Accounts WHERE _id = NEW.Account) AND NumCurrency = NEW.NumCurrency AND MyYear = CAST(strftime('%Y', NEW.MyDate, 'unixepoch') AS INTEGER) AND MyMonth = CAST(strftime('%m', NEW.MyDate, 'unixepoch') AS INTEGER) AND (Category = NEW.Category OR Category = (SELECT Parent FROM Category WHERE _id = NEW.Category));
END;;
CREATE TRIGGER IF NOT EXISTS Incomes_BudgetInc_actual_delete AFTER DELETE ON Incomes
BEGIN
  UPDATE BudgetInc SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Incomes AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetInc.Name AND t.NumCurrency = BudgetInc.NumCurrency AND (t.Category = BudgetInc.Category OR c.Parent = BudgetInc.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyMonth) WHERE Name = (SELECT Name FROM Accounts WHERE _id = OLD.Account) AND NumCurrency = OLD.NumCurrency AND MyYear = CAST(strftime('%Y', OLD.MyDate, 'unixepoch') AS INTEGER) AND MyMonth = CAST(strftime('%m', OLD.MyDate, 'unixepoch') AS INTEGER) AND (Category = OLD.Category OR Category = (SELECT Parent FROM Category WHERE _id = OLD.Category));
END;;
CREATE TRIGGER IF NOT EXISTS Incomes_BudgetInc_actual_update AFTER UPDATE OF Account, Category, NumCurrency, MyDate, Money, Deleted ON Incomes
BEGIN
  UPDATE BudgetInc SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Incomes AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetInc.Name AND t.NumCurrency = BudgetInc.NumCurrency AND (t.Category = BudgetInc.Category OR c.Parent = BudgetInc.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyMonth) WHERE Name = (SELECT Name FROM Accounts WHERE _id = OLD.Account) AND NumCurrency = OLD.NumCurrency AND MyYear = CAST(strftime('%Y', OLD.MyDate, 'unixepoch') AS INTEGER) AND MyMonth = CAST(strftime('%m', OLD.MyDate, 'unixepoch') AS INTEGER) AND (Category = OLD.Category OR Category = (SELECT Parent FROM Category WHERE _id = OLD.Category));
  UPDATE BudgetInc SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Incomes AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetInc.Name AND t.NumCurrency = BudgetInc.NumCurrency AND (t.Category = BudgetInc.Category OR c.Parent = BudgetInc.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyMonth) WHERE Name = (SELECT Name FROM Accounts WHERE _id = NEW.Account) AND NumCurrency = NEW.NumCurrency AND MyYear = CAST(strftime('%Y', NEW.MyDate, 'unixepoch') AS INTEGER) AND MyMonth = CAST(strftime('%m', NEW.MyDate, 'unixepoch') AS INTEGER) AND (Category = NEW.Category OR Category = (SELECT Parent FROM Category WHERE _id = NEW.Category));
END;;
CREATE TRIGGER IF NOT EXISTS BudgetInc_actual_insert AFTER INSERT ON BudgetInc
BEGIN
  UPDATE BudgetInc SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Incomes AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetInc.Name AND t.NumCurrency = BudgetInc.NumCurrency AND (t.Category = BudgetInc.Category OR c.Parent = BudgetInc.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyMonth) WHERE _id = NEW._id;
END;;
CREATE TRIGGER IF NOT EXISTS BudgetInc_actual_update AFTER UPDATE OF Name, Category, NumCurrency, MyYear, MyMonth, Deleted ON BudgetInc
BEGIN
  UPDATE BudgetInc SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Incomes AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetInc.Name AND t.NumCurrency = BudgetInc.NumCurrency AND (t.Category = BudgetInc.Category OR c.Parent = BudgetInc.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyMonth) WHERE _id = NEW._id;
END;;
CREATE INDEX IF NOT EXISTS Expenses_date ON Expenses (MyDate);;
CREATE INDEX IF NOT EXISTS Expenses_account ON Expenses (Account, NumCurrency);;
CREATE INDEX IF NOT EXISTS Expenses_category ON Expenses (Category);;
CREATE INDEX IF NOT EXISTS Incomes_date ON Incomes (MyDate);;
CREATE INDEX IF NOT EXISTS Incomes_account ON Incomes (Account, NumCurrency);;
CREATE INDEX IF NOT EXISTS Incomes_category ON Incomes (Category);;
CREATE INDEX IF NOT EXISTS AccountTransfer_date ON AccountTransfer (MyDate);;
CREATE INDEX IF NOT EXISTS Exchange_date ON Exchange (MyDate);;
CREATE INDEX IF NOT EXISTS CreditorsBack_cikl ON CreditorsBack (CiklCred);;
CREATE INDEX IF NOT EXISTS DebtorsBack_cikl ON DebtorsBack (CiklDebt);;
CREATE INDEX IF NOT EXISTS Category_parent ON Category (Parent);;
CREATE INDEX IF NOT EXISTS SMSJournal_date ON SMSJournal (SmsDate);;
CREATE INDEX IF NOT EXISTS QRCodeTransaction_expense ON QRCodeTransaction (ExpensesId)
