// Stand-in for the Firebase Realtime Database client's DatabaseReference: a path into the JSON
// file named by the system property "firebase.database.file". The file is read when a listener
// is added; an unset property or a missing file is an empty tree. The file never changes, so
// every listener gets exactly one event, later on the main thread, unless it is removed from this
// reference before then.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DatabaseReference {
    private final List<String> path;
    private final Handler handler = new Handler(Looper.getMainLooper());

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(childPath);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        addListenerForSingleValueEvent(listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object tree;
        try {
            tree = readTree();
        } catch (IOException | JSONException e) {
            DatabaseError error = new DatabaseError(e.getMessage());
            handler.postAtTime(() -> listener.onCancelled(error), listener, SystemClock.uptimeMillis());
            return;
        }
        DataSnapshot snapshot = new DataSnapshot(walk(tree));
        handler.postAtTime(() -> listener.onDataChange(snapshot), listener, SystemClock.uptimeMillis());
    }

    public void removeEventListener(ValueEventListener listener) {
        handler.removeCallbacksAndMessages(listener);
    }

    private static Object readTree() throws IOException, JSONException {
        String name = System.getProperty("firebase.database.file");
        File file = name == null ? null : new File(name);
        if (file == null || !file.exists()) {
            return null;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        return new JSONTokener(new String(bytes, StandardCharsets.UTF_8)).nextValue();
    }

    private Object walk(Object node) {
        for (String key : path) {
            if (node instanceof JSONObject) {
                node = ((JSONObject) node).opt(key);
            } else if (node instanceof JSONArray && key.matches("0|[1-9][0-9]{0,8}")) {
                node = ((JSONArray) node).opt(Integer.parseInt(key));
            } else {
                return null;
            }
        }
        return node;
    }
}
