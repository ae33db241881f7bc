/*
 * Recognises the plugin's own XML and Markdown documentation files and builds PSI patterns that
 * pick out attribute values and tag text inside them. File-level patterns check the root tag name,
 * the schema location attribute and the doctype DTD URI against a fixed list of base URLs joined
 * with known file names. These patterns are then combined with and, or and not into narrower file
 * kinds. Every value and text builder anchors its pattern to
 * OUR_XML_FILE_INCLUDING_MARKDOWN_TOPIC, so matches happen only in those XML files or in HTML
 * injected into a qualifying Markdown topic.
 */
package stardust.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.InitialPatternCondition;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.patterns.PsiFilePattern;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.html.HtmlFileImpl;
import com.intellij.psi.xml.XmlDoctype;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlProlog;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ProcessingContext;

import java.util.Set;

import org.intellij.plugins.markdown.lang.MarkdownLanguage;
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.markdown.InjectedXmlKt;
import stardust.project.HelpModule;
import stardust.project.HelpSolution;

import static com.intellij.patterns.PlatformPatterns.psiElement;
import static com.intellij.patterns.XmlPatterns.xmlAttribute;
import static com.intellij.patterns.XmlPatterns.xmlAttributeValue;
import static com.intellij.patterns.XmlPatterns.xmlFile;
import static com.intellij.patterns.XmlPatterns.xmlTag;
import static com.intellij.patterns.XmlPatterns.xmlText;
import static com.intellij.psi.xml.XmlElementType.XML_PROLOG;

/**
 * A static holder: every member is a static constant or a static pattern builder.
 */
public class PsiRefUtil {
    @NonNls
    private static final String PRIMARY_BASE = "https://resources.jetbrains.com/writerside/1.0/";
    @NonNls
    private static final String TOPIC_V2_XSD = "topic.v2.xsd";
    /**
     * Built from the primary base and the topic schema name; since that base also appears in
     * OUR_BASE_URLS, a topic declaring exactly this schema location passes the schema check in
     * OUR_TOPIC_FILE.
     */
    @NonNls
    public static final String PRIMARY_TOPIC_XSD_URI = PRIMARY_BASE + TOPIC_V2_XSD;
    @NonNls
    private static final String BUILDPROFILES_XSD = "build-profiles.xsd";
    @NonNls
    public static final String BUILDPROFILES_XSD_URI = PRIMARY_BASE + BUILDPROFILES_XSD;
    @NonNls
    private static final String LABELS_XSD = "labels.xsd";
    @NonNls
    public static final String LABELS_URI = PRIMARY_BASE + LABELS_XSD;

    /**
     * Accepted URL prefixes. Each file check appends a known file name to each prefix and needs an
     * exact string match, so a location with another scheme, host or trailing path does not match.
     */
    public static final Set<String> OUR_BASE_URLS = setOf(
            "https://resources.jetbrains.com/writerside/1.0/",
            "https://helpserver.labs.jb.gg/help/schemas/mvp/",
            "http://helpserver.labs.intellij.net/help/",
            "https://helpserver.labs.intellij.net/help/");

    /**
     * DTD names a topic file may declare; paired with every base, they give 4 × 2 = 8 candidate
     * doctype URIs.
     */
    private static final Set<String> OUR_TOPIC_DTD_URI = setOf(
            "html-entities.dtd", "xhtml-entities.dtd"
    );

    /**
     * Schema names accepted on a topic root, including the build-profiles schema, giving 8
     * candidate schema locations.
     */
    private static final Set<String> OUR_TOPIC_XSD_URI = setOf(
            TOPIC_V2_XSD, BUILDPROFILES_XSD
    );

    /**
     * Matches an XML file whose root tag has local name topic, carries a recognised schema
     * location, and follows a prolog whose doctype DTD URI is recognised; all three must hold.
     */
    public static final ElementPattern<XmlFile> OUR_TOPIC_FILE = xmlFile()
            .withRootTag(
                    xmlTag().withLocalName("topic")
                            .with(new PatternCondition<>(null) {
                                @Override
                                public boolean accepts(@NotNull XmlTag tag, ProcessingContext context) {
                                    // Reads the attribute by its qualified name, so the xsi prefix
                                    // must be written exactly this way; a missing attribute
                                    // rejects the file.
                                    var ref = tag.getAttributeValue("xsi:noNamespaceSchemaLocation");
                                    if (ref == null) return false;
                                    // Every base is joined with every schema name and compared for
                                    // equality. anyMatch stops at the first equal candidate, so
                                    // the order of the sets does not change the result.
                                    return OUR_BASE_URLS.stream()
                                            .flatMap(u -> OUR_TOPIC_XSD_URI.stream()
                                                    .map(d -> u + d))
                                            .anyMatch(ref::equals);
                                }
                            })
                            .afterSibling(
                                    psiElement().withElementType(XML_PROLOG)
                                            .with(new PatternCondition<>(null) {
                                                @Override
                                                public boolean accepts(@NotNull PsiElement psiElement, ProcessingContext context) {
                                                    var prologElement = (XmlProlog) psiElement;
                                                    if (prologElement == null) return false;
                                                    // A prolog without a doctype, or a doctype without a
                                                    // DTD URI, rejects the file before any comparison.
                                                    XmlDoctype doctype = prologElement.getDoctype();
                                                    if (doctype == null) return false;
                                                    String dtdUri = doctype.getDtdUri();
                                                    return null != dtdUri && OUR_BASE_URLS.stream()
                                                            .flatMap(u -> OUR_TOPIC_DTD_URI.stream().map(d -> u + d))
                                                            .anyMatch(dtdUri::equals);

                                                }
                                            })
                            )
            );

