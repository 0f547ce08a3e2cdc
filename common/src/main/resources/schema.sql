
-- Template switches (TemplateParamUtils)
CREATE TABLE IF NOT EXISTS eb_templateentity (
    id BIGINT PRIMARY KEY,
    runrulewhenopen BOOLEAN,
    runexaminewhenopen BOOLEAN,
    virtualmodeswitch BOOLEAN,
    synccalcrule BOOLEAN,
    bizmodel BIGINT,
    isreadonly BOOLEAN,
    rptreadonly BOOLEAN,
    model BIGINT,
    dataset BIGINT,
    templatetype VARCHAR(10),
    pagedims VARCHAR(500),
    filterdims VARCHAR(500),
    rowdims VARCHAR(500),
    coldims VARCHAR(500),
    rowprops VARCHAR(500),
    metricinrow BOOLEAN,
    ishidemetric BOOLEAN
);

-- Member permissions, data locks, dimension relations, approval bills, adjustment locks, plan/task state
CREATE TABLE IF NOT EXISTS eb_memberperm (
    id BIGINT PRIMARY KEY,
    model BIGINT,
    dimnumber VARCHAR(100),
    membnumber VARCHAR(100),
    userid BIGINT,
    perm VARCHAR(10)
);
CREATE TABLE IF NOT EXISTS eb_permdimgroup (
    id BIGINT PRIMARY KEY,
    model BIGINT,
    dimnums VARCHAR(500)
);
CREATE TABLE IF NOT EXISTS eb_permdimgroupentry (
    id BIGINT PRIMARY KEY,
    permgroup BIGINT,
    userid BIGINT,
    membnums VARCHAR(1000),
    perm VARCHAR(10),
    FOREIGN KEY (permgroup) REFERENCES eb_permdimgroup(id)
);
CREATE TABLE IF NOT EXISTS eb_datalock (
    id BIGINT PRIMARY KEY,
    model BIGINT,
    bizmodel BIGINT,
    entity VARCHAR(100),
    budgetperiod VARCHAR(100),
    datatype VARCHAR(100),
    version VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS eb_dimensionrelation (
    id BIGINT PRIMARY KEY,
    model BIGINT,
    bizmodel BIGINT,
    dims VARCHAR(500),
    enable BOOLEAN
);
CREATE TABLE IF NOT EXISTS eb_dimrelationentry (
    id BIGINT PRIMARY KEY,
    relation BIGINT,
    members VARCHAR(1000),
    period BIGINT DEFAULT 0,
    FOREIGN KEY (relation) REFERENCES eb_dimensionrelation(id)
);
CREATE TABLE IF NOT EXISTS eb_templatedimrel (
    id BIGINT PRIMARY KEY,
    template BIGINT,
    relation BIGINT,
    FOREIGN KEY (template) REFERENCES eb_templateentity(id),
    FOREIGN KEY (relation) REFERENCES eb_dimensionrelation(id)
);
CREATE TABLE IF NOT EXISTS eb_reportprocess (
    id BIGINT PRIMARY KEY,
    model BIGINT,
    template BIGINT,
    status VARCHAR(50),
    entity BIGINT,
    period BIGINT,
    datatype BIGINT,
    version BIGINT,
    processtype VARCHAR(20),
    taskprocess BIGINT,
    FOREIGN KEY (template) REFERENCES eb_templateentity(id)
);
CREATE TABLE IF NOT EXISTS eb_reportscheme (
    id BIGINT PRIMARY KEY,
    model BIGINT,
    isclosed BOOLEAN
);
CREATE TABLE IF NOT EXISTS eb_task (
    id BIGINT PRIMARY KEY,
    model BIGINT,
    enable BOOLEAN
);
CREATE TABLE IF NOT EXISTS eb_approvebill (
    id BIGINT PRIMARY KEY,
    model BIGINT,
    billstatus VARCHAR(10),
    allowadjust BOOLEAN,
    central BOOLEAN
);
CREATE TABLE IF NOT EXISTS eb_approvebillentry (
    id BIGINT PRIMARY KEY,
    bill BIGINT,
    reportprocess BIGINT,
    FOREIGN KEY (bill) REFERENCES eb_approvebill(id),
    FOREIGN KEY (reportprocess) REFERENCES eb_reportprocess(id)
);
CREATE TABLE IF NOT EXISTS eb_adjustlock (
    id BIGINT PRIMARY KEY,
    model BIGINT,
    bizmodel BIGINT,
    dataset BIGINT,
    members VARCHAR(2000)
);

-- Model, dimensions, members, dimension views and their members, datasets (of business models).
-- The raw SQL names t_eb_model / t_eb_dimension / t_eb_dimensionview (fid, fversion): synonyms of the same tables.
CREATE TABLE IF NOT EXISTS epm_model (
    id BIGINT PRIMARY KEY,
    number VARCHAR(100),
    name VARCHAR(255),
    fid BIGINT GENERATED ALWAYS AS (id),
    fversion BIGINT
);
CREATE SYNONYM IF NOT EXISTS t_eb_model FOR epm_model;
CREATE TABLE IF NOT EXISTS epm_dimension (
    id BIGINT PRIMARY KEY,
    number VARCHAR(100),
    name VARCHAR(255),
    shortnumber VARCHAR(50),
    dseq INT,
    model BIGINT,
    fid BIGINT GENERATED ALWAYS AS (id),
    fversion BIGINT,
    FOREIGN KEY (model) REFERENCES epm_model(id)
);
CREATE SYNONYM IF NOT EXISTS t_eb_dimension FOR epm_dimension;
CREATE TABLE IF NOT EXISTS epm_member (
    id BIGINT PRIMARY KEY,
    number VARCHAR(100),
    name VARCHAR(255),
    simplename VARCHAR(255),
    model BIGINT,
    dimension BIGINT,
    parent BIGINT,
    dseq INT,
    audittrailuse VARCHAR(10),
    aggoprt VARCHAR(8),
    datatype VARCHAR(10),
    FOREIGN KEY (model) REFERENCES epm_model(id),
    FOREIGN KEY (dimension) REFERENCES epm_dimension(id),
    FOREIGN KEY (parent) REFERENCES epm_member(id)
);
CREATE TABLE IF NOT EXISTS epm_dimensionview (
    id BIGINT PRIMARY KEY,
    number VARCHAR(100),
    name VARCHAR(255),
    model BIGINT,
    dimension BIGINT,
    fid BIGINT GENERATED ALWAYS AS (id),
    fversion BIGINT,
    FOREIGN KEY (model) REFERENCES epm_model(id),
    FOREIGN KEY (dimension) REFERENCES epm_dimension(id)
);
CREATE SYNONYM IF NOT EXISTS t_eb_dimensionview FOR epm_dimensionview;
CREATE TABLE IF NOT EXISTS epm_dimviewmember (
    id BIGINT PRIMARY KEY,
    dimensionview BIGINT,
    member BIGINT,
    parent BIGINT,
    dseq INT,
    FOREIGN KEY (dimensionview) REFERENCES epm_dimensionview(id),
    FOREIGN KEY (member) REFERENCES epm_member(id),
    FOREIGN KEY (parent) REFERENCES epm_member(id)
);
CREATE TABLE IF NOT EXISTS eb_dataset (
    id BIGINT PRIMARY KEY,
    number VARCHAR(100),
    name VARCHAR(255),
    model BIGINT,
    businessmodel BIGINT,
    FOREIGN KEY (model) REFERENCES epm_model(id)
);
CREATE TABLE IF NOT EXISTS eb_datasetdim (
    id BIGINT PRIMARY KEY,
    dataset BIGINT,
    dimension BIGINT,
    dimensionview BIGINT,
    dseq INT,
    FOREIGN KEY (dataset) REFERENCES eb_dataset(id),
    FOREIGN KEY (dimension) REFERENCES epm_dimension(id),
    FOREIGN KEY (dimensionview) REFERENCES epm_dimensionview(id)
);

-- Custom properties, their values and member relations; saved rule functions; centralized ranges.
CREATE TABLE IF NOT EXISTS eb_customproperty (
    id BIGINT PRIMARY KEY,
    number VARCHAR(100),
    name VARCHAR(255),
    model BIGINT,
    dimension BIGINT,
    dseq INT,
    version BIGINT,
    FOREIGN KEY (model) REFERENCES epm_model(id),
    FOREIGN KEY (dimension) REFERENCES epm_dimension(id)
);
CREATE TABLE IF NOT EXISTS eb_custompropertyvalue (
    id BIGINT PRIMARY KEY,
    number VARCHAR(100),
    name VARCHAR(255),
    dseq INT,
    property BIGINT,
    FOREIGN KEY (property) REFERENCES eb_customproperty(id)
);
CREATE TABLE IF NOT EXISTS t_eb_memberpropertyvalue (
    fentryid BIGINT PRIMARY KEY,
    fid BIGINT,
    fpropertyvalueid BIGINT
);
CREATE TABLE IF NOT EXISTS eb_rulefunctionsentity (
    id BIGINT PRIMARY KEY,
    functiontype VARCHAR(100),
    functionkey VARCHAR(100),
    functioninfostr VARCHAR(10000),
    ruleid BIGINT,
    functionshowstr VARCHAR(2000)
);
CREATE TABLE IF NOT EXISTS t_eb_centralized_entity (
    fid BIGINT PRIMARY KEY,
    fmodel BIGINT,
    fdimension BIGINT
);
CREATE TABLE IF NOT EXISTS t_eb_centralized_range (
    fid BIGINT,
    fentityrangenumbers VARCHAR(2000),
    frangenumbers VARCHAR(2000)
);

-- OLAP cell store of the OLAP server stand-in, business rules and the templates they are bound to,
-- rule calculations to retry, model and system parameters, model administrators, operation log.
CREATE TABLE IF NOT EXISTS t_olap_cell (
    fid BIGINT PRIMARY KEY,
    fdatasetid BIGINT,
    fmembers VARCHAR(2000),
    fvalue VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS eb_bizrule (
    id BIGINT PRIMARY KEY,
    number VARCHAR(100),
    formula VARCHAR(2000),
    bizmodel BIGINT,
    status BOOLEAN,
    successors VARCHAR(500),
    leftmembers VARCHAR(2000)
);
CREATE TABLE IF NOT EXISTS eb_ruletemplate (
    id BIGINT PRIMARY KEY,
    rule BIGINT,
    template BIGINT,
    FOREIGN KEY (rule) REFERENCES eb_bizrule(id),
    FOREIGN KEY (template) REFERENCES eb_templateentity(id)
);
CREATE TABLE IF NOT EXISTS eb_rulecalcerror (
    id BIGINT PRIMARY KEY,
    model BIGINT,
    dataset BIGINT,
    rule BIGINT,
    scope VARCHAR(2000),
    FOREIGN KEY (rule) REFERENCES eb_bizrule(id)
);
CREATE TABLE IF NOT EXISTS eb_modelparam (
    id BIGINT PRIMARY KEY,
    model BIGINT,
    number VARCHAR(50),
    paramvalue VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS eb_sysparam (
    number VARCHAR(100) PRIMARY KEY,
    paramvalue VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS eb_modeladmin (
    id BIGINT PRIMARY KEY,
    model BIGINT,
    userid BIGINT
);
CREATE TABLE IF NOT EXISTS eb_operationlog (
    id BIGINT PRIMARY KEY,
    bizappid VARCHAR(50),
    bizobjid VARCHAR(100),
    opkey VARCHAR(100),
    opname VARCHAR(255),
    opdesc VARCHAR(1000),
    userid BIGINT,
    optime TIMESTAMP
);

-- Function-permission grants read by the permission stand-in (PermissionServiceHelper.checkFunctionPermission).
CREATE TABLE IF NOT EXISTS t_perm_grant (
    userid BIGINT NOT NULL,
    appid VARCHAR(100) NOT NULL,
    entity VARCHAR(100) NOT NULL,
    permitem VARCHAR(100) NOT NULL
);

-- Examine relations and the examine result of each report (report process + approval bill) on each relation
CREATE TABLE IF NOT EXISTS eb_examine (
    id BIGINT PRIMARY KEY,
    number VARCHAR(100),
    name VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS eb_examine_result_report (
    id BIGINT PRIMARY KEY,
    reportprocess BIGINT,
    approvebillid BIGINT,
    examine BIGINT,
    result INT,
    FOREIGN KEY (reportprocess) REFERENCES eb_reportprocess(id),
    FOREIGN KEY (examine) REFERENCES eb_examine(id)
);

-- Template areas and the members they name (area = the area's first cell), the float scope of a
-- template, examine relations bound to a template area ("dynamic" for a dynamic template), report variables.
CREATE TABLE IF NOT EXISTS eb_templatearea (
    id BIGINT PRIMARY KEY,
    template BIGINT,
    arearange VARCHAR(50),
    floatonwhere INT DEFAULT -1,
    seq INT,
    FOREIGN KEY (template) REFERENCES eb_templateentity(id)
);
CREATE TABLE IF NOT EXISTS eb_templatemember (
    id BIGINT PRIMARY KEY,
    template BIGINT,
    area VARCHAR(50),
    dimension VARCHAR(100),
    member VARCHAR(100),
    memrange INT,
    seq INT,
    FOREIGN KEY (template) REFERENCES eb_templateentity(id)
);
CREATE TABLE IF NOT EXISTS eb_templatefloat (
    id BIGINT PRIMARY KEY,
    template BIGINT,
    dimension VARCHAR(100),
    member VARCHAR(100),
    memrange INT,
    FOREIGN KEY (template) REFERENCES eb_templateentity(id)
);
CREATE TABLE IF NOT EXISTS eb_templateexamine (
    id BIGINT PRIMARY KEY,
    template BIGINT,
    arearange VARCHAR(50),
    examine BIGINT,
    FOREIGN KEY (template) REFERENCES eb_templateentity(id),
    FOREIGN KEY (examine) REFERENCES eb_examine(id)
);
CREATE TABLE IF NOT EXISTS eb_reportvar (
    id BIGINT PRIMARY KEY,
    model BIGINT,
    number VARCHAR(100),
    dimension VARCHAR(100),
    member VARCHAR(100),
    status VARCHAR(10)
);
CREATE TABLE IF NOT EXISTS eb_reportvarvalue (
    id BIGINT PRIMARY KEY,
    reportvar BIGINT,
    taskprocess BIGINT,
    member VARCHAR(100),
    FOREIGN KEY (reportvar) REFERENCES eb_reportvar(id)
);
