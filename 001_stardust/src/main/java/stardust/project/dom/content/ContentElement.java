/*
 * Navigates and queries a tree of XML-backed content elements in IntelliJ's DOM model. It finds
 * children, ancestors, siblings and descendants, resolves ids and include targets, and builds
 * tooltip, title and structure-view text. Most descendant searches go through extractElements into
 * the recursive subElementsTree, which walks XmlTag children, maps each to its DOM element through
 * elementFromTag, filters by type and product profile, and can follow Include targets. Product
 * scoping intersects the TokenFilter of a profile's id with that of an element's instance value,
 * using the element's alias context. Variable lookup merges Var children of the ancestor chain
 * with preceding Var elements into a map keyed by variable id.
 */
package stardust.project.dom.content;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.Convert;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.DomUtil;

import gnu.trove.THashMap;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import nebula.util.TokenFilter;
import nebula.util.TokenFilterAliasContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.config.containers.base.DomItemContainer;
import stardust.project.dom.config.items.Platform;
import stardust.project.dom.converters.BooleanValueConverter;
import stardust.project.dom.converters.content.ContentElementSelfIncludeConverter;
import stardust.project.dom.converters.content.PlatformConverter;
import stardust.project.dom.shared.Originable;
import stardust.project.dom.shared.ValueUtils;
import stardust.project.dom.shared.Variable;
import stardust.project.dom.shared.VariableAwareAttributeValue;
import stardust.util.AdditionalDescriptionForStructure;
import stardust.util.QuickNavTooltip;
import stardust.util.StardustBundle;
import stardust.util.Utils;

/**
 * Abstract DOM base for content tags; Topic, Var and Include elements get special handling through
 * instanceof checks in the navigation and search methods below.
 */
public abstract class ContentElement extends DomItemContainer implements VariableContainer, Originable {

    @Convert(SectionChooser.class)
    @Attribute("switcher-key")
    abstract public @NotNull VariableAwareAttributeValue<String> getSwitcherKey();

    @Attribute("help-id")
    abstract public @NotNull VariableAwareAttributeValue<String> getHelpId();

    @Override
    public @NotNull
    abstract VariableAwareAttributeValue<Object> getId();

    public abstract @NotNull
    String getValue();

    public abstract void setValue(@NotNull String value);

    @Convert(PlatformConverter.class)
    public abstract @NotNull
    VariableAwareAttributeValue<Platform> getPlatform();

    public abstract @NotNull
    VariableAwareAttributeValue<ContentElement> getRel();

    /**
     * Read from the element-id attribute; findIncludeTarget and findIncludeTargets match a
     * requested key against this string value as well as against the id.
     */
    @Attribute("element-id")
    @Convert(ContentElementSelfIncludeConverter.class)
    abstract public @NotNull VariableAwareAttributeValue<ContentElement> getIncludeId();

    @Convert(BooleanValueConverter.class)
    abstract public @NotNull VariableAwareAttributeValue<Boolean> getKeepWhenEmpty();

    abstract public @NotNull VariableAwareAttributeValue<String> getUseWhen();

    abstract public @NotNull VariableAwareAttributeValue<IndexRestrictionMode> getIndex();

    /** Direct children of the given type */
    public @NotNull <T extends ContentElement> List<T> children(Class<T> soughtType) {
        // Only immediate XmlTag children of this element's tag are inspected; grandchildren and
        // include targets are never reached here.
        List<T> result = new ArrayList<>();
        DomManager manager = getManager();
        for (XmlTag child : PsiTreeUtil.getChildrenOfTypeAsList(getXmlTag(), XmlTag.class)) {
            // Invalid tags are skipped before asking the DomManager, so stale PSI never reaches
            // the type check.
            if (child.isValid()) {
                DomElement childElement = manager.getDomElement(child);
                // Tags with no DOM element, or whose DOM class is not assignable to soughtType,
                // are dropped; the cast below is unchecked and relies on this test.
                if (childElement != null && soughtType.isAssignableFrom(childElement.getClass())) {
                    result.add((T) childElement);
                }
            }
        }
        return Collections.unmodifiableList(result);
    }
    /**
     *  Ignores @param inline and returns the direct children of the given type
     * */
    public <T extends ContentElement> List<T> children(Class<T> soughtType, boolean inline) {
        return children(soughtType);
    }

