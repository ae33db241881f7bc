/*
 * Models an include tag that pulls an element from another source into this tree.
 * createIncludedChildren resolves the source's root, looks up the target by interpolated id,
 * rejects targets that are ancestors of this tag, then builds a new model element under this tag.
 * The result is filtered: it is dropped if it fails the filter, its children are spliced in if its
 * name is in UNWRAP_ELEMENTS, and a nested include target is reported as an error. Each failure is
 * recorded on the current root, unless the tag sets nullable to "true".
 */
package nebula.core.model;

import com.intellij.psi.xml.XmlTag;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.util.VariableUtilsKt;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModelIncludeTagElement extends ModelTagElement {
  @NonNls public static final String INCLUDE = "include";
  @NonNls public static final String ELEMENT_ID = "element-id";
  @NonNls public static final String ORIGIN = "origin";
  @NonNls public static final String SNIPPET = "snippet";
  @NonNls public static final String FROM = "from";

  ModelIncludeTagElement(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  @Override
  public @NotNull List<ModelTagElement> getInclusionPath() {
    ArrayList<ModelTagElement> path = new ArrayList<>(super.getInclusionPath());
    // Puts this include first, ahead of the inherited path, so the innermost inclusion comes
    // first.
    path.add(0, this);
    return Collections.unmodifiableList(path);
  }

  @Override
  protected @NotNull Map<String, ModelRootOwner.InterpolationVariable> getElementVariables() {
    return VariableUtilsKt.getIncludeVariables(getBaseElement(), myProductFilter, getModule().getAliasContext());
  }

  @Override
  protected @NotNull List<ModelBaseXmlElement> getProcessedChildren() {
    boolean letsThrow = Boolean.TRUE;
    if (letsThrow) {
      throw new IllegalStateException("This method should not be called for include in WRS, source inclusion should now call createIncludedChildren");
    }
    return Collections.emptyList();
  }

  protected @NotNull List<ModelBaseXmlElement> createIncludedChildren() {
    XmlTag includingTag = getBaseElement();
    if (includingTag == null) return List.of();

    ModelTagElement currentRoot = owner.getRoot(product);
    if (currentRoot == null) return List.of();

    String includedSourceFileId = owner.getIncludeSourceKey(includingTag);
    // A tag with nullable="true" suppresses the errors below; the lookups still fail and return an
    // empty list.
    boolean nonNullable = !"true".equals(getProperty("nullable"));
    ModelRootOwner includedSourceRootOwner = owner.getIncludeSource(includingTag);
    if (includedSourceRootOwner == null) {
      addError(nonNullable, ProblemId.Reference.REF009, this, currentRoot, includedSourceFileId);
      return List.of();
    }
    ModelTagElement includedSourceRoot = includedSourceRootOwner.getRoot(product);
    if (includedSourceRoot == null) {
      addError(nonNullable, ProblemId.Markup.MRK027, this, currentRoot, includedSourceFileId);
      return List.of();
    }
    String rawElementId = includedSourceRootOwner.getIncludeElementKey(includingTag);
    // The element id may contain variables; interpolation errors go to the current root, and the
    // interpolated id is still used.
    String includedElementId = interpolateString(rawElementId).unwrapErrors(currentRoot::addError);
    ModelTagElement includedElement = findIncludedElementById(includedSourceRoot, includedElementId, this, currentRoot, includedSourceFileId);
    if (includedElement == null) {
      addError(nonNullable, ProblemId.Reference.REF003, this, currentRoot, includedElementId, includedSourceFileId);
      return List.of();
    }
    XmlTag includedXmlTag = includedElement.getBaseElement();
    if (includedXmlTag == null) {
      addError(nonNullable, ProblemId.Markup.MRK027, this, currentRoot, includedElementId, includedSourceFileId);
      return List.of();
    }
    //An element must not include one of its own ancestors
    if (ContainerUtil.exists(getAncestors(), element -> element.getBaseElement() == includedXmlTag)) {
      addError(nonNullable, ProblemId.Reference.REF013, this, currentRoot, includedElementId, includedSourceFileId);
      return List.of();
    }

    // The copy is parented to this include, so variables and ancestors resolve through the
    // including tree.
    ModelTagElement addedSourceElement = (ModelTagElement) owner.createModelElement(includedXmlTag, this, product);
    // The copy takes the included source's module, so its alias context comes from the source and
    // not from the including file.
    addedSourceElement.setModule(includedSourceRoot.getModule());
    
    return getFilteredUnwrappedElements(addedSourceElement, currentRoot, includedSourceFileId); 
  }

  private @NotNull List<ModelBaseXmlElement> getFilteredUnwrappedElements(ModelTagElement addedSourceElement, ModelTagElement currentRoot, String includedSourceFileId) {
    List<ModelBaseXmlElement> result = new ArrayList<>();
    
    // An element rejected by the filter yields an empty list and no error.
    if (matchesFilter(addedSourceElement)) {
      if (UNWRAP_ELEMENTS.contains(addedSourceElement.getElementName())) {
        List<ModelBaseXmlElement> filteredChildren =
          addedSourceElement.getChildren().stream().filter(it -> it instanceof ModelBaseXmlElement).map(it -> (ModelBaseXmlElement)it).toList();
        result.addAll(filteredChildren);
        //Move the errors of the unwrapped element to the current root
        addedSourceElement.getErrors().forEach(currentRoot::addError);
      }
      else if (addedSourceElement.getElementName().equals(INCLUDE)) {
        // This error is reported even on a nullable include, and nothing is added.
        addError(true, ProblemId.Reference.REF014, this, currentRoot, addedSourceElement.getId(), includedSourceFileId);
      }
      else {
        result.add(addedSourceElement);
      }
    }
    return result;
  }

  private static @Nullable ModelTagElement findIncludedElementById(ModelTagElement includedSourceRoot, String includedElementId, ModelIncludeTagElement includeElement, ModelTagElement currentRoot, String includedSourceFileId) {
    List<ModelTagElement> includedElements = includedSourceRoot.getDeclaredElementsById(includedElementId);
    // A null id list, or an empty one below, falls back to the element registered under that
    // include id.
    if (includedElements == null) {
      return includedSourceRoot.getDeclaredElementByIncludeId(includedElementId);
    }
    if (includedElements.size() > 1) {
      // Duplicate ids are always reported, but the first match is still used.
      addError(true, ProblemId.Reference.REF015, includeElement, currentRoot, includedElementId, includedSourceFileId);
    }
    ModelTagElement includedElement = includedElements.isEmpty() ? null : includedElements.get(0);
    if (includedElement == null) {
      return includedSourceRoot.getDeclaredElementByIncludeId(includedElementId);
    }
    return includedElement;
  }

  private static void addError(boolean isError, ProblemId problemId, 
                               @NotNull ModelBaseXmlElement<?> brokenElement, ModelTagElement errorHostTag, String...arguments) {
    // When isError is false the problem is dropped entirely, not downgraded.
    if (isError) {
      errorHostTag.addError(RuntimeProblem.fromTemplate(problemId, brokenElement, arguments));
    }
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitIncludeTagElement(this);
  }
}
