package nebula.core.compiler.renderer;

import com.intellij.openapi.util.Key;

import java.util.Collection;
import java.util.Collections;

import nebula.core.model.ModelBaseElement;

import org.jetbrains.annotations.NotNull;

/**
 * Collects data from model during build.
 *
 * @param <T> Type of data to collect from elements.
 */
@SuppressWarnings({"unused", "FieldMayBeFinal"})
public abstract class BuildDataCollector<T> {
    // Data storage is created in the constructor through the abstract factory, so subclass fields
    // are not yet initialised when dataStorageFactory runs.
    private final Collection<T> dataStorage;
    private final AbstractRenderer renderer;

    protected BuildDataCollector(@NotNull AbstractRenderer renderer) {
        this.renderer = renderer;
        this.dataStorage = dataStorageFactory();
    }

    public @NotNull AbstractRenderer getRenderer() {
        return renderer;
    }

    // Duplicate handling depends on the collection the factory returns, for example whether it is
    // a set.
    protected final void store(T data) {
        this.dataStorage.add(data);
    }

    /**
     * @return Collection where processed elements data should be stored
     */
    protected abstract @NotNull Collection<T> dataStorageFactory();

    /**
     * Implementation must check if this instance can process the given element.
     *
     * @param element Element for processing.
     * @return Whether the element should be processed.
     */
    protected abstract boolean acceptsElement(@NotNull ModelBaseElement element);

    /**
     * Check if this instance can process the given element and if yes, process it.
     *
     * @param element Element for processing.
     */
    protected final void process(@NotNull ModelBaseElement element) {
        // Elements the collector does not accept are skipped, leaving the store unchanged.
        if (acceptsElement(element)) {
            extractAndStoreData(element);
        }
    }

    /**
     * @return List of all processed elements data.
     */
    public final @NotNull Collection<T> getStoredData() {
        // The view is read-only but live, so it reflects data stored after this call.
        return Collections.unmodifiableCollection(dataStorage);
    }

    /**
     * Implement the logic of processing in this method.
     *
     * @param modelElement Element to process.
     */
    protected abstract void extractAndStoreData(@NotNull ModelBaseElement modelElement);

    /**
     * @return Key under which collector instance will be stored in renderer.
     */
    public abstract @NotNull Key<T> getCollectorKey();
}
