/*
 * Each test wipes and rebuilds the schema, seeds rows with plain SQL, calls one upgrade service
 * through the before or after helper, and then reads the database back as lists of strings. The
 * permission tests read the role grants through awaitRoles, which polls, because those grants may
 * be written after the hook returns; the other tests read once, right after the hook. Every helper
 * uses the one route ROUTE, and every query given to values must label its single output column v,
 * since that is the only column values reads.
 */
package kd.fi.iep.upgradeservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * Calls each service's hook as the platform's upgrade tool does, on the in-memory database that
 * the build names, and checks what the database holds afterwards.
 */
class UpgradeServicesTest {

    private static final DBRoute ROUTE = DBRoute.of("fi");
    /**
     * App id that grant writes into fappid and awaitRoles matches on; the tests only need it to be
     * the same in both.
     */
    private static final String IEP = "3815fd11000209ac";
    /**
     * These three permission item ids go into fpermitemid as opaque keys and are only compared for
     * equality.
     */
    private static final String VIEW = "47150e89000000ac";
    private static final String DELETE = "4715e1f1000000ac";
    private static final String REEXECUTE = "19VRZ=MPVBD5";
    /**
     * batchsizeRowIsRewritten sets this system property to 80 to change the value the batch-size
     * service writes; without it the service writes 50.
     */
    private static final String BATCHSIZE = "prop.fi.iep.intellschema.thread.batchsize";

    @BeforeEach
    void createSchema() {
        // Clearing every object first means rows left by one test never reach the next.
        DB.execute(ROUTE, "DROP ALL OBJECTS");
        // H2 resolves this relative path from the working directory, so the tests must run from
        // the project root.
        DB.execute(ROUTE, "RUNSCRIPT FROM ?", new Object[] {"stubs/schema.sql"});
    }

    @Test
    void deleteOnSumLogGivesViewOnIt() throws InterruptedException {
        // r1 holds DELETE and r2 holds only REEXECUTE, so the exact list in awaitRoles proves that
        // only DELETE leads to VIEW.
        grant("r1", "gl_intelschemasumlog", DELETE);
        grant("r2", "gl_intelschemasumlog", REEXECUTE);
        assertTrue(before(new IntelLogAddSearchUpgradeService()).isSuccess());
        awaitRoles("gl_intelschemasumlog", VIEW, "r1");
    }

    @Test
    void viewOnExecSchemaGivesLogPermissions() throws InterruptedException {
        grant("r1", "gl_intellexecschema", VIEW);
        // r2 holds DELETE but not VIEW, so it must gain none of the three log permissions.
        grant("r2", "gl_intellexecschema", DELETE);
        assertTrue(before(new IntellPermissionUpgradeService()).isSuccess());
        awaitRoles("gl_intelschemasumlog", DELETE, "r1");
        awaitRoles("gl_intellexecdetaillog", REEXECUTE, "r1");
        awaitRoles("gl_intellexecdetaillog", DELETE, "r1");
    }

    @Test
    void detailLogPermissionsMoveToIepEntity() throws InterruptedException {
        // Each item goes to its own role, so an item copied under the wrong id shows up as a wrong
        // role list.
        grant("rv", "gl_intellexecdetaillog", VIEW);
        grant("rd", "gl_intellexecdetaillog", DELETE);
        grant("rr", "gl_intellexecdetaillog", REEXECUTE);
        assertTrue(before(new IntellPermission2UpgradeService()).isSuccess());
        awaitRoles("iep_intellexecdetaillog", VIEW, "rv");
        awaitRoles("iep_intellexecdetaillog", DELETE, "rd");
        awaitRoles("iep_intellexecdetaillog", REEXECUTE, "rr");
    }

    @Test
    void batchsizeRowIsRewritten() {
        IUpgradeService service = new IntellThreadBatchsizeUpgradeService();
        assertTrue(after(service).isSuccess());
        // A second run that still leaves the single row "50" shows the hook rewrites the row
        // instead of adding another one.
        assertTrue(after(service).isSuccess());
        assertEquals(Arrays.asList("50"), values("SELECT fvalue v FROM t_fa_billparam"));
        System.setProperty(BATCHSIZE, "80");
        try {
            after(service);
        } finally {
            System.clearProperty(BATCHSIZE);
        }
        assertEquals(Arrays.asList("80"), values("SELECT fvalue v FROM t_fa_billparam"));
    }

    @Test
    void jobsOfSchemaSchedulesStopRunningConcurrently() {
        sql("INSERT INTO t_gl_intellexecschema VALUES (1, 'S1'), (2, NULL)",
            "INSERT INTO t_sch_schedule VALUES ('S1', '1', 'J1'), ('S2', '1', 'J2')",
            "INSERT INTO t_sch_job VALUES ('J1', '', '1', '0'), ('J2', '', '1', '0')");
        assertTrue(before(new SchJobRunConcurrentUpgradeService()).isSuccess());
        // Each string is fid:frunconcurrent:fstrategy. J1, whose schedule S1 is named by schema 1,
        // goes from 1:0 to 0:1. J2, whose schedule no schema names, keeps 1:0, and the NULL
        // schedule of schema 2 does not stop the hook.
        assertEquals(Arrays.asList("J1:0:1", "J2:1:0"),
            values("SELECT fid || ':' || frunconcurrent || ':' || fstrategy v FROM t_sch_job ORDER BY fid"));
    }