    /** Inline contents parent */
    @SuppressWarnings("unchecked")
    public final @Nullable ContentElement getParentElement() {
        // A Topic has no inline contents parent, which also ends the upward recursion in
        // preceding.
        if (this instanceof Topic) {
            return null;
        }
        // A root tag sits directly under the file element, so its logical parent is the containing
        // Topic; the cast below assumes any other parent is a ContentElement.
        if (getParent() instanceof DomFileElement) {
            return getContainingTopic();
        }
        //noinspection RedundantCast
        return (ContentElement) getParent();
    }

    /**
     * Returns this element, if it has the given type, followed by all its descendants of that type
     */
    public @NotNull <T extends ContentElement> List<T> descendantsAndSelf(Class<T> soughtType, boolean strict) {
        List<T> result = new ArrayList<>();
        if (soughtType.isAssignableFrom(this.getClass())) {
            //noinspection unchecked
            result.add((T) this);
        }
        // Self always comes first, ahead of the descendants in subtree pre-order.
        result.addAll(descendants(soughtType, strict));
        return Collections.unmodifiableList(result);
    }

    /**
     * Returns all descendants of this element with the given type
     */
    public @NotNull <T extends ContentElement> List<T> descendants(Class<T> soughtType, boolean strict) {
        // strict is forwarded to findSubElementsOfType, which inverts it, so strict=true does not
        // follow includes and strict=false does.
        return findSubElementsOfType(ContentElement.class, strict)
                .stream()
                .filter(el -> soughtType.isAssignableFrom(el.getClass()))
                .map(el -> (T) el)
                .collect(Collectors.toUnmodifiableList());
    }

    public @NotNull <T extends ContentElement> List<T> descendantsUnwrapped(Class<T> soughtType) {
        // Always follows includes because strict is false; the unwrap flag is not set on this
        // path.
        return findSubElementsOfType(ContentElement.class, false)
                .stream()
                .filter(el -> soughtType.isAssignableFrom(el.getClass()))
                .map(el -> (T) el)
                .collect(Collectors.toUnmodifiableList());
    }

    public @Nullable Topic getContainingTopic() {
        // Non-strict lookup, so the search covers this element itself as well as its DOM parents.
        return getParentOfType(Topic.class, false);
    }

    @Override
    public @Nullable PsiElement getReferenceElement() {
        return getXmlTag();
    }

    @Override
    public @NotNull String getQuickNavTooltip() {
        StringBuilder result = new StringBuilder();
        // Prefers the id attribute and falls back to name; with neither, the tag's text offset
        // identifies the element instead.
        XmlAttribute displayed = getXmlTag().getAttribute("id");
        if (displayed == null) {
            displayed = getXmlTag().getAttribute("name");
        }
        if (displayed != null) {
            result.append("\"").append(displayed.getValue()).append("\"");
        } else {
            result.append(StardustBundle.message("dom.content.element.at.offset", getXmlTag().getTextOffset()));
        }
        Topic containingTopic = getContainingTopic();
        // The containing topic's own tooltip completes the message, and a missing topic goes
        // through Utils.unknownIfNull.
        return StardustBundle.message("dom.generic.element.tooltip", getXmlTag().getName(), result.toString(), Utils.unknownIfNull(containingTopic, QuickNavTooltip::getQuickNavTooltip));
    }

