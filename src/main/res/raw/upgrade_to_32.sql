-- index of categories by user and type;;
CREATE INDEX IF NOT EXISTS Category_user ON Category (Name, CategoryType)
