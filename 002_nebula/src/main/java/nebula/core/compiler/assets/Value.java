package nebula.core.compiler.assets;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson DTO for one selectable keymap layout: its id and display name.
 */
@SuppressWarnings({"unused", "FieldMayBeFinal"})
public class Value {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;

    public Value() {
    }

    public Value(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }
}
