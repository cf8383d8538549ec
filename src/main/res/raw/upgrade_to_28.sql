-- SMS journal date index;;
CREATE INDEX IF NOT EXISTS SMSJournal_date ON SMSJournal (SmsDate)