    public @NotNull Map<String, Variable> getReferrableVariables(@Nullable ProductProfile context) {
        // Later insertions for the same id replace earlier ones, so the order in which Vars are
        // appended below decides which declaration wins.
        Map<String, Variable> result = new THashMap<>();

        List<Var> allVars = new ArrayList<>(children(Var.class));
        // ancestors() is ordered root first, and ancestorsAndSelf ends with this element, so its
        // Var children appear twice; the map absorbs the repeat.
        List<ContentElement> ancestors = ancestorsAndSelf();
        for (ContentElement ancestorElement : ancestors) {
            // ancestors() can hold null entries for tags that have no ContentElement.
            if (ancestorElement != null) {
                allVars.addAll(ancestorElement.children(Var.class));
            }
        }

        // Without a profile, the textual form of ALL_FILTER is parsed, so a Var survives whenever
        // its own scope intersects the all-filter.
        String contextString = context == null ? TokenFilter.ALL_FILTER.toString() : context.getId().getStringValue();
        TokenFilter productFilter = TokenFilter.from(contextString, null);
        TokenFilterAliasContext aliasContext = getAliasContext();
        // Preceding Vars go in last, so on an id clash they override Vars found under the
        // ancestors.
        allVars.addAll(preceding(Var.class));
        allVars.stream()
                .filter(Var::isDeclaration)
                .filter(var -> !StringUtil.isEmptyOrSpaces(var.getId().getStringValue()))
                .forEach(var -> {
            TokenFilter varScope = TokenFilter.from(var.getInstance().getStringValue(), aliasContext);
            if (productFilter.intersects(varScope)) {
                result.put(var.getId().getStringValue(), var);
            }
        });
        return result;
    }

    /**
     * Turns a tag into a content element of the sought type if it matches the product context
     */
    @SuppressWarnings({"unchecked", "ConstantConditions"})
    public <T extends ContentElement> @Nullable T elementFromTag(@NotNull XmlTag tag, @Nullable ProductProfile forProduct, Class<T> soughtType) {
        // The DomManager is taken from the tag's project, so tags outside this element's subtree,
        // such as include targets, still resolve.
        DomElement domElement = DomManager.getDomManager(tag.getProject()).getDomElement(tag);
        if (domElement != null && soughtType.isAssignableFrom(domElement.getClass())) {
            TokenFilterAliasContext aliasContext = getAliasContext();
            ContentElement contentElement = (ContentElement) domElement;
            String elementProduct = contentElement.getInstance().getStringValue();
            // An element with no instance value, or a call without a profile, matches any product;
            // otherwise the two filters must intersect.
            if (elementProduct == null || forProduct == null
                    || TokenFilter.from(forProduct.getId().getStringValue(), aliasContext).intersects(
                    TokenFilter.from(elementProduct, aliasContext))) {
                return (T) contentElement;
            }
        }
        return null;
    }

    /**
     * Applies traverser repeatedly starting from this element's tag until it yields null; the
     * start tag itself and the final null are not collected.
     */
    private @NotNull List<XmlTag> traverseAxis(@NotNull Function<XmlTag, XmlTag> traverser) {
        List<XmlTag> result = new ArrayList<>();
        XmlTag anchor = getXmlTag();
        do {
            anchor = traverser.fun(anchor);
            ContainerUtil.addIfNotNull(result, anchor);
        } while (anchor != null);
        return result;
    }

    public @NotNull List<ContentElement> followingSibling(@Nullable ProductProfile context) {
        List<ContentElement> result = new ArrayList<>();
        // Collected nearest-first, running forward in document order; siblings with no DOM element
        // are skipped.
        List<XmlTag> xmlTags = traverseAxis(xmlTag -> PsiTreeUtil.getNextSiblingOfType(xmlTag, XmlTag.class));
        for (XmlTag tag : xmlTags) {
            ContainerUtil.addIfNotNull(result, (ContentElement) DomUtil.getDomElement(tag));
        }
        return Collections.unmodifiableList(result);
    }

    public @NotNull List<ContentElement> precedingSibling(@Nullable ProductProfile context) {
        List<ContentElement> result = new ArrayList<>();
        // Collected nearest-first, so the list runs backwards in document order from the
        // immediately previous sibling.
        List<XmlTag> xmlTags = traverseAxis(xmlTag -> PsiTreeUtil.getPrevSiblingOfType(xmlTag, XmlTag.class));
        for (XmlTag tag : xmlTags) {
            ContainerUtil.addIfNotNull(result, (ContentElement) DomUtil.getDomElement(tag));
        }
        return Collections.unmodifiableList(result);
    }

