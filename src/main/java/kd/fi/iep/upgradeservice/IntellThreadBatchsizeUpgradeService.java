/*
 * After the upgrade SQL runs, replaces one row of t_fa_billparam, found by a fixed FID, that
 * stores the parameter prop.fi.iep.intellschema.thread.batchsize. The value comes from the JVM
 * system property of the same name, or "50" when that property is unset.
 */
package kd.fi.iep.upgradeservice;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class IntellThreadBatchsizeUpgradeService implements IUpgradeService {

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey,
        String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        try {
            doUpgrade();
        } catch (Exception e) {
            // Any exception from the delete or the insert marks the result failed and records its
            // message.
            result.setSuccess(false);
            result.setErrorInfo(e.getMessage());
            result.setLog(e.getMessage());
        }
        return result;
    }

    private void doUpgrade() {
        // Deleting the fixed fid first means a repeated run leaves one row instead of adding a
        // second one with the same fid.
        String deleteParamsSql = "DELETE FROM t_fa_billparam WHERE FID = 1819674739925595136;";
        DB.execute(DBRoute.of("fi"), deleteParamsSql);
        // For example, starting the JVM with -Dprop.fi.iep.intellschema.thread.batchsize=100
        // stores fvalue '100'; without the property, '50' is bound to the ? below.
        String eachBatch = System.getProperty("prop.fi.iep.intellschema.thread.batchsize", "50");
        String insertParamsSql =
            "INSERT INTO t_fa_billparam (fid,forgid,fassetbookid,fdepreuseid,fentityid,fparam,fvalue,fdescription,fenable,fsyspre,fvalue_tag,fbizcloudid,fbizappid,fparamtypeid,fcanmodify) VALUES  (1819674739925595136,0,0,0,' ','prop.fi.iep.intellschema.thread.batchsize',?,' ','1','0',' ','83bfebc8000002ac','3815fd11000209ac',1819670580862137344,'1');";
        DB.execute(DBRoute.of("fi"), insertParamsSql, new Object[] {eachBatch});
    }

}
