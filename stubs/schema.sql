-- Stand-in for the platform's database: the tables the upgrade services read and write.
-- Entity X is table t_X, property p is column fp, id is fid. Safe to run again.
CREATE TABLE IF NOT EXISTS t_gl_intellaccountschema (
    fid BIGINT PRIMARY KEY,
    fexceplan VARCHAR(36)
);
CREATE TABLE IF NOT EXISTS t_gl_intellexecschema (
    fid BIGINT PRIMARY KEY,
    fsheduleplanid VARCHAR(36)
);
CREATE TABLE IF NOT EXISTS t_sch_schedule (
    fid VARCHAR(36) PRIMARY KEY,
    fstatus CHAR(1) DEFAULT '1',
    fjob VARCHAR(36)
);
CREATE TABLE IF NOT EXISTS t_sch_schedule_entry (
    fid VARCHAR(36),
    fjobnumber VARCHAR(36)
);
CREATE TABLE IF NOT EXISTS t_sch_job (
    fid VARCHAR(36) PRIMARY KEY,
    fparams VARCHAR(4000),
    frunconcurrent CHAR(1),
    fstrategy CHAR(1)
);
CREATE TABLE IF NOT EXISTS t_fa_billparam (
    fid BIGINT PRIMARY KEY,
    forgid BIGINT,
    fassetbookid BIGINT,
    fdepreuseid BIGINT,
    fentityid VARCHAR(50),
    fparam VARCHAR(100),
    fvalue VARCHAR(255),
    fdescription VARCHAR(255),
    fenable CHAR(1),
    fsyspre CHAR(1),
    fvalue_tag VARCHAR(255),
    fbizcloudid VARCHAR(36),
    fbizappid VARCHAR(36),
    fparamtypeid BIGINT,
    fcanmodify CHAR(1)
);
-- Each row grants a role one permission item on one entity of one app.
CREATE TABLE IF NOT EXISTS t_perm_roleperm (
    froleid VARCHAR(36),
    fappid VARCHAR(36),
    fentitytypeid VARCHAR(100),
    fpermitemid VARCHAR(36),
    PRIMARY KEY (froleid, fappid, fentitytypeid, fpermitemid)
);
