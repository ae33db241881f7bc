/*
 * Wraps one help-topic file, either an XML topic or a Markdown file, as a model root owner,
 * building one cached ModelTagElement tree per product key. Instances are obtained through
 * ArticleStorage by the static getInstance methods, and each is registered under the HelpSolution
 * for disposal. Markdown files are first converted to in-memory topic XML, so both kinds are read
 * through the same tree. Property writes run inside write command actions: XML files get root-tag
 * attributes, while Markdown files get "[//]: # (name: value)" comment lines in their text.
 * Disposal releases the file pointer, drops the cached roots and removes the article from storage.
 */
package stardust.project.content.article.model;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.impl.source.html.HtmlFileImpl;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.markdown.TransformedMarkdown;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import nebula.core.model.IdGenerator;
import nebula.util.ReadActionHelper;
import nebula.util.TokenFilter;

import org.apache.commons.io.FilenameUtils;
import org.intellij.plugins.markdown.lang.MarkdownLanguage;
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpModuleKt;
import stardust.project.HelpSolution;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.content.Topic;
import stardust.project.dom.content.WebFileName;
import stardust.project.dom.inspections.annotators.ContentConditionalAnnotator;
import stardust.project.model.ModelRootOwner;
import stardust.project.model.ModelTagElement;
import stardust.ui.views.dom.tree.NewArticleData;
import stardust.util.PsiRefUtil;
import stardust.util.Utils;

public class Article implements ModelRootOwner, Disposable {

    public static final String TITLE = "title";
    /**
     * MessageFormat pattern for the start of a Markdown property line; formatting it with
     * "help-id" gives "[//]: # (help-id:".
     */
    private static final String MD_PROPERTY_PFX = "[//]: # ({0}:";

    private static final Logger LOG = Logger.getInstance(Article.class);

    /**
     * One cached root per product key, filled lazily by getRoot(String) and emptied in dispose.
     */
    private final Map<String, CachedValue<ModelTagElement>> ROOTS;

    private final HelpSolution solution;
    private final CachedValuesManager manager;
    /**
     * Storage key given by ArticleStorage; it is used again in dispose to remove this instance
     * from that storage.
     */
    private final String key;

    /**
     * Not final because getRoot(String) replaces it with a fresh pointer when the pointed-to PSI
     * file has become invalid.
     */
    private SmartPsiElementPointer<PsiFile> associatedFilePointer;

    /**
     * Resolved lazily by getHelpModule and kept once it is non-null.
     */
    private HelpModule module;

    private final ArticleStorage myArticleStorage;

