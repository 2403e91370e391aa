package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in for the platform: a condition on one property of an entity; the stand-in knows "in"
 * alone, as in {@code new QFilter("id", "in", ids)}.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /**
     * Renders the condition as SQL on the entity's table, adding one parameter to params for
     * each item of the collection.
     */
    public String toSql(List<Object> params) {
        Collection<?> values = (Collection<?>) value;
        params.addAll(values);
        return QueryServiceHelper.column(property) + " " + cp + " ("
            + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
    }
}
