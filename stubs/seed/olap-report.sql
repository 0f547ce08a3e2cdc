RUNSCRIPT FROM 'stubs/seed/model.sql';
-- Templates 81 (runs rules on open) and 82 (does not), rules of business model 61,
-- cells of dataset 71 (A01 of E010101 holds its children's total), model parameters, user 1 administers model 1, user 2 has member permissions on Entity.
INSERT INTO eb_templateentity (id, runrulewhenopen, bizmodel) VALUES (81, TRUE, 61), (82, FALSE, 61);
-- Successors: R03 before R01 and R05 (R05 is not bound to the template), R01 before R02. R04 is disabled.
INSERT INTO eb_bizrule (id, number, formula, bizmodel, status, successors, leftmembers) VALUES
(901, 'R01', 'Account.A0101 = Account.A0102 * 2', 61, TRUE, '902', '{"Account":["A0101"]}'),
(902, 'R02', 'Account.A0201 = Sum(Account.A0101)', 61, TRUE, NULL, '{"Account":["A0201"]}'),
(903, 'R03', 'Account.A0102 = Account.A0102 + 1', 61, TRUE, '901,905', '{"Account":["A0102"]}'),
(904, 'R04', 'Account.A0101 = 0', 61, FALSE, NULL, '{"Account":["A0101"]}'),
(905, 'R05', 'Account.A0102 = 1', 61, TRUE, NULL, '{"Account":["A0102"]}');
INSERT INTO eb_ruletemplate (id, rule, template) VALUES (8101, 902, 81), (8102, 901, 81), (8103, 903, 81), (8104, 904, 81);
INSERT INTO eb_modelparam (id, model, number, paramvalue) VALUES (1, 1, 'BG076', '1'), (2, 1, 'BG041', '0');
INSERT INTO eb_sysparam (number, paramvalue) VALUES ('BCS_SERVICE_APPID', 'eb');
INSERT INTO eb_modeladmin (id, model, userid) VALUES (1, 1, 1);
INSERT INTO eb_memberperm (id, model, dimnumber, membnumber, userid, perm) VALUES
(1, 1, 'Entity', 'E010101', 2, 'read'),
(2, 1, 'Entity', 'E010201', 2, 'write');
INSERT INTO t_olap_cell (fid, fdatasetid, fmembers, fvalue) VALUES
(1, 71, 'Entity:E010101;Account:A0101;BudgetPeriod:FY2024.M01;DataType:Budget;Version:V01;AuditTrail:EntityInput;ChangeType:CurrentPeriod;Currency:CNY;Metric:Money', '100'),
(2, 71, 'Entity:E010101;Account:A0102;BudgetPeriod:FY2024.M01;DataType:Budget;Version:V01;AuditTrail:EntityInput;ChangeType:CurrentPeriod;Currency:CNY;Metric:Money', '50'),
(3, 71, 'Entity:E010101;Account:A0201;BudgetPeriod:FY2024.M01;DataType:Budget;Version:V01;AuditTrail:EntityInput;ChangeType:CurrentPeriod;Currency:CNY;Metric:Money', '0'),
(4, 71, 'Entity:E010101;Account:A0101;BudgetPeriod:FY2024.M01;DataType:Budget;Version:V01;AuditTrail:EntityInput;ChangeType:CurrentPeriod;Currency:USD;Metric:Money', '15'),
(5, 71, 'Entity:E010201;Account:A0101;BudgetPeriod:FY2024.M01;DataType:Budget;Version:V01;AuditTrail:EntityInput;ChangeType:CurrentPeriod;Currency:CNY;Metric:Money', '80'),
(6, 71, 'Entity:E010201;Account:A0102;BudgetPeriod:FY2024.M02;DataType:Budget;Version:V01;AuditTrail:EntityInput;ChangeType:CurrentPeriod;Currency:CNY;Metric:Money', '30'),
(7, 71, 'Entity:E010102;Account:A0201;BudgetPeriod:FY2024.M01;DataType:Budget;Version:V01;AuditTrail:EntityInput;ChangeType:CurrentPeriod;Currency:CNY;Metric:Money', '70'),
(8, 71, 'Entity:E010101;Account:A01;BudgetPeriod:FY2024.M01;DataType:Budget;Version:V01;AuditTrail:EntityInput;ChangeType:CurrentPeriod;Currency:CNY;Metric:Money', '150');