    public @NotNull List<ContentElement> ancestors() {
        List<ContentElement> result = new ArrayList<>();
        // A null parent tag means this is a file's root tag, whose only ancestor is the containing
        // topic, which may itself be null.
        XmlTag tag = getXmlTag().getParentTag();
        if (tag == null) {
            return Collections.singletonList(getContainingTopic());
        }
        do {
            // Called without a profile so any ContentElement matches; a tag without one adds null,
            // which callers filter out.
            result.add(elementFromTag(tag, null, ContentElement.class));
            tag = tag.getParentTag();
        } while (tag != null);
        // The walk collects nearest-first; reversing yields root first, so the direct parent ends
        // up last.
        Collections.reverse(result);
        return Collections.unmodifiableList(result);
    }

    public @NotNull List<ContentElement> ancestorsAndSelf() {
        List<ContentElement> result = new ArrayList<>(ancestors());
        // Self is appended after the root-first ancestors, completing a root-to-self path.
        result.add(this);
        return Collections.unmodifiableList(result);
    }

    /**
     * Returns the product filters of this element and all its non-topic ancestors.
     * Starts with the all-filter when this element has no product of its own
     */
    public @NotNull List<TokenFilter> completeProductSet() {
        List<TokenFilter> result = new ArrayList<>();
        // Checks the raw value rather than its string form, so an element with no product of its
        // own is prefixed with the all-filter.
        if (getInstance().getValue() == null) {
            result.add(TokenFilter.ALL_FILTER);
        }
        TokenFilterAliasContext aliasContext = getAliasContext();
        // Filters follow root-first order with this element last; null entries and topics are
        // skipped.
        result.addAll(ancestorsAndSelf()
                .stream()
                .filter(el -> el != null && !(el instanceof Topic))
                .map(el -> TokenFilter.from(el.getInstance().getStringValue(), aliasContext))
                .toList());
        return Collections.unmodifiableList(result);
    }

    public <T extends ContentElement> @NotNull List<T> preceding(Class<T> soughtType) {
        List<T> result = new ArrayList<>();
        // Requires a parent element; for a Topic or a parentless element the result is empty.
        ContentElement parentElement = getParentElement();
        if (parentElement != null) {
            // Walks the parent's direct ContentElement children in document order and stops at
            // this element, so only earlier siblings are collected.
            for (ContentElement element : parentElement.children(ContentElement.class)) {
                if (element.equals(this)) {
                    break;
                }
                if (soughtType.isAssignableFrom(element.getClass())) {
                    //noinspection unchecked
                    result.add((T)element);
                }
            }
            // Recursion appends the parent's own earlier siblings and then theirs, up to the
            // topic: inner levels come first, outer levels later.
            result.addAll(parentElement.preceding(soughtType));
        }
        return Collections.unmodifiableList(result);
    }

    @Override
    public String toString() {
        // Delegates to the static tooltip helper so debug output matches the quick-navigation
        // text.
        return QuickNavTooltip.getQuickNavTooltip(this);
    }

    public String uniqueElementId(@Nullable ProductProfile context) {
        // Combines sibling counts with the tag name: the third of five step siblings yields
        // "2step2". Only siblings that map to a DOM element are counted.
        return precedingSibling(context).size() + getXmlTag().getName() + followingSibling(context).size();
    }

    public @Nullable ContentElement findFirstElementWithTagName(@Nullable String tagName, boolean processIncludes) {
        if (tagName == null) {
            return null;
        }
        // The flag is passed as findElementsWithTagName's strict argument, which is inverted
        // again, so true here means includes are not followed.
        List<ContentElement> elementsWithTagName = findElementsWithTagName(tagName, processIncludes);
        return elementsWithTagName.isEmpty() ? null : elementsWithTagName.get(0);
    }

    public @NotNull List<ContentElement> findElementsWithTagName(@NotNull String tagName, boolean strict) {
        // Matches on the raw XML tag name over the whole subtree in pre-order.
        return extractElements(element -> tagName.equals(element.getXmlTag().getName()), ContentElement.class, !strict, false, null, false);
    }

