/*
 * Resolves string names to typed Key objects held in a concurrent map, so one name always yields
 * the same Key within a cache instance. Subclasses supply the value storage, and the string-based
 * putData overloads convert the name through getUniqueKey before delegating to the abstract
 * Key-based forms.
 */
package nebula.core.cache;

import com.intellij.openapi.util.Key;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NebulaDataCache {

    protected final Map<String, Key<?>> ourKeys;

    protected NebulaDataCache() {
        ourKeys = new ConcurrentHashMap<>(65535, 0.9f, Runtime.getRuntime().availableProcessors());
    }

    public abstract <T> T putData(@NotNull Key<T> key, @Nullable T value);

    public final <T> T putData(@NotNull final String name, @Nullable T value) {
        return putData(getUniqueKey(name), value);
    }

    public abstract <T> T putData(@NotNull Supplier<T> factory, @NotNull Key<T> key);
    
    public final <T> T putData(@NotNull final Supplier<T> factory, @NotNull final String name) {
        return putData(factory, getUniqueKey(name));
    }

    @NotNull
    public final <T> Key<T> getUniqueKey(@NotNull final String name) {
        // computeIfAbsent creates the Key only on a name's first use, and the cast is unchecked,
        // so reusing one name with two value types is not caught here.
        return (Key<T>) ourKeys.computeIfAbsent(name, Key::create);
    }

    @Nullable
    public abstract <T> T getData(@NotNull Key<T> key);

    @Nullable
    public abstract <T> T getData(@NotNull final String name);

    public abstract <T> boolean valueExists(@NotNull final Key<T> key);

    /**
     * Only the name-to-Key map is emptied, so later calls create fresh Keys for old names.
     */
    public void clear() {
        ourKeys.clear();
    }
}
