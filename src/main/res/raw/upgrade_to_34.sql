-- account totals kept by triggers;;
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
END
