package kd.bos.dataentity.entity;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the platform: one entity row read by the service helpers, its values by property
 * name. It remembers which properties were set since, so that a save writes only those.
 */
public class DynamicObject {

    private final String entityName;
    private final Map<String, Object> values;
    private final Set<String> changedProperties = new LinkedHashSet<>();

    public DynamicObject(String entityName, Map<String, Object> values) {
        this.entityName = entityName;
        this.values = values;
    }

    public Object get(String property) {
        return values.get(property);
    }

    public void set(String property, Object value) {
        values.put(property, value);
        changedProperties.add(property);
    }

    public String getEntityName() {
        return entityName;
    }

    public Set<String> getChangedProperties() {
        return changedProperties;
    }
}
