/*
 * Carries package info as a JSON object that is never looked into, so whatever fromJson receives
 * is exactly what toJson hands back later.
 */
package app.config;

import org.json.JSONObject;

/**
 * The calling app's package info, as Config stores it under "packageInfo". Config reads none of
 * its contents: it keeps the JSON object it was made from, and toJson gives that object back.
 */
public class AppPackageInfo {
    private final JSONObject json;

    private AppPackageInfo(JSONObject json) {
        this.json = json;
    }

    public static AppPackageInfo fromJson(JSONObject json) {
        return new AppPackageInfo(json);
    }

    public static JSONObject toJson(AppPackageInfo packageInfo) {
        return packageInfo.json;
    }
}
