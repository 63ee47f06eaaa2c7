/*
 * Converts a billing id and its item strings both ways to JSON of the form {"id": ..., "items":
 * [...]}, the form in which Config stores and reads them back.
 */
package app.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The billing id and its items. Config stores it as the JSON that toJson gives and rebuilds it
 * with fromJson.
 */
public class BillingInfo {
    private final String id;
    private final List<String> items;

    private BillingInfo(String id, List<String> items) {
        this.id = id;
        this.items = items;
    }

    public String getId() {
        return id;
    }

    public List<String> getItems() {
        return items;
    }

    public static JSONObject toJson(BillingInfo billingInfo) {
        // Map.of rejects null keys and values, so a null id or a null item list throws here
        // instead of producing a partial object.
        return new JSONObject(Map.of("id", billingInfo.id, "items", new JSONArray(billingInfo.items)));
    }

    public static BillingInfo fromJson(JSONObject json) throws JSONException {
        JSONArray jsonItems = json.getJSONArray("items");
        // Items are copied into a new list, so the result does not share the parsed JSON array.
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < jsonItems.length(); i++) {
            items.add(jsonItems.getString(i));
        }
        return new BillingInfo(json.getString("id"), items);
    }
}
