-- Model 1 from model.sql, saved aggregation signs, template switches.
RUNSCRIPT FROM 'stubs/seed/model.sql';
UPDATE epm_member SET aggoprt = '+' WHERE model = 1;
UPDATE epm_member SET aggoprt = '-' WHERE id = 2005;
-- template 801 turns every switch away from its default; 802 keeps the defaults
INSERT INTO eb_templateentity (id, runrulewhenopen, runexaminewhenopen, virtualmodeswitch, synccalcrule) VALUES
(801, FALSE, TRUE, FALSE, FALSE),
(802, TRUE, FALSE, TRUE, TRUE);
-- dataset 72 holds only Entity (in view 51), Account and BudgetPeriod
INSERT INTO eb_dataset (id, number, name, model, businessmodel) VALUES (72, 'DS02', 'Small dataset', 1, 61);
INSERT INTO eb_datasetdim (id, dataset, dimension, dimensionview, dseq) VALUES
(7201, 72, 11, 51, 1),
(7202, 72, 12, NULL, 2),
(7203, 72, 13, NULL, 3);
