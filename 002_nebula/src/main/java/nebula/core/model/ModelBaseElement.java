/*
 * Wraps one PSI element of a help-topic XML tree as a model node. It keeps a smart pointer to the
 * element along with its owner, parent tag and product key, and derives several values lazily from
 * them: syntax errors, the capitalization mode, whether the node sits under an include, and a host
 * element that gives the topic id and sibling index. Variable interpolation resolves strings
 * containing % against context variables inherited from the parent chain or the owner's globals,
 * and turns each interpolation issue into a runtime problem. Subclasses supply context variables,
 * text content, visitor dispatch and location. The pointer is released only by dispose.
 */
package nebula.core.model;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.util.text.LineColumn;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import nebula.core.compiler.RuntimeProblem;
import nebula.core.content.article.tags.SectionFilterable;
import nebula.core.model.ModelRootOwner.InterpolationVariable;
import nebula.core.model.ModelRootOwner.InterpolationVariable.Scope;
import nebula.core.problems.MayBeProblem;
import nebula.core.project.HelpModule;
import nebula.core.project.HelpSolution;
import nebula.util.CapsUtils.CapsModifier;
import nebula.util.HostElement;
import nebula.util.InterpolationResult;
import nebula.util.SdsUtil.DataType;
import nebula.util.TokenFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

import static com.intellij.openapi.util.text.StringUtil.offsetToLineColumn;
import static com.intellij.util.containers.ContainerUtil.exists;
import static com.intellij.util.containers.ContainerUtil.map;
import static java.util.Collections.emptyList;
import static java.util.Objects.requireNonNull;
import static java.util.Optional.ofNullable;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toMap;
import static java.util.stream.Collectors.toUnmodifiableList;
import static nebula.core.compiler.ProblemId.Content.CTT004;
import static nebula.core.compiler.ProblemId.Content.CTT005;
import static nebula.core.compiler.ProblemId.Internal.INT007;
import static nebula.core.compiler.ProblemId.Markup.MRK002;
import static nebula.core.compiler.ProblemId.Markup.MRK055;
import static nebula.util.CapsUtils.CapsModifier.ASWRITTEN;
import static nebula.util.CapsUtils.CapsModifier.toEnum;
import static nebula.util.InterpolationIssueType.CIRCULAR_DEPENDENCY;
import static nebula.util.ReadActionsKt.fastReadActionIfNeeded;
import static nebula.util.SdsUtil.storeObject;
import static nebula.util.TextUtils.ZERO;
import static nebula.util.TextUtils.lineColumnToDisplayString;
import static nebula.util.Utils.isExternalLink;
import static nebula.util.VariableUtilsKt.interpolateStringVariables;
import static nebula.util.XmlTagUtilKt.correspondToFilter;
import static org.apache.commons.io.FilenameUtils.removeExtension;

/**
 * {@link ModelBaseElement} - an in-memory representation of an individual XML element.
 */
