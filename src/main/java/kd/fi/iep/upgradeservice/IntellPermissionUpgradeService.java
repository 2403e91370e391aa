/*
 * Before the upgrade SQL runs, derives new permission items from the PERM_VIEW item of
 * gl_intellexecschema. PERM_DELETE is added on gl_intelschemasumlog, and PERM_REEXECUTE and
 * PERM_DELETE are added on gl_intellexecdetaillog. All three addPermission calls run in order in
 * one task on a static three-thread pool, and the method returns as soon as the task is queued.
 */
package kd.fi.iep.upgradeservice;

import java.util.Arrays;

import kd.bos.context.RequestContextCreator;
import kd.bos.ext.permission.mservice.PermissionUpgradeServiceImpl;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

public class IntellPermissionUpgradeService implements IUpgradeService {

    /**
     * Static, so every call on this class shares one fixed pool of three threads named after the
     * class.
     */
    private static final ThreadPool threadPool = ThreadPools
        .newFixedThreadPool(IntellPermissionUpgradeService.class.getName(), 3);

    private static final String IEP = "3815fd11000209ac";
    private static final String PERM_VIEW = "47150e89000000ac";
    private static final String PERM_DELETE = "4715e1f1000000ac";
    private static final String PERM_REEXECUTE = "19VRZ=MPVBD5";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration,
        String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        try {
            // The catch only sees errors raised while submitting; the task's own failures happen
            // on a pool thread and never reach the returned result.
            threadPool.submit(() -> {
                PermissionUpgradeServiceImpl permissionUpgradeService = new PermissionUpgradeServiceImpl();
                // 删除 重建至 汇总日志
                addPermission(permissionUpgradeService, PERM_VIEW,
                    "gl_intellexecschema", "gl_intelschemasumlog", PERM_DELETE);
                // 重新执行、删除 重建至 执行日志
                addPermission(permissionUpgradeService, PERM_VIEW,
                    "gl_intellexecschema", "gl_intellexecdetaillog", PERM_REEXECUTE);
                // The detail log receives its two items through two separate calls of one id each,
                // first PERM_REEXECUTE and then PERM_DELETE; if the first throws, this one is
                // skipped.
                addPermission(permissionUpgradeService, PERM_VIEW,
                    "gl_intellexecschema", "gl_intellexecdetaillog", PERM_DELETE);
                return Boolean.TRUE;
            }, RequestContextCreator.createForThreadPool());
        } catch (Exception e) {
            result.setErrorInfo(e.getMessage());
            result.setLog(e.getMessage());
        }
        return result;
    }

    private void addPermission(PermissionUpgradeServiceImpl permissionUpgradeService,
        String existPermItemID, String existEntityTypeID, String newEntityTypeID,
        String... newPermItemIds) {
        // With no new item ids nothing is sent to the permission service; every call here passes
        // exactly one.
        if (newPermItemIds == null || newPermItemIds.length == 0) {
            return;
        }
        permissionUpgradeService
            .addPermItemsByExistPermItem(existPermItemID, existEntityTypeID, IEP,
                newEntityTypeID, IEP, Arrays.asList(newPermItemIds));
    }
}
