/*
 * A response entity for replies with no body to read: parsing ignores its input.
 */
package c.b.e.c.entity;

import org.json.JSONObject;

public class EmptyResponse extends KitResponseEntity {
    @Override // c.b.e.c.entity.KitResponseEntity
    public void parseJson(JSONObject header) {
    }
}
