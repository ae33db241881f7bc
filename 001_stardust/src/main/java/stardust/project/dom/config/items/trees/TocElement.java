/*
 * Models one table-of-contents entry backed by an XML tag. The annotated abstract getters are
 * bound to attributes and sub-tags by the IntelliJ DOM framework, and the concrete methods build
 * on them. Tree edits insert new tags through addTocElement or addInclude, copy content with
 * copyFrom and remove the old tag with undefine, all wrapped in modify. Read-side helpers walk the
 * product model to find elements by topic, build display titles with variable substitution, and
 * derive the web file names an element publishes under. Equality compares topic and id, except
 * between two wrappers, which compare their XML elements.
 */
package stardust.project.dom.config.items.trees;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ObjectUtils;
import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.Convert;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.Stubbed;
import com.intellij.util.xml.SubTagsList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.Icon;

import nebula.util.ReadActionHelper;
import nebula.util.ReadActionsKt;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.content.article.model.Article;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.config.containers.base.DomItemContainer;
import stardust.project.dom.config.items.Accept;
import stardust.project.dom.config.items.Build;
import stardust.project.dom.config.items.RedirectRule;
import stardust.project.dom.config.items.base.DomItem;
import stardust.project.dom.content.ContentElement;
import stardust.project.dom.content.Topic;
import stardust.project.dom.converters.BooleanValueConverter;
import stardust.project.dom.converters.project.ProductProfileConverter;
import stardust.project.dom.converters.project.TocElementRedirectionConveter;
import stardust.project.dom.shared.AnchorHolder;
import stardust.project.dom.shared.Originable;
import stardust.project.dom.shared.ValueUtils;
import stardust.project.dom.shared.VariableAwareAttributeValue;
import stardust.project.model.ModelTagElement;
import stardust.ui.changes.ChangeUtilsKt;
import stardust.util.GetTitleFromNebulaKt;
import stardust.util.StardustBundle;
import stardust.util.Utils;

/**
 * Abstract DOM element for a ToC tag that also acts as a container of nested ToC elements, carries
 * an origin and an anchor, and can be navigated to in the editor.
 */
