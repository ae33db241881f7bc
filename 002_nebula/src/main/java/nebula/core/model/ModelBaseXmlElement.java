/*
 * Models an XML child node inside a tag and keeps its variables and sibling links. Context
 * variables are computed lazily on first request by merging this node's own variables over the
 * parent's context map. Siblings form a doubly linked list through the previous and next fields;
 * excludeFromSiblings unlinks a node and joins its neighbours to each other. The preceding and
 * following lookups fall back to the parent's siblings when the node has none of its own.
 */
package nebula.core.model;

import com.intellij.psi.xml.XmlTagChild;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import nebula.util.VariableUtilsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ModelBaseXmlElement<T extends XmlTagChild> extends ModelBaseElement<T> {
  /**
   * Holds the merged variable map; it is computed once, on the first getContextVariables call.
   */
  protected final NonNullNebulaLazy<@NotNull Map<String, ModelRootOwner.InterpolationVariable>> contextVariablesLazyValue =
    new NonNullNebulaLazy<>(this::computeContextVariables);
  
  private @Nullable ModelBaseXmlElement myPrevSibling;
  private @Nullable ModelBaseXmlElement myNextSibling;

  ModelBaseXmlElement(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product,
                      @NotNull T baseElement) {
    super(owner, parent, product, baseElement);
  }
  
  protected @NotNull Map<String, ModelRootOwner.InterpolationVariable> getElementVariables() {
    // Variables declared on this node, resolved with the product filter and the alias context of
    // this node's module.
    return VariableUtilsKt.getBaseVariables(getBaseElement(), myProductFilter, getModule().getAliasContext());  
  }

  @Override
  public @NotNull Map<String, ModelRootOwner.InterpolationVariable> getContextVariables() {
    return contextVariablesLazyValue.getValue();
  }

  private @NotNull Map<String, ModelRootOwner.InterpolationVariable> computeContextVariables() {
    Map<String, ModelRootOwner.InterpolationVariable> modelVariables = getElementVariables();
    Map<String, ModelRootOwner.InterpolationVariable> variables = getParentContextVariables();
    // With no variables of its own, the node returns the parent's map as is instead of copying it.
    if (modelVariables.isEmpty()) return variables;

    Map<String, ModelRootOwner.InterpolationVariable> contextVariables = new HashMap<>(variables);
    modelVariables.values().forEach(var -> {
      //An overridable variable does not replace an inherited one that cannot be overridden
      if (!contextVariables.containsKey(var.name) || canBeOverridden(contextVariables.get(var.name)) || !var.isOverridable()) {
        contextVariables.put(var.name, var);
      }
    });
    
    return contextVariables.isEmpty() ? Collections.emptyMap() : contextVariables;
  }
  
  @Override
  public @NotNull ModelElementLocation findLocation() {
    return ModelElementsKt.findModelBaseLocation(this);
  }

  public @Nullable ModelBaseXmlElement firstPrevSibling() {
    return myPrevSibling;
  }

  public @Nullable ModelBaseXmlElement firstNextSibling() {
    return myNextSibling;
  }

  public @Nullable ModelBaseXmlElement firstPreceding() {
    var firstPrevSibling = firstPrevSibling();
    if (firstPrevSibling != null) return firstPrevSibling;
    // Climbs only one level: the parent's own previous sibling is used, not the parent's preceding
    // node.
    return (parent == null) ? null : parent.firstPrevSibling();
  }

  public @Nullable ModelBaseXmlElement firstFollowing() {
    var firstNextSibling = firstNextSibling();
    if (firstNextSibling != null) return firstNextSibling;
    return (parent == null) ? null : parent.firstNextSibling();
  }

  protected final void excludeFromSiblings() {
    // Both neighbours are read before any link is cleared, so they can be joined to each other.
    var previous = getPrevSibling();
    var next = getNextSibling();

    if (previous != null) {
      previous.setNextSibling(next);
    }
    if (next != null) {
      next.setPrevSibling(previous);
    }
    // The index is cleared along with the links, so the detached node keeps no position among its
    // former siblings.
    setIndex(null);
    setPrevSibling(null);
    setNextSibling(null);
  }

  protected final void setPrevSibling(@Nullable ModelBaseXmlElement prevSibling) {
    this.myPrevSibling = prevSibling;
  }

  public @Nullable ModelBaseXmlElement getPrevSibling() {
    return myPrevSibling;
  }

  protected final void setNextSibling(@Nullable ModelBaseXmlElement nextSibling) {
    this.myNextSibling = nextSibling;
  }

  public @Nullable ModelBaseXmlElement getNextSibling() {
    return myNextSibling;
  }
}
