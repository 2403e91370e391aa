package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform: reads entities from the database by one rule, entity X is table t_X,
 * property p is column fp and id is fid.
 */
public final class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    /**
     * Reads the comma-separated properties of every row of the entity that all filters (none when
     * null) accept.
     */
    public static DynamicObjectCollection query(String entityName, String selectFields,
        QFilter[] filters) {
        String[] properties = selectFields.trim().split("\\s*,\\s*");
        StringJoiner columns = new StringJoiner(",");
        for (String property : properties) {
            columns.add(column(property));
        }
        StringJoiner where = new StringJoiner(" AND ", " WHERE ", "");
        where.setEmptyValue("");
        List<Object> params = new ArrayList<>();
        if (filters != null) {
            for (QFilter filter : filters) {
                where.add(filter.toSql(params));
            }
        }
        String sql = "SELECT " + columns + " FROM t_" + entityName + where;
        DynamicObjectCollection objects = new DynamicObjectCollection();
        try (DataSet rows = DB.queryDataSet(QueryServiceHelper.class.getName(),
            DBRoute.of(entityName), sql, params.toArray())) {
            while (rows.hasNext()) {
                Row row = rows.next();
                Map<String, Object> values = new HashMap<>();
                for (String property : properties) {
                    values.put(property, row.get(column(property)));
                }
                objects.add(new DynamicObject(entityName, values));
            }
        }
        return objects;
    }

    /** The column that holds a property: fid for id, fp for any other p. */
    public static String column(String property) {
        return "f" + property;
    }
}
