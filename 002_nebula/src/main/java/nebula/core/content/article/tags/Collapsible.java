/*
 * Reads the collapsible and default-state properties of a tag element to decide whether it can
 * fold and whether it starts folded. Implementors must also be ModelTagElement, because both
 * defaults cast this.
 */
package nebula.core.content.article.tags;

import java.util.Optional;

import nebula.core.model.ModelTagElement;

import org.jetbrains.annotations.NonNls;

public interface Collapsible {
  @NonNls String COLLAPSIBLE = "collapsible";
  @NonNls String DEFAULT_STATE = "default-state";

  @NonNls
  String COLLAPSED = "collapsed";
  @NonNls
  String EXPANDED = "expanded";

  /**
   * Only the exact value "true" counts, so "True", "yes" or a missing property all give false.
   */
  default boolean isCollapsible() {
    return Optional.ofNullable(((ModelTagElement)this).getProperty(COLLAPSIBLE))
      .map("true"::equals)
      .orElse(false);
  }

  /**
   * A default-state of "collapsed" gives true and any other value, such as "expanded", gives
   * false. Without the property the result follows isCollapsible().
   */
  default boolean isCollapsedByDefault() {
    return Optional.ofNullable(((ModelTagElement)this).getProperty(DEFAULT_STATE))
      .map(COLLAPSED::equals)
      .orElse(isCollapsible());
  }
}
