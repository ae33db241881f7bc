/*
 * Bound-content variant for file-backed items; its type parameter stays unrestricted.
 */
package stardust.project.dom.content;

import org.jetbrains.annotations.Nullable;

public interface BoundFileContentElement<T> extends BoundContentElement<T> {
    @Override @Nullable T getBoundItem();
}
