/*
 * Keeps the follow-up lists as a JSON object that is never looked into, so Config can store it and
 * hand it back unchanged. A new instance wraps an empty object, so toJson on it gives length 0.
 */
package app.config;

import org.json.JSONObject;

/**
 * The follow-up lists that Config stores under "FollowUpLists". Config reads none of its contents:
 * it keeps the JSON object it was made from, and toJson gives that object back.
 */
public class FollowUpLists {
    private final JSONObject json;

    /**
     * Empty lists, as Config starts with when none are stored.
     */
    public FollowUpLists() {
        this(new JSONObject());
    }

    private FollowUpLists(JSONObject json) {
        this.json = json;
    }

    public static FollowUpLists fromJson(JSONObject json) {
        return new FollowUpLists(json);
    }

    public static JSONObject toJson(FollowUpLists followUpLists) {
        return followUpLists.json;
    }
}
