package kd.bos.algo;

import java.util.Map;

/**
 * Stand-in for the platform: one row of a {@link DataSet}, its values by column name in any case.
 */
public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String field) {
        return values.get(field);
    }

    public String getString(String field) {
        Object value = values.get(field);
        return value == null ? null : value.toString();
    }
}
