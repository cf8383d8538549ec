-- brings any older database to the full version 39 set: tables, indexes, currency list, triggers and recomputed totals;;
CREATE TABLE IF NOT EXISTS Settings_android (
  SettingName TEXT PRIMARY KEY NOT NULL,
  SettingValue TEXT);;
CREATE TABLE IF NOT EXISTS Sync (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  ClientID TEXT,
  LastSync INTEGER,
  Deleted INTEGER NOT NULL DEFAULT 0);;
CREATE TABLE IF NOT EXISTS Users (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Name TEXT NOT NULL,
  Password TEXT,
  PassExists INTEGER NOT NULL DEFAULT 0,
  TruePass INTEGER NOT NULL DEFAULT 0,
  RemindQuestion TEXT,
  RemindAnswer TEXT,
  Report INTEGER NOT NULL DEFAULT 0,
  LastUser INTEGER NOT NULL DEFAULT 0,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER,
  UNIQUE (Name, Deleted));;
CREATE TABLE IF NOT EXISTS CurrencyList (
  _id INTEGER PRIMARY KEY,
  NameCurrency TEXT NOT NULL,
  NameFull TEXT,
  NameShort TEXT,
  NameTicker TEXT,
  ValId TEXT,
  CurrencyType INTEGER NOT NULL DEFAULT 0,
  u_id INTEGER NOT NULL DEFAULT 2,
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
CREATE TABLE IF NOT EXISTS StartBalans (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  AccountSB INTEGER NOT NULL REFERENCES Accounts (_id),
  NumCurrency INTEGER NOT NULL REFERENCES Currency (_id),
  StartBalans REAL NOT NULL DEFAULT 0,
  MyDate INTEGER,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER,
  UNIQUE (AccountSB, NumCurrency, Deleted));;
CREATE TABLE IF NOT EXISTS AccountsDetails (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Account INTEGER NOT NULL REFERENCES Accounts (_id),
  Currency INTEGER NOT NULL REFERENCES Currency (_id),
  StartBalans REAL NOT NULL DEFAULT 0,
  Incomes REAL NOT NULL DEFAULT 0,
  Expenses REAL NOT NULL DEFAULT 0,
  Exchange REAL NOT NULL DEFAULT 0,
  AccountTransfer REAL NOT NULL DEFAULT 0,
  Creditors REAL NOT NULL DEFAULT 0,
  CreditorsBack REAL NOT NULL DEFAULT 0,
  Debtors REAL NOT NULL DEFAULT 0,
  DebtorsBack REAL NOT NULL DEFAULT 0,
  UNIQUE (Account, Currency));;
CREATE TABLE IF NOT EXISTS AccountsDetailsByDate (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Account INTEGER NOT NULL REFERENCES Accounts (_id),
  Currency INTEGER NOT NULL REFERENCES Currency (_id),
  Mydate INTEGER NOT NULL,
  StartBalans REAL NOT NULL DEFAULT 0,
  Incomes REAL NOT NULL DEFAULT 0,
  Expenses REAL NOT NULL DEFAULT 0,
  Exchange REAL NOT NULL DEFAULT 0,
  AccountTransfer REAL NOT NULL DEFAULT 0,
  Creditors REAL NOT NULL DEFAULT 0,
  CreditorsBack REAL NOT NULL DEFAULT 0,
  Debtors REAL NOT NULL DEFAULT 0,
  DebtorsBack REAL NOT NULL DEFAULT 0,
  UNIQUE (Account, Currency, Mydate));;
CREATE TABLE IF NOT EXISTS AccountsDetailsDates (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Account INTEGER NOT NULL REFERENCES Accounts (_id),
  MyDate INTEGER NOT NULL,
  UNIQUE (Account, MyDate));;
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
  LastChange INTEGER);;
CREATE TABLE IF NOT EXISTS AccountTransfer (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  AccountIn INTEGER NOT NULL REFERENCES Accounts (_id),
  AccountOut INTEGER NOT NULL REFERENCES Accounts (_id),
  MyDate INTEGER NOT NULL,
  MyMoney REAL NOT NULL DEFAULT 0,
  NumCurrency INTEGER NOT NULL REFERENCES Currency (_id),
  Note TEXT,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER);;
CREATE TABLE IF NOT EXISTS Exchange (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Account INTEGER NOT NULL REFERENCES Accounts (_id),
  NumCurrencyIn INTEGER NOT NULL REFERENCES Currency (_id),
  NumCurrencyOut INTEGER NOT NULL REFERENCES Currency (_id),
  MoneyIn REAL NOT NULL DEFAULT 0,
  MoneyOut REAL NOT NULL DEFAULT 0,
  MyDate INTEGER NOT NULL,
  Note TEXT,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER);;
CREATE TABLE IF NOT EXISTS Rate (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  MyCurrency INTEGER NOT NULL REFERENCES Currency (_id),
  MyDate INTEGER NOT NULL,
  Rate REAL NOT NULL,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER,
  UNIQUE (MyCurrency, MyDate, Deleted));;
CREATE TABLE IF NOT EXISTS Creditors (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Account INTEGER NOT NULL REFERENCES Accounts (_id),
  Category INTEGER NOT NULL REFERENCES Category (_id),
  MyDate INTEGER NOT NULL,
  Money REAL NOT NULL DEFAULT 0,
  NumCurrency INTEGER NOT NULL REFERENCES Currency (_id),
  Rate REAL,
  Note TEXT,
  DateClose INTEGER,
  DateRemind INTEGER,
  DebtPercent REAL,
  DebtStatus INTEGER NOT NULL DEFAULT 0,
  DebtTypeAnn INTEGER NOT NULL DEFAULT 0,
  PercentPeriod REAL,
  PercentPeriodStr INTEGER,
  PercentStr INTEGER,
  Reminder INTEGER NOT NULL DEFAULT 0,
  Total REAL NOT NULL DEFAULT 0,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER);;
CREATE TABLE IF NOT EXISTS Debtors (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Account INTEGER NOT NULL REFERENCES Accounts (_id),
  Category INTEGER NOT NULL REFERENCES Category (_id),
  MyDate INTEGER NOT NULL,
  Money REAL NOT NULL DEFAULT 0,
  NumCurrency INTEGER NOT NULL REFERENCES Currency (_id),
  Rate REAL,
  Note TEXT,
  DateClose INTEGER,
  DateRemind INTEGER,
  DebtPercent REAL,
  DebtStatus INTEGER NOT NULL DEFAULT 0,
  DebtTypeAnn INTEGER NOT NULL DEFAULT 0,
  PercentPeriod REAL,
  PercentPeriodStr INTEGER,
  PercentStr INTEGER,
  Reminder INTEGER NOT NULL DEFAULT 0,
  Total REAL NOT NULL DEFAULT 0,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER);;
CREATE TABLE IF NOT EXISTS CreditorsBack (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  CiklCred INTEGER NOT NULL REFERENCES Creditors (_id),
  Account INTEGER NOT NULL REFERENCES Accounts (_id),
  MyDate INTEGER NOT NULL,
  Money REAL NOT NULL DEFAULT 0,
  NumCurrency INTEGER NOT NULL REFERENCES Currency (_id),
  Rate REAL,
  Note TEXT,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER);;
CREATE TABLE IF NOT EXISTS DebtorsBack (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  CiklDebt INTEGER NOT NULL REFERENCES Debtors (_id),
  Account INTEGER NOT NULL REFERENCES Accounts (_id),
  MyDate INTEGER NOT NULL,
  Money REAL NOT NULL DEFAULT 0,
  NumCurrency INTEGER NOT NULL REFERENCES Currency (_id),
  Rate REAL,
  Note TEXT,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER);;
CREATE TABLE IF NOT EXISTS BudgetExp (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Name INTEGER NOT NULL REFERENCES Users (_id),
  Category INTEGER NOT NULL REFERENCES Category (_id),
  NumCurrency INTEGER NOT NULL REFERENCES Currency (_id),
  MyYear INTEGER NOT NULL,
  MyMonth INTEGER NOT NULL,
  MoneyPlan REAL NOT NULL DEFAULT 0,
  Actual REAL NOT NULL DEFAULT 0,
  Note TEXT,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER,
  UNIQUE (Name, Category, NumCurrency, MyYear, MyMonth, Deleted));;