    /**
     * DTD names that mark any plugin XML file, topic or not; 14 names times 4 bases give 56
     * candidate URIs for OUR_FILE.
     */
    private static final Set<String> OUR_DTD_URI = setOf(
            "html-entities.dtd", "xhtml-entities.dtd",
            "ihp.dtd", "build-script.dtd", "completion-dictionary.dtd", "tags.dtd", "categories.dtd",
            "product-profile.dtd", "vars.dtd", "glossary.dtd", "redirection-rules.dtd",
            "labels-list.dtd", "build-profiles.dtd", "build-groups.dtd");

    /**
     * Root tag local names accepted by OUR_FILE, 15 in all.
     */
    private static final String[] OUR_ROOT_TAGS = arrayOf(
            "iconmaps", "propmaps", "buildprofiles", "instance-profile",
            "dictionary", "topic", "platforms", "terms", "Keymap",
            "ihp", "rules", "categories", "vars",
            "labels", "build-groups"
    );

    /**
     * Matches Markdown topic files. The class handed to InitialPatternCondition only types the
     * pattern, while accepts does the actual test.
     */
    public static final ElementPattern<MarkdownFile> OUR_MARKDOWN_FILE = new PsiFilePattern.Capture<>(
            new InitialPatternCondition<>(MarkdownFile.class) {
                @Override
                public boolean accepts(@Nullable Object o, ProcessingContext context) {
                    // instanceof already rejects null, so the helper is called only with a real
                    // Markdown file.
                    return o instanceof MarkdownFile && InjectedXmlKt.isWritersideTopicFile((MarkdownFile) o);
                }
            }
    );
    /**
     * Matches HTML PSI that lives in a Markdown file's view provider and belongs to a qualifying
     * topic. This lets the attribute patterns below also match HTML written inside Markdown
     * topics.
     */
    public static final ElementPattern<XmlFile> XML_INSIDE_OUR_MARKDOWN = xmlFile().with(new PatternCondition<>("html-injected-into-markdown") {
        @Override
        public boolean accepts(@NotNull XmlFile xmlFile, ProcessingContext context) {
                // Only the HTML file implementation qualifies; other XML file kinds, including
                // plain XML, are rejected here.
                if (!(xmlFile instanceof HtmlFileImpl))
                    return false;
                FileViewProvider viewProvider = xmlFile.getViewProvider();
                // isKindOf also accepts languages derived from Markdown, not only Markdown itself.
                if (!viewProvider.getBaseLanguage().isKindOf(MarkdownLanguage.INSTANCE))
                    return false;
                // The two type checks run first, so the helper only ever sees HTML files whose
                // base language is Markdown.
                return InjectedXmlKt.isInjectedIntoMarkdownTopic(xmlFile);
            }
    });

    /**
     * Unlike OUR_TOPIC_FILE, no schema location is checked. Any of the listed root names plus a
     * recognised doctype is enough.
     */
    public static final ElementPattern<XmlFile> OUR_FILE = xmlFile()
            .withRootTag(
                    xmlTag().withLocalName(OUR_ROOT_TAGS)
                            .afterSibling(
                                    psiElement().withElementType(XML_PROLOG)
                                            .with(new PatternCondition<>(null) {
                                                @Override
                                                public boolean accepts(@NotNull PsiElement psiElement, ProcessingContext context) {
                                                    var prologElement = (XmlProlog) psiElement;
                                                    if (prologElement == null) return false;
                                                    XmlDoctype doctype = prologElement.getDoctype();
                                                    if (doctype == null) return false;
                                                    String dtdUri = doctype.getDtdUri();
                                                    // With 14 DTD names over 4 bases, there are 56
                                                    // exact-match candidates.
                                                    return null != dtdUri && OUR_BASE_URLS.stream().flatMap(u -> OUR_DTD_URI.stream().map(d -> u + d)).anyMatch(dtdUri::equals);
                                                }
                                            })
                            )
            );

