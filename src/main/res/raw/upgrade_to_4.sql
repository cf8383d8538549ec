-- index of the category tree;;
CREATE INDEX IF NOT EXISTS Category_parent ON Category (Parent)
