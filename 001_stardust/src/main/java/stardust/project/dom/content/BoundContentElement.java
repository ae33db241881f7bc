/*
 * Implemented by content elements that can point to a bound item; getBoundItem may return null.
 */
package stardust.project.dom.content;

import org.jetbrains.annotations.Nullable;

public interface BoundContentElement<T> {
    @Nullable T getBoundItem();
}