    /**
     * Example: a topic root with a recognised doctype but no xsi schema attribute passes OUR_FILE
     * and fails OUR_TOPIC_FILE, so it counts as a non-topic file here.
     */
    public static final ElementPattern<XmlFile> OUR_NON_TOPIC_FILE = StandardPatterns.and(OUR_FILE, StandardPatterns.not(OUR_TOPIC_FILE));
    /**
     * Built eagerly from OUR_FILE and XML_INSIDE_OUR_MARKDOWN. These combined fields read the
     * patterns above them during class initialisation, so they must stay declared below them or
     * they would capture null.
     */
    public static final ElementPattern<XmlFile> OUR_XML_FILE_INCLUDING_MARKDOWN_TOPIC = StandardPatterns.or(OUR_FILE, XML_INSIDE_OUR_MARKDOWN);
    /**
     * Mixes XML and Markdown file patterns, so a match may be either an XmlFile or a MarkdownFile.
     */
    public static final ElementPattern<PsiFile> OUR_FILE_INCLUDING_MARKDOWN_FILE = StandardPatterns.or(OUR_FILE, OUR_MARKDOWN_FILE);
    /**
     * Requires both a recognised plugin file and this exact file name; a buildprofiles.xml without
     * a recognised doctype is not matched.
     */
    public static final ElementPattern<PsiFile> OUR_BUILDPROFILES_XML = StandardPatterns.and(
            OUR_FILE, xmlFile().withName("buildprofiles.xml")
    );
    public static final ElementPattern<PsiFile> OUR_LABELS_LIST = StandardPatterns.and(
            OUR_FILE, xmlFile().withName("labels.list")
    );
    public static final ElementPattern<PsiFile> OUR_BUILD_GROUPS_XML = StandardPatterns.and(
            OUR_FILE, xmlFile().withName("build-groups.xml")
    );

    /**
     * Matches the value of attribute attrName on a tag whose local name is tagName, in any file
     * accepted by OUR_XML_FILE_INCLUDING_MARKDOWN_TOPIC.
     */
    @NotNull
    public static PsiElementPattern patternForValueOf(@NotNull @NonNls String attrName,
                                                      @NotNull @NonNls String tagName,
                                                      boolean attributeValueChild) {
        var basePattern = xmlAttributeValue()
                .withParent(
                        xmlAttribute(attrName)
                                .withParent(
                                        xmlTag().withLocalName(tagName)
                                )
                ).inFile(OUR_XML_FILE_INCLUDING_MARKDOWN_TOPIC);
        // When attributeValueChild is true, the pattern targets a child of the attribute value,
        // such as its value token, instead of the value element itself. Every builder below makes
        // the same choice.
        return attributeValueChild
                ? psiElement().withParent(basePattern) : basePattern;
    }

    // tag name should be contained in tagNames iff inclusiveSet == true
    @NotNull
    public static ElementPattern patternForValueOf(@NotNull @NonNls String attrName,
                                                      @NotNull Set<String> tagNames,
                                                      boolean attributeValueChild,
                                                      boolean inclusiveSet) {
        // This tag filter compares getName, the full name including any namespace prefix, rather
        // than the local name.
        var basePattern = xmlAttributeValue()
                .withParent(
                        xmlAttribute(attrName)
                                .withParent(
                                        xmlTag().with(new PatternCondition<>(null) {
                                            @Override
                                            public boolean accepts(@NotNull XmlTag xmlTag, ProcessingContext context) {
                                                // Example: with tagNames = {"a"}, inclusiveSet true
                                                // accepts only a. With inclusiveSet false, tag b is
                                                // accepted (false == false) and tag a is rejected.
                                                return inclusiveSet == tagNames.contains(xmlTag.getName());
                                            }
                                        })
                                )
                ).inFile(OUR_XML_FILE_INCLUDING_MARKDOWN_TOPIC);
        return attributeValueChild
                ? psiElement().withParent(basePattern) : basePattern;
    }