    public @NotNull List<ContentElement> childElementsWithTagNames(@NotNull List<String> tagName, boolean processIncludes, boolean onlyChildren, @Nullable ProductProfile forProduct) {
        // Unlike findElementsWithTagName, this passes processIncludes through unchanged, honours
        // onlyChildren and the product profile, and sets unwrap.
        return extractElements(element -> tagName.contains(element.getXmlTag().getName()), ContentElement.class, processIncludes, onlyChildren, forProduct, true);
    }

    public @Nullable ContentElement findFirstCandidateForId() {
        // Strict search that does not follow includes; the first element in pre-order with no id
        // is returned.
        for (ContentElement element : findSubElementsOfType(ContentElement.class, true)) {
            if (element.getId().getStringValue() == null) {
                return element;
            }
        }
        return null;
    }

    public @Nullable ContentElement findElementById(@Nullable String id, boolean strict) {
        if (id == null) {
            return null;
        }
        // The list already excludes Var and Include elements, so an id on one of those never
        // matches.
        for (ContentElement element : findElementsWithId(strict)) {
            if (id.equals(element.getId().getStringValue())) {
                return element;
            }
        }
        return null;
    }

    public @NotNull List<ContentElement> findElementsWithId(boolean strict) {
        return extractElements(element -> !(element instanceof Var) && !(element instanceof Include) && element.getId().getStringValue() != null, ContentElement.class, !strict, false, null, false);
    }

    public @NotNull String elementTitle(@NotNull ProductProfile context) {
        // A nested title element takes precedence, found with includes followed because false is
        // passed as the strict flag.
        ContentElement title = findFirstElementWithTagName("title", false);
        if (title != null) {
            return title.getValue();
        }
        XmlAttribute attribute = getXmlTag().getAttribute("title");
        // Falls back to the title attribute, then to the element's own text value.
        String rawText = attribute == null ? getValue() : attribute.getValue();
        if (!ValueUtils.hasVariableReferences(rawText)) {
            return rawText;
        }
        // Variable references resolve against the Vars visible from here for the given profile; an
        // unresolved result returns the raw text.
        String computedTitle = ValueUtils.use(rawText, getReferrableVariables(context), context, getContainingModule());
        return computedTitle == null ?  rawText : computedTitle;
    }

    public @NotNull List<ContentElement> findElementsWithIncludeId(boolean strict) {
        // An element qualifies with either an include id or a plain id, and Includes are not
        // excluded.
        return extractElements(element -> element.getIncludeId().getStringValue() != null || element.getId().getStringValue() != null, ContentElement.class, !strict, false, null, false);
    }

    protected @NotNull <T extends ContentElement> List<T> findSubElementsOfType(Class<T> soughtType, boolean strict) {
        // strict is inverted into processIncludes here, which is where the
        // strict-means-no-includes convention of the public finders comes from.
        return extractElements(element -> soughtType.isAssignableFrom(element.getClass()), soughtType, !strict, false, null, false);
    }

