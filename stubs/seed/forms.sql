RUNSCRIPT FROM 'stubs/seed/model.sql';
-- Entity and Account shown with long names; user 1 administers model 1, user 2 may export examine reports, user 3 may not.
INSERT INTO eb_modelparam (id, model, number, paramvalue) VALUES (8801, 1, 'LONGNAME_DISPLAY_DIMS', 'Entity,Account');
INSERT INTO eb_modeladmin (id, model, userid) VALUES (8802, 1, 1);
INSERT INTO t_perm_grant (userid, appid, entity, permitem) VALUES (2, 'eb', 'bgm_rptpreparation', '2X8BI29NPEZC');
-- report processes 101 and 102 (no approval bill) and 103 (approval bills 901 and 902); two examine relations
INSERT INTO eb_reportprocess (id, model, template, status) VALUES (101, 1, NULL, 'A'), (102, 1, NULL, 'A'), (103, 1, NULL, 'A');
INSERT INTO eb_examine (id, number, name) VALUES (201, 'EX01', 'Revenue check'), (202, 'EX02', 'Cost check');
-- result: 0 NoExamine, 1 Pass, 2 Annotation, 3 NoPassIgnore, 4 NoPassCanAnnotation, 5 NoPass, 6 OverRange
INSERT INTO eb_examine_result_report (id, reportprocess, approvebillid, examine, result) VALUES
(301, 101, NULL, 201, 1),
(302, 101, NULL, 202, 2),
(303, 102, NULL, 201, 5),
(304, 103, 901, 201, 1),
(305, 103, 902, 201, 4);
