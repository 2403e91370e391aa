package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in for the platform: writes the properties set on loaded entities back to their rows.
 */
public final class SaveServiceHelper {

    private SaveServiceHelper() {
    }

    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            if (object.getChangedProperties().isEmpty()) {
                continue;
            }
            StringJoiner assignments = new StringJoiner(",");
            List<Object> params = new ArrayList<>();
            for (String property : object.getChangedProperties()) {
                assignments.add(QueryServiceHelper.column(property) + " = ?");
                params.add(object.get(property));
            }
            params.add(object.get("id"));
            DB.execute(DBRoute.of(object.getEntityName()), "UPDATE t_" + object.getEntityName()
                + " SET " + assignments + " WHERE fid = ?", params.toArray());
        }
    }
}
