-- application settings, including the base version;;
CREATE TABLE IF NOT EXISTS Settings_android (
  SettingName TEXT PRIMARY KEY NOT NULL,
  SettingValue TEXT)
