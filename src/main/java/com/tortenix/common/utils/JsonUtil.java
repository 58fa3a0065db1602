package com.tortenix.common.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortenix.common.bean.ResultBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Server answers as text maps: every top-level value becomes a string, a nested object or array
 * its JSON text (so a caller parses "List" a second time).
 */
public class JsonUtil {

    /** Never null: a body that is not a JSON object gives ResultCode 0. */
    public static ResultBean parseJsonObject(String json) {
        HashMap<String, String> data = parseJsonObjectNotArrayObject(json);
        if (data == null) {
            return new ResultBean(0, null, new HashMap<String, String>());
        }
        return new ResultBean(StringUtils.toInt(data.get("ResultCode")), data.get("Msg"), data);
    }

    /** The objects of a JSON array, or null when the text is not one. */
    public static ArrayList<HashMap<String, String>> parseJsonArray(String json) {
        JsonElement root = parse(json);
        if (root == null || !root.isJsonArray()) {
            return null;
        }
        JsonArray array = root.getAsJsonArray();
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        for (JsonElement e : array) {
            if (e.isJsonObject()) {
                list.add(toMap(e.getAsJsonObject()));
            }
        }
        return list;
    }

    /** The fields of a JSON object, or null when the text is not one. */
    public static HashMap<String, String> parseJsonObjectNotArrayObject(String json) {
        JsonElement root = parse(json);
        return root != null && root.isJsonObject() ? toMap(root.getAsJsonObject()) : null;
    }

    private static JsonElement parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static HashMap<String, String> toMap(JsonObject object) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, JsonElement> e : object.entrySet()) {
            JsonElement v = e.getValue();
            map.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return map;
    }
}