public abstract class ModelBaseElement<T extends PsiElement>
        extends UserDataHolderBase
        implements Disposable, SectionFilterable {
    /**
     * Tag names treated as transparent wrappers: getContentParent and isInTextContainer walk past
     * them to the tag that really holds the content.
     */
    private static final Set<String> PARENTS_TO_SKIP = Set.of("snippet", "include", "if");
    /**
     * Parents that stop caps inheritance: a direct child of one of these gets ASWRITTEN unless it
     * sets its own caps property.
     */
    private static final Set<String> PARENTS_NO_PROPAGATE_CAPS = Set.of("code", "code-block", "chapter", "procedure");
    protected final SmartPointerManager pointerManager;
    protected final TokenFilter myProductFilter;
    /**
     * Computed once, on first read, from getErrorsProvider; problems found later are kept apart in
     * nonSyntaxErrors and merged only when getErrors is called.
     */
    protected final @NotNull NonNullNebulaLazy<@NotNull List<RuntimeProblem>> errors;
    protected final List<RuntimeProblem> nonSyntaxErrors = new ArrayList<>();
    protected final @NotNull NonNullNebulaLazy<@NotNull CapsModifier> capitalizeModifier;
    /**
     * Smart pointer instead of the element itself, so getBaseElement yields null once the PSI
     * element is gone and callers must allow for that.
     */
    private final SmartPsiElementPointer<T> baseElement;
    protected final ModelRootOwner<?> owner;
    protected final String product;
    protected final ModelTagElement parent;
    /**
     * Captured once in the constructor and never refreshed, so findElementByOffset tests against
     * the range as it was when this node was built.
     */
    protected final TextRange textRange;
    /**
     * Written through setIndex, which asserts that a set index is only repeated with the same
     * value or cleared to null.
     */
    private Integer myIndex;
    /**
     * Inherited from the parent at construction and replaceable through setModule; getModule falls
     * back to owner.module while it is null.
     */
    private @Nullable HelpModule helpModule;
    protected final @NotNull NonNullNebulaLazy<@NotNull HostElement> hostElementLazyValue;
    /**
     * True when any ancestor is an include tag; each ancestor caches its own answer, so repeated
     * checks do not rewalk the whole chain.
     */
    private final NonNullNebulaLazy<@NotNull Boolean> isIncluded = new NonNullNebulaLazy<>(() -> {
        ModelTagElement parent = getParent();
        if (parent != null) {
            return parent instanceof ModelIncludeTagElement || parent.isIncluded();
        } else {
            return false;
        }
    });

    ModelBaseElement(@NotNull ModelRootOwner<?> owner, @Nullable final ModelTagElement parent, @Nullable String product, @NotNull T baseElement) {
        this.parent = parent;
        this.product = product;
        this.owner = owner;
        this.helpModule = parent != null ? parent.getModule() : null;
        // Filter built from this node's product key; belongsToProduct tests child nodes against
        // it.
        this.myProductFilter = TokenFilter.from(product, null);
        this.pointerManager = SmartPointerManager.getInstance(owner.getHelpSolution().getIdeaProject());
        // PSI access needs a read action; the pointer and the text range are both taken here,
        // while the passed element is known to be live.
        this.baseElement = fastReadActionIfNeeded(() -> pointerManager.createSmartPsiElementPointer(baseElement));
        this.textRange = fastReadActionIfNeeded(baseElement::getTextRange);
        // Goes through getErrorsProvider at first read rather than in the constructor, so a
        // subclass override of the provider is the one that runs.
        this.errors = new NonNullNebulaLazy<>(() -> getErrorsProvider().get());
        // An explicit caps property on this tag wins, and an unrecognised value reports MRK055 and
        // falls back to ASWRITTEN. Otherwise the modifier is inherited from the parent. A node
        // whose parent is code-block, or a root node, gets ASWRITTEN.
        this.capitalizeModifier = new NonNullNebulaLazy<>(() -> {
            if (this instanceof ModelTagElement tag) {
                String property = tag.getProperty("caps");
                if (property != null) {
                    return toEnum(property, () -> {
                        tag.addError(RuntimeProblem.fromTemplate(MRK055, tag, property));
                        return ASWRITTEN;
                    });
                }
            }
            return parent != null && !PARENTS_NO_PROPAGATE_CAPS.contains(parent.getElementName()) ?
                    parent.getCapitalizeModifier() : CapsModifier.ASWRITTEN;
        });
        // The host element tells interpolation where it runs. The topic id is the owner name
        // without its extension, so intro.topic gives intro.
        hostElementLazyValue = new NonNullNebulaLazy<>(() -> new HostElement() {
            @Override
            public @NotNull String getTopicId() {
                return removeExtension(getOwner().getName());
            }

            @Override
            public @NotNull String getIndexNumber() {
                // Counts earlier siblings with the same tag name: the third step among step
                // siblings yields "2". Non-tag nodes yield an empty string.
                if (ModelBaseElement.this instanceof ModelTagElement element) {
                    String tagName = element.getElementName();
                    int count = 0;
                    ModelBaseXmlElement cur = element.getPrevSibling();
                    while (cur != null) {
                        if (cur instanceof ModelTagElement curImpl && tagName.equals(curImpl.getElementName())) {
                            count++;
                        }
                        cur = cur.getPrevSibling();
                    }
                    return String.valueOf(count);
                }
                return "";
            }
        });
    }

    public @NotNull TextRange getTextRange() {
        return textRange;
    }

    public @NotNull HelpSolution getSolution() {
        return owner.getHelpSolution();
    }

    /**
     * Yields one MRK002 per direct PsiErrorElement child. Every one is located at the container
     * file name plus this element's start position, not at the error's own offset.
     */
    protected Supplier<List<RuntimeProblem>> getErrorsProvider() {
        return () -> map(
                PsiTreeUtil.getChildrenOfType(getBaseElement(), PsiErrorElement.class),
                error -> RuntimeProblem.fromTemplateWithReadyLocation(MRK002,
                        getContainerFile().getName() + ":" + lineColumnToDisplayString(getStartPosition()),
                        error.getErrorDescription()));
    }

    public boolean isInlineElement() {
        return false;
    }

    /**
     * Block and inline are exclusive by construction: only isInlineElement is overridable.
     */
    public final boolean isBlockElement() {
        return !isInlineElement();
    }

    @SuppressWarnings("ConstantConditions")
    protected final void setIndex(final Integer index) {
        // Guards against silently reassigning a different index. Setting 3 over 3 or clearing to
        // null passes, while 4 over 3 fails when assertions are on.
        assert myIndex == null || myIndex.equals(index) || index == null :
                "setIndex: " + index + " vs current index: " + myIndex + ", element: " + this + ", owner: " + getOwner().getContainerFile();
        myIndex = index;
    }

    protected final @Nullable Integer getNullableIndex() {
        return myIndex;
    }

    @Override
    public void dispose() {
        // Releases the smart pointer from the manager; after this, getBaseElement should not be
        // relied on.
        pointerManager.removePointer(baseElement);
    }

    @SuppressWarnings("UnstableApiUsage")
    public @NotNull List<RuntimeProblem> getErrors() {
        // The union goes through a HashSet, so duplicates between syntax and non-syntax errors
        // collapse and order is not preserved. The returned list is unmodifiable.
        Set<RuntimeProblem> allErrors = new HashSet<>(errors.getValue());
        allErrors.addAll(nonSyntaxErrors.stream().distinct().collect(toList()));
        return allErrors.stream().collect(toUnmodifiableList());
    }

    public @NotNull String getId() {
        // Based on the PSI element's hash, like hashCode, so two model nodes over the same element
        // share an id.
        return String.valueOf(getBaseElement().hashCode());
    }

    /**
     * The root reads the owner's globals. Under an include, the include's variables are passed
     * down, but local overridable ones are rebuilt without the overridable flag. Any other parent
     * passes its own context variables.
     */
    @NotNull Map<String, InterpolationVariable> getParentContextVariables() {
        if (parent == null) {
            return owner.getGlobalVariables();
        } else {
            if (parent instanceof ModelIncludeTagElement include) {
                final Map<String, InterpolationVariable> includeVars = include.getContextVariables();
                // Fast path: when no variable is both local and overridable, the include's map is
                // returned as is, without copying.
                if (!exists(includeVars.values(), ModelBaseElement::isLocalOverridable)) {
                    return includeVars;
                }
                // Copy the <include> variables, replacing local overridable ones
                return includeVars.entrySet().stream().collect(toMap(Map.Entry::getKey, e -> {
                    InterpolationVariable v = e.getValue();
                    if (isLocalOverridable(v)) {
                        return new InterpolationVariable(v.name, v.value, false);
                    } else {
                        return v;
                    }
                }));
            } else {
                return parent.getContextVariables();
            }
        }
    }

    private static boolean isLocalOverridable(@NotNull InterpolationVariable variable) {
        return variable.overridable && variable.scope == Scope.LOCAL;
    }

    /**
     * A non-overridable variable never can be overridden. A global one cannot be overridden inside
     * included content. Everything else can.
     */
    boolean canBeOverridden(@NotNull InterpolationVariable variable) {
        if (!variable.overridable) {
            return false;
        }
        if (variable.scope == Scope.GLOBAL && isIncluded()) {
            return false;
        }
        return true;
    }

    public abstract @NotNull Map<String, InterpolationVariable> getContextVariables();

    protected boolean isSmartIgnoreVarsModeEnabled() {
        return getModule().getDescriptorOwner().isSmartIgnoreVarsModeEnabled();
    }

    /**
     * Shorthand with no enclose value and Scope.ALL; unlike the unconditional form, it honours the
     * ignore-vars rules below.
     */
    public final MayBeProblem<String> interpolateString(@Nullable String raw) {
        return interpolateString(raw, null, Scope.ALL);
    }

    public final MayBeProblem<String> unconditionallyInterpolateString(@Nullable String raw) {
        return unconditionallyInterpolateString(raw, null, Scope.ALL);
    }

    public final MayBeProblem<String> unconditionallyInterpolateString(@Nullable String raw,
                                                                       @Nullable String enclose,
                                                                       Scope scope) {
        // Null passes through with no problems attached.
        if (raw == null) {
            return MayBeProblem.result(raw);
        }
        // The host supplier defers building the host element until interpolation actually asks for
        // it.
        InterpolationResult result =
                interpolateStringVariables(raw, enclose, scope, getHostSupplier(), getContextVariables());
        return MayBeProblem.result(result.getValue(), map(result.getErrors(), issue -> {
            // A circular dependency maps to CTT005, with the issue message and variable name.
            // Every other issue maps to CTT004, with only the variable name.
            if (issue.getIssueType() == CIRCULAR_DEPENDENCY) {
                return RuntimeProblem.fromTemplate(CTT005, this, issue.getMessage(), issue.getVarName());
            }
            return RuntimeProblem.fromTemplate(CTT004, this, issue.getVarName());
        }));
    }

    public final MayBeProblem<String> interpolateString(@Nullable String raw,
                                                        @Nullable String enclose,
                                                        Scope scope) {
        // Skipped with no % in the string, since nothing can be substituted then, and when any
        // ancestor asks to ignore variables.
        if (raw == null || !raw.contains("%") || shouldIgnoreVars()) {
            return MayBeProblem.result(raw);
        } else if (isSmartIgnoreVarsModeEnabled() && isExternalLink(raw)) {
            // Uses this node if it is a tag, otherwise its parent. With neither, the link is
            // interpolated.
            ModelTagElement tagElement = this instanceof ModelTagElement ? ((ModelTagElement) this) : parent;
            if (tagElement != null) {
                Boolean explicitlyIgnoreVars = tagElement.getIgnoreVarsProperty();
                if (explicitlyIgnoreVars == null || explicitlyIgnoreVars) {
                    return MayBeProblem.result(raw);
                }
            }
            return unconditionallyInterpolateString(raw, enclose, scope);
        } else {
            return unconditionallyInterpolateString(raw, enclose, scope);
        }
    }

    public boolean shouldIgnoreVars() {
        // Defers to the parent chain; a root node answers false.
        return ofNullable(getParent()).map(ModelTagElement::shouldIgnoreVars).orElse(false);
    }

    @Nullable
    public ModelBaseElement<?> findElementByOffset(final int offset) {
        return textRange.contains(offset) ? this : null;
    }

    public @NotNull
    LineColumn getStartPosition() {
        final T baseElement = getBaseElement();
        // Line and column come from the containing file's text at the element's text offset.
        // Virtual or vanished elements report ZERO.
        return baseElement != null && isNotVirtual() ?
               offsetToLineColumn(baseElement.getContainingFile().getText(), baseElement.getTextOffset()) : ZERO;
    }

    /**
     * Requires a non-null parent. Wrapper tags are skipped. The first block ancestor decides the
     * answer. An inline ancestor settles it only if it is itself a text container; otherwise the
     * walk goes on upward.
     */
    public boolean isInTextContainer() {
        ModelTagElement scanner = parent;
        while (true) {
            if (!PARENTS_TO_SKIP.contains(scanner.getElementName())) {
                if (!scanner.isInlineElement()) {
                    return scanner.isTextContainer();
                }
                if (scanner.isTextContainer()) {
                    return true;
                }
            }
            scanner = scanner.parent;
            if (scanner == null) {
                break;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getBaseElement().hashCode();
    }

    public final @Nullable ModelTagElement getParent() {
        return parent;
    }

    public final @Nullable ModelTagElement getContentParent() {
        ModelTagElement result = getParent();
        // Returns the nearest non-wrapper ancestor: for text inside an if inside a p, it returns
        // the p.
        while (result != null && PARENTS_TO_SKIP.contains(result.getElementName())) {
            result = result.getContentParent();
        }
        return result;
    }

    public final @NotNull String getProductKey() {
        // Only valid on nodes built with a product; a null product throws here.
        return requireNonNull(product);
    }

    final boolean belongsToProduct(@Nullable XmlTagChild what) {
        // Checks a child against this node's product filter, using the module's alias context.
        return correspondToFilter(what, myProductFilter, getModule().getAliasContext());
    }

    public final @Nullable T getBaseElement() {
        // getElement returns null once the pointed element has been invalidated or removed.
        return baseElement == null ? null : baseElement.getElement();
    }

    public boolean isValid() {
        // Both checks are needed: a pointer can still return an element that is no longer valid.
        return getBaseElement() != null && getBaseElement().isValid();
    }

    public final @NotNull ModelRootOwner<?> getOwner() {
        return owner;
    }

    public @NotNull
    List<ModelBaseElement> getChildren() {
        return emptyList();
    }

    @Override
    public String toString() {
        return getBaseElement().getText();
    }

    public final @NotNull String getTextContent() {
        // Uses the resolved caps modifier, so inherited capitalization applies unless a caller
        // passes its own modifier to the abstract overload.
        return getTextContent(Scope.ALL, getCapitalizeModifier());
    }

    public abstract @NotNull String getTextContent(Scope scope, @NotNull CapsModifier capitalizeModifier);

    public @NotNull String getElementName() {
        // Falls back to the hash-based string, which matches getId.
        return String.valueOf(hashCode());
    }

    public @NotNull final VirtualFile getContainerFile() {
        // In-memory PSI files have no virtual file, so the owner's container file is used instead.
        final VirtualFile container = getBaseElement().getContainingFile().getVirtualFile();
        return container != null ? container : owner.getContainerFile();
    }

    public boolean isNotVirtual() {
        if (null == getBaseElement()) {
            return false;
        }

        // True only when the element still exists and its file is backed by a virtual file.
        // getStartPosition relies on this to avoid offsets in in-memory text.
        return getBaseElement().getContainingFile().getVirtualFile() != null;
    }

    public boolean isIncluded() {
        return isIncluded.getValue();
    }

    public @NotNull HelpModule getModule() {
        // The module set on this node, or else the owner's module.
        return helpModule != null ? helpModule : owner.module;
    }

    public String toXml(DataType type) {
        try {
            // On an IOException, tag nodes record INT007 before the empty string is returned;
            // other nodes only print the stack trace.
            return storeObject(this, type);
        } catch (IOException e) {
            if (this instanceof ModelTagElement) {
                ((ModelTagElement) this).addError(RuntimeProblem.fromTemplate(INT007, ((ModelTagElement) this)));
            }
            e.printStackTrace();
        }
        return "";
    }

    public @NotNull CapsModifier getCapitalizeModifier() {
        return capitalizeModifier.getValue();
    }

    public abstract void accept(ModelVisitor visitor);

    public void acceptChildren(ModelVisitor visitor) {
        // Each child dispatches itself through accept; the base node has no children, so this does
        // nothing unless getChildren is overridden.
        for (ModelBaseElement child : getChildren()) {
            child.accept(visitor);
        }
    }

    void setModule(HelpModule module) {
        this.helpModule = module;
    }

    public abstract @NotNull ModelElementLocation findLocation();

    private Supplier<HostElement> getHostSupplier() {
        // Returns a supplier, not the value, so the lazy host is built only when interpolation
        // first asks for it.
        return () -> hostElementLazyValue.getValue();
    }

    @TestOnly
    public Supplier<HostElement> getHostSupplierForTest() {
        return getHostSupplier();
    }
}
