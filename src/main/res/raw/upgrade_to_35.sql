-- debt totals kept by triggers;;
CREATE TRIGGER IF NOT EXISTS CreditorsBack_total_insert AFTER INSERT ON CreditorsBack
BEGIN
  UPDATE Creditors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM CreditorsBack AS b WHERE b.CiklCred = Creditors._id AND b.Deleted = 0) WHERE _id = NEW.CiklCred;
END;;
CREATE TRIGGER IF NOT EXISTS CreditorsBack_total_delete AFTER DELETE ON CreditorsBack
BEGIN
  UPDATE Creditors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM CreditorsBack AS b WHERE b.CiklCred = Creditors._id AND b.Deleted = 0) WHERE _id = OLD.CiklCred;
END;;
CREATE TRIGGER IF NOT EXISTS CreditorsBack_total_update AFTER UPDATE OF CiklCred, Money, Deleted ON CreditorsBack
BEGIN
  UPDATE Creditors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM CreditorsBack AS b WHERE b.CiklCred = Creditors._id AND b.Deleted = 0) WHERE _id = OLD.CiklCred;
  UPDATE Creditors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM CreditorsBack AS b WHERE b.CiklCred = Creditors._id AND b.Deleted = 0) WHERE _id = NEW.CiklCred;
END;;
CREATE TRIGGER IF NOT EXISTS DebtorsBack_total_insert AFTER INSERT ON DebtorsBack
BEGIN
  UPDATE Debtors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM DebtorsBack AS b WHERE b.CiklDebt = Debtors._id AND b.Deleted = 0) WHERE _id = NEW.CiklDebt;
END;;
CREATE TRIGGER IF NOT EXISTS DebtorsBack_total_delete AFTER DELETE ON DebtorsBack
BEGIN
  UPDATE Debtors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM DebtorsBack AS b WHERE b.CiklDebt = Debtors._id AND b.Deleted = 0) WHERE _id = OLD.CiklDebt;
END;;
CREATE TRIGGER IF NOT EXISTS DebtorsBack_total_update AFTER UPDATE OF CiklDebt, Money, Deleted ON DebtorsBack
BEGIN
  UPDATE Debtors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM DebtorsBack AS b WHERE b.CiklDebt = Debtors._id AND b.Deleted = 0) WHERE _id = OLD.CiklDebt;
  UPDATE Debtors SET Total = (SELECT ifnull(sum(b.Money), 0) FROM DebtorsBack AS b WHERE b.CiklDebt = Debtors._id AND b.Deleted = 0) WHERE _id = NEW.CiklDebt;
END
