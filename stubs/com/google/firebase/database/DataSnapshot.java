// Stand-in for the Firebase Realtime Database client's DataSnapshot: the JSON value at a path,
// converted to the types the real client returns.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataSnapshot {
    private final Object json;

    DataSnapshot(Object json) {
        this.json = json;
    }

    public Object getValue() {
        return convert(json);
    }

    private static Object convert(Object json) {
        // Unlike Firebase, which returns a mostly filled integer-keyed node as a List, this stub
        // always returns objects as Maps.
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(object.opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.opt(i)));
            }
            return list;
        }
        if (json instanceof Integer) {
            return ((Integer) json).longValue();
        }
        if (json == JSONObject.NULL) {
            return null;
        }
        return json;
    }
}