CREATE TABLE IF NOT EXISTS BudgetInc (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Name INTEGER NOT NULL REFERENCES Users (_id),
  Category INTEGER NOT NULL REFERENCES Category (_id),
  NumCurrency INTEGER NOT NULL REFERENCES Currency (_id),
  MyYear INTEGER NOT NULL,
  MyMonth INTEGER NOT NULL,
  MoneyPlan REAL NOT NULL DEFAULT 0,
  Actual REAL NOT NULL DEFAULT 0,
  Note TEXT,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER,
  UNIQUE (Name, Category, NumCurrency, MyYear, MyMonth, Deleted));;
CREATE TABLE IF NOT EXISTS PlanExpenses (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Account INTEGER NOT NULL REFERENCES Accounts (_id),
  Category INTEGER NOT NULL REFERENCES Category (_id),
  MyDate INTEGER NOT NULL,
  Money REAL NOT NULL DEFAULT 0,
  NumCurrency INTEGER NOT NULL REFERENCES Currency (_id),
  Period INTEGER NOT NULL DEFAULT 0,
  Days INTEGER NOT NULL DEFAULT 0,
  Quantity REAL,
  Unit INTEGER REFERENCES Units (_id),
  Note TEXT,
  Active INTEGER NOT NULL DEFAULT 1,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER);;
CREATE TABLE IF NOT EXISTS PlanIncomes (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Account INTEGER NOT NULL REFERENCES Accounts (_id),
  Category INTEGER NOT NULL REFERENCES Category (_id),
  MyDate INTEGER NOT NULL,
  Money REAL NOT NULL DEFAULT 0,
  NumCurrency INTEGER NOT NULL REFERENCES Currency (_id),
  Period INTEGER NOT NULL DEFAULT 0,
  Days INTEGER NOT NULL DEFAULT 0,
  Quantity REAL,
  Unit INTEGER REFERENCES Units (_id),
  Note TEXT,
  Active INTEGER NOT NULL DEFAULT 1,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER);;
CREATE TABLE IF NOT EXISTS PlanExpensesEvent (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Account INTEGER NOT NULL REFERENCES Accounts (_id),
  Category INTEGER NOT NULL REFERENCES Category (_id),
  MyDate INTEGER NOT NULL,
  Money REAL NOT NULL DEFAULT 0,
  NumCurrency INTEGER NOT NULL REFERENCES Currency (_id),
  Rate REAL,
  Quantity REAL,
  Unit INTEGER REFERENCES Units (_id),
  Note TEXT);;
CREATE TABLE IF NOT EXISTS PlanIncomesEvent (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Account INTEGER NOT NULL REFERENCES Accounts (_id),
  Category INTEGER NOT NULL REFERENCES Category (_id),
  MyDate INTEGER NOT NULL,
  Money REAL NOT NULL DEFAULT 0,
  NumCurrency INTEGER NOT NULL REFERENCES Currency (_id),
  Rate REAL,
  Quantity REAL,
  Unit INTEGER REFERENCES Units (_id),
  Note TEXT);;
CREATE TABLE IF NOT EXISTS SMSJournal (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  AccountId INTEGER,
  SmsText TEXT,
  SmsBank TEXT,
  SmsStatus INTEGER NOT NULL DEFAULT 0,
  SmsDate INTEGER,
  SmsDeleted INTEGER NOT NULL DEFAULT 0,
  SmsTypeVariant INTEGER,
  SmsSumValue REAL,
  SmsCurrency INTEGER,
  SmsAccountName TEXT,
  SmsAccountNameIn TEXT,
  SmsAccountNameOut TEXT,
  SmsAddedToDb INTEGER NOT NULL DEFAULT 0,
  SmsDescription TEXT,
  SmsIdTransaction INTEGER,
  IsShowSms INTEGER NOT NULL DEFAULT 1,
  Deleted INTEGER NOT NULL DEFAULT 0);;
CREATE TABLE IF NOT EXISTS SMSMatch (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  UserAccountId INTEGER,
  Account INTEGER,
  CardNumberId INTEGER,
  Category INTEGER,
  SubCategory INTEGER,
  Description TEXT,
  MatchTypeVariant INTEGER,
  DateSave INTEGER,
  Deleted INTEGER NOT NULL DEFAULT 0);;
CREATE TABLE IF NOT EXISTS CardNumbers (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  AccountId INTEGER REFERENCES Accounts (_id),
  UserId INTEGER REFERENCES Users (_id),
  CardNumber TEXT,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER);;
CREATE TABLE IF NOT EXISTS QRCode (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  QRCode TEXT,
  QrJson TEXT);;
CREATE TABLE IF NOT EXISTS QRMatch (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  SubCategory INTEGER REFERENCES Category (_id),
  Description TEXT,
  Deleted INTEGER NOT NULL DEFAULT 0,
  LastChange INTEGER);;
CREATE TABLE IF NOT EXISTS QRCodeTransaction (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  QRCodeId INTEGER REFERENCES QRCode (_id),
  ExpensesId INTEGER REFERENCES Expenses (_id),
  ItemNum INTEGER);;
CREATE TABLE IF NOT EXISTS Activation (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  code TEXT,
  email TEXT,
  key TEXT);;
