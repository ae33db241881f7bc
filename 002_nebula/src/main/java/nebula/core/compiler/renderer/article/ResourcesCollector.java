/*
 * Collects the files referenced by resource tags in rendered content and keeps them under KEY for
 * later lookup. acceptsElement picks out AbstractResourceTag elements. extractAndStoreData then
 * resolves each tag's source to a file and stores it, skipping tags that yield no file.
 */
package nebula.core.compiler.renderer.article;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;

import nebula.core.compiler.renderer.AbstractRenderer;
import nebula.core.compiler.renderer.BuildDataCollector;
import nebula.core.content.article.tags.AbstractResourceTag;
import nebula.core.content.article.tags.ResourceSource;
import nebula.core.model.ModelBaseElement;

import org.jetbrains.annotations.NotNull;

public class ResourcesCollector extends BuildDataCollector<VirtualFile> {
    public static final Key<VirtualFile> KEY = Key.create(ResourcesCollector.class.getName());

    protected ResourcesCollector(@NotNull AbstractRenderer renderer) {
        super(renderer);
    }

    @Override
    protected @NotNull Collection<VirtualFile> dataStorageFactory() {
        return new ArrayList<>();
    }

    @Override
    protected boolean acceptsElement(@NotNull ModelBaseElement element) {
        return element instanceof AbstractResourceTag;
    }

    @Override
    protected void extractAndStoreData(@NotNull ModelBaseElement originalElement) {
        AbstractResourceTag resTag = (AbstractResourceTag) originalElement;
        // The cast assumes every file source of a resource tag is a ResourceSource. Lookup
        // problems are reported to the tag through addError instead of being thrown.
        VirtualFile resourceFile = resTag.getFileSource()
                .map(source -> ((ResourceSource) source).getNullableFile())
                .unwrapErrors(resTag::addError);
        // A null file, from an unresolved or failed source, is skipped, so the stored collection
        // holds no nulls.
        if (resourceFile != null) {
            store(resourceFile);
        }
    }

    @Override
    public @NotNull Key<VirtualFile> getCollectorKey() {
        return KEY;
    }
}
