package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform: loads entities to be changed and saved; each carries its id beside
 * the properties asked for.
 */
public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return QueryServiceHelper.query(entityName, "id," + selectFields, filters)
            .toArray(new DynamicObject[0]);
    }
}
