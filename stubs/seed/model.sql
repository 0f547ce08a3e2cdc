-- Model 1 (M01) with its system dimensions, members, one Entity view, a dataset of business model 61.
-- BudgetPeriod: root (level 1) > FY2023, FY2024 (level 2, years) > FYyyyy.Q1/Q2 (level 3) > FYyyyy.M01..M06 (level 4).
-- Entity view 51 (EV01) moves E010102 under E0102: Entity > E01 > E0101 > E010101; E01 > E0102 > E010102, E010201.
INSERT INTO epm_model (id, number, name) VALUES (1, 'M01', 'Budget model');
INSERT INTO epm_dimension (id, number, name, shortnumber, dseq, model) VALUES (11, 'Entity', 'Entity', 'ENT', 1, 1);
INSERT INTO epm_dimension (id, number, name, shortnumber, dseq, model) VALUES (12, 'Account', 'Account', 'ACC', 2, 1);
INSERT INTO epm_dimension (id, number, name, shortnumber, dseq, model) VALUES (13, 'BudgetPeriod', 'Budget period', 'BP', 3, 1);
INSERT INTO epm_dimension (id, number, name, shortnumber, dseq, model) VALUES (14, 'DataType', 'Data type', 'DT', 4, 1);
INSERT INTO epm_dimension (id, number, name, shortnumber, dseq, model) VALUES (15, 'Version', 'Version', 'VER', 5, 1);
INSERT INTO epm_dimension (id, number, name, shortnumber, dseq, model) VALUES (16, 'AuditTrail', 'Audit trail', 'AT', 6, 1);
INSERT INTO epm_dimension (id, number, name, shortnumber, dseq, model) VALUES (17, 'ChangeType', 'Change type', 'CT', 7, 1);
INSERT INTO epm_dimension (id, number, name, shortnumber, dseq, model) VALUES (18, 'Currency', 'Currency', 'CUR', 8, 1);
INSERT INTO epm_dimension (id, number, name, shortnumber, dseq, model) VALUES (19, 'Metric', 'Metric', 'MET', 9, 1);
INSERT INTO epm_member (id, number, name, model, dimension, parent, dseq, audittrailuse) VALUES
(1001, 'Entity', 'Entity', 1, 11, NULL, 1, NULL),
(1002, 'E01', 'Group', 1, 11, 1001, 1, NULL),
(1003, 'E0101', 'North', 1, 11, 1002, 1, NULL),
(1004, 'E0102', 'South', 1, 11, 1002, 2, NULL),
(1005, 'E010101', 'North plant', 1, 11, 1003, 1, NULL),
(1006, 'E010102', 'North office', 1, 11, 1003, 2, NULL),
(1007, 'E010201', 'South plant', 1, 11, 1004, 1, NULL),
(2001, 'Account', 'Account', 1, 12, NULL, 1, NULL),
(2002, 'A01', 'Revenue', 1, 12, 2001, 1, NULL),
(2003, 'A0101', 'Product revenue', 1, 12, 2002, 1, NULL),
(2004, 'A0102', 'Service revenue', 1, 12, 2002, 2, NULL),
(2005, 'A02', 'Cost', 1, 12, 2001, 2, NULL),
(2006, 'A0201', 'Material cost', 1, 12, 2005, 1, NULL),
(3001, 'BudgetPeriod', 'Budget period', 1, 13, NULL, 1, NULL),
(3002, 'FY2023', 'FY2023', 1, 13, 3001, 1, NULL),
(3003, 'FY2023.Q1', 'FY2023 Q1', 1, 13, 3002, 1, NULL),
(3004, 'FY2023.M01', 'FY2023 M01', 1, 13, 3003, 1, NULL),
(3005, 'FY2023.M02', 'FY2023 M02', 1, 13, 3003, 2, NULL),
(3006, 'FY2023.M03', 'FY2023 M03', 1, 13, 3003, 3, NULL),
(3007, 'FY2023.Q2', 'FY2023 Q2', 1, 13, 3002, 2, NULL),
(3008, 'FY2023.M04', 'FY2023 M04', 1, 13, 3007, 1, NULL),
(3009, 'FY2023.M05', 'FY2023 M05', 1, 13, 3007, 2, NULL),
(3010, 'FY2023.M06', 'FY2023 M06', 1, 13, 3007, 3, NULL),
(3011, 'FY2024', 'FY2024', 1, 13, 3001, 2, NULL),
(3012, 'FY2024.Q1', 'FY2024 Q1', 1, 13, 3011, 1, NULL),
(3013, 'FY2024.M01', 'FY2024 M01', 1, 13, 3012, 1, NULL),
(3014, 'FY2024.M02', 'FY2024 M02', 1, 13, 3012, 2, NULL),
(3015, 'FY2024.M03', 'FY2024 M03', 1, 13, 3012, 3, NULL),
(3016, 'FY2024.Q2', 'FY2024 Q2', 1, 13, 3011, 2, NULL),
(3017, 'FY2024.M04', 'FY2024 M04', 1, 13, 3016, 1, NULL),
(3018, 'FY2024.M05', 'FY2024 M05', 1, 13, 3016, 2, NULL),
(3019, 'FY2024.M06', 'FY2024 M06', 1, 13, 3016, 3, NULL),
(4001, 'DataType', 'Data type', 1, 14, NULL, 1, NULL),
(4002, 'Budget', 'Budget', 1, 14, 4001, 1, NULL),
(4003, 'Actual', 'Actual', 1, 14, 4001, 2, NULL),
(5001, 'Version', 'Version', 1, 15, NULL, 1, NULL),
(5002, 'V01', 'Original', 1, 15, 5001, 1, NULL),
(5003, 'V02', 'Adjusted', 1, 15, 5001, 2, NULL),
(6001, 'AuditTrail', 'Audit trail', 1, 16, NULL, 1, NULL),
(6002, 'EntityInput', 'Entity input', 1, 16, 6001, 1, NULL),
(6003, 'AutoOffset', 'Automatic offset', 1, 16, 6001, 2, '2'),
(7001, 'ChangeType', 'Change type', 1, 17, NULL, 1, NULL),
(7002, 'CurrentPeriod', 'Current period', 1, 17, 7001, 1, NULL),
(8001, 'Currency', 'Currency', 1, 18, NULL, 1, NULL),
(8002, 'CNY', 'Yuan', 1, 18, 8001, 1, NULL),
(8003, 'USD', 'Dollar', 1, 18, 8001, 2, NULL),
(9001, 'Metric', 'Metric', 1, 19, NULL, 1, NULL),
(9002, 'Money', 'Money', 1, 19, 9001, 1, NULL),
(9003, 'Qty', 'Quantity', 1, 19, 9001, 2, NULL);
INSERT INTO epm_dimensionview (id, number, name, model, dimension) VALUES (51, 'EV01', 'Entity view', 1, 11);
INSERT INTO epm_dimviewmember (id, dimensionview, member, parent, dseq) VALUES
(5101, 51, 1001, NULL, 1),
(5102, 51, 1002, 1001, 1),
(5103, 51, 1003, 1002, 1),
(5104, 51, 1005, 1003, 1),
(5105, 51, 1004, 1002, 2),
(5106, 51, 1006, 1004, 1),
(5107, 51, 1007, 1004, 2);
INSERT INTO eb_dataset (id, number, name, model, businessmodel) VALUES (71, 'DS01', 'Dataset', 1, 61);
INSERT INTO eb_datasetdim (id, dataset, dimension, dimensionview, dseq) VALUES
(7101, 71, 11, 51, 1),
(7102, 71, 12, NULL, 2),
(7103, 71, 13, NULL, 3),
(7104, 71, 14, NULL, 4),
(7105, 71, 15, NULL, 5),
(7106, 71, 16, NULL, 6),
(7107, 71, 17, NULL, 7),
(7108, 71, 18, NULL, 8),
(7109, 71, 19, NULL, 9);
