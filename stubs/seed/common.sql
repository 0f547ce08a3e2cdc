RUNSCRIPT FROM 'stubs/seed/model.sql';
-- Custom properties with values on Entity and Account members; centralized ranges of model 1.
-- Entity property Region: RN (North) on E010101, E010102; RS (South) on E010201. RX has no members.
-- Account property Nature: REV on A0101, A0102; COST on A0201.
INSERT INTO eb_customproperty (id, number, name, model, dimension, dseq, version) VALUES
(801, 'Region', 'Region', 1, 11, 1, 1),
(802, 'Nature', 'Nature', 1, 12, 2, 1);
INSERT INTO eb_custompropertyvalue (id, number, name, dseq, property) VALUES
(811, 'RN', 'North', 10, 801),
(812, 'RS', 'South', 20, 801),
(813, 'RX', 'Other', 30, 801),
(821, 'REV', 'Revenue', 5, 802),
(822, 'COST', 'Cost', 7, 802);
INSERT INTO t_eb_memberpropertyvalue (fentryid, fid, fpropertyvalueid) VALUES
(8101, 1005, 811),
(8102, 1006, 811),
(8103, 1007, 812),
(8201, 2003, 821),
(8202, 2004, 821),
(8203, 2006, 822);
INSERT INTO t_eb_centralized_entity (fid, fmodel, fdimension) VALUES (901, 1, 0), (902, 1, 12);
INSERT INTO t_eb_centralized_range (fid, fentityrangenumbers, frangenumbers) VALUES
(901, 'E01,E0101', 'E01'),
(902, 'E0102', 'A01');