    @Test
    void unreferencedIntellSchedulesAreDisabled() {
        sql("INSERT INTO t_gl_intellaccountschema VALUES (1, 'S1')",
            "INSERT INTO t_sch_job VALUES ('J1', '{\"intellSchemaidList\":[1]}', '1', '0'),"
                + " ('J2', '{\"intellSchemaidList\":[2]}', '1', '0'), ('J3', '{}', '1', '0')",
            "INSERT INTO t_sch_schedule VALUES ('S1', '1', 'J1'), ('S2', '1', 'J2'), ('S3', '1', 'J3')",
            "INSERT INTO t_sch_schedule_entry VALUES ('S1', 'J1'), ('S2', 'J2'), ('S3', 'J3')");
        assertTrue(after(new SchScheduleStatusUpgradeService()).isSuccess());
        // J1 lists schema 1, which exists, so S1 keeps status 1. J2 lists only schema 2, which has
        // no row, so S2 becomes 0. J3 has no list at all and stays 1.
        assertEquals(Arrays.asList("S1:1", "S2:0", "S3:1"), schedules());
    }

    @Test
    void missingTableFailsWithItsError() {
        // Each service meets a dropped table, and H2's message names that table in upper case,
        // which assertFailed looks for.
        sql("DROP TABLE t_fa_billparam", "DROP TABLE t_sch_job", "DROP TABLE t_gl_intellaccountschema");
        sql("INSERT INTO t_gl_intellexecschema VALUES (1, 'S1')",
            "INSERT INTO t_sch_schedule VALUES ('S1', '1', 'J1')");
        UpgradeResult batchsize = after(new IntellThreadBatchsizeUpgradeService());
        UpgradeResult job = before(new SchJobRunConcurrentUpgradeService());
        UpgradeResult schedule = after(new SchScheduleStatusUpgradeService());
        assertFailed(batchsize, "T_FA_BILLPARAM");
        assertFailed(job, "T_SCH_JOB");
        // The DB stub wraps the SQLException in an IllegalStateException, so the class name
        // expected here is that of the wrapper.
        assertTrue(job.getErrorInfo().startsWith(IllegalStateException.class.getName() + ":"));
        assertTrue(job.getErrorInfo().contains("SchJobRunConcurrentUpgradeService.doUpgrade"));
        assertFailed(schedule, "T_GL_INTELLACCOUNTSCHEMA");
    }

    @Test
    void nothingToChangeSucceedsAndTouchesNoRow() {
        sql("INSERT INTO t_gl_intellaccountschema VALUES (1, 'S1')",
            "INSERT INTO t_sch_job VALUES ('J1', '{\"intellSchemaidList\":[1]}', '1', '0')",
            "INSERT INTO t_sch_schedule VALUES ('S1', '1', 'J1')",
            "INSERT INTO t_sch_schedule_entry VALUES ('S1', 'J1')");
        // The data is already in its final state, so both hooks must succeed without changing any
        // row.
        assertTrue(before(new SchJobRunConcurrentUpgradeService()).isSuccess());
        assertTrue(after(new SchScheduleStatusUpgradeService()).isSuccess());
        assertEquals(Arrays.asList("J1:1:0"),
            values("SELECT fid || ':' || frunconcurrent || ':' || fstrategy v FROM t_sch_job"));
        assertEquals(Arrays.asList("S1:1"), schedules());
    }

    private static UpgradeResult before(IUpgradeService service) {
        // The version, iteration and SQL file name are fixed values, and "fi" is the db key the
        // hooks receive.
        return service.beforeExecuteSqlWithResult("1", "1", "fi", "test.sql");
    }

    private static UpgradeResult after(IUpgradeService service) {
        return service.afterExecuteSqlWithResult("1", "1", "fi", "test.sql");
    }

    private static void assertFailed(UpgradeResult result, String table) {
        assertFalse(result.isSuccess());
        // The error text is also the assertion message, so a failure shows what was reported
        // instead. errorInfo and log must be the same string.
        assertTrue(result.getErrorInfo().contains(table), result.getErrorInfo());
        assertEquals(result.getErrorInfo(), result.getLog());
    }

    private static void grant(String role, String entity, String item) {
        // This positional insert relies on the table's columns being role, app, entity and item,
        // in that order.
        DB.execute(ROUTE, "INSERT INTO t_perm_roleperm VALUES (?, ?, ?, ?)",
            new Object[] {role, IEP, entity, item});
    }

    /** Waits up to five seconds for a pooled task to leave exactly these roles holding the item. */
    private static void awaitRoles(String entity, String item, String... roles)
        throws InterruptedException {
        String sql = "SELECT froleid v FROM t_perm_roleperm"
            + " WHERE fappid = ? AND fentitytypeid = ? AND fpermitemid = ? ORDER BY froleid";
        // 50 tries of 100 ms give the five seconds. The loop stops early once the list matches,
        // and the assert below reports the last list read either way.
        for (int i = 0; i < 50 && !values(sql, IEP, entity, item).equals(Arrays.asList(roles)); i++) {
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList(roles), values(sql, IEP, entity, item));
    }

    private static List<String> schedules() {
        // "S1:1" means schedule S1 has fstatus 1, which the tests treat as enabled; 0 means
        // disabled.
        return values("SELECT fid || ':' || fstatus v FROM t_sch_schedule ORDER BY fid");
    }

    private static void sql(String... statements) {
        for (String statement : statements) {
            DB.execute(ROUTE, statement);
        }
    }

    private static List<String> values(String query, Object... params) {
        List<String> values = new ArrayList<>();
        // The params are bound by position, and try-with-resources closes the DataSet even when
        // reading a row fails.
        try (DataSet rows = DB.queryDataSet("test", ROUTE, query, params)) {
            while (rows.hasNext()) {
                // A NULL column is added as null, so a list with null does not equal a list of
                // strings.
                values.add(rows.next().getString("v"));
            }
        }
        return values;
    }
}