    // tag name should not be contained in exceptTagNames
    @NotNull
    public static ElementPattern patternForValueOf(@NotNull @NonNls String attrName,
                                                             @NotNull @NonNls String tagName,
                                                             Set<String> exceptTagNames,
                                                             boolean attributeValueChild) {
        // Keeps tags with local name tagName, then drops those whose full name is in
        // exceptTagNames. Example: tagName include and exceptTagNames {"x:include"}; a tag written
        // x:include has local name include, but its full name is in the set, so its value is not
        // matched.
        var basePattern = xmlAttributeValue()
                .withParent(
                        xmlAttribute(attrName)
                                .withParent(xmlTag()
                                        .withLocalName(tagName).without(new PatternCondition<>(null) {
                                            @Override
                                            public boolean accepts(@NotNull XmlTag tag, ProcessingContext processingContext) {
                                                return exceptTagNames.contains(tag.getName());
                                            }
                                        })
                                )
                ).inFile(OUR_XML_FILE_INCLUDING_MARKDOWN_TOPIC);
        return attributeValueChild
                ? psiElement().withParent(basePattern) : basePattern;
    }

    /**
     * The tag must also carry an attribute named sibling, whatever that attribute's value.
     */
    @NotNull
    public static ElementPattern patternForValueOf(@NotNull @NonNls String attrName,
                                                      @NotNull @NonNls String tagName,
                                                      String sibling,
                                                      boolean attributeValueChild) {
        var basePattern = xmlAttributeValue()
                .withParent(
                        xmlAttribute(attrName)
                                .withParent(
                                        xmlTag()
                                                .withLocalName(tagName)
                                                .withAnyAttribute(sibling)
                                )
                ).inFile(OUR_XML_FILE_INCLUDING_MARKDOWN_TOPIC);
        return attributeValueChild
                ? psiElement().withParent(basePattern) : basePattern;
    }

    @NotNull
    public static ElementPattern patternForValueOfWithoutSibling(@NotNull @NonNls String attrName,
                                                                 @NotNull @NonNls String tagName,
                                                                 String sibling,
                                                                 boolean attributeValueChild) {
        // The inverse of the sibling overload above: the tag is rejected when it has an attribute
        // named sibling.
        var basePattern = xmlAttributeValue()
                .withParent(
                        xmlAttribute(attrName)
                                .withParent(
                                        xmlTag()
                                                .withLocalName(tagName)
                                                .without(new PatternCondition<>(null) {
                                                    @Override
                                                    public boolean accepts(@NotNull XmlTag tag, ProcessingContext processingContext) {
                                                        // An attribute that is present with an empty value
                                                        // still counts and rejects the tag.
                                                        return tag.getAttribute(sibling) != null;
                                                    }
                                                })
                                )
                ).inFile(OUR_XML_FILE_INCLUDING_MARKDOWN_TOPIC);
        return attributeValueChild
                ? psiElement().withParent(basePattern) : basePattern;
    }

    /**
     * No tag constraint: any attribute named attrName in a recognised file matches.
     */
    @NotNull
    public static ElementPattern patternForValueOf(@NotNull @NonNls String attrName,
                                                      boolean attributeValueChild) {
        var basePattern = xmlAttributeValue()
                .withParent(
                        xmlAttribute(attrName)
                ).inFile(OUR_XML_FILE_INCLUDING_MARKDOWN_TOPIC);
        return attributeValueChild
                ? psiElement().withParent(basePattern) : basePattern;
    }

    /**
     * Matches XML text directly under a tag with local name tagName. The flag works as in the
     * attribute builders, moving the match to a child of the text element.
     */
    @NotNull
    public static PsiElementPattern patternForTextOf(@NotNull @NonNls String tagName,
                                                      boolean attributeValueChild) {
        var basePattern = xmlText()
                .withParent(xmlTag().withLocalName(tagName))
                .inFile(OUR_XML_FILE_INCLUDING_MARKDOWN_TOPIC);
        return attributeValueChild
                ? psiElement().withParent(basePattern) : basePattern;
    }

    /**
     * Resolves the help module a tag belongs to, preferring an explicit origin attribute.
     */
    @Nullable
    public static HelpModule originOf(@NotNull XmlTag tag, @NotNull Project context) {
        var tagOrigin = tag.getAttributeValue("origin");
        // A null or empty origin falls back to the module holding the tag's own PSI. A non-empty
        // origin is looked up by name, and that lookup may return null, as the annotation allows.
        return StringUtil.isNotEmpty(tagOrigin)
                ? HelpSolution.getInstance(context).getHelpModuleByName(tagOrigin)
                : HelpSolution.moduleForPsiElement(tag);
    }

    /**
     * Set.of gives an immutable set and throws on a null or duplicate element, so a repeated name
     * in any constant above fails class initialisation.
     */
    @NotNull
    private static Set<@NonNls String> setOf(@NonNls @NotNull String ... strings) {
        return Set.of(strings);
    }

    /**
     * Returns the varargs array itself, not a copy.
     */
    @NonNls
    private static String @NotNull [] arrayOf(@NonNls @NotNull String ... strings) {
        return strings;
    }
}