    /**
     * Registering with the solution as parent means disposing the solution disposes every article
     * created here.
     */
    Article(@NotNull PsiFile associatedFile, @NotNull String key) {
        ROOTS = new ConcurrentHashMap<>();
        Project project = associatedFile.getProject();
        myArticleStorage = ArticleStorage.getArticleStorage(project);
        associatedFilePointer = SmartPointerManager.createPointer(associatedFile);
        solution = HelpSolution.getInstance(project);
        manager = CachedValuesManager.getManager(associatedFile.getProject());
        this.key = key;
        LOG.debug("Article:<init> : " + this + ", file: " + associatedFile + ", total known articles: " + myArticleStorage.getSize());
        Disposer.register(solution, this);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) + ",key=[" + key + "]";
    }

    /**
     * Removes the article from storage first and then disposes it; dispose itself also asks the
     * storage to forget the same key.
     */
    public static void forgetArticle(@NotNull HelpModule module,
                                     @NotNull String fileName) {
        Project project = module.getIdeaProject();
        ArticleStorage storage = ArticleStorage.getArticleStorage(project);
        Article article = storage.forgetArticle(module, fileName);
        if (article != null) {
            Disposer.dispose(article);
        }
    }

    /**
     * Narrow read-only view of an article; the wrapper holds the article and computes every value
     * on each call.
     */
    public interface ArticleProxy {
        @NotNull
        String getId();

        @NotNull String getFileName();

        boolean isLibrary();

        boolean isXmlBased();

        @Nullable
        String getOriginModuleName();

        @NotNull
        static ArticleProxy wrap(@NotNull Article article) {
            return new ArticleProxy() {
                @Override
                public @NotNull String getId() {
                    return article.getId();
                }

                @Override
                public @NotNull String getFileName() {
                    return article.getName();
                }

                @Override
                public boolean isLibrary() {
                    return article.isLibrary();
                }

                @Override
                public boolean isXmlBased() {
                    return article.isXmlBased();
                }

                @Override
                public @Nullable String getOriginModuleName() {
                    // The origin module is looked up from the associated file on every call, not
                    // from the article's cached module.
                    HelpModule originModule = HelpSolution.moduleForPsiElement(article.getAssociatedFile());
                    return originModule == null ? null : originModule.getName();
                }
            };
        }
    }

    @Nullable
    public static ArticleProxy getArticleProxy(@NotNull PsiFile file) {
        var article = Article.getInstance(file);
        return article == null ? null : ArticleProxy.wrap(article);
    }

    @Nullable
    public static Article getInstance(@NotNull PsiFile file) {
        // Works on the original file, so a copy of a file resolves to the same article as the file
        // itself.
        PsiFile originalFile = file.getOriginalFile();
        PsiFile psiFile;
        if (originalFile instanceof HtmlFileImpl && PsiRefUtil.XML_INSIDE_OUR_MARKDOWN.accepts(originalFile)) {
            // XML injected into a markdown topic belongs to the markdown article
            psiFile = originalFile.getViewProvider().getPsi(MarkdownLanguage.INSTANCE);
        } else {
            psiFile = originalFile;
        }
        if (!(psiFile instanceof MarkdownFile) && !(psiFile instanceof XmlFile)) {
            return null;
        }

        if (psiFile instanceof XmlFile) {
            // Build profile files become articles without the topic-file and root-tag checks
            // applied below.
            if ("buildprofiles.xml".equals(psiFile.getName())) {
                ArticleStorage storage = ArticleStorage.getArticleStorage(file.getProject());
                return storage.findOrCreateArticle(psiFile);
            } else if (!PsiRefUtil.OUR_TOPIC_FILE.accepts(file)) {
                return null;
            }
            XmlTag rootTag = ((XmlFile) file).getRootTag();
            // Other XML files qualify only when their root tag is named "topic".
            if (rootTag == null || !"topic".equals(rootTag.getName())) {
                return null;
            }
        }
        ArticleStorage storage = ArticleStorage.getArticleStorage(file.getProject());
        return storage.findOrCreateArticle(psiFile);
    }

    @Nullable
    public static Article getInstance(@NotNull HelpSolution solution, @NotNull String key) {
        ArticleStorage storage = ArticleStorage.getArticleStorage(solution.getIdeaProject());
        Article result = storage.findArticle(key);
        if (result != null) {
            return result;
        }
        // fall back to a "module/file" key
        String[] pair = key.split("/");
        if (pair.length <= 1) {
            return null;
        }
        return Optional.ofNullable(solution.getHelpModuleByName(pair[0]))
                .map(module -> module.findArticle(pair[1]))
                .orElse(null);
    }


    /**
     * Chooses the template from the extension: "intro.md" gives base name "intro" with the MD
     * template, while "intro.topic" and "intro" both use the XML template with base name "intro".
     */
    public static @NotNull Article createArticle(@NotNull String id, @NotNull HelpModule module) {
        var baseName = id;
        String template;
        if (id.endsWith(".topic")) {
            baseName = StringUtil.trimEnd(id, ".topic");
            template = "Writerside Empty XML Topic";
        } else if (id.endsWith(".md")) {
            baseName = StringUtil.trimEnd(id, ".md");
            template = "Writerside Empty MD Topic";
        } else {
            template = "Writerside Empty XML Topic";
        }

        var article = new NewArticleData(baseName, id)
                .createArticle(module.getSolution(), template, "", module);

        //noinspection ConstantConditions
        return article;
    }

    public @Nullable ModelTagElement getRoot(@Nullable ProductProfile key) {
        // A null profile yields null here, whereas getRoot(String) treats null as the unfiltered
        // key.
        return key == null ? null : getRoot(key.getId().getStringValue());
    }

    public boolean isValid() {
        // An article is valid only if both its PSI file and the underlying virtual file still
        // exist and are valid.
        PsiFile associatedFile = associatedFilePointer.dereference();
        if (associatedFile == null || !associatedFile.isValid()) {
            return false;
        }
        VirtualFile virtualFile = associatedFile.getVirtualFile();
        return virtualFile != null && virtualFile.isValid();
    }

    @Override
    public @Nullable ModelTagElement getRoot(@Nullable String key) {
        PsiFile associatedFile = associatedFilePointer.dereference();
        // If the PSI file is gone, it is looked up again from the module and the virtual file the
        // pointer still reports; failing that, the method logs an error and returns null.
        if (associatedFile == null || !associatedFile.isValid()) {
            HelpModule module = getHelpModule();
            VirtualFile vFile = getContainerFile();
            if (module == null || vFile == null) {
                LOG.error("Cannot recreate the root after psiFile invalidation: module: " + module + ", file: " + vFile);
                return null;
            }
            PsiFile recreatedAssociatedFile = PsiManager.getInstance(module.getIdeaProject()).findFile(vFile);
            if (recreatedAssociatedFile == null) {
                LOG.error("Cannot recreate the psiFile: module: " + module + ", file: " + vFile);
                return null;
            }
            associatedFilePointer = SmartPointerManager.createPointer(recreatedAssociatedFile);
        }

        // A null key maps to the neutral string of the all-tokens filter, so unfiltered requests
        // share one cache entry.
        if (key == null) {
            key = TokenFilter.ALL_FILTER.toStringNeutral();
        }
        // Each key gets its cached value created once; the value itself is rebuilt after any PSI
        // modification, because it depends on the global modification count.
        if (!ROOTS.containsKey(key)) {
            var finalKey = key;
            // markdown articles are modelled through their in-memory topic XML
            CachedValue<ModelTagElement> cached = manager.createCachedValue(() -> {
                // Reads the field inside the provider, so a pointer replaced above is picked up on
                // the next recomputation.
                PsiElement dereferenced = associatedFilePointer.dereference();
                XmlTag rootTag;
                if (dereferenced instanceof XmlFile) {
                    rootTag = ((XmlFile) dereferenced).getRootTag();
                } else {
                    var file = associatedFilePointer.dereference();
                    if (file == null) {
                        LOG.error("Cannot restore the associated psiFile: vFile = " + associatedFilePointer.getVirtualFile());
                        return null;
                    }
                    // Markdown conversion uses the module's id generator, or the default generator
                    // when no module is found.
                    var idGenerator = Optional.ofNullable(getHelpModule())
                            .map(HelpModuleKt::getidGenerator)
                            .orElseGet(IdGenerator::getDEFAULT);

                    var transformedMarkdown = TransformedMarkdown.transformToTopicXml(file,
                            true,
                            idGenerator);
                    var xmlFile = transformedMarkdown.createInMemoryXmlFile(file);
                    rootTag = xmlFile.getRootTag();
                }
                // A file without a root tag gives no cached model, and getRoot returns null.
                if (rootTag == null) {
                    return null;
                }
                var root = new ModelTagElement(this, null, finalKey, rootTag, false);
                return CachedValueProvider.Result.create(root, PsiModificationTracker.MODIFICATION_COUNT);
            });
            ROOTS.put(key, cached);
        }
        return ROOTS.get(key).getValue();
    }

    @Override
    public @Nullable ModelTagElement getRoot() {
        if (!isValid()) {
            return null;
        }
        ProductProfile currentProduct = solution.getCurrentProduct();
        // The product key is the profile's id attribute or, when that is absent, the base name of
        // the profile's container file name (a file "hi.tree" gives "hi"); with no current product
        // the key is null.
        String productId = currentProduct == null
                ? null
                : (currentProduct.getId().getStringValue() == null
                ? FilenameUtils.getBaseName(Utils.retrieve(currentProduct.getContainerFile(), "", VirtualFile::getName))
                : currentProduct.getId().getStringValue());
        return getRoot(productId);
    }

    @Override
    public @Nullable ModelRootOwner getOwnerOf(@NotNull ModelTagElement element) {
        // The "origin" property names the module an element came from and defaults to this
        // article's module. An element whose id equals this file's name in the same module belongs
        // to this article.
        String origin = element.getRawProperty("origin");
        String fromModule = origin == null ? getHelpModule().getName() : origin;
        boolean sameModule = fromModule.equals(getHelpModule().getName());
        if (sameModule && getName().equals(element.getId())) {
            return this;
        }
        // Otherwise the owner is looked up as "origin/from". For example, origin "lib" with from
        // "shared.topic" tries "lib/shared.topic" and then, since "lib" is another module, the
        // same file name in this article's own module.
        Article resolved = getInstance(getHelpSolution(), fromModule + "/" + element.getRawProperty("from"));
        if (resolved == null && !sameModule) {
            resolved = getInstance(getHelpSolution(), getHelpModule().getName() + "/" + element.getRawProperty("from"));
        }
        return resolved;
    }

    @Override
    @Nullable
    public String getLocatorKey(@NotNull ModelTagElement element) {
        return element.getRawProperty("element-id");
    }


    public @Nullable String getWebName() {
        // Only XML topics have a content DOM, so Markdown articles have no web name.
        if (getContentDom() == null) {
            return null;
        }
        WebFileName tag = getContentDom().getWebFileName();
        XmlTag currentTag = PsiTreeUtil.getParentOfType(tag.getReferenceElement(), XmlTag.class);
        // The web file name is dropped when its enclosing tag is excluded by conditional content.
        return currentTag == null ? null : (ContentConditionalAnnotator.isExcludedContent(currentTag) ? null : tag.getValue());
    }

    @Override
    public @NotNull Map<String, nebula.core.model.ModelRootOwner.InterpolationVariable> getGlobalVariables() {
        // Variables come from the current product profile; with none selected the map is empty.
        ProductProfile product = solution.getCurrentProduct();
        return product == null
                ? Collections.<String, nebula.core.model.ModelRootOwner.InterpolationVariable>emptyMap()
                : product.getGlobalVariables();
    }

    @Override
    public @Nullable VirtualFile getContainerFile() {
        return associatedFilePointer.getVirtualFile();
    }

    @Override
    public @NotNull String getOwnerId() {
        // Produces keys such as "docs/intro.md", the same "module/file" form that
        // getInstance(HelpSolution, String) splits.
        return getHelpModule().getName() + "/" + getName();
    }

    @Override
    public @NotNull String getName() {
        // Dereferences through the read-action helper, and the assertion requires the file to
        // still exist.
        PsiFile file = ReadActionHelper.wrapperSlowOperationKnownIssue(() -> {
            return associatedFilePointer.dereference();
        });
        assert file != null;
        return file.getName();
    }

    // matches a markdown property comment of the form "[//]: # (name: value)"
    private Pattern namedPropertyRx(@NotNull String name) {
        return Pattern.compile("\\[//]: # \\(" + name + ": (.+?)\\)");
    }

    public boolean isXmlBased() {
        // Returns false for Markdown files and also when the pointer no longer resolves.
        return associatedFilePointer.dereference() instanceof XmlFile;
    }

    private void setProperty(@NotNull String propertyName, @Nullable String value) {
        if (isXmlBased()) {
            PsiFile psiFile = associatedFilePointer.dereference();
            if (!(psiFile instanceof XmlFile)) {
                return;
            }
            XmlTag tag = ((XmlFile) psiFile).getRootTag();
            if (tag == null) {
                return;
            }
            // The attribute is read before the write action starts. A missing attribute is
            // created, an existing one is overwritten, and a null value for an existing attribute
            // only logs an error.
            XmlAttribute property = tag.getAttribute(propertyName);
            modify(() -> {
                if (property == null) {
                    tag.setAttribute(propertyName, value);
                } else if (value != null) {
                    property.setValue(value);
                } else {
                    LOG.error("An attempt to set article property '$property' with a null value");
                }
            }, associatedFilePointer.getProject());
        } else {
            modify(() -> {
                        // The text comes from the PSI file, but the result is written straight to
                        // the virtual file's bytes. For example, setting help-id "x" turns a line
                        // "[//]: # (help-id: old)" into "[//]: # (help-id: x)".
                        String contents = contents();
                        String propertyPrefix = MessageFormat.format(MD_PROPERTY_PFX, propertyName);
                        if (contents.contains(propertyPrefix)) {
                            contents = namedPropertyRx(propertyName)
                                    .matcher(contents)
                                    .replaceFirst(propertyPrefix + " " + value + ")");
                        } else {
                            // A property not yet present is put at the very start of the file,
                            // on its own line before the old text.
                            contents = propertyPrefix + " " + value + ")\n" + contents;
                        }
                        try {
                            VirtualFile contentFile = associatedFilePointer.getVirtualFile();
                            // After the bytes are written, a synchronous, non-recursive refresh
                            // lets the IDE see the new content.
                            contentFile.setBinaryContent(contents.getBytes(Utils.UNICODE));
                            contentFile.refresh(false, false);
                        } catch (IOException e1) {
                            LOG.error("Exception in Article.setProperty()", e1);
                        }
                    }
                    , associatedFilePointer.getProject());
        }
    }

    @Nullable
    public PsiElement getElementIdPsiRef(@NotNull String id) {
        PsiElement result = null;
        ModelTagElement root = getRoot();
        if (root != null) {
            ModelTagElement tagElement = root.getDescendantElements().get(id);
            if (tagElement != null) {
                if (isXmlBased()) {
                    // In XML topics the result is the id attribute's value element, or the tag
                    // itself when it has no id.
                    XmlTag baseElement = tagElement.getBaseElement();
                    XmlAttribute idRef = baseElement == null || !baseElement.isValid() ? null : baseElement.getAttribute("id");
                    result = idRef == null ? baseElement : idRef.getValueElement();
                } else {
                    PsiFile psiFile = associatedFilePointer.dereference();
                    assert psiFile != null;
                    // Markdown elements record their source offset in the "_o" property; the PSI
                    // element at that offset is returned, or, for inline XML, its enclosing tag or
                    // that tag's id value.
                    PsiElement pointedElement = psiFile.findElementAt(Utils.intValueOf(tagElement.getProperty("_o")));
                    if (pointedElement instanceof XmlElement) {
                        XmlTag tag = PsiTreeUtil.getParentOfType(pointedElement, XmlTag.class);
                        if (tag != null) {
                            XmlAttribute idRef = tag.getAttribute("id");
                            result = idRef == null ? tag : idRef.getValueElement();
                        }
                    } else {
                        result = pointedElement;
                    }
                }
            }
        }
        return result;
    }

    @NotNull
    private String contents() {
        PsiFile psiFile = associatedFilePointer.dereference();
        assert psiFile != null;
        return psiFile.getText();
    }

    private static void modify(@NotNull Runnable modifier, @NotNull Project project) {
        // Running as a write command action lets the change modify PSI and documents and be undone
        // as one command.
        WriteCommandAction.runWriteCommandAction(project, modifier);
    }

    @Nullable
    public String getTitle(@Nullable ProductProfile context) {
        // A null context falls back to the unfiltered root, not to the current product.
        ModelTagElement root = getRoot(context == null ? null : context.getId().getStringValue());
        return root == null ? null : root.getTitle();
    }


    public boolean isLibrary() {
        ModelTagElement root = getRoot();
        // Only a property that parses as "true", in any letter case, marks a library; a missing
        // root or property gives false.
        return root != null && Boolean.parseBoolean(root.getProperty("is-library"));
    }


    public @NotNull PsiFile getAssociatedFile() {
        PsiFile psiFile = associatedFilePointer.dereference();
        // The assertion message carries the storage key so a lost file can be identified.
        assert psiFile != null : "Can not dereference: " + key;
        return psiFile;
    }

    /**
     * The help-id is a ';'-separated list. With help-id "a;b", adding "c" gives "a;b;c", adding
     * "b" changes nothing, and a blank id is ignored.
     */
    public void addHelpIdIfNotExists(@Nullable String id) {
        if (StringUtil.isEmptyOrSpaces(id)) {
            return;
        }
        ModelTagElement root = getRoot();
        String helpId = root == null ? null : root.getProperty("help-id");
        // With no root or no help-id yet, the id is written as the whole value.
        if (helpId == null) {
            setHelpId(id);
        } else {
            List<String> helpIdParts = new ArrayList<>(Arrays.asList(helpId.split(";")));
            if (!helpIdParts.contains(id)) {
                setHelpId(helpId + ";" + id);
            }
        }
    }


    public @Nullable Topic getContentDom() {
        // Null for Markdown articles, since only XML topics are read as a Topic DOM file.
        return associatedFilePointer == null || !isXmlBased() ? null : Utils.getDomFile(associatedFilePointer.dereference(), Topic.class);
    }

    @Override
    @Nullable
    public HelpModule getHelpModule() {
        if (module == null) {
            module = solution.getModuleForFile(associatedFilePointer.getVirtualFile());
            if (module == null) {
                var currentProduct = solution.getCurrentProduct();
                if (currentProduct != null) {
                    module = currentProduct.getHelpModule();
                } else {
                    var modules = solution.getHelpModules();
                    if (!modules.isEmpty()) {
                        module = modules.get(0);
                    }
                }
            }
        }
        return module;
    }

    /**
     * The id is the file name with its extension, for example "intro.topic".
     */
    public @NotNull String getId() {
        return getName();
    }

    public @NotNull String getDisplayName() {
        // The doubled quotes print literal quotes, giving for example "Topic 'Intro' (intro.md)",
        // with the unfiltered title.
        return MessageFormat.format("Topic ''{0}'' ({1})", getTitle(null), getId());
    }

    @Nullable
    public String getHelpId() {
        ModelTagElement root = getRoot();
        return root == null ? null : root.getProperty("help-id");
    }

    public void setHelpId(@Nullable String helpId) {
        setProperty("help-id", helpId);
    }


    public void updateIdFromFilename() {
        // Writes the base name as the "id" property, so "intro.topic" gets id "intro"; Markdown
        // files get it as a comment line.
        String filename = FilenameUtils.getBaseName(getAssociatedFile().getName());
        setProperty("id", filename);
    }

    @Override
    public @NotNull HelpSolution getHelpSolution() {
        return solution;
    }


    public void openInEditor() {
        openInEditor(true);
    }

    public void openInEditor(boolean requestFocus) {
        openInEditor(null, requestFocus);
    }

    public void openInEditor(@Nullable PsiElement at) {
        openInEditor(at, true);
    }

    /**
     * With no target element the editor opens at offset 0, the start of the file.
     */
    public void openInEditor(@Nullable PsiElement at, boolean requestFocus) {
        new OpenFileDescriptor(associatedFilePointer.getProject(),
                associatedFilePointer.getVirtualFile(),
                at == null ? 0 : at.getTextOffset()).navigate(requestFocus);
    }


    @Override
    public void dispose() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Article disposed: " + this);
        }

        if (associatedFilePointer != null) {
            SmartPointerManager.getInstance(associatedFilePointer.getProject()).removePointer(associatedFilePointer);
        }

        ROOTS.clear();
        myArticleStorage.forgetArticle(key);
    }
}
