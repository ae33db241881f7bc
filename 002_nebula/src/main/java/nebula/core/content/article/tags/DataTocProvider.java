/*
 * Gives the element's id as its data TOC value, or an empty string for non-element implementors.
 */
package nebula.core.content.article.tags;

import nebula.core.model.ModelTagElement;

public interface DataTocProvider {
  default String getDataToc() {
    return this instanceof ModelTagElement t ? t.getId() : "";
  }
}
