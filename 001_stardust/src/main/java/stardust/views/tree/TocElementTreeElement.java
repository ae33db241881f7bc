/*
 * Wraps a TocElement as a structure-view node that takes its text and icon from the element and
 * forwards navigation to it. Children are computed again on each getChildren call. An Include
 * yields its single included element, and any other node yields its direct children. A child is
 * kept only when its own filter intersects the filter this node carries. An Include hands its
 * parsed use-filter down to the child nodes, while other nodes pass their own filter on unchanged.
 */
package stardust.views.tree;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.navigation.ItemPresentation;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;

import nebula.util.TokenFilter;
import nebula.util.TokenFilterAliasContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.items.trees.Include;
import stardust.project.dom.config.items.trees.TocElement;

public class TocElementTreeElement implements StructureViewTreeElement, ItemPresentation {
  private final TocElement baseElement;
  /**
   * Filter inherited from the parent node; the view model's root starts with ALL_FILTER.
   */
  private final TokenFilter withFilter;

  TocElementTreeElement(@NotNull TocElement baseElement, @NotNull TokenFilter withFilter) {
    this.baseElement = baseElement;
    this.withFilter = withFilter;
  }

  @Override
  public TocElement getValue() {
    return baseElement;
  }

  @Override
  public @NotNull ItemPresentation getPresentation() {
    // The returned presentation calls back into this object, which also implements
    // ItemPresentation, so both paths give the same text and icon.
    return new ItemPresentation() {
      @Override
      public @Nullable String getPresentableText() {
        return TocElementTreeElement.this.getPresentableText();
      }

      @Override
      public @Nullable String getLocationString() {
        return null;
      }

      @Override
      public @Nullable Icon getIcon(boolean b) {
        return TocElementTreeElement.this.getIcon(b);
      }
    };
  }

  @Override
  public TreeElement @NotNull [] getChildren() {
    // The alias context of this element is used to parse both the use-filter and each child's
    // filter.
    TokenFilterAliasContext aliasContext = baseElement.getAliasContext();
    TokenFilter filter;
    if (baseElement instanceof Include) {
      // An Include's use-filter string is parsed with ALL_FILTER as the default, and the result
      // becomes the filter carried by its child nodes.
      filter = TokenFilter.from(((Include)baseElement).getUseFilter().getStringValue(), TokenFilter.ALL_FILTER, aliasContext);
    }
    else {
      filter = withFilter;
    }
    List<TocElement> tocChildren;
    if (baseElement instanceof Include) {
      TocElement includedToc = ((Include)baseElement).getIncludedElement().getValue();
      // An Include whose target is not resolved gets no children, rather than a null entry.
      tocChildren = includedToc == null ? Collections.emptyList() : Collections.singletonList(includedToc);
    }
    else {
      tocChildren = baseElement.getChildren();
    }
    // Children are tested against withFilter, not against filter; an Include's target is therefore
    // checked with the filter the Include received, while the node built for it carries the
    // Include's use-filter. Each child's own filter string is parsed with EMPTY_FILTER as the
    // default.
    return tocChildren.stream().filter(Objects::nonNull)
      .filter(tocElement -> withFilter.intersects(TokenFilter.from(tocElement.getFilter().getStringValue(), TokenFilter.EMPTY_FILTER, aliasContext)))
      .map(element -> new TocElementTreeElement(element, filter))
      .toArray(TocElementTreeElement[]::new);
  }

  @Override
  public void navigate(boolean focus) {
    baseElement.navigate(focus);
  }

  @Override
  public boolean canNavigate() {
    return baseElement.canNavigate();
  }

  @Override
  public boolean canNavigateToSource() {
    return baseElement.canNavigateToSource();
  }

  @Override
  public @Nullable String getPresentableText() {
    return baseElement.getDescriptionForStructure();
  }

  @Override
  public @Nullable String getLocationString() {
    return null;
  }

  @Override
  public @Nullable Icon getIcon(boolean b) {
    return baseElement.getIconForStructure();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing exact classes means that an instance of a subclass is never equal to a
    // TocElementTreeElement.
    if (o == null || getClass() != o.getClass()) return false;
    TocElementTreeElement that = (TocElementTreeElement)o;

    // Equality goes by the wrapped element only, so two nodes over one element with different
    // filters are equal; hashCode follows the same element.
    return getValue() == null ? that.getValue() == null : getValue().equals(that.getValue());
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(getValue());
  }
}
