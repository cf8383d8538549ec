-- homebuh.db v39, part A: users, service tables, currencies, accounts, units, categories and the balance tables;;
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
CREATE INDEX IF NOT EXISTS Category_user ON Category (Name, CategoryType);;
-- the currency list the currency editor picks from; ids 1 RUB, 2 USD, 19 BYR, 51 EUR, 65 KZT, 153 UAH and 181 BYN are used by the code;;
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
INSERT OR IGNORE INTO CurrencyList (_id, NameCurrency, NameFull, NameShort, NameTicker, CurrencyType, u_id) VALUES (185, 'Tether', 'Tether', 'USDT', 'USDT', 1, 3)