    /**
     * Returns tree of sub elements for the given element according to next params.
     * If a child is an include, depending on processIncludes its target and the target's
     * sub elements are added as well
     * @param ofWhat top PsiElement for search
     * @param soughtType type we are looking for
     * @param processIncludes should includes be followed in search
     * @param childrenOnly should only direct children be returned
     * @param unwrap passed on to the nested calls
     * @return all matching sub elements by default
     */
    protected @NotNull <T extends ContentElement> List<T> subElementsTree(@NotNull PsiElement ofWhat, Class<T> soughtType, boolean processIncludes, boolean childrenOnly, @Nullable ProductProfile forProduct, boolean unwrap) {
        // Traversal is pre-order: each matching child is added before its own subtree.
        List<T> result = new ArrayList<>();
        for (XmlTag child : PsiTreeUtil.getChildrenOfTypeAsList(ofWhat, XmlTag.class)) {
            // A child that fails the type or product test is dropped together with its whole
            // subtree, so matches beneath it are never reached.
            T childElement = elementFromTag(child, forProduct, soughtType);
            if (childElement != null) {
                result.add(childElement);
                if (!childrenOnly) {
                    // With processIncludes, an Include's target and the target's subtree replace
                    // the Include's own XML children; otherwise the Include is descended like any
                    // other tag.
                    if (childElement instanceof Include && processIncludes) {
                        //noinspection ConstantConditions
                        ContentElement includedElement = ((Include) childElement).getTargetId().getValue();
                        if (includedElement != null) {
                            // The target is added unchecked, without the type or product test
                            // applied to ordinary children.
                            result.add((T) includedElement);
                            result.addAll(subElementsTree(includedElement.getXmlTag(), soughtType, processIncludes, childrenOnly, forProduct, unwrap));
                        }
                    } else {
                        result.addAll(subElementsTree(child, soughtType, processIncludes, childrenOnly, forProduct, unwrap));
                    }
                }
            }
        }
        return Collections.unmodifiableList(result);
    }

    public @NotNull List<ContentElement> all(boolean strict) {
        // strict=false follows includes, so the result also holds include targets and their
        // subtrees.
        return Collections.unmodifiableList(subElementsTree(getXmlTag(), ContentElement.class, !strict, false, null, false));
    }

    private <T extends ContentElement> @NotNull List<T> extractElements(@NotNull Function<T, Boolean> extractor, Class<T> soughtType, boolean processIncludes, boolean onlyChildren, @Nullable ProductProfile forProduct, boolean unwrap) {
        // The whole tree is built first and filtered afterwards, so the extractor does not prune:
        // matches below non-matching elements are still found.
        return Collections.unmodifiableList(subElementsTree(getXmlTag(), soughtType, processIncludes, onlyChildren, forProduct, unwrap)
                .stream()
                .filter(extractor::fun)
                .collect(Collectors.toList()));
    }

    /**
     * Finds declaration for element in include
     *
     */
    public @Nullable ContentElement findIncludeTarget(@Nullable String s) {
        if (s == null) {
            return null;
        }
        // By operator precedence, an include-id match returns this even for an Include, while a
        // plain-id match requires this not to be an Include.
        if (s.equals(getIncludeId().getStringValue()) || s.equals(getId().getStringValue()) && !(this instanceof Include)) {
            return this;
        }
        // Searches the subtree without following includes and returns the first match in
        // pre-order, skipping Include elements.
        List<ContentElement> elements = extractElements(obj -> !(obj instanceof Include) && (s.equals(obj.getIncludeId().getStringValue()) || s.equals(obj.getId().getStringValue())), ContentElement.class, false, false, null, false);
        return elements.isEmpty() ? null : elements.get(0);
    }

    /**
     * Finds all sub elements that may serve as include targets
     *
     */
    public @NotNull List<ContentElement> findIncludeTargets() {
        // Same criteria as the subtree search in findIncludeTarget, returning every candidate in
        // pre-order.
        return extractElements(el -> (el.getIncludeId().getStringValue() != null || el.getId().getStringValue() != null) && !(el instanceof Include), ContentElement.class, false, false, null, false);
    }

    public final @NotNull String getDescriptionForStructure() {
        String id = getId().getStringValue();
        String product = getInstance().getStringValue();
        // Produces "id: intro, products: web" when both are set, only the present part when one is
        // missing, and an empty string when neither is.
        String idAndProduct = (id != null ? "id: " + id : "") +
                (product == null ? "" : ((id != null ? ", " : "") + "products: " + (product == null ? "all" : product)));
        // For a chapter tag with id intro and no product this yields "Chapter" followed by the
        // additional description and ", id: intro".
        return MessageFormat.format("{0} {1}{2}",
                StringUtil.capitalizeWords(getXmlTag().getName(), true),
                AdditionalDescriptionForStructure.getAdditionalDescriptionForStructure(this),
                StringUtil.isEmptyOrSpaces(idAndProduct) ? "" : ", " + idAndProduct);
    }

}