public abstract class TocElement extends DomItemContainer<TocElement> implements Originable,
        AnchorHolder, Navigatable {

    private static final Logger LOG = Logger.getInstance(TocElement.class);

    /**
     * Attribute name, also used as the property key when IS_TOC_FOR_TOPIC and getIndepthChildren
     * match model tag elements by topic.
     */
    @NonNls
    public static final String TOPIC = "topic";
    @NonNls
    public static final String ACCEPTS_WEB_FILE_NAMES_REF = "accepts-web-file-names-ref";

    /**
     * Reads the current instance attribute and the product id, lets
     * Utils.computeInstanceExcludeProduct build the new value, and writes it back through
     * changeAttributeIfNeeded.
     */
    public void excludeFromProduct(@NotNull ProductProfile product) {
        String currentInstance = getInstance().getStringValue();

        String productId = product.getId().getStringValue();

        String newValue = Utils.computeInstanceExcludeProduct(currentInstance, productId);

        ChangeUtilsKt.changeAttributeIfNeeded(getXmlTag(), "instance", newValue);
    }

    /**
     * Always true here; moveUpDown keeps scanning past siblings for which an override returns
     * false.
     */
    public boolean isVisibleElement() {
        return true;
    }

    @Attribute("ref")
    @NotNull
    public abstract VariableAwareAttributeValue<String> getRef();

    /**
     * The raw string names a product and is resolved to a ProductProfile by
     * ProductProfileConverter; isJumpRedirect needs both this and ref to be non-blank.
     */
    @Attribute("in")
    @Convert(ProductProfileConverter.class)
    @NotNull
    public abstract VariableAwareAttributeValue<ProductProfile> getIn();

    @Attribute("sort-children")
    @NotNull
    public abstract VariableAwareAttributeValue<String> getSortChildrenMode();

    @Attribute("expand-mode")
    @NotNull
    public abstract VariableAwareAttributeValue<String> getExpandMode();

    /**
     * A single attribute converted into a list of names, which getWebFileNames adds as extra file
     * names.
     */
    @Attribute("accepts-web-file-names")
    @Convert(TocElementRedirectionConveter.class)
    @NotNull
    public abstract VariableAwareAttributeValue<List<String>> getRedirs();

    @Attribute(ACCEPTS_WEB_FILE_NAMES_REF)
    @NotNull
    public abstract AcceptsWebFileNamesRefAttribute getRedirRef();

    /**
     * Topic string read by getUniqueId, isWrapper, equals, getBaseTopic and the web file name
     * logic.
     */
    @NotNull
    public abstract GenericAttributeValue<Object> getTopic();

    /**
     * False for an invalid element; otherwise the attribute value is passed through
     * Utils.defaultFalse.
     */
    public boolean draft() {
        return isValid() && Utils.defaultFalse(isDraft());
    }

    public boolean hidden() {
        return isValid() && Utils.defaultFalse(isHidden());
    }

    /**
     * True only for a valid element that has both an href and a toc-title value;
     * getPublicationReferences returns nothing for such elements.
     */
    public boolean isUrl() {
        return
                isValid() &&
                        getHref().getStringValue() != null
                        &&
                        getTocTitle().getStringValue() != null;
    }

    // find the most unique identifier among the various attributes
    @NotNull
    public String getUniqueId() {
        // Fallback order is explicit id, then topic, then the tag's hash; for example, no id and
        // topic "intro.md" gives "intro.md".
        String explicitId = getId().getStringValue();
        if (explicitId != null) return explicitId;

        String topic = getTopic().getStringValue();
        if (topic != null) return topic;

        // With neither id nor topic set, the XmlTag's hashCode rendered in hex serves as the
        // identifier.
        return Integer.toHexString(this.getXmlTag().hashCode());
    }

    @Convert(BooleanValueConverter.class)
    @NotNull
    public abstract VariableAwareAttributeValue<Boolean> getIsHeader();

    @NotNull
    public abstract VariableAwareAttributeValue<String> getHref();

    // 'include' is a certain element included into a different product
    @SubTagsList(value = {"toc-element", "snippet", "include"}, tagName = "toc-element")
    @NotNull
    public abstract TocElement addTocElement();

    /**
     * The sub-tags list names all three tag kinds, so the index counts toc-element, snippet and
     * include tags together, and tagName chooses which kind is created.
     */
    @SubTagsList(value = {"toc-element", "snippet", "include"}, tagName = "toc-element")
    @NotNull
    public abstract TocElement addTocElement(int index);

    /**
     * Same combined sub-tag list as addTocElement, but this creates an include tag.
     */
    @SubTagsList(value = {"toc-element", "snippet", "include"}, tagName = "include")
    @NotNull
    public abstract Include addInclude();

    @SubTagsList(value = {"toc-element", "snippet", "include"}, tagName = "include")
    @NotNull
    public abstract Include addInclude(int index);

    /**
     * Mixed list of every toc-element, snippet and include child in document order, readable from
     * stubs.
     */
    @Stubbed
    @SubTagsList({"toc-element", "snippet", "include"})
    public abstract List<TocElement> getChildren();

    @Stubbed
    public abstract List<Snippet> getSnippets();

    @Stubbed
    public abstract List<Include> getIncludes();

    @Stubbed
    public abstract List<TocElement> getTocElements();

    public abstract VariableAwareAttributeValue<String> getTocTitle();

    @Convert(BooleanValueConverter.class)
    @NotNull
    public abstract VariableAwareAttributeValue<Boolean> isDraft();

    @Convert(BooleanValueConverter.class)
    @NotNull
    public abstract VariableAwareAttributeValue<Boolean> isHidden();

    /**
     * Writes through changeAttributeIfNeeded rather than through the DOM value of getTocTitle.
     */
    public void setTocTitle(String tocTitle) {
        ChangeUtilsKt.changeAttributeIfNeeded(getXmlTag(), "toc-title", tocTitle);
    }

    /**
     * The operation is propagated to the children
     */
    public void hide() {
        // Sets hidden on this element first, then recursively on the whole subtree.
        isHidden().setValue(true);
        getChildren().forEach(TocElement::hide);
    }

    /**
     * Removes the hidden attribute instead of setting it to false, again for the whole subtree.
     */
    public void unHide() {
        isHidden().undefine();
        getChildren().forEach(TocElement::unHide);
    }

    /**
     * The operation is propagated to the children
     */
    public void makeDraft() {
        // Sets draft on this element and recursively on every descendant.
        isDraft().setValue(true);
        getChildren().forEach(TocElement::makeDraft);
    }

    /**
     * Undefines the draft attribute on this element and every descendant.
     */
    public void unDraft() {
        isDraft().undefine();
        getChildren().forEach(TocElement::unDraft);
    }

    @Override
    public DomItem.PublicationAccesMode getPublicationAccess() {
        return DomItem.PublicationAccesMode.ID;
    }

    @Override
    public String getCompletionTipToDisplay() {
        // Display name of the base article, or the unknown placeholder from Utils.unknownIfNull
        // when no article resolves.
        return Utils.unknownIfNull(getBaseTopic(), Article::getDisplayName);
    }

    @NotNull
    @Override
    public String getQuickNavTooltip() {
        // Combines the display name with the parent product's tree node name, or the unknown
        // placeholder when there is no product.
        return StardustBundle.message(
                "config.toc.element.0.in.1",
                getDisplayName(),
                Utils.unknownIfNull(getParentProduct(), productProfile -> productProfile.getTreeNodeName(true))
        );
    }

    // fast leaf detection that prevents from loading all of the descendants
    @Stubbed
    public boolean isLeaf() {
        // An invalid element is never a leaf; only the direct child list is checked.
        return isValid() && getChildren().isEmpty();
    }

    // fast leaf detection that ignores topic-based redirect elements 'jump to'
    // or such elements show up as tree leaves, but has their own icon/behavior that
    // differs from typical article ToC leaf elements
    public boolean isTopicLeaf() {
        // Requires a topic, excludes jump redirects, and then applies the leaf check.
        return getTopic().getStringValue() != null && !isJumpRedirect() && isLeaf();
    }

    public ProductProfile getParentProduct() {
        // Non-strict lookup, passing false as getParentOfType's strict flag, of the enclosing
        // product profile.
        return getParentOfType(ProductProfile.class, false);
    }

    /**
     * Calls equals on the non-null argument, so a model element without a topic property simply
     * fails to match.
     */
    public static Predicate<ModelTagElement> IS_TOC_FOR_TOPIC(@NotNull String referencedTopic) {
        return tocTagElement -> referencedTopic.equals(tocTagElement.getProperty(TOPIC));
    }

    /**
     * Searches every element under the parent product's root, not only this element's subtree.
     */
    public boolean hasDescendantTocFor(@Nullable String referencedTopic) {
        if (referencedTopic == null)
            return false;

        return getParentProduct().getRoot().getDescendantElementsAsList().stream()
                .anyMatch(IS_TOC_FOR_TOPIC(referencedTopic));
    }

    @Nullable
    public TocElement findDescendantTocFor(@Nullable String referencedTopic) {
        if (referencedTopic == null)
            return null;

        // findAny returns some matching element when several share a topic; tryCast yields null if
        // the match's DOM element is not a ToC element.
        return getParentProduct().getRoot().getDescendantElementsAsList().stream()
                .filter(IS_TOC_FOR_TOPIC(referencedTopic))
                .findAny()
                .map(ModelTagElement::getDomElement)
                .map(o -> ObjectUtils.tryCast(o, TocElement.class))
                .orElse(null);
    }

    /**
     * Depth-first, sets origin to the containing module's name on this tag and every nested tag
     * that has none; existing origins are kept, and nothing is set when no module is found.
     */
    private void adjustOrigins(@NotNull XmlTag tag) {
        if (tag.getAttribute("origin") == null) {
            HelpModule containingModule = getContainingModule();
            if (containingModule != null) {
                tag.setAttribute("origin", containingModule.getName());
            }
        }

        for (XmlTag subTag : tag.getSubTags()) {
            adjustOrigins(subTag);
        }
    }

    // utility that is used for both 'move' and 'copy' operations (the flag distinguishes between them)
    @Nullable
    public TocElement copyOrMove(@NotNull TocElement location, boolean move) {
        // Elements without a valid parent ToC element, such as ones directly under a product, are
        // not copied and yield null.
        TocElement currentLocationParent = getParentTocElement();
        if (currentLocationParent == null || !currentLocationParent.isValid())
            return null;

        return modify(() -> {
            // The copy always becomes the first child of the destination.
            TocElement newTocElement = location.addTocElement(0);
            newTocElement.copyFrom(this);

            // adjust origins if necessary
            if (!location.getContainingModule().equals(getContainingModule())) {
                adjustOrigins(newTocElement.getXmlTag());
            }

            // The original is removed only after copyFrom has read it, so a move never loses
            // content.
            if (move) {
                undefine();
            }

            return newTocElement;
        });
    }


    @NotNull
    @Override
    public TocElement newItem() {
        // New items are appended as toc-element tags at the end of this element.
        return addTocElement();
    }

    @NotNull
    @Override
    @Stubbed
    public List<TocElement> getItems() {
        // Flattened pre-order list of all descendants, not just direct children.
        return getDescendants();
    }

    @Override
    @Nullable
    public PsiElement getReferenceElement() {
        // Reference resolution goes through the topic attribute's XML value.
        return getTopic().getXmlAttributeValue();
    }

    /**
     * @param up   if 'true', then move up, else - move down
     * @param step number of positions to move by
     */
    @Nullable
    public TocElement moveUpDown(boolean up, int step) {
        // curIndex counts all sub-tags of the parent tag, while siblings holds the parent's ToC
        // children.
        TocElement parent = getParentTocElement();
        List<TocElement> siblings = parent.getChildren();
        int curIndex = indexSelf();

        if (curIndex == 0 && up) {
            return null; // can't move top element up
        }

        if (curIndex == siblings.size() - 1 && !up) {
            return null; // can't move down the last element
        }

        // Target index before separator skipping, kept within the sibling list. For example,
        // curIndex 3 with up and step 2 gives 1; curIndex 3 with down and step 2 gives 5 when
        // there are at least six siblings.
        int newIndex = up ? Math.max(curIndex - step, 0) : Math.min(curIndex + step, siblings.size() - 1);

        return modify(() -> {

            // Moving up starts the scan one slot after newIndex and walks backwards; moving down
            // starts at newIndex and walks forwards.
            int i = up ? newIndex + 1 : newIndex; // calculate initial anchor index
            TocElement anchor;
            // a separator can't be the first element
            // a separator can not be in the last index
            do {
                anchor = siblings.get(i);
                i += up ? -1 : 1;
            } while (i != 0 && i != siblings.size() - 1 && !anchor.isVisibleElement());
            if (anchor != null) {
                // Insert the copy before removing the original. Example moving down: curIndex 1,
                // step 1, newIndex 2, i 3; inserting at 3 and then removing index 1 leaves the
                // element at 2.
                TocElement repl = parent.addTocElement(i);
                repl.copyFrom(this);
                undefine();

                return repl;
            }

            return null;
        });
    }

    /**
     * Moves the element into its grandparent ('true') or into its next sibling ('false'), if possible
     */
    @Nullable
    public TocElement shiftUpOrDown(boolean direction) {
        // Without a parent ToC element there is nowhere to shift to.
        TocElement currentParent = getParentTocElement();
        if (currentParent == null)
            return null;

        // True picks the grandparent and false the next sibling; either can be null, and that
        // yields null.
        TocElement newParent = direction
                ? getParentTocElement().getParentTocElement()
                : getNextSibling();
        // Delegates to copyOrMove with move set, so the element becomes the first child of its new
        // parent.
        return newParent == null
                ? null
                : copyOrMove(newParent, true);
    }

    /**
     * Adds the child into the element.
     *
     * @param id identifier of a topic to include, base name of the topic to be precise
     */
    @NotNull
    public TocElement addChild(@NotNull String id, int index) {
        // Creates a toc-element at the index and stores the id as its topic; no duplicate check is
        // made here.
        return modify(() -> {
            TocElement newElement = addTocElement(index);
            newElement.getTopic().setStringValue(id);
            return newElement;
        });
    }

    /**
     * Adds the child into the top of element children.
     *
     * @param id identifier of a topic to include, base name of the topic to be precise
     */
    @NotNull
    public TocElement addChild(@NotNull String id, @Nullable String origin) {
        // Always inserts at the top and also sets the origin attribute to the given value.
        return modify(() -> {
            TocElement newElement = addTocElement(0);
            newElement.getTopic().setStringValue(id);
            newElement.getOrigin().setStringValue(origin);
            return newElement;
        });
    }

    /**
     * @param topic article to add
     * @return <code>null</code> if an article specified has a ToC already using it in the current product
     */
    @Nullable
    public TocElement addChild(@NotNull Article.ArticleProxy topic, int index) {
        // If someone add an entry to the ToC which already exists then this entry will be duplicated.

        ProductProfile product = getParentProduct();
        // The duplicate check covers the whole product; the error balloon is shown only when a
        // module is found, but null is returned either way.
        if (product.hasDescendantTocFor(topic.getId())) {
            HelpModule helpModule = getContainingModule();
            if (helpModule != null) {
                Utils.showError(
                        StardustBundle.message(
                                "config.toc.element.already.exists.message.balloon",
                                topic.getId(),
                                product.getTreeNodeName(true)
                        ),
                        helpModule.getIdeaProject(),
                        null
                );
            }

            return null;
        }

        // The check used the article id, but the topic written is the article's file name.
        return addChild(topic.getFileName(), index);
    }

    public TocElement addChild(@NotNull String id) {
        // Same product-wide duplicate check as the article overload, then inserts the id at the
        // top.
        ProductProfile product = getParentProduct();
        if (product.hasDescendantTocFor(id)) {
            HelpModule helpModule = getContainingModule();
            if (helpModule != null) {
                Utils.showError(
                        StardustBundle.message(
                                "config.toc.element.already.exists.message.balloon",
                                id,
                                product.getTreeNodeName(true)
                        ),
                        helpModule.getIdeaProject(),
                        null
                );
            }
            return null;
        }
        return addChild(id, 0);
    }

    @NotNull
    public TocElement addWrapper(@NotNull String text) {
        // A wrapper carries only a toc-title; requireNonNull throws NullPointerException if modify
        // yields null.
        return Objects.requireNonNull(modify(() -> {
            TocElement newElement = addTocElement();
            newElement.getTocTitle().setStringValue(text);
            return newElement;
        }));
    }

    @NotNull
    public TocElement addWrapper(@NotNull String text, int index) {
        // Same as the appending overload, but inserts at the given index.
        return Objects.requireNonNull(modify(() -> {
            TocElement newElement = addTocElement(index);
            newElement.getTocTitle().setStringValue(text);
            return newElement;
        }));
    }

    @Override
    public String toString() {
        // An element without a tag prints as invalid; otherwise the tag text is shortened with an
        // ellipsis to a 30-character budget.
        XmlTag tag = getXmlTag();
        if (tag == null)
            return "toc:<invalid>";

        return "toc:`" + StringUtil.shortenPathWithEllipsis(tag.getText(), 30, true) + "`";
    }

    private static String identityHash(@Nullable Object that) {
        return that == null ? "<null>" : "@" + Integer.toHexString(System.identityHashCode(that));
    }

    @Nullable
    public Article getBaseTopic() {
        // The origin attribute resolves to a help module, read through ReadActionHelper; the topic
        // string is then looked up as an article in it.
        final GenericAttributeValue<HelpModule> origin = getOrigin();
        HelpModule module = ReadActionHelper.wrapperSlowOperationKnownIssue(origin::getValue);
        return (module == null) ? null : module.findArticle(getTopic().getStringValue());
    }

    @Nullable
    public Topic getContentTopic() {
        // Only XML-based articles have a content DOM; anything else gives null.
        final Article topic = getBaseTopic();
        return (topic != null && topic.isXmlBased()) ? topic.getContentDom() : null;
    }

    @Nullable
    @Nls
    public String getTreeNodeName(boolean forToc) {
        // Runs the context-aware overload with the parent product inside a read action when one is
        // needed.
        return ReadActionsKt.fastReadActionIfNeeded(() -> getTreeNodeName(getParentProduct(), forToc));
    }

    /**
     * @param overridingContext <code>null</code> means the current product
     */
    @Nullable
    @Nls
    public String getTreeNodeName(@Nullable ProductProfile overridingContext, boolean forToc) {
        // A null context falls back to the solution's current product.
        final ProductProfile context =
                overridingContext != null
                        ? overridingContext
                        : getContainingModule().getSolution().getCurrentProduct();

        String title = getTreeNodeNameNoVars(forToc, context);

        // Variable substitution is skipped when the raw title has no references; otherwise
        // ValueUtils.use resolves them against the context and its module.
        if (!ValueUtils.hasVariableReferences(title)) {
            return title;
        }

        return ValueUtils.use(title, null, context, context.getContainingModule());
    }

    @NotNull
    @Nls
    public String getTreeNodeNameNoVars(boolean forToc, @Nullable ProductProfile overridingContext) {
        // "?" marks an invalid element; a missing product below gives the same marker.
        if (!isValid()) return "?";

        final ProductProfile product =
                overridingContext != null
                        ? overridingContext
                        : HelpSolution.getInstance(getProject()).getCurrentProduct();

        if (product == null) return "?";

        // Jump redirects are labelled with their target instead of a title.
        if (isJumpRedirect()) {
            if (!StringUtil.isEmptyOrSpaces(getRef().getStringValue())) {
                // The product name comes from the resolved in attribute, with "?" when it does not
                // resolve.
                return StardustBundle.message(
                        "config.toc.element.jump.to.0.in.1",
                        getRef().getStringValue(),
                        getIn().getValue() == null ? "?" : getIn().getValue().getProductName()
                );
            } else {
                return StardustBundle.message(
                        "config.toc.element.jump.to.0",
                        getHref().getStringValue()
                );
            }
        }

        nebula.core.config.product.TocElement.NebulaTitle nebulaTitle =
                GetTitleFromNebulaKt.getTitleFromNebula(this, forToc);
        // Fallback is the tag name with its position, for example "toc-element[2]".
        return nebulaTitle != null ? nebulaTitle.title() : getXmlTag().getName() + "[" + indexSelf() + "]";
    }

    @NotNull
    public List<TocElement> getDescendants() {
        // Pre-order, depth-first: each child is followed by its own descendants; the result is
        // unmodifiable.
        List<TocElement> result = new ArrayList<>();
        for (TocElement elem : getChildren()) {
            result.add(elem);
            result.addAll(elem.getDescendants());
        }
        return Collections.unmodifiableList(result);
    }

    @NotNull
    public List<TocElement> getIndepthChildren(@Nullable ProductProfile caller) {
        // The root comes from the caller's product id when a caller is given, else from the parent
        // product.
        ProductProfile parentProduct = getParentProduct();
        ModelTagElement root =
                caller == null
                        ? parentProduct.getRoot()
                        : parentProduct.getRoot(caller.getId().getStringValue());

        String searchId = getUniqueId();
        // First tries the unique-id map; if that misses, the first model element with the same
        // topic property is used.
        ModelTagElement searchById = root.getDescendantElements().get(searchId);
        ModelTagElement thisInCaller = searchById != null
                ? searchById
                : root.getDescendantElementsAsList()
                .stream()
                .filter(e -> searchId.equals(e.getProperty("topic")))
                .findFirst()
                .orElse(null);

        // Returns the children found in that model as DOM elements, dropping entries without one;
        // an element not found gives an empty list.
        return thisInCaller == null
                ? Collections.emptyList()
                : thisInCaller.getChildElementsAsList().stream()
                .map(e -> (TocElement) e.getDomElement())
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @NotNull
    public List<TocElement> getInDepthDescendants(@Nullable ProductProfile caller) {
        // Pre-order like getDescendants, but following the model of the caller product; the list
        // is mutable.
        List<TocElement> result = new ArrayList<>();
        for (TocElement elem : getIndepthChildren(caller)) {
            result.add(elem);
            result.addAll(elem.getInDepthDescendants(caller));
        }
        return result;
    }

    @Override
    @NotNull
    public String getDisplayName() {
        // The second message argument is the topic when present, else the untranslated title.
        String topic = getTopic().getStringValue();
        return StardustBundle.message(
                "config.toc.element.name",
                getTreeNodeName(true),
                topic == null ? getTreeNodeNameNoVars(true, null) : topic
        );
    }

    @Nullable
    public TocElement getParentTocElement() {
        // Strict lookup, so the element itself is never returned; invalid elements have no parent.
        if (!isValid()) return null;
        return getParentOfType(TocElement.class, true);
    }

    @NotNull
    public Icon getTreeIcon() {
        // Invalid elements get an error mark, leaves a text icon, others a folder.
        if (!isValid())
            return AllIcons.Nodes.ErrorMark;

        if (isLeaf()) {
            return AllIcons.FileTypes.Text;
        } else {
            return AllIcons.Nodes.Folder;
        }
    }

    @Override
    @NotNull
    public List<String> getPublicationReferences() {
        // Plain URL entries and invalid elements publish no references.
        if (isUrl() || !isValid()) {
            return Collections.emptyList();
        }

        Article baseTopic = getBaseTopic();
        if (baseTopic != null) {
            String helpId = baseTopic.getHelpId();

            // Example: helpId "setup;install" gives "setup", and an empty helpId falls back to the
            // topic's base file name.
            return Collections.singletonList(
                    helpId != null && !helpId.isEmpty()
                            ? helpId.contains(";")
                            ? helpId.split(";")[0]
                            : helpId
                            : Utils.getBaseFileName(getTopic().getStringValue())
            );
        }

        // Without an article, the base file name of the unique id is used.
        return Collections.singletonList(Utils.getBaseFileName(getUniqueId()));
    }

    @Nullable
    public TocElement getNextSibling() {
        // Top-level elements have no next sibling.
        TocElement parentTocElement = getParentTocElement();
        if (parentTocElement == null)
            return null;

        List<TocElement> siblings = parentTocElement.getChildren();
        // indexOf uses the overridden equals, so the first sibling with the same topic and id is
        // the one located.
        int indexOf = siblings.indexOf(this);
        if (indexOf == siblings.size() - 1)
            return null;

        return siblings.get(indexOf + 1);

    }

    @Nullable
    public TocElement getPrevSibling() {
        // Same lookup as getNextSibling, returning null at the first position.
        TocElement parentTocElement = getParentTocElement();
        if (parentTocElement == null)
            return null;

        List<TocElement> siblings = parentTocElement.getChildren();
        int indexOf = siblings.indexOf(this);
        if (indexOf == 0)
            return null;

        return siblings.get(indexOf - 1);

    }

    @Nullable
    public PsiElement getEditableTarget() {
        // Prefers the anchor's reference element; falls back to the article's associated file;
        // null when invalid or when neither exists.
        if (!isValid())
            return null;

        PsiElement navElement = null;
        ContentElement targetElement = getAnchor().getValue();
        if (targetElement != null) {
            navElement = targetElement.getReferenceElement();
        } else {
            Article baseTopic = getBaseTopic();
            if (baseTopic != null) {
                navElement = baseTopic.getAssociatedFile();
            }
        }

        return navElement;
    }

    /**
     * Opens the target's file one character past its text offset when that file is valid; with no
     * target the element's own tag is opened.
     */
    public void openInEditor() {
        PsiElement navElement = getEditableTarget();
        if (navElement != null) {
            PsiFile file = navElement.getContainingFile();
            if (file != null && file.isValid()) {
                new OpenFileDescriptor(navElement.getProject(),
                        navElement.getContainingFile().getVirtualFile(),
                        navElement.getTextOffset() + 1).navigate(true);
            }
        } else {
            openSelfInEditor();
        }
    }

    /**
     * -1 for invalid elements or ones without a parent ToC element; indexOf relies on equals.
     */
    public int getPosition() {
        if (isValid()) {
            TocElement parent = getParentTocElement();
            if (parent != null) {
                return parent.getChildren().indexOf(this);
            }
        }
        return -1;
    }

    @Nullable
    public TocElement findDescendantWithId(@Nullable String id) {
        if (id == null)
            return null;

        // First match in pre-order over all descendants.
        for (TocElement elem : getDescendants()) {
            if (id.equals(elem.getId().getStringValue())) {
                return elem;
            }
        }
        return null;
    }

    @Nullable
    public TocElement getIncludeByTarget(@Nullable String id) {
        if (id == null) {
            return null;
        }
        // Returns the first descendant include, in pre-order, whose included-element value equals
        // the id.
        for (TocElement elem : getDescendants()) {
            if (elem instanceof Include
                    && id.equals(((Include) elem).getIncludedElement().getStringValue())) {
                return elem;
            }
        }
        return null;
    }

    /**
     * Include 'this' element into the 'target'.
     */
    public void includeTo(@NotNull TocElement target) {
        // Adds an include to the target that points back at this element by product id and element
        // id.
        target.modify(() -> {
            Include include = target.addInclude();
            // Origin is written only when the include lands in a different module than this
            // element.
            if (!include.getContainingModule().equals(getContainingModule())) {
                include.getOrigin().setStringValue(getContainingModule().getName());
            }
            include.getFrom().setStringValue(getParentProduct().getId().getStringValue());
            include.getIncludedElement().setStringValue(getId().getStringValue());
        });
    }


    /**
     * Short-circuits the iteration of ToC descendants by returning no children.
     */
    @NotNull
    public final List<TocElement> getMockContentChildren() {
        // Always empty, and final so subclasses cannot change it.
        return Collections.emptyList();
    }

    @NotNull
    public List<TocElement> descendantsAndSelf() {
        List<TocElement> result = new ArrayList<>();
        result.add(this);
        result.addAll(getDescendants());
        return result;
    }

    @Override
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof TocElement) {
            TocElement that = (TocElement) obj;

            // Invalid elements, and any comparison while the solution is disposed, are never
            // equal.
            if (!isValid() || !that.isValid())
                return false;

            if (HelpSolution.getInstance(getProject()).isDisposed()) {
                return false;
            }

            // Two wrappers are equal only when they share the same XML element.
            if (isWrapper() && that.isWrapper()) {
                return Objects.equals(getXmlElement(), that.getXmlElement());
            } else {
                // elements are equal when both the topic and the id match
                String thisTopic = getTopic().getStringValue();
                String thatTopic = that.getTopic().getStringValue();
                String thisId = getId().getStringValue();
                String thatId = that.getId().getStringValue();

                // Nulls compare equal, so two entries with topic "a.md" and no id are equal even
                // in different places.
                return Objects.equals(thisTopic, thatTopic) && Objects.equals(thisId, thatId);
            }
        }
        return false;
    }

    @NotNull
    public Set<String> getWebFileNames(@Nullable ProductProfile context) {
        // Elements without a topic publish no web files.
        if (getTopic().getStringValue() == null) {
            return Collections.emptySet();
        }

        Set<String> result = new HashSet<>();
        // The primary name uses the given context, or the parent product when none is given.
        String primaryFileNameStem = getPrimaryWebFileName(context == null ? getParentProduct() : context);

        result.add(primaryFileNameStem);

        // auxillary names
        if (getRedirs().getValue() != null) {
            // Redirect names from the attribute, with duplicates removed by the set.
            result.addAll(getRedirs().getValue());
        }

        // Accepted names from a referenced redirect rule are added as well.
        RedirectRule redirectRule = getRedirRef().getValue();
        if (redirectRule != null) {
            List<Accept> acceptList = redirectRule.getAcceptList();
            if (acceptList != null) {
                result.addAll(acceptList.stream()
                        .map(Accept::getAcceptedName)
                        .collect(Collectors.toSet()));
            }
        }

        return result;
    }

    public String getPrimaryWebFileName(@Nullable ProductProfile context) {
        /*
            Determine the file name in the following order:
            1. The web name of the article associated with the ToC element if it has one
            2. The base file name of the topic without extension, formatted for the idea family
         */
        final Article article = getBaseTopic();
        // An article's explicit web name wins over any name derived from the topic.
        if (article != null) {
            String customFileName = getBaseTopic().getWebName();

            if (customFileName != null) {
                return customFileName;
            }
        }

        // Example: topic "getting-started.md" gives the stem "getting-started", so the result is
        // "getting-started.html" outside the idea family.
        String id = FileUtilRt.getNameWithoutExtension(getTopic().getStringValue());

        // the file name is formatted only if the build script of the context belongs to the idea family
        Build script = Optional.ofNullable(getContainingModule())
                .map(HelpModule::buildScripts)
                .map(scripts -> scripts.getScript(context == null ? getParentProduct() : context))
                .orElse(null);
        // Only a build script whose family is "idea" triggers Utils.formatFileName on the stem.
        boolean ideaFamily = script != null && "idea".equals(script.getFamily().getStringValue());
        String helpId = ideaFamily ? Utils.formatFileName(script, id) : id;

        return helpId + ".html";
    }

    public int indexSelf() {
        XmlTag tag = getXmlTag();
        // Position among all sub-tags of the parent XML tag, whatever their kind.
        return Arrays.asList(tag.getParentTag().getSubTags()).indexOf(tag);
    }


    /**
     * A wrapper has a ToC title but no topic.
     */
    public boolean isWrapper() {
        // True only when there is no topic and a toc-title is set.
        return getTopic().getStringValue() == null && getTocTitle().getStringValue() != null;
    }

    // structure view
    public Icon getIconForStructure() {
        // Structure view reuses the tree icon.
        return getTreeIcon();
    }

    public String getDescriptionForStructure() {
        // A null or empty name is shown as a pair of quote characters.
        String name = getTreeNodeName(true);
        return (name != null && !name.isEmpty()) ? name : "\"\"";
    }

    @Override
    public void navigate(boolean b) {
        ((Navigatable) getXmlTag()).navigate(b);
    }

    @Override
    public boolean canNavigate() {
        // Always navigable, but never as source navigation.
        return true;
    }

    @Override
    public boolean canNavigateToSource() {
        return false;
    }

    public boolean isJumpRedirect() {
        // Both ref and in must be non-blank for the element to count as a jump redirect.
        return !StringUtil.isEmptyOrSpaces(getRef().getStringValue()) && !StringUtil.isEmptyOrSpaces(getIn().getStringValue());
    }
}
