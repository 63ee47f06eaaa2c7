/*
 * Wraps the no-show list as a JSON object that is never looked into. Only fromJson builds one, and
 * no member gives the JSON back out.
 */
package app.config;

import org.json.JSONObject;

/**
 * The no-show list that Config builds from the JSON stored under "noShowList". Config reads none
 * of its contents: it keeps the JSON object it was made from.
 */
public class NoShowList {
    private final JSONObject json;

    private NoShowList(JSONObject json) {
        this.json = json;
    }

    public static NoShowList fromJson(JSONObject json) {
        return new NoShowList(json);
    }
}
