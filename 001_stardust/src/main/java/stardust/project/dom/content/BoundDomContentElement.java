/*
 * Narrows BoundContentElement so that the bound item must be a DomItem from the project config
 * model.
 */
package stardust.project.dom.content;

import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.items.base.DomItem;

public interface BoundDomContentElement<T extends DomItem> extends BoundContentElement<T> {
    @Override @Nullable T getBoundItem();
}
