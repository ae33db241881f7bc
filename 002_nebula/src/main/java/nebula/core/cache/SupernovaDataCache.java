/*
 * Stores values in a second concurrent map keyed by Key and keeps only the first value written for
 * each key. Both putData forms return the value already held, so a later put neither replaces it
 * nor runs its factory. dispose empties both maps and marks the instance disposed.
 */
package nebula.core.cache;

import com.intellij.openapi.util.Key;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SupernovaDataCache extends NebulaDataCache {

    protected final Map<Key<?>, Object> ourValues;

    private boolean myIsDisposed;

    public SupernovaDataCache() {
        super();
        ourValues = new ConcurrentHashMap<>(65535, 0.9f, Runtime.getRuntime().availableProcessors());
        myIsDisposed = false;
    }

    @Nullable
    @Override
    public <T> T getData(@NotNull final Key<T> key) {
        return (T) ourValues.get(key);
    }

    @Nullable
    @Override
    public <T> T getData(@NotNull final String name) {
        final Object key = ourKeys.get(name);
        // A name never passed to getUniqueKey has no Key yet, so the result is null and no Key is
        // created.
        return (T) (key != null ? ourValues.get(key) : null);
    }

    @Override
    public <T> T putData(@NotNull final Key<T> key, @Nullable final T value) {
        // ConcurrentHashMap records nothing when the mapping function returns null, so putting
        // null leaves the key absent and returns null.
        return (T) ourValues.computeIfAbsent(key, k -> value);
    }

    @Override
    public <T> T putData(@NotNull final Supplier<T> factory, @NotNull final Key<T> key) {
        return (T) ourValues.computeIfAbsent(key, k -> factory.get());
    }

    @Override
    public <T> boolean valueExists(@NotNull final Key<T> key) {
        return ourValues.containsKey(key);
    }

    public void dispose() {
        ourKeys.clear();
        ourValues.clear();
        myIsDisposed = true;
    }
}
