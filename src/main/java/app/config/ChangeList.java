/*
 * Keeps the change list as a JSON object that is never looked into, so Config stores and returns
 * it unchanged. fromJson is the only way to build one.
 */
package app.config;

import org.json.JSONObject;

/**
 * The change list that Config stores under "changeList". Config reads none of its contents: it
 * keeps the JSON object it was made from, and toJson gives that object back.
 */
public class ChangeList {
    private final JSONObject json;

    private ChangeList(JSONObject json) {
        this.json = json;
    }

    public static ChangeList fromJson(JSONObject json) {
        return new ChangeList(json);
    }

    public static JSONObject toJson(ChangeList changeList) {
        return changeList.json;
    }
}
