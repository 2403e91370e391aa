/*
 * After the upgrade SQL runs, disables enabled schedule plans that run the intelligent voucher
 * task but that no schema refers to. It reads each schema's fexceplan from the fi route, and the
 * enabled schedules whose job parameters mention intellSchemaidList from the basedata route.
 * Schedules in the second set but not the first get fstatus '0'.
 */
package kd.fi.iep.upgradeservice;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 将未被任何方案引用的已启用智能补凭调度计划状态改为禁用
 */
public class SchScheduleStatusUpgradeService implements IUpgradeService {
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey,
        String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        try {
            doUpgrade();
        } catch (Exception e) {
            result.setSuccess(false);
            // 记录异常信息
            result.setErrorInfo(e.getMessage());
            result.setLog(e.getMessage());
        }
        return result;
    }

    private void doUpgrade() {
        //方案中引用的调度计划ID一览
        String querySql = "select fid,fexceplan from t_gl_intellaccountschema;";
        Set<String> exceplanSet = new HashSet<>(16);

        try (
         final DataSet rows = DB.queryDataSet(this.getClass().getName(), DBRoute.of("fi"),
                querySql);) {
            while (rows.hasNext()) {
                Row next = rows.next();
                exceplanSet.add(next.getString("fexceplan"));
            }
        }

        // 查询调度表所有配置了智能补凭任务的已启用调度计划
        String querySql2 =
            "select fid from t_sch_schedule  where fid in (select entry.fid from t_sch_schedule_entry entry left join t_sch_job job on entry.fjobnumber = job.fid where job.fparams like '%intellSchemaidList%')  and fstatus = '1';";
        Set<String> idSet = new HashSet<>(16);
        // The like condition on job.fparams drops entries without a matching job, so the left join
        // keeps only schedules whose job mentions intellSchemaidList.
        try (
         final DataSet rows1 = DB.queryDataSet(this.getClass().getName(), DBRoute.basedata,
                querySql2)) {
            while (rows1.hasNext()) {
                Row next = rows1.next();
                idSet.add(next.getString("fid"));
            }
        }

        // 去掉被方案引用的调度计划，剩余的即需禁用
        idSet.removeAll(exceplanSet);
        // 将差集中剩余的方案在调度任务中状态置停用
        if (idSet.size() > 0) {
            // 处理成可拼接的格式
            idSet = idSet.stream().filter(v -> !v.isEmpty()).map(v -> "'" + v + "'")
                .collect(Collectors.toSet());
            // For example, schema plans {A, B} and enabled schedules {A, C} leave {C}, which is
            // quoted into "'C'"; with several ids, the order follows the HashSet.
            String idStr = StringUtils.join(idSet.toArray(), ",");

            // The quoted ids are placed straight into the in-list of the update, which runs on the
            // same basedata route the schedules were read from.
            DB.execute(DBRoute.basedata,
                "update t_sch_schedule set fstatus = '0' where fid in (" + idStr + ");");
        }
    }
}
