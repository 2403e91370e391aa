/*
 * Before the upgrade SQL runs, changes the scheduler jobs used by intelligent execution schemas.
 * It collects the schedule plan id of every gl_intellexecschema row, then the job of each of those
 * sch_schedule records. It loads the matching sch_job objects, sets runconcurrent to "0" and
 * strategy to "1", and saves them. If any stage finds nothing, nothing is saved. Failures are
 * reported with the full stack trace text.
 */
package kd.fi.iep.upgradeservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class SchJobRunConcurrentUpgradeService implements IUpgradeService {

    private static final String SCHEMA_ENTITY = "gl_intellexecschema";
    private static final String SCHEDULE_ENTITY = "sch_schedule";
    private static final String JOB_ENTITY = "sch_job";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey,
        String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // Success is set up front, so only an exception from doUpgrade turns it false.
        result.setSuccess(true);
        try {
            doUpgrade();
        } catch (Exception e) {
            result.setSuccess(false);
            // The whole stack trace goes into both error info and log, not just the message.
            String traceMessage = getStackTraceMessage(e);
            result.setErrorInfo(traceMessage);
            result.setLog(traceMessage);
        }
        return result;
    }

    public void doUpgrade() {
        DynamicObject[] upgradeData = getUpgradeData();
        // getUpgradeData yields null when no schema has a schedule or no schedule has a job, which
        // ends the upgrade with nothing saved.
        if (upgradeData != null && upgradeData.length > 0) {
            upgrade(upgradeData);
        }
    }

    private DynamicObject[] getUpgradeData() {
        //获取所有规则的任务ID
        List<Object> scheduleIds = getAllScheduleId();
        //获取任务配置的策略
        return getAllSchJobDyn(scheduleIds);
    }

    private List<Object> getAllScheduleId() {
        // The query has no filter, so every schema row is read; rows without a schedule id are
        // skipped and repeated ids are kept.
        String selectField = "sheduleplanid";
        DynamicObjectCollection schdules = QueryServiceHelper
            .query(SCHEMA_ENTITY, selectField, null);
        if (schdules != null) {
            List<Object> scheduleIds = new ArrayList<>(schdules.size());
            for (DynamicObject dyo : schdules) {
                if (dyo.get("sheduleplanid") != null) {
                    scheduleIds.add(dyo.get("sheduleplanid"));
                }
            }
            return scheduleIds;
        }
        return new ArrayList<>(0);
    }

    private List<Object> getAllSchJobId(List<Object> scheduleIds) {
        String selectField = "job";
        DynamicObjectCollection jobs = QueryServiceHelper
            .query(SCHEDULE_ENTITY, selectField, new QFilter[] {new QFilter("id", "in", scheduleIds)});
        if (jobs != null) {
            List<Object> jobIds = new ArrayList<>(jobs.size());
            for (DynamicObject dyo : jobs) {
                if (dyo.get("job") != null) {
                    jobIds.add(dyo.get("job"));
                }
            }
            return jobIds;
        }
        return new ArrayList<>(0);
    }

    private DynamicObject[] getAllSchJobDyn(List<Object> scheduleIds) {
        // Each empty stage returns null before querying, so no "in" filter is ever built from an
        // empty list.
        if (!scheduleIds.isEmpty()) {
            List<Object> schJobIds = getAllSchJobId(scheduleIds);
            if (!schJobIds.isEmpty()) {
                // Only the two fields that upgrade overwrites are loaded before the objects are
                // saved back.
                String selectField = "runconcurrent,strategy";
                return BusinessDataServiceHelper
                    .load(JOB_ENTITY, selectField, new QFilter[] {new QFilter("id", "in", schJobIds)});
            }
        }
        return null;
    }

    private void upgrade(DynamicObject[] upgradeData) {
        if (upgradeData == null || upgradeData.length == 0) {
            return;
        }
        for (DynamicObject dyo : upgradeData) {
            // Every loaded job gets these values whatever it held before, and all jobs are saved
            // in a single call.
            dyo.set("runconcurrent", "0");
            dyo.set("strategy", "1");
        }
        SaveServiceHelper.save(upgradeData);
    }

    private String getStackTraceMessage(Exception e) {
        StringBuilder sb = new StringBuilder();
        // Produces "class:message" followed by one stack frame per line; a null message appears as
        // the text null, and causes are not included.
        sb.append(e.getClass().getName()).append(':');
        sb.append(e.getMessage()).append('\n');
        //遍历异常堆栈
        StackTraceElement[] stackArray = e.getStackTrace();
        for (StackTraceElement element : stackArray) {
            sb.append(element).append('\n');
        }
        return sb.toString();
    }

}
