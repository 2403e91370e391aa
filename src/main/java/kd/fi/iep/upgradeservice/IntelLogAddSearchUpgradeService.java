/*
 * Adds a permission item on gl_intelschemasumlog, asking the permission upgrade service to create
 * PERM_VIEW based on the existing PERM_DELETE item of the same entity. The work is handed to a
 * shared pool before the upgrade SQL runs, so beforeExecuteSqlWithResult returns without waiting
 * for it to finish.
 */
package kd.fi.iep.upgradeservice;

import java.util.Arrays;

import kd.bos.context.RequestContextCreator;
import kd.bos.ext.permission.mservice.PermissionUpgradeServiceImpl;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

public class IntelLogAddSearchUpgradeService implements IUpgradeService {

    /**
     * Static, so every call on this class shares one fixed pool of three threads named after the
     * class.
     */
    private static final ThreadPool threadPool = ThreadPools
        .newFixedThreadPool(IntelLogAddSearchUpgradeService.class.getName(), 3);

    private static final String IEP = "3815fd11000209ac";
    private static final String PERM_VIEW = "47150e89000000ac";
    private static final String PERM_DELETE = "4715e1f1000000ac";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration,
        String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        try {
            // Only a failure while submitting reaches the catch below; the task runs later on a
            // pool thread, and its outcome is not part of the returned result.
            threadPool.submit(() -> {
                PermissionUpgradeServiceImpl permissionUpgradeService = new PermissionUpgradeServiceImpl();
                addPermission(permissionUpgradeService, PERM_DELETE,
                    "gl_intelschemasumlog", "gl_intelschemasumlog", PERM_VIEW);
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
        // With no new item ids nothing is sent to the permission service; the single call here
        // passes exactly one.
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
