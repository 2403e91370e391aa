package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * Stand-in for the platform: the entity rows a query found.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;
}
