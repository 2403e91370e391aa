package kd.bos.ext.permission.mservice;

import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Stand-in for the platform: the permission service, over the role-grant table t_perm_roleperm,
 * where each row grants a role one permission item on one entity of one app.
 */
public class PermissionUpgradeServiceImpl {

    private static final String ADD_SQL = "INSERT INTO t_perm_roleperm (froleid, fappid, fentitytypeid, fpermitemid)"
        + " SELECT DISTINCT r.froleid, ?, ?, ? FROM t_perm_roleperm r"
        + " WHERE r.fappid = ? AND r.fentitytypeid = ? AND r.fpermitemid = ?"
        + " AND NOT EXISTS (SELECT 1 FROM t_perm_roleperm n WHERE n.froleid = r.froleid"
        + " AND n.fappid = ? AND n.fentitytypeid = ? AND n.fpermitemid = ?)";

    /**
     * Every role that holds the existing item on the existing entity of its app gets each new item
     * on the new entity of the new app, unless it holds it already.
     */
    public void addPermItemsByExistPermItem(String existPermItemId, String existEntityTypeId,
        String existAppId, String newEntityTypeId, String newAppId, List<String> newPermItemIds) {
        for (String newPermItemId : newPermItemIds) {
            DB.execute(DBRoute.of("permission"), ADD_SQL,
                new Object[] {newAppId, newEntityTypeId, newPermItemId, existAppId,
                    existEntityTypeId, existPermItemId, newAppId, newEntityTypeId, newPermItemId});
        }
    }
}
