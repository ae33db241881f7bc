/*
 * Collects named JsonKeymap objects and writes them to JSON through a custom Gson adapter that
 * prepareGSON registers on a GsonBuilder. The output is one object whose members are the map keys.
 * Each member holds a default id and a values array of id/name objects. The adapter can only write
 * and refuses to read.
 */
package nebula.core.compiler.assets;

import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"unused", "FieldMayBeFinal"})
public class Keymaps {
    private final Map<String, JsonKeymap> maps = new HashMap<>();

    public static void prepareGSON(@NotNull GsonBuilder gsonBuilder) {
        gsonBuilder.registerTypeAdapter(Keymaps.class, new KeymapsAdapter());
    }

    public void addMap(@NotNull String key, @NotNull JsonKeymap map) {
        // A second call with the same key replaces the earlier keymap.
        this.maps.put(key, map);
    }

    private static class KeymapsAdapter extends TypeAdapter<Keymaps> {

        @Override
        public void write(JsonWriter out, Keymaps keymaps) throws IOException {
            out.beginObject();

            // HashMap iteration order is unspecified, so key order in the JSON can vary. Each
            // keymap must have a non-null values list, or the inner loop fails.
            for (var key : keymaps.maps.keySet()) {
                final var keymap = keymaps.maps.get(key);

                out.name(key);
                out.beginObject();
                out.name("default").value(keymap.getDefault());
                out.name("values");
                out.beginArray();
                for (final var v : keymap.getValues()) {
                    out.beginObject();
                    out.name("id").value(v.getId());
                    out.name("name").value(v.getName());
                    out.endObject();
                }
                out.endArray();

                out.endObject();
            }

            out.endObject();
        }

        @Override
        public Keymaps read(JsonReader in) {
            throw new UnsupportedOperationException("Read is not expected");
        }
    }
}
