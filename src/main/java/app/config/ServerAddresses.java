/*
 * Converts an id, a name and an ordered list of server addresses both ways to JSON with the keys
 * "id", "name" and "addresses", the form in which Config stores them.
 */
package app.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of server addresses under an id. Config stores it as the JSON that toJson gives and
 * rebuilds it with fromJson.
 */
public class ServerAddresses {
    private final String id;
    private final String name;
    private final List<String> addresses;

    /**
     * Keeps the given list itself rather than a copy, so later changes to that list show through
     * getAddresses.
     */
    public ServerAddresses(String id, String name, List<String> addresses) {
        this.id = id;
        this.name = name;
        this.addresses = addresses;
    }

    public String getId() {
        return id;
    }

    public List<String> getAddresses() {
        return addresses;
    }

    public static JSONObject toJson(ServerAddresses serverAddresses) {
        // Map.of throws on a null id, name or list, so all three must be set before the value is
        // stored.
        return new JSONObject(Map.of("id", serverAddresses.id, "name", serverAddresses.name,
            "addresses", new JSONArray(serverAddresses.addresses)));
    }

    public static ServerAddresses fromJson(JSONObject json) throws JSONException {
        JSONArray jsonAddresses = json.getJSONArray("addresses");
        ArrayList<String> addresses = new ArrayList<>();
        // Copies every entry into a new list in order. A missing "addresses" key fails earlier, at
        // getJSONArray.
        for (int i = 0; i < jsonAddresses.length(); i++) {
            addresses.add(jsonAddresses.getString(i));
        }
        return new ServerAddresses(json.getString("id"), json.getString("name"), addresses);
    }
}
