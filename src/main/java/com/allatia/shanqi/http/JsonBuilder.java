/*
 * Fluent wrapper around one org.json JSONObject. Factories start it empty, from a map, or from
 * JSON text. Each put method writes a key and returns the same builder so calls chain. The put
 * variants differ in which values they skip (null, zero, empty) and in whether a JSONException is
 * swallowed, printed or rethrown. The finished object is read back as text or as the live
 * JSONObject.
 */
package com.allatia.shanqi.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {

    @NonNull
    private JSONObject json = new JSONObject();

    @NonNull
    public static JsonBuilder create() {
        return new JsonBuilder();
    }

    @NonNull
    public static JsonBuilder fromMap(@Nullable Map<String, ?> object) {
        // A null map gives an empty builder. Otherwise entries go into a fresh object, which
        // replaces the empty one only after every entry is copied.
        final JsonBuilder json = JsonBuilder.create();
        if (object != null) {
            JSONObject value = new JSONObject();
            for (Map.Entry<String, ?> entry : object.entrySet()) {
                try {
                    value.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    // A rejected entry aborts the whole copy with an unchecked exception instead
                    // of leaving a partly filled object.
                    throw new RuntimeException(e);
                }
            }
            json.json = value;
        }
        return json;
    }

    @NonNull
    public static JsonBuilder fromJson(String object) {
        final JsonBuilder json = JsonBuilder.create();
        try {
            json.json = new JSONObject(object);
        } catch (JSONException e) {
            // Malformed text falls back to an empty object rather than failing.
            json.json = new JSONObject();
        }
        return json;
    }

    private JsonBuilder() {
    }

    public int length() {
        return json.length();
    }

    @NonNull
    public JsonBuilder put(final String name, final Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @NonNull
    public JsonBuilder putIfNotNull(final String name, @Nullable final Object value) {
        if (value != null) { // putting null would remove the property
            // Unlike putIfNotNullLogged, a value the object rejects is dropped without any trace.
            try {
                json.put(name, value);
            } catch (JSONException e) {
            }
        }
        return this;
    }

    @NonNull
    public JsonBuilder putInt(final String name, final int value) {
        // Zero is treated as absent: putInt("page", 0) adds no key, so a zero value cannot be sent
        // through this method.
        if (value != 0) {
            try {
                json.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    @NonNull
    public JsonBuilder putIfNotNullLogged(final String name, @Nullable final Object value) {
        if (value != null) { // putting null would remove the property
            try {
                json.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }


    @NonNull
    public JsonBuilder putMap(final String name, @Nullable final Map<?, ?> map) {
        // A null or empty map leaves the key unset.
        if (map == null || map.isEmpty()) {
            return this;
        }
        try {
            json.put(name, map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @NonNull
    public JsonBuilder putCollection(final String name, @Nullable final Collection<?> collection) {
        // Same rule as putMap: a null or empty collection leaves the key unset.
        if (collection == null || collection.isEmpty()) {
            return this;
        }
        try {
            json.put(name, collection);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Nullable
    public String toJsonString() {
        return json != null ? json.toString() : null;
    }


    private void runUnchecked(@NonNull JsonAction jsonAction) {
        try {
            jsonAction.execute();
        } catch (JSONException e) {
            throw new RuntimeException();
        }
    }

    @NonNull
    public JSONObject getJson() {
        // Returns the builder's own object, so changes made through it show up in later toString
        // output.
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    private interface JsonAction {
        void execute() throws JSONException;
    }
}
