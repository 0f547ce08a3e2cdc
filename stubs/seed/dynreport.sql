RUNSCRIPT FROM 'stubs/seed/model.sql';
-- Metric data types (1 amount, 4 enum), a Grade enum metric, the Region property of Entity,
-- dynamic templates 1101 (rows Entity tree x Metric with Region beside Entity, columns the months of FY2024.Q1,
-- metric in row, relation 1141) and 1102 (rows Account tree, columns Metric, metric hidden), 1103 (rows only), report processes and a data lock.
UPDATE epm_member SET datatype = '1' WHERE id = 9002;
INSERT INTO epm_member (id, number, name, model, dimension, parent, dseq, audittrailuse, datatype) VALUES
(9004, 'Grade', 'Grade', 1, 19, 9001, 3, NULL, '4');
INSERT INTO eb_customproperty (id, number, name, model, dimension, dseq, version) VALUES
(1151, 'Region', 'Region', 1, 11, 1, 1);
INSERT INTO eb_custompropertyvalue (id, number, name, dseq, property) VALUES
(1152, 'RN', 'North region', 1, 1151), (1153, 'RS', 'South region', 2, 1151);
INSERT INTO t_eb_memberpropertyvalue (fentryid, fid, fpropertyvalueid) VALUES (1161, 1005, 1152), (1162, 1007, 1153);
INSERT INTO eb_templateentity (id, model, dataset, bizmodel, templatetype, pagedims, filterdims, rowdims, coldims, rowprops, metricinrow, ishidemetric) VALUES
(1101, 1, 71, 61, 'dynamic', 'DataType,Version', 'AuditTrail', 'Entity,Metric', 'BudgetPeriod', 'Entity:Region', TRUE, FALSE),
(1102, 1, 71, 61, 'dynamic', 'Entity,BudgetPeriod,DataType,Version', NULL, 'Account', 'Metric', NULL, FALSE, TRUE),
(1103, 1, 71, 61, 'dynamic', 'Entity,BudgetPeriod,DataType,Version', NULL, 'Account', NULL, NULL, FALSE, FALSE);
INSERT INTO eb_templatemember (id, template, area, dimension, member, memrange, seq) VALUES
(11011, 1101, NULL, 'Entity', 'E01', 50, 1),
(11012, 1101, NULL, 'Metric', 'Money', 10, 2),
(11013, 1101, NULL, 'Metric', 'Grade', 10, 3),
(11014, 1101, NULL, 'BudgetPeriod', 'FY2024.Q1', 30, 4),
(11021, 1102, NULL, 'Account', 'A01', 50, 1),
(11022, 1102, NULL, 'Metric', 'Money', 10, 2),
(11023, 1102, NULL, 'Metric', 'Qty', 10, 3),
(11031, 1103, NULL, 'Account', 'A02', 50, 1);
INSERT INTO eb_reportprocess (id, model, template, status) VALUES (1111, 1, 1101, 'editing'), (1112, 1, 1101, 'readonly');
INSERT INTO eb_datalock (id, model, bizmodel, entity, budgetperiod, datatype, version) VALUES
(1121, 1, 61, 'E010101', 'FY2024.M02', 'Budget', 'V01');
INSERT INTO eb_memberperm (id, model, dimnumber, membnumber, userid, perm) VALUES (1131, 1, 'Metric', 'Money', 1, 'write');
-- Relation 1141 of template 1101: North plant holds data for FY2024.M01 and FY2024.M02 only.
INSERT INTO eb_dimensionrelation (id, model, bizmodel, dims, enable) VALUES (1141, 1, 61, 'Entity,BudgetPeriod', TRUE);
INSERT INTO eb_dimrelationentry (id, relation, members, period) VALUES
(11411, 1141, 'E010101,FY2024.M01', 0), (11412, 1141, 'E010101,FY2024.M02', 0);
INSERT INTO eb_templatedimrel (id, template, relation) VALUES (1142, 1101, 1141);
