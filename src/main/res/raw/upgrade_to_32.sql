-- one category name per user, parent and type;;
CREATE UNIQUE INDEX IF NOT EXISTS Category_key ON Category (Name, ifnull(Parent, 0), CategoryType, Category, Deleted)
