/*
 * Base type for typed replies; each subclass fills its own fields from the full reply JSON in
 * parseJson.
 */
package c.b.e.c.entity;

import org.json.JSONObject;

public abstract class KitResponseEntity {
    public abstract void parseJson(JSONObject jsonObject);
}
