/*
 * Carries three permission items from gl_intellexecdetaillog over to iep_intellexecdetaillog
 * before the upgrade SQL runs. For each of PERM_VIEW, PERM_DELETE and PERM_REEXECUTE, the item is
 * added to the new entity based on the same item on the old one. The three addPermission calls run
 * in order inside one task on a static three-thread pool. beforeExecuteSqlWithResult returns as
 * soon as that task is submitted.
 */
package kd.fi.iep.upgradeservice;

import java.util.Arrays;

import kd.bos.context.RequestContextCreator;
import kd.bos.ext.permission.mservice.PermissionUpgradeServiceImpl;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

public class IntellPermission2UpgradeService implements IUpgradeService {

    /**
     * Static, so every call on this class shares one fixed pool of three threads named after the
     * class.
     */
    private static final ThreadPool threadPool = ThreadPools
        .newFixedThreadPool(IntellPermission2UpgradeService.class.getName(), 3);

    private static final String IEP = "3815fd11000209ac";
    private static final String PERM_VIEW = "47150e89000000ac";
    private static final String PERM_DELETE = "4715e1f1000000ac";
    private static final String PERM_REEXECUTE = "19VRZ=MPVBD5";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration,
        String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        try {
            // The catch only sees errors raised while submitting; errors inside the task happen on
            // a pool thread and do not reach the returned result.
            threadPool.submit(() -> {
                PermissionUpgradeServiceImpl permissionUpgradeService = new PermissionUpgradeServiceImpl();
                // 将执行日志的查看、删除、重新执行权限重建至 iep_intellexecdetaillog
                addPermission(permissionUpgradeService, PERM_VIEW,
                    "gl_intellexecdetaillog", "iep_intellexecdetaillog", PERM_VIEW);
                // The calls run one after another in the same task, so an exception from an
                // earlier call skips the ones after it.
                addPermission(permissionUpgradeService, PERM_DELETE,
                    "gl_intellexecdetaillog", "iep_intellexecdetaillog", PERM_DELETE);
                addPermission(permissionUpgradeService, PERM_REEXECUTE,
                    "gl_intellexecdetaillog", "iep_intellexecdetaillog", PERM_REEXECUTE);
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
        // IEP is given as the app of both the existing and the new entity, and the varargs array
        // is wrapped as the list of new items.
        permissionUpgradeService
            .addPermItemsByExistPermItem(existPermItemID, existEntityTypeID, IEP,
                newEntityTypeID, IEP, Arrays.asList(newPermItemIds));
    }
}