CREATE INDEX IF NOT EXISTS Category_user ON Category (Name, CategoryType);;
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
CREATE INDEX IF NOT EXISTS QRCodeTransaction_expense ON QRCodeTransaction (ExpensesId);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (1, 'Российский рубль', 'Российский рубль', '₽', 'RUB', 0, 1);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (2, 'Доллар США', 'Доллар США', '$', 'USD', 0, 1);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (3, 'Австралийский доллар', 'Австралийский доллар', 'A$', 'AUD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (4, 'Азербайджанский манат', 'Азербайджанский манат', 'AZN', 'AZN', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (5, 'Албанский лек', 'Албанский лек', 'ALL', 'ALL', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (6, 'Алжирский динар', 'Алжирский динар', 'DZD', 'DZD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (7, 'Ангольская кванза', 'Ангольская кванза', 'AOA', 'AOA', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (8, 'Аргентинский песо', 'Аргентинский песо', 'ARS', 'ARS', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (9, 'Армянский драм', 'Армянский драм', 'AMD', 'AMD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (10, 'Арубанский флорин', 'Арубанский флорин', 'AWG', 'AWG', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (11, 'Афгани', 'Афгани', 'AFN', 'AFN', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (12, 'Багамский доллар', 'Багамский доллар', 'BSD', 'BSD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (13, 'Бангладешская така', 'Бангладешская така', 'BDT', 'BDT', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (14, 'Барбадосский доллар', 'Барбадосский доллар', 'BBD', 'BBD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (15, 'Бахрейнский динар', 'Бахрейнский динар', 'BHD', 'BHD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (16, 'Белизский доллар', 'Белизский доллар', 'BZD', 'BZD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (17, 'Бермудский доллар', 'Бермудский доллар', 'BMD', 'BMD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (18, 'Болгарский лев', 'Болгарский лев', 'BGN', 'BGN', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (19, 'Белорусский рубль (до 2016)', 'Белорусский рубль (до 2016)', 'BYR', 'BYR', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (20, 'Боливийский боливиано', 'Боливийский боливиано', 'BOB', 'BOB', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (21, 'Ботсванская пула', 'Ботсванская пула', 'BWP', 'BWP', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (22, 'Бразильский реал', 'Бразильский реал', 'R$', 'BRL', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (23, 'Британский фунт стерлингов', 'Британский фунт стерлингов', '£', 'GBP', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (24, 'Брунейский доллар', 'Брунейский доллар', 'BND', 'BND', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (25, 'Бурундийский франк', 'Бурундийский франк', 'BIF', 'BIF', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (26, 'Бутанский нгултрум', 'Бутанский нгултрум', 'BTN', 'BTN', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (27, 'Вату Вануату', 'Вату Вануату', 'VUV', 'VUV', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (28, 'Венгерский форинт', 'Венгерский форинт', 'HUF', 'HUF', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (29, 'Венесуэльский боливар', 'Венесуэльский боливар', 'VES', 'VES', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (30, 'Восточно-карибский доллар', 'Восточно-карибский доллар', 'EC$', 'XCD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (31, 'Вьетнамский донг', 'Вьетнамский донг', '₫', 'VND', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (32, 'Гаитянский гурд', 'Гаитянский гурд', 'HTG', 'HTG', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (33, 'Гайанский доллар', 'Гайанский доллар', 'GYD', 'GYD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (34, 'Гамбийский даласи', 'Гамбийский даласи', 'GMD', 'GMD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (35, 'Ганский седи', 'Ганский седи', 'GHS', 'GHS', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (36, 'Гватемальский кетсаль', 'Гватемальский кетсаль', 'GTQ', 'GTQ', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (37, 'Гвинейский франк', 'Гвинейский франк', 'GNF', 'GNF', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (38, 'Гибралтарский фунт', 'Гибралтарский фунт', 'GIP', 'GIP', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (39, 'Гондурасская лемпира', 'Гондурасская лемпира', 'HNL', 'HNL', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (40, 'Гонконгский доллар', 'Гонконгский доллар', 'HK$', 'HKD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (41, 'Грузинский лари', 'Грузинский лари', 'GEL', 'GEL', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (42, 'Датская крона', 'Датская крона', 'DKK', 'DKK', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (43, 'Дирхам ОАЭ', 'Дирхам ОАЭ', 'AED', 'AED', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (44, 'Добра Сан-Томе и Принсипи', 'Добра Сан-Томе и Принсипи', 'STN', 'STN', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (45, 'Доллар Зимбабве (2009)', 'Доллар Зимбабве (2009)', 'ZWL', 'ZWL', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (46, 'Доллар Намибии', 'Доллар Намибии', 'NAD', 'NAD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (47, 'Доллар Островов Кайман', 'Доллар Островов Кайман', 'KYD', 'KYD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (48, 'Доллар Соломоновых Островов', 'Доллар Соломоновых Островов', 'SBD', 'SBD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (49, 'Доллар Тринидада и Тобаго', 'Доллар Тринидада и Тобаго', 'TTD', 'TTD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (50, 'Доллар Фиджи', 'Доллар Фиджи', 'FJD', 'FJD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (51, 'Евро', 'Евро', '€', 'EUR', 0, 1);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (52, 'Доминиканский песо', 'Доминиканский песо', 'DOP', 'DOP', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (53, 'Египетский фунт', 'Египетский фунт', 'EGP', 'EGP', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (54, 'Замбийская квача', 'Замбийская квача', 'ZMW', 'ZMW', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (55, 'Индийская рупия', 'Индийская рупия', '₹', 'INR', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (56, 'Индонезийская рупия', 'Индонезийская рупия', 'IDR', 'IDR', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (57, 'Иорданский динар', 'Иорданский динар', 'JOD', 'JOD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (58, 'Иракский динар', 'Иракский динар', 'IQD', 'IQD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (59, 'Иранский риал', 'Иранский риал', 'IRR', 'IRR', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (60, 'Исландская крона', 'Исландская крона', 'ISK', 'ISK', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (61, 'Йеменский риал', 'Йеменский риал', 'YER', 'YER', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (62, 'Камбоджийский риель', 'Камбоджийский риель', 'KHR', 'KHR', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (63, 'Канадский доллар', 'Канадский доллар', 'CA$', 'CAD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (64, 'Катарский риал', 'Катарский риал', 'QAR', 'QAR', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (65, 'Казахский тенге', 'Казахский тенге', 'KZT', 'KZT', 0, 1);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (66, 'Кенийский шиллинг', 'Кенийский шиллинг', 'KES', 'KES', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (67, 'Кина Папуа – Новой Гвинеи', 'Кина Папуа – Новой Гвинеи', 'PGK', 'PGK', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (68, 'Киргизский сом', 'Киргизский сом', 'KGS', 'KGS', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (69, 'Китайский юань', 'Китайский юань', 'CN¥', 'CNY', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (70, 'Колумбийский песо', 'Колумбийский песо', 'COP', 'COP', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (71, 'Коморский франк', 'Коморский франк', 'KMF', 'KMF', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (72, 'Конвертируемая марка Боснии и Герцеговины', 'Конвертируемая марка Боснии и Герцеговины', 'BAM', 'BAM', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (73, 'Конголезский франк', 'Конголезский франк', 'CDF', 'CDF', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (74, 'Костариканский колон', 'Костариканский колон', 'CRC', 'CRC', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (75, 'Кубинский песо', 'Кубинский песо', 'CUP', 'CUP', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (76, 'Кувейтский динар', 'Кувейтский динар', 'KWD', 'KWD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (77, 'Лаосский кип', 'Лаосский кип', 'LAK', 'LAK', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (78, 'Леоне Сьерра-Леоне', 'Леоне Сьерра-Леоне', 'SLE', 'SLE', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (79, 'Либерийский доллар', 'Либерийский доллар', 'LRD', 'LRD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (80, 'Ливанский фунт', 'Ливанский фунт', 'LBP', 'LBP', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (81, 'Ливийский динар', 'Ливийский динар', 'LYD', 'LYD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (82, 'Лоти', 'Лоти', 'LSL', 'LSL', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (83, 'Маврикийская рупия', 'Маврикийская рупия', 'MUR', 'MUR', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (84, 'Мавританская угия', 'Мавританская угия', 'MRU', 'MRU', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (85, 'Македонский денар', 'Македонский денар', 'MKD', 'MKD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (86, 'Малавийская квача', 'Малавийская квача', 'MWK', 'MWK', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (87, 'Малагасийский ариари', 'Малагасийский ариари', 'MGA', 'MGA', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (88, 'Малайзийский ринггит', 'Малайзийский ринггит', 'MYR', 'MYR', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (89, 'Мальдивская руфия', 'Мальдивская руфия', 'MVR', 'MVR', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (90, 'Марокканский дирхам', 'Марокканский дирхам', 'MAD', 'MAD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (91, 'Мексиканский песо', 'Мексиканский песо', 'MX$', 'MXN', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (92, 'Мозамбикский метикал', 'Мозамбикский метикал', 'MZN', 'MZN', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (93, 'Молдавский лей', 'Молдавский лей', 'MDL', 'MDL', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (94, 'Монгольский тугрик', 'Монгольский тугрик', 'MNT', 'MNT', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (95, 'Мьянманский кьят', 'Мьянманский кьят', 'MMK', 'MMK', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (96, 'Непальская рупия', 'Непальская рупия', 'NPR', 'NPR', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (97, 'Нигерийская найра', 'Нигерийская найра', 'NGN', 'NGN', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (98, 'Нидерландский антильский гульден', 'Нидерландский антильский гульден', 'ANG', 'ANG', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (99, 'Никарагуанская кордоба', 'Никарагуанская кордоба', 'NIO', 'NIO', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (100, 'Новозеландский доллар', 'Новозеландский доллар', 'NZ$', 'NZD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (101, 'Новый израильский шекель', 'Новый израильский шекель', '₪', 'ILS', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (102, 'Новый тайваньский доллар', 'Новый тайваньский доллар', 'NT$', 'TWD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (103, 'Новый туркменский манат', 'Новый туркменский манат', 'ТМТ', 'TMT', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (104, 'Норвежская крона', 'Норвежская крона', 'NOK', 'NOK', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (105, 'Оманский риал', 'Оманский риал', 'OMR', 'OMR', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (106, 'Пакистанская рупия', 'Пакистанская рупия', 'PKR', 'PKR', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (107, 'Панамский бальбоа', 'Панамский бальбоа', 'PAB', 'PAB', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (108, 'Парагвайский гуарани', 'Парагвайский гуарани', 'PYG', 'PYG', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (109, 'Патака Макао', 'Патака Макао', 'MOP', 'MOP', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (110, 'Перуанский соль', 'Перуанский соль', 'PEN', 'PEN', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (111, 'Польский злотый', 'Польский злотый', 'PLN', 'PLN', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (112, 'Румынский лей', 'Румынский лей', 'RON', 'RON', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (113, 'Сальвадорский колон', 'Сальвадорский колон', 'SVC', 'SVC', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (114, 'Самоанская тала', 'Самоанская тала', 'WST', 'WST', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (115, 'Саудовский риял', 'Саудовский риял', 'SAR', 'SAR', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (116, 'Свазилендский лилангени', 'Свазилендский лилангени', 'SZL', 'SZL', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (117, 'Северокорейская вона', 'Северокорейская вона', 'KPW', 'KPW', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (118, 'Сейшельская рупия', 'Сейшельская рупия', 'SCR', 'SCR', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (119, 'Сербский динар', 'Сербский динар', 'RSD', 'RSD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (120, 'Сингапурский доллар', 'Сингапурский доллар', 'SGD', 'SGD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (121, 'Сирийский фунт', 'Сирийский фунт', 'SYP', 'SYP', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (122, 'Сомалийский шиллинг', 'Сомалийский шиллинг', 'SOS', 'SOS', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (123, 'Суданский фунт', 'Суданский фунт', 'SDG', 'SDG', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (124, 'Суринамский доллар', 'Суринамский доллар', 'SRD', 'SRD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (125, 'Таджикский сомони', 'Таджикский сомони', 'TJS', 'TJS', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (126, 'Таиландский бат', 'Таиландский бат', '฿', 'THB', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (127, 'Танзанийский шиллинг', 'Танзанийский шиллинг', 'TZS', 'TZS', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (128, 'Тонганская паанга', 'Тонганская паанга', 'TOP', 'TOP', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (129, 'Тунисский динар', 'Тунисский динар', 'TND', 'TND', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (130, 'Турецкая лира', 'Турецкая лира', 'TRY', 'TRY', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (131, 'Угандийский шиллинг', 'Угандийский шиллинг', 'UGX', 'UGX', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (132, 'Узбекский сум', 'Узбекский сум', 'UZS', 'UZS', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (133, 'Уругвайский песо', 'Уругвайский песо', 'UYU', 'UYU', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (134, 'Филиппинский песо', 'Филиппинский песо', 'PHP', 'PHP', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (135, 'Франк Джибути', 'Франк Джибути', 'DJF', 'DJF', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (136, 'Франк КФА BEAC', 'Франк КФА BEAC', 'FCFA', 'XAF', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (137, 'Франк КФА ВСЕАО', 'Франк КФА ВСЕАО', 'F CFA', 'XOF', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (138, 'Франк Руанды', 'Франк Руанды', 'RWF', 'RWF', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (139, 'Французский тихоокеанский франк', 'Французский тихоокеанский франк', 'CFPF', 'XPF', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (140, 'Фунт острова Святой Елены', 'Фунт острова Святой Елены', 'SHP', 'SHP', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (141, 'Фунт Фолклендских островов', 'Фунт Фолклендских островов', 'FKP', 'FKP', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (142, 'Чешская крона', 'Чешская крона', 'CZK', 'CZK', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (143, 'Чилийский песо', 'Чилийский песо', 'CLP', 'CLP', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (144, 'Шведская крона', 'Шведская крона', 'SEK', 'SEK', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (145, 'Швейцарский франк', 'Швейцарский франк', 'CHF', 'CHF', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (146, 'Шри-ланкийская рупия', 'Шри-ланкийская рупия', 'LKR', 'LKR', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (147, 'Эритрейская накфа', 'Эритрейская накфа', 'ERN', 'ERN', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (148, 'Эскудо Кабо-Верде', 'Эскудо Кабо-Верде', 'CVE', 'CVE', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (149, 'Эфиопский быр', 'Эфиопский быр', 'ETB', 'ETB', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (150, 'Южноафриканский рэнд', 'Южноафриканский рэнд', 'ZAR', 'ZAR', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (151, 'Южнокорейская вона', 'Южнокорейская вона', '₩', 'KRW', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (152, 'Южносуданский фунт', 'Южносуданский фунт', 'SSP', 'SSP', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (153, 'Украинская гривна', 'Украинская гривна', '₴', 'UAH', 0, 1);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (154, 'Ямайский доллар', 'Ямайский доллар', 'JMD', 'JMD', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (155, 'Японская иена', 'Японская иена', '¥', 'JPY', 0, 2);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (181, 'Белорусский рубль', 'Белорусский рубль', 'BYN', 'BYN', 0, 1);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (182, 'Биткоин', 'Биткоин', '₿', 'BTC', 1, 3);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (183, 'Эфир', 'Эфир', 'ETH', 'ETH', 1, 3);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (184, 'Лайткоин', 'Лайткоин', 'LTC', 'LTC', 1, 3);;
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (185, 'Tether', 'Tether', 'USDT', 'USDT', 1, 3);;
DROP TRIGGER IF EXISTS Accounts_details_insert;;
CREATE TRIGGER IF NOT EXISTS Accounts_details_insert AFTER INSERT ON Accounts
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW._id, Currency._id FROM Currency;
END;;
DROP TRIGGER IF EXISTS Currency_details_insert;;
CREATE TRIGGER IF NOT EXISTS Currency_details_insert AFTER INSERT ON Currency
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT Accounts._id, NEW._id FROM Accounts;
END;;
DROP TRIGGER IF EXISTS AccountsDetailsByDate_dates_insert;;
CREATE TRIGGER IF NOT EXISTS AccountsDetailsByDate_dates_insert AFTER INSERT ON AccountsDetailsByDate
BEGIN
  INSERT OR IGNORE INTO AccountsDetailsDates (Account, MyDate) VALUES (NEW.Account, NEW.Mydate);
END;;
DROP TRIGGER IF EXISTS StartBalans_balance_insert;;
CREATE TRIGGER IF NOT EXISTS StartBalans_balance_insert AFTER INSERT ON StartBalans
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.AccountSB, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET StartBalans = StartBalans + NEW.StartBalans WHERE NEW.Deleted = 0 AND Account = NEW.AccountSB AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.AccountSB, NEW.NumCurrency, ifnull(NEW.MyDate, 0) WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET StartBalans = StartBalans + NEW.StartBalans WHERE NEW.Deleted = 0 AND Account = NEW.AccountSB AND Currency = NEW.NumCurrency AND Mydate = ifnull(NEW.MyDate, 0);
END;;
DROP TRIGGER IF EXISTS StartBalans_balance_delete;;
CREATE TRIGGER IF NOT EXISTS StartBalans_balance_delete AFTER DELETE ON StartBalans
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.AccountSB, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET StartBalans = StartBalans - OLD.StartBalans WHERE OLD.Deleted = 0 AND Account = OLD.AccountSB AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.AccountSB, OLD.NumCurrency, ifnull(OLD.MyDate, 0) WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET StartBalans = StartBalans - OLD.StartBalans WHERE OLD.Deleted = 0 AND Account = OLD.AccountSB AND Currency = OLD.NumCurrency AND Mydate = ifnull(OLD.MyDate, 0);
END;;
DROP TRIGGER IF EXISTS StartBalans_balance_update;;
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
DROP TRIGGER IF EXISTS Expenses_balance_insert;;
CREATE TRIGGER IF NOT EXISTS Expenses_balance_insert AFTER INSERT ON Expenses
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.Account, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET Expenses = Expenses + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.Account, NEW.NumCurrency, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Expenses = Expenses + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency AND Mydate = NEW.MyDate;
END;;
DROP TRIGGER IF EXISTS Expenses_balance_delete;;
CREATE TRIGGER IF NOT EXISTS Expenses_balance_delete AFTER DELETE ON Expenses
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.Account, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET Expenses = Expenses - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.Account, OLD.NumCurrency, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Expenses = Expenses - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency AND Mydate = OLD.MyDate;
END;;
DROP TRIGGER IF EXISTS Expenses_balance_update;;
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
DROP TRIGGER IF EXISTS Incomes_balance_insert;;
CREATE TRIGGER IF NOT EXISTS Incomes_balance_insert AFTER INSERT ON Incomes
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.Account, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET Incomes = Incomes + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.Account, NEW.NumCurrency, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Incomes = Incomes + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency AND Mydate = NEW.MyDate;
END;;
DROP TRIGGER IF EXISTS Incomes_balance_delete;;
CREATE TRIGGER IF NOT EXISTS Incomes_balance_delete AFTER DELETE ON Incomes
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.Account, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET Incomes = Incomes - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.Account, OLD.NumCurrency, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Incomes = Incomes - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency AND Mydate = OLD.MyDate;
END;;
DROP TRIGGER IF EXISTS Incomes_balance_update;;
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
DROP TRIGGER IF EXISTS AccountTransfer_in_insert;;
CREATE TRIGGER IF NOT EXISTS AccountTransfer_in_insert AFTER INSERT ON AccountTransfer
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.AccountIn, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET AccountTransfer = AccountTransfer + NEW.MyMoney WHERE NEW.Deleted = 0 AND Account = NEW.AccountIn AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.AccountIn, NEW.NumCurrency, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET AccountTransfer = AccountTransfer + NEW.MyMoney WHERE NEW.Deleted = 0 AND Account = NEW.AccountIn AND Currency = NEW.NumCurrency AND Mydate = NEW.MyDate;
END;;
DROP TRIGGER IF EXISTS AccountTransfer_in_delete;;
CREATE TRIGGER IF NOT EXISTS AccountTransfer_in_delete AFTER DELETE ON AccountTransfer
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.AccountIn, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET AccountTransfer = AccountTransfer - OLD.MyMoney WHERE OLD.Deleted = 0 AND Account = OLD.AccountIn AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.AccountIn, OLD.NumCurrency, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET AccountTransfer = AccountTransfer - OLD.MyMoney WHERE OLD.Deleted = 0 AND Account = OLD.AccountIn AND Currency = OLD.NumCurrency AND Mydate = OLD.MyDate;
END;;
DROP TRIGGER IF EXISTS AccountTransfer_in_update;;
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
DROP TRIGGER IF EXISTS AccountTransfer_out_insert;;
CREATE TRIGGER IF NOT EXISTS AccountTransfer_out_insert AFTER INSERT ON AccountTransfer
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.AccountOut, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET AccountTransfer = AccountTransfer - NEW.MyMoney WHERE NEW.Deleted = 0 AND Account = NEW.AccountOut AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.AccountOut, NEW.NumCurrency, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET AccountTransfer = AccountTransfer - NEW.MyMoney WHERE NEW.Deleted = 0 AND Account = NEW.AccountOut AND Currency = NEW.NumCurrency AND Mydate = NEW.MyDate;
END;;
DROP TRIGGER IF EXISTS AccountTransfer_out_delete;;
CREATE TRIGGER IF NOT EXISTS AccountTransfer_out_delete AFTER DELETE ON AccountTransfer
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.AccountOut, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET AccountTransfer = AccountTransfer + OLD.MyMoney WHERE OLD.Deleted = 0 AND Account = OLD.AccountOut AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.AccountOut, OLD.NumCurrency, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET AccountTransfer = AccountTransfer + OLD.MyMoney WHERE OLD.Deleted = 0 AND Account = OLD.AccountOut AND Currency = OLD.NumCurrency AND Mydate = OLD.MyDate;
END;;
DROP TRIGGER IF EXISTS AccountTransfer_out_update;;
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
DROP TRIGGER IF EXISTS Exchange_in_insert;;
CREATE TRIGGER IF NOT EXISTS Exchange_in_insert AFTER INSERT ON Exchange
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.Account, NEW.NumCurrencyIn WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET Exchange = Exchange + NEW.MoneyIn WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrencyIn;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.Account, NEW.NumCurrencyIn, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Exchange = Exchange + NEW.MoneyIn WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrencyIn AND Mydate = NEW.MyDate;
END;;
DROP TRIGGER IF EXISTS Exchange_in_delete;;
CREATE TRIGGER IF NOT EXISTS Exchange_in_delete AFTER DELETE ON Exchange
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.Account, OLD.NumCurrencyIn WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET Exchange = Exchange - OLD.MoneyIn WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrencyIn;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.Account, OLD.NumCurrencyIn, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Exchange = Exchange - OLD.MoneyIn WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrencyIn AND Mydate = OLD.MyDate;
END;;
DROP TRIGGER IF EXISTS Exchange_in_update;;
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
DROP TRIGGER IF EXISTS Exchange_out_insert;;
CREATE TRIGGER IF NOT EXISTS Exchange_out_insert AFTER INSERT ON Exchange
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.Account, NEW.NumCurrencyOut WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET Exchange = Exchange - NEW.MoneyOut WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrencyOut;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.Account, NEW.NumCurrencyOut, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Exchange = Exchange - NEW.MoneyOut WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrencyOut AND Mydate = NEW.MyDate;
END;;
DROP TRIGGER IF EXISTS Exchange_out_delete;;
CREATE TRIGGER IF NOT EXISTS Exchange_out_delete AFTER DELETE ON Exchange
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.Account, OLD.NumCurrencyOut WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET Exchange = Exchange + OLD.MoneyOut WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrencyOut;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.Account, OLD.NumCurrencyOut, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Exchange = Exchange + OLD.MoneyOut WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrencyOut AND Mydate = OLD.MyDate;
END;;
DROP TRIGGER IF EXISTS Exchange_out_update;;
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
DROP TRIGGER IF EXISTS Creditors_balance_insert;;
CREATE TRIGGER IF NOT EXISTS Creditors_balance_insert AFTER INSERT ON Creditors
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.Account, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET Creditors = Creditors + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.Account, NEW.NumCurrency, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Creditors = Creditors + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency AND Mydate = NEW.MyDate;
END;;
DROP TRIGGER IF EXISTS Creditors_balance_delete;;
CREATE TRIGGER IF NOT EXISTS Creditors_balance_delete AFTER DELETE ON Creditors
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.Account, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET Creditors = Creditors - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.Account, OLD.NumCurrency, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Creditors = Creditors - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency AND Mydate = OLD.MyDate;
END;;
DROP TRIGGER IF EXISTS Creditors_balance_update;;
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
DROP TRIGGER IF EXISTS CreditorsBack_balance_insert;;
CREATE TRIGGER IF NOT EXISTS CreditorsBack_balance_insert AFTER INSERT ON CreditorsBack
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.Account, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET CreditorsBack = CreditorsBack + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.Account, NEW.NumCurrency, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET CreditorsBack = CreditorsBack + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency AND Mydate = NEW.MyDate;
END;;
DROP TRIGGER IF EXISTS CreditorsBack_balance_delete;;
CREATE TRIGGER IF NOT EXISTS CreditorsBack_balance_delete AFTER DELETE ON CreditorsBack
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.Account, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET CreditorsBack = CreditorsBack - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.Account, OLD.NumCurrency, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET CreditorsBack = CreditorsBack - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency AND Mydate = OLD.MyDate;
END;;
DROP TRIGGER IF EXISTS CreditorsBack_balance_update;;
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
DROP TRIGGER IF EXISTS Debtors_balance_insert;;
CREATE TRIGGER IF NOT EXISTS Debtors_balance_insert AFTER INSERT ON Debtors
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.Account, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET Debtors = Debtors + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.Account, NEW.NumCurrency, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Debtors = Debtors + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency AND Mydate = NEW.MyDate;
END;;
DROP TRIGGER IF EXISTS Debtors_balance_delete;;
CREATE TRIGGER IF NOT EXISTS Debtors_balance_delete AFTER DELETE ON Debtors
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.Account, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET Debtors = Debtors - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.Account, OLD.NumCurrency, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET Debtors = Debtors - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency AND Mydate = OLD.MyDate;
END;;
DROP TRIGGER IF EXISTS Debtors_balance_update;;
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
DROP TRIGGER IF EXISTS DebtorsBack_balance_insert;;
CREATE TRIGGER IF NOT EXISTS DebtorsBack_balance_insert AFTER INSERT ON DebtorsBack
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT NEW.Account, NEW.NumCurrency WHERE NEW.Deleted = 0;
  UPDATE AccountsDetails SET DebtorsBack = DebtorsBack + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT NEW.Account, NEW.NumCurrency, NEW.MyDate WHERE NEW.Deleted = 0;
  UPDATE AccountsDetailsByDate SET DebtorsBack = DebtorsBack + NEW.Money WHERE NEW.Deleted = 0 AND Account = NEW.Account AND Currency = NEW.NumCurrency AND Mydate = NEW.MyDate;
END;;
DROP TRIGGER IF EXISTS DebtorsBack_balance_delete;;
CREATE TRIGGER IF NOT EXISTS DebtorsBack_balance_delete AFTER DELETE ON DebtorsBack
BEGIN
  INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT OLD.Account, OLD.NumCurrency WHERE OLD.Deleted = 0;
  UPDATE AccountsDetails SET DebtorsBack = DebtorsBack - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency;
  INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT OLD.Account, OLD.NumCurrency, OLD.MyDate WHERE OLD.Deleted = 0;
  UPDATE AccountsDetailsByDate SET DebtorsBack = DebtorsBack - OLD.Money WHERE OLD.Deleted = 0 AND Account = OLD.Account AND Currency = OLD.NumCurrency AND Mydate = OLD.MyDate;
END;;
DROP TRIGGER IF EXISTS DebtorsBack_balance_update;;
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
DROP TRIGGER IF EXISTS CreditorsBack_total_insert;;
CREATE TRIGGER IF NOT EXISTS CreditorsBack_total_insert AFTER INSERT ON CreditorsBack
BEGIN
  UPDATE Creditors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM CreditorsBack AS b WHERE b.CiklCred = Creditors._id AND b.Deleted = 0) WHERE _id = NEW.CiklCred;
END;;
DROP TRIGGER IF EXISTS CreditorsBack_total_delete;;
CREATE TRIGGER IF NOT EXISTS CreditorsBack_total_delete AFTER DELETE ON CreditorsBack
BEGIN
  UPDATE Creditors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM CreditorsBack AS b WHERE b.CiklCred = Creditors._id AND b.Deleted = 0) WHERE _id = OLD.CiklCred;
END;;
DROP TRIGGER IF EXISTS CreditorsBack_total_update;;
CREATE TRIGGER IF NOT EXISTS CreditorsBack_total_update AFTER UPDATE OF CiklCred, Money, Deleted ON CreditorsBack
BEGIN
  UPDATE Creditors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM CreditorsBack AS b WHERE b.CiklCred = Creditors._id AND b.Deleted = 0) WHERE _id = OLD.CiklCred;
  UPDATE Creditors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM CreditorsBack AS b WHERE b.CiklCred = Creditors._id AND b.Deleted = 0) WHERE _id = NEW.CiklCred;
END;;
DROP TRIGGER IF EXISTS DebtorsBack_total_insert;;
CREATE TRIGGER IF NOT EXISTS DebtorsBack_total_insert AFTER INSERT ON DebtorsBack
BEGIN
  UPDATE Debtors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM DebtorsBack AS b WHERE b.CiklDebt = Debtors._id AND b.Deleted = 0) WHERE _id = NEW.CiklDebt;
END;;
DROP TRIGGER IF EXISTS DebtorsBack_total_delete;;
CREATE TRIGGER IF NOT EXISTS DebtorsBack_total_delete AFTER DELETE ON DebtorsBack
BEGIN
  UPDATE Debtors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM DebtorsBack AS b WHERE b.CiklDebt = Debtors._id AND b.Deleted = 0) WHERE _id = OLD.CiklDebt;
END;;
DROP TRIGGER IF EXISTS DebtorsBack_total_update;;
CREATE TRIGGER IF NOT EXISTS DebtorsBack_total_update AFTER UPDATE OF CiklDebt, Money, Deleted ON DebtorsBack
BEGIN
  UPDATE Debtors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM DebtorsBack AS b WHERE b.CiklDebt = Debtors._id AND b.Deleted = 0) WHERE _id = OLD.CiklDebt;
  UPDATE Debtors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM DebtorsBack AS b WHERE b.CiklDebt = Debtors._id AND b.Deleted = 0) WHERE _id = NEW.CiklDebt;
END;;
DROP TRIGGER IF EXISTS Expenses_BudgetExp_actual_insert;;
CREATE TRIGGER IF NOT EXISTS Expenses_BudgetExp_actual_insert AFTER INSERT ON Expenses
BEGIN
  UPDATE BudgetExp SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Expenses AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetExp.Name AND t.NumCurrency = BudgetExp.NumCurrency AND (t.Category = BudgetExp.Category OR c.Parent = BudgetExp.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyMonth) WHERE Name = (SELECT Name FROM Accounts WHERE _id = NEW.Account) AND NumCurrency = NEW.NumCurrency AND MyYear = CAST(strftime('%Y', NEW.MyDate, 'unixepoch') AS INTEGER) AND MyMonth = CAST(strftime('%m', NEW.MyDate, 'unixepoch') AS INTEGER) AND (Category = NEW.Category OR Category = (SELECT Parent FROM Category WHERE _id = NEW.Category));
END;;
DROP TRIGGER IF EXISTS Expenses_BudgetExp_actual_delete;;
CREATE TRIGGER IF NOT EXISTS Expenses_BudgetExp_actual_delete AFTER DELETE ON Expenses
BEGIN
  UPDATE BudgetExp SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Expenses AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetExp.Name AND t.NumCurrency = BudgetExp.NumCurrency AND (t.Category = BudgetExp.Category OR c.Parent = BudgetExp.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyMonth) WHERE Name = (SELECT Name FROM Accounts WHERE _id = OLD.Account) AND NumCurrency = OLD.NumCurrency AND MyYear = CAST(strftime('%Y', OLD.MyDate, 'unixepoch') AS INTEGER) AND MyMonth = CAST(strftime('%m', OLD.MyDate, 'unixepoch') AS INTEGER) AND (Category = OLD.Category OR Category = (SELECT Parent FROM Category WHERE _id = OLD.Category));
END;;
DROP TRIGGER IF EXISTS Expenses_BudgetExp_actual_update;;
CREATE TRIGGER IF NOT EXISTS Expenses_BudgetExp_actual_update AFTER UPDATE OF Account, Category, NumCurrency, MyDate, Money, Deleted ON Expenses
BEGIN
  UPDATE BudgetExp SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Expenses AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetExp.Name AND t.NumCurrency = BudgetExp.NumCurrency AND (t.Category = BudgetExp.Category OR c.Parent = BudgetExp.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyMonth) WHERE Name = (SELECT Name FROM Accounts WHERE _id = OLD.Account) AND NumCurrency = OLD.NumCurrency AND MyYear = CAST(strftime('%Y', OLD.MyDate, 'unixepoch') AS INTEGER) AND MyMonth = CAST(strftime('%m', OLD.MyDate, 'unixepoch') AS INTEGER) AND (Category = OLD.Category OR Category = (SELECT Parent FROM Category WHERE _id = OLD.Category));
  UPDATE BudgetExp SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Expenses AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetExp.Name AND t.NumCurrency = BudgetExp.NumCurrency AND (t.Category = BudgetExp.Category OR c.Parent = BudgetExp.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyMonth) WHERE Name = (SELECT Name FROM Accounts WHERE _id = NEW.Account) AND NumCurrency = NEW.NumCurrency AND MyYear = CAST(strftime('%Y', NEW.MyDate, 'unixepoch') AS INTEGER) AND MyMonth = CAST(strftime('%m', NEW.MyDate, 'unixepoch') AS INTEGER) AND (Category = NEW.Category OR Category = (SELECT Parent FROM Category WHERE _id = NEW.Category));
END;;
DROP TRIGGER IF EXISTS BudgetExp_actual_insert;;
CREATE TRIGGER IF NOT EXISTS BudgetExp_actual_insert AFTER INSERT ON BudgetExp
BEGIN
  UPDATE BudgetExp SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Expenses AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetExp.Name AND t.NumCurrency = BudgetExp.NumCurrency AND (t.Category = BudgetExp.Category OR c.Parent = BudgetExp.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyMonth) WHERE _id = NEW._id;
END;;
DROP TRIGGER IF EXISTS BudgetExp_actual_update;;
CREATE TRIGGER IF NOT EXISTS BudgetExp_actual_update AFTER UPDATE OF Name, Category, NumCurrency, MyYear, MyMonth, Deleted ON BudgetExp
BEGIN
  UPDATE BudgetExp SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Expenses AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetExp.Name AND t.NumCurrency = BudgetExp.NumCurrency AND (t.Category = BudgetExp.Category OR c.Parent = BudgetExp.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyMonth) WHERE _id = NEW._id;
END;;
DROP TRIGGER IF EXISTS Incomes_BudgetInc_actual_insert;;
CREATE TRIGGER IF NOT EXISTS Incomes_BudgetInc_actual_insert AFTER INSERT ON Incomes
BEGIN
  UPDATE BudgetInc SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Incomes AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetInc.Name AND t.NumCurrency = BudgetInc.NumCurrency AND (t.Category = BudgetInc.Category OR c.Parent = BudgetInc.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyMonth) WHERE Name = (SELECT Name FROM Accounts WHERE _id = NEW.Account) AND NumCurrency = NEW.NumCurrency AND MyYear = CAST(strftime('%Y', NEW.MyDate, 'unixepoch') AS INTEGER) AND MyMonth = CAST(strftime('%m', NEW.MyDate, 'unixepoch') AS INTEGER) AND (Category = NEW.Category OR Category = (SELECT Parent FROM Category WHERE _id = NEW.Category));
END;;
DROP TRIGGER IF EXISTS Incomes_BudgetInc_actual_delete;;
CREATE TRIGGER IF NOT EXISTS Incomes_BudgetInc_actual_delete AFTER DELETE ON Incomes
BEGIN
  UPDATE BudgetInc SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Incomes AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetInc.Name AND t.NumCurrency = BudgetInc.NumCurrency AND (t.Category = BudgetInc.Category OR c.Parent = BudgetInc.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyMonth) WHERE Name = (SELECT Name FROM Accounts WHERE _id = OLD.Account) AND NumCurrency = OLD.NumCurrency AND MyYear = CAST(strftime('%Y', OLD.MyDate, 'unixepoch') AS INTEGER) AND MyMonth = CAST(strftime('%m', OLD.MyDate, 'unixepoch') AS INTEGER) AND (Category = OLD.Category OR Category = (SELECT Parent FROM Category WHERE _id = OLD.Category));
END;;
DROP TRIGGER IF EXISTS Incomes_BudgetInc_actual_update;;
CREATE TRIGGER IF NOT EXISTS Incomes_BudgetInc_actual_update AFTER UPDATE OF Account, Category, NumCurrency, MyDate, Money, Deleted ON Incomes
BEGIN
  UPDATE BudgetInc SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Incomes AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetInc.Name AND t.NumCurrency = BudgetInc.NumCurrency AND (t.Category = BudgetInc.Category OR c.Parent = BudgetInc.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyMonth) WHERE Name = (SELECT Name FROM Accounts WHERE _id = OLD.Account) AND NumCurrency = OLD.NumCurrency AND MyYear = CAST(strftime('%Y', OLD.MyDate, 'unixepoch') AS INTEGER) AND MyMonth = CAST(strftime('%m', OLD.MyDate, 'unixepoch') AS INTEGER) AND (Category = OLD.Category OR Category = (SELECT Parent FROM Category WHERE _id = OLD.Category));
  UPDATE BudgetInc SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Incomes AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetInc.Name AND t.NumCurrency = BudgetInc.NumCurrency AND (t.Category = BudgetInc.Category OR c.Parent = BudgetInc.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyMonth) WHERE Name = (SELECT Name FROM Accounts WHERE _id = NEW.Account) AND NumCurrency = NEW.NumCurrency AND MyYear = CAST(strftime('%Y', NEW.MyDate, 'unixepoch') AS INTEGER) AND MyMonth = CAST(strftime('%m', NEW.MyDate, 'unixepoch') AS INTEGER) AND (Category = NEW.Category OR Category = (SELECT Parent FROM Category WHERE _id = NEW.Category));
END;;
DROP TRIGGER IF EXISTS BudgetInc_actual_insert;;
CREATE TRIGGER IF NOT EXISTS BudgetInc_actual_insert AFTER INSERT ON BudgetInc
BEGIN
  UPDATE BudgetInc SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Incomes AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetInc.Name AND t.NumCurrency = BudgetInc.NumCurrency AND (t.Category = BudgetInc.Category OR c.Parent = BudgetInc.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyMonth) WHERE _id = NEW._id;
END;;
DROP TRIGGER IF EXISTS BudgetInc_actual_update;;
CREATE TRIGGER IF NOT EXISTS BudgetInc_actual_update AFTER UPDATE OF Name, Category, NumCurrency, MyYear, MyMonth, Deleted ON BudgetInc
BEGIN
  UPDATE BudgetInc SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Incomes AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetInc.Name AND t.NumCurrency = BudgetInc.NumCurrency AND (t.Category = BudgetInc.Category OR c.Parent = BudgetInc.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyMonth) WHERE _id = NEW._id;
END;;
-- balance tables rebuilt from the rows that are not deleted;;
DELETE FROM AccountsDetailsDates;;
DELETE FROM AccountsDetailsByDate;;
DELETE FROM AccountsDetails;;
INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT Accounts._id, Currency._id FROM Accounts, Currency;;
INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT DISTINCT AccountSB, NumCurrency FROM StartBalans WHERE Deleted = 0;;
UPDATE AccountsDetails SET StartBalans = StartBalans + ifnull((SELECT sum(StartBalans) FROM StartBalans WHERE Deleted = 0 AND AccountSB = AccountsDetails.Account AND NumCurrency = AccountsDetails.Currency), 0);;
INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT DISTINCT AccountSB, NumCurrency, ifnull(MyDate, 0) FROM StartBalans WHERE Deleted = 0;;
UPDATE AccountsDetailsByDate SET StartBalans = StartBalans + ifnull((SELECT sum(StartBalans) FROM StartBalans WHERE Deleted = 0 AND AccountSB = AccountsDetailsByDate.Account AND NumCurrency = AccountsDetailsByDate.Currency AND ifnull(MyDate, 0) = AccountsDetailsByDate.Mydate), 0);;
INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT DISTINCT Account, NumCurrency FROM Expenses WHERE Deleted = 0;;
UPDATE AccountsDetails SET Expenses = Expenses + ifnull((SELECT sum(Money) FROM Expenses WHERE Deleted = 0 AND Account = AccountsDetails.Account AND NumCurrency = AccountsDetails.Currency), 0);;
INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT DISTINCT Account, NumCurrency, MyDate FROM Expenses WHERE Deleted = 0;;
UPDATE AccountsDetailsByDate SET Expenses = Expenses + ifnull((SELECT sum(Money) FROM Expenses WHERE Deleted = 0 AND Account = AccountsDetailsByDate.Account AND NumCurrency = AccountsDetailsByDate.Currency AND MyDate = AccountsDetailsByDate.Mydate), 0);;
INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT DISTINCT Account, NumCurrency FROM Incomes WHERE Deleted = 0;;
UPDATE AccountsDetails SET Incomes = Incomes + ifnull((SELECT sum(Money) FROM Incomes WHERE Deleted = 0 AND Account = AccountsDetails.Account AND NumCurrency = AccountsDetails.Currency), 0);;
INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT DISTINCT Account, NumCurrency, MyDate FROM Incomes WHERE Deleted = 0;;
UPDATE AccountsDetailsByDate SET Incomes = Incomes + ifnull((SELECT sum(Money) FROM Incomes WHERE Deleted = 0 AND Account = AccountsDetailsByDate.Account AND NumCurrency = AccountsDetailsByDate.Currency AND MyDate = AccountsDetailsByDate.Mydate), 0);;
INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT DISTINCT AccountIn, NumCurrency FROM AccountTransfer WHERE Deleted = 0;;
UPDATE AccountsDetails SET AccountTransfer = AccountTransfer + ifnull((SELECT sum(MyMoney) FROM AccountTransfer WHERE Deleted = 0 AND AccountIn = AccountsDetails.Account AND NumCurrency = AccountsDetails.Currency), 0);;
INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT DISTINCT AccountIn, NumCurrency, MyDate FROM AccountTransfer WHERE Deleted = 0;;
UPDATE AccountsDetailsByDate SET AccountTransfer = AccountTransfer + ifnull((SELECT sum(MyMoney) FROM AccountTransfer WHERE Deleted = 0 AND AccountIn = AccountsDetailsByDate.Account AND NumCurrency = AccountsDetailsByDate.Currency AND MyDate = AccountsDetailsByDate.Mydate), 0);;
INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT DISTINCT AccountOut, NumCurrency FROM AccountTransfer WHERE Deleted = 0;;
UPDATE AccountsDetails SET AccountTransfer = AccountTransfer + ifnull((SELECT sum(-MyMoney) FROM AccountTransfer WHERE Deleted = 0 AND AccountOut = AccountsDetails.Account AND NumCurrency = AccountsDetails.Currency), 0);;
INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT DISTINCT AccountOut, NumCurrency, MyDate FROM AccountTransfer WHERE Deleted = 0;;
UPDATE AccountsDetailsByDate SET AccountTransfer = AccountTransfer + ifnull((SELECT sum(-MyMoney) FROM AccountTransfer WHERE Deleted = 0 AND AccountOut = AccountsDetailsByDate.Account AND NumCurrency = AccountsDetailsByDate.Currency AND MyDate = AccountsDetailsByDate.Mydate), 0);;
INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT DISTINCT Account, NumCurrencyIn FROM Exchange WHERE Deleted = 0;;
UPDATE AccountsDetails SET Exchange = Exchange + ifnull((SELECT sum(MoneyIn) FROM Exchange WHERE Deleted = 0 AND Account = AccountsDetails.Account AND NumCurrencyIn = AccountsDetails.Currency), 0);;
INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT DISTINCT Account, NumCurrencyIn, MyDate FROM Exchange WHERE Deleted = 0;;
UPDATE AccountsDetailsByDate SET Exchange = Exchange + ifnull((SELECT sum(MoneyIn) FROM Exchange WHERE Deleted = 0 AND Account = AccountsDetailsByDate.Account AND NumCurrencyIn = AccountsDetailsByDate.Currency AND MyDate = AccountsDetailsByDate.Mydate), 0);;
INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT DISTINCT Account, NumCurrencyOut FROM Exchange WHERE Deleted = 0;;
UPDATE AccountsDetails SET Exchange = Exchange + ifnull((SELECT sum(-MoneyOut) FROM Exchange WHERE Deleted = 0 AND Account = AccountsDetails.Account AND NumCurrencyOut = AccountsDetails.Currency), 0);;
INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT DISTINCT Account, NumCurrencyOut, MyDate FROM Exchange WHERE Deleted = 0;;
UPDATE AccountsDetailsByDate SET Exchange = Exchange + ifnull((SELECT sum(-MoneyOut) FROM Exchange WHERE Deleted = 0 AND Account = AccountsDetailsByDate.Account AND NumCurrencyOut = AccountsDetailsByDate.Currency AND MyDate = AccountsDetailsByDate.Mydate), 0);;
INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT DISTINCT Account, NumCurrency FROM Creditors WHERE Deleted = 0;;
UPDATE AccountsDetails SET Creditors = Creditors + ifnull((SELECT sum(Money) FROM Creditors WHERE Deleted = 0 AND Account = AccountsDetails.Account AND NumCurrency = AccountsDetails.Currency), 0);;
INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT DISTINCT Account, NumCurrency, MyDate FROM Creditors WHERE Deleted = 0;;
UPDATE AccountsDetailsByDate SET Creditors = Creditors + ifnull((SELECT sum(Money) FROM Creditors WHERE Deleted = 0 AND Account = AccountsDetailsByDate.Account AND NumCurrency = AccountsDetailsByDate.Currency AND MyDate = AccountsDetailsByDate.Mydate), 0);;
INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT DISTINCT Account, NumCurrency FROM CreditorsBack WHERE Deleted = 0;;
UPDATE AccountsDetails SET CreditorsBack = CreditorsBack + ifnull((SELECT sum(Money) FROM CreditorsBack WHERE Deleted = 0 AND Account = AccountsDetails.Account AND NumCurrency = AccountsDetails.Currency), 0);;
INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT DISTINCT Account, NumCurrency, MyDate FROM CreditorsBack WHERE Deleted = 0;;
UPDATE AccountsDetailsByDate SET CreditorsBack = CreditorsBack + ifnull((SELECT sum(Money) FROM CreditorsBack WHERE Deleted = 0 AND Account = AccountsDetailsByDate.Account AND NumCurrency = AccountsDetailsByDate.Currency AND MyDate = AccountsDetailsByDate.Mydate), 0);;
INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT DISTINCT Account, NumCurrency FROM Debtors WHERE Deleted = 0;;
UPDATE AccountsDetails SET Debtors = Debtors + ifnull((SELECT sum(Money) FROM Debtors WHERE Deleted = 0 AND Account = AccountsDetails.Account AND NumCurrency = AccountsDetails.Currency), 0);;
INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT DISTINCT Account, NumCurrency, MyDate FROM Debtors WHERE Deleted = 0;;
UPDATE AccountsDetailsByDate SET Debtors = Debtors + ifnull((SELECT sum(Money) FROM Debtors WHERE Deleted = 0 AND Account = AccountsDetailsByDate.Account AND NumCurrency = AccountsDetailsByDate.Currency AND MyDate = AccountsDetailsByDate.Mydate), 0);;
INSERT OR IGNORE INTO AccountsDetails (Account, Currency) SELECT DISTINCT Account, NumCurrency FROM DebtorsBack WHERE Deleted = 0;;
UPDATE AccountsDetails SET DebtorsBack = DebtorsBack + ifnull((SELECT sum(Money) FROM DebtorsBack WHERE Deleted = 0 AND Account = AccountsDetails.Account AND NumCurrency = AccountsDetails.Currency), 0);;
INSERT OR IGNORE INTO AccountsDetailsByDate (Account, Currency, Mydate) SELECT DISTINCT Account, NumCurrency, MyDate FROM DebtorsBack WHERE Deleted = 0;;
UPDATE AccountsDetailsByDate SET DebtorsBack = DebtorsBack + ifnull((SELECT sum(Money) FROM DebtorsBack WHERE Deleted = 0 AND Account = AccountsDetailsByDate.Account AND NumCurrency = AccountsDetailsByDate.Currency AND MyDate = AccountsDetailsByDate.Mydate), 0);;
INSERT OR IGNORE INTO AccountsDetailsDates (Account, MyDate) SELECT DISTINCT Account, Mydate FROM AccountsDetailsByDate;;
-- debt totals and budget actuals recomputed;;
UPDATE Creditors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM CreditorsBack AS b WHERE b.CiklCred = Creditors._id AND b.Deleted = 0);;
UPDATE Debtors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM DebtorsBack AS b WHERE b.CiklDebt = Debtors._id AND b.Deleted = 0);;
UPDATE BudgetExp SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Expenses AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetExp.Name AND t.NumCurrency = BudgetExp.NumCurrency AND (t.Category = BudgetExp.Category OR c.Parent = BudgetExp.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetExp.MyMonth);;
UPDATE BudgetInc SET Actual = (SELECT ifnull(sum(t.Money), 0) FROM Incomes AS t JOIN Accounts AS a ON (t.Account = a._id) JOIN Category AS c ON (t.Category = c._id) WHERE t.Deleted = 0 AND a.Name = BudgetInc.Name AND t.NumCurrency = BudgetInc.NumCurrency AND (t.Category = BudgetInc.Category OR c.Parent = BudgetInc.Category) AND CAST(strftime('%Y', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyYear AND CAST(strftime('%m', t.MyDate, 'unixepoch') AS INTEGER) = BudgetInc.MyMonth)
