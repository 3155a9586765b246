/*
 * Base type of the server entities: a string id and an abstract conversion to a map.
 */
package simp.iffk.tvpm.entity;

import java.util.Map;

public abstract class IFFKEntity {
    protected String id;

    public String getId() {
        return id;
    }

    public abstract Map<String, Object> toMap();
}
