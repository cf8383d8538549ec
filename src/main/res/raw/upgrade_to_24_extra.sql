-- date indexes of transfers and exchanges;;
CREATE INDEX IF NOT EXISTS AccountTransfer_date ON AccountTransfer (MyDate);;
CREATE INDEX IF NOT EXISTS Exchange_date ON Exchange (MyDate)
