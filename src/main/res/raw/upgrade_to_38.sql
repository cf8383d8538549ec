-- the last step before onUpgrade records the new version in Settings_android;;
CREATE TABLE IF NOT EXISTS Settings_android (
  SettingName TEXT PRIMARY KEY NOT NULL,
  SettingValue TEXT)
