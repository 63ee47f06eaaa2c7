/*
 * Wraps a cached search result as a JSON object. fromJson accepts any object, because nothing here
 * looks inside it.
 */
package com.calldorado.data;

import org.json.JSONObject;

/**
 * A cached search result, as Config stores it under "serverSearch" and "contactSearch". Config
 * reads none of its contents: it keeps the JSON object it was made from, and toJson gives that
 * object back.
 */
public class Search {
    private final JSONObject json;

    private Search(JSONObject json) {
        this.json = json;
    }

    public static Search fromJson(JSONObject json) {
        return new Search(json);
    }

    public static JSONObject toJson(Search search) {
        return search.json;
    }
}
