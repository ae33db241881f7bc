/*
 * Holds one keymap for Gson output: a list of Value entries plus a default id. Setting values
 * through setValues or setLayoutInfos makes the first entry's id the default, while the list
 * constructor leaves the default unset.
 */
package nebula.core.compiler.assets;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.writerside.nebula.keymaps.ILayout;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"unused", "FieldMayBeFinal"})
public class JsonKeymap {
    @SerializedName("default")
    @Expose
    private String _default;
    @SerializedName("values")
    @Expose
    private List<Value> values = null;

    public JsonKeymap() {
    }

    public JsonKeymap(List<Value> values) {
        this.values = values;
    }

    /**
     * @return The _default
     */
    public String getDefault() {
        return _default;
    }

    /**
     * @return The values
     */
    public List<Value> getValues() {
        return values;
    }

    /**
     * @param values The values
     */
    public void setValues(List<Value> values) {
        this.values = values;
        // An empty list keeps the previous default. The list itself must not be null, since
        // isEmpty is called on it.
        if (!values.isEmpty()) {
            this._default = values.get(0).getId();
        }
    }

    public void setLayoutInfos(@NotNull List<ILayout.LayoutInfo> layouts) {
        setValues(ContainerUtil.map(layouts, l -> new Value(l.getId(), l.getName())));
    }
}
