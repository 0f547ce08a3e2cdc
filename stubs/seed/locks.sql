RUNSCRIPT FROM 'stubs/seed/model.sql';
-- Model 1, business model 61, dataset 71.
-- Templates: 801 writable, 802 read only, 803 read only for reports. Report processes of template 801:
-- 901 in bill 961 (in approval, no adjustment), 902 in no bill, 903 in bill 962 (in approval, adjustment allowed), 904 read only.
-- Plans: 911 closed, 912 open. Tasks: 921 enabled, 922 disabled.
INSERT INTO eb_templateentity (id, bizmodel, isreadonly, rptreadonly) VALUES
(801, 61, FALSE, FALSE), (802, 61, TRUE, FALSE), (803, 61, FALSE, TRUE);
INSERT INTO eb_reportprocess (id, model, template, status) VALUES
(901, 1, 801, 'editing'), (902, 1, 801, 'editing'), (903, 1, 801, 'editing'), (904, 1, 801, 'readonly');
INSERT INTO eb_reportscheme (id, model, isclosed) VALUES (911, 1, TRUE), (912, 1, FALSE);
INSERT INTO eb_task (id, model, enable) VALUES (921, 1, TRUE), (922, 1, FALSE);
-- Account is under member permission: user 1 writes A0101 and A0201, reads A0102; user 2 reads all.
INSERT INTO eb_memberperm (id, model, dimnumber, membnumber, userid, perm) VALUES
(931, 1, 'Account', 'A0101', 1, 'write'),
(932, 1, 'Account', 'A0201', 1, 'write'),
(933, 1, 'Account', 'A0102', 1, 'read'),
(934, 1, 'Account', 'A0101', 2, 'read');
-- Entity x Account group: user 1 writes E010101 with A0101 and A0201; nothing of E010102.
INSERT INTO eb_permdimgroup (id, model, dimnums) VALUES (941, 1, 'Entity,Account');
INSERT INTO eb_permdimgroupentry (id, permgroup, userid, membnums, perm) VALUES
(9411, 941, 1, 'E010101,A0101', 'write'),
(9412, 941, 1, 'E010101,A0201', 'write');
-- Data locks: Entity, BudgetPeriod, DataType, Version.
INSERT INTO eb_datalock (id, model, bizmodel, entity, budgetperiod, datatype, version) VALUES
(9501, 1, 61, 'E010101', 'FY2024.M01', 'Budget', 'V01'),
(9502, 1, 61, 'E010201', 'FY2024.M02', 'Budget', 'V01');
-- Relation 951 of template 801: Entity x Account combinations that may hold data.
INSERT INTO eb_dimensionrelation (id, model, bizmodel, dims, enable) VALUES (951, 1, 61, 'Entity,Account', TRUE);
INSERT INTO eb_dimrelationentry (id, relation, members, period) VALUES
(9511, 951, 'E010101,A0101', 0), (9512, 951, 'E010101,A0102', 0), (9513, 951, 'E010102,A0201', 0);
INSERT INTO eb_templatedimrel (id, template, relation) VALUES (9521, 801, 951);
-- Approval bills: A saved, B in approval, C approved.
INSERT INTO eb_approvebill (id, model, billstatus, allowadjust) VALUES (961, 1, 'B', FALSE), (962, 1, 'B', TRUE);
INSERT INTO eb_approvebillentry (id, bill, reportprocess) VALUES (9611, 961, 901), (9621, 962, 903);
-- Adjustment-locked cell of dataset 71 (page Entity, DataType, Version; row Account; column BudgetPeriod).
INSERT INTO eb_adjustlock (id, model, bizmodel, dataset, members) VALUES
(971, 1, 61, 71, '{"Entity":"E010101","DataType":"Budget","Version":"V01","Account":"A0101","BudgetPeriod":"FY2024.M02"}');
-- Dynamic templates, pages Entity, DataType, Version: 811 rows A01 and all below it and A0201, columns FY2024.Q1,
-- FY2024.M01, FY2024.M02; 812 read only, rows A01 and all below it, column FY2024.M01;
-- 813 pages BudgetPeriod, DataType, Version, rows E010101, E010201, columns ChangeType CurrentPeriod, Execute.
-- Report process 905 of template 811, whose relation is 951.
INSERT INTO epm_member (id, number, name, model, dimension, parent, dseq, audittrailuse) VALUES (7003, 'Execute', 'Execute', 1, 17, 7001, 2, NULL);
INSERT INTO eb_templateentity (id, model, dataset, bizmodel, templatetype, pagedims, rowdims, coldims, isreadonly, rptreadonly) VALUES
(811, 1, 71, 61, 'dynamic', 'Entity,DataType,Version', 'Account', 'BudgetPeriod', FALSE, FALSE),
(812, 1, 71, 61, 'dynamic', 'Entity,DataType,Version', 'Account', 'BudgetPeriod', TRUE, FALSE),
(813, 1, 71, 61, 'dynamic', 'BudgetPeriod,DataType,Version', 'Entity', 'ChangeType', FALSE, FALSE);
INSERT INTO eb_templatemember (id, template, area, dimension, member, memrange, seq) VALUES
(8111, 811, NULL, 'Account', 'A01', 50, 1), (8112, 811, NULL, 'Account', 'A0201', 10, 2),
(8113, 811, NULL, 'BudgetPeriod', 'FY2024.Q1', 10, 3), (8114, 811, NULL, 'BudgetPeriod', 'FY2024.M01', 10, 4),
(8115, 811, NULL, 'BudgetPeriod', 'FY2024.M02', 10, 5),
(8121, 812, NULL, 'Account', 'A01', 50, 1), (8122, 812, NULL, 'BudgetPeriod', 'FY2024.M01', 10, 2),
(8131, 813, NULL, 'Entity', 'E010101', 10, 1), (8132, 813, NULL, 'Entity', 'E010201', 10, 2),
(8133, 813, NULL, 'ChangeType', 'CurrentPeriod', 10, 3), (8134, 813, NULL, 'ChangeType', 'Execute', 10, 4);
INSERT INTO eb_reportprocess (id, model, template, status) VALUES (905, 1, 811, 'editing');
INSERT INTO eb_templatedimrel (id, template, relation) VALUES (9522, 811, 951);
