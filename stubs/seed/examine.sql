RUNSCRIPT FROM 'stubs/seed/model.sql';
-- Ranges (eb_templatemember.memrange): 10 only, 30 children, 50 member and all below, 70 leaves.
-- Template 801 (fixed): area B3:F9 (Account A01 and below x Metric Money x Currency variable $CUR = CNY), float area
-- B12:F20 (A02 and below, narrowed to the float scope A0201), float area H3:J9 (A01, outside the float scope: dropped),
-- area L3:M4 with no members (skipped); area '' rows of a fixed template hold the sheet's other dimensions.
-- Template 802 (dynamic, filters on Entity), 803 (dynamic, Currency member missing: no range), 804 (fixed, no examine
-- relation bound).
INSERT INTO eb_examine (id, number, name) VALUES (901, 'EX01', 'Revenue check'), (902, 'EX02', 'Cost check');
INSERT INTO eb_templateentity (id, model, dataset, bizmodel, templatetype, pagedims, filterdims) VALUES
(801, 1, 71, 61, 'fix', 'Entity,BudgetPeriod,DataType,Version', NULL),
(802, 1, 71, 61, 'dynamic', 'Entity,BudgetPeriod,DataType,Version', 'Entity'),
(803, 1, 71, 61, 'dynamic', 'Entity,BudgetPeriod,DataType,Version', 'Entity'),
(804, 1, 71, 61, 'fix', 'Entity,BudgetPeriod,DataType,Version', NULL);
INSERT INTO eb_templatearea (id, template, arearange, floatonwhere, seq) VALUES
(8101, 801, 'B3:F9', -1, 1), (8102, 801, 'B12:F20', 0, 2), (8103, 801, 'H3:J9', 0, 3), (8104, 801, 'L3:M4', -1, 4),
(8401, 804, 'B3:F9', -1, 1);
INSERT INTO eb_templatemember (id, template, area, dimension, member, memrange, seq) VALUES
(8111, 801, 'B3', 'Account', 'A01', 50, 1), (8112, 801, 'B3', 'Metric', 'Money', 10, 2), (8113, 801, 'B3', 'Currency', '$CUR', 10, 3),
(8121, 801, 'B12', 'Account', 'A02', 50, 4), (8122, 801, 'B12', 'Metric', 'Qty', 10, 5),
(8131, 801, 'H3', 'Account', 'A01', 10, 6),
(8211, 802, '', 'Account', 'A01', 50, 1), (8212, 802, '', 'Metric', 'Money', 10, 2), (8213, 802, '', 'AuditTrail', 'EntityInput', 10, 3),
(8214, 802, '', 'ChangeType', 'CurrentPeriod', 10, 4), (8215, 802, '', 'Currency', 'CNY', 10, 5),
(8311, 803, '', 'Account', 'A01', 50, 1), (8312, 803, '', 'Metric', 'Money', 10, 2), (8313, 803, '', 'AuditTrail', 'EntityInput', 10, 3),
(8314, 803, '', 'ChangeType', 'CurrentPeriod', 10, 4), (8315, 803, '', 'Currency', 'EUR', 10, 5),
(8411, 804, 'B3', 'Account', 'A0101', 10, 1),
(8141, 801, '', 'ChangeType', 'CurrentPeriod', 10, 7), (8142, 801, '', 'AuditTrail', 'EntityInput', 10, 8),
(8412, 804, '', 'Metric', 'Money', 10, 2), (8413, 804, '', 'Currency', 'CNY', 10, 3), (8414, 804, '', 'ChangeType', 'CurrentPeriod', 10, 4),
(8415, 804, '', 'AuditTrail', 'EntityInput', 10, 5);
INSERT INTO eb_templatefloat (id, template, dimension, member, memrange) VALUES (8151, 801, 'Account', 'A0201', 10);
INSERT INTO eb_templateexamine (id, template, arearange, examine) VALUES
(8161, 801, 'B3:F9', 901), (8162, 801, 'B12:F20', 902), (8261, 802, 'dynamic', 901), (8361, 803, 'dynamic', 901);
INSERT INTO eb_reportvar (id, model, number, dimension, member, status) VALUES (8171, 1, '$CUR', 'Currency', 'CNY', '1');
INSERT INTO eb_reportvarvalue (id, reportvar, taskprocess, member) VALUES (8172, 8171, 7021, 'USD');
INSERT INTO eb_dimensionrelation (id, model, bizmodel, dims, enable) VALUES (8181, 1, 61, 'Entity,Account', TRUE);
INSERT INTO eb_dimrelationentry (id, relation, members, period) VALUES (8182, 8181, 'E0101,A0101', 0);
INSERT INTO eb_templatedimrel (id, template, relation) VALUES (8183, 801, 8181);
-- report processes: entity, period FY2023, data type Budget, version V01; 702 is a task report (task process 7021)
INSERT INTO eb_reportprocess (id, model, template, status, entity, period, datatype, version, processtype, taskprocess) VALUES
(701, 1, 801, 'A', 1003, 3002, 4002, 5002, 'report', NULL),
(702, 1, 802, 'A', 1002, 3002, 4002, 5002, 'task', 7021),
(703, 1, 803, 'A', 1002, 3002, 4002, 5002, 'report', NULL),
(704, 1, 804, 'readonly', 1003, 3002, 4002, 5002, 'report', NULL),
(705, 1, 804, 'A', 1003, 3002, 4002, 5002, 'report', NULL);
-- stored check results of 703, deleted when its check finds the report empty
INSERT INTO eb_examine_result_report (id, reportprocess, approvebillid, examine, result) VALUES (8191, 703, NULL, 901, 1);
-- central approval bill 981 holds the report of E0101 (process 701)
INSERT INTO eb_approvebill (id, model, billstatus, allowadjust, central) VALUES (981, 1, 'B', FALSE, TRUE);
INSERT INTO eb_approvebillentry (id, bill, reportprocess) VALUES (9811, 981, 701);
