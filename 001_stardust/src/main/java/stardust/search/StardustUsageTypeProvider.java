/*
 * Labels each find-usages hit by the kind of reference that produced it. getUsageType splits on
 * file name. Files ending in .md go to getMarkdownUsageType, which handles Markdown link
 * destinations and attribute values of embedded tags. Everything else goes to getXmlUsageType,
 * which asks the DOM manager what kind of file and tag contains the hit. A null result means this
 * provider gives the usage no type.
 */
package stardust.search;

import com.intellij.lang.Language;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.usages.impl.rules.UsageType;
import com.intellij.usages.impl.rules.UsageTypeProvider;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomManager;
import com.intellij.writerside.nebula.filetype.TopicLanguage;

import org.intellij.plugins.markdown.lang.psi.impl.MarkdownImage;
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownLinkDestination;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.config.items.base.DomItem;
import stardust.project.dom.content.A;
import stardust.project.dom.content.Img;
import stardust.project.dom.content.Include;
import stardust.project.dom.content.Shortcut;
import stardust.project.dom.content.Toc;
import stardust.project.dom.content.Topic;
import stardust.util.StardustBundle;

/**
 * Provides different descriptions for element's usage depending on where this usage was found
 */
public class StardustUsageTypeProvider implements UsageTypeProvider
{
    /**
     * Fixed labels shared by both paths; messagePointer defers the bundle lookup until the label
     * text is needed.
     */
    public static final UsageType TREE_USAGE_TYPE = new UsageType(StardustBundle.messagePointer("search.toc.element.in.a.product.usage.type"));
    public static final UsageType CONTENT_USAGE_TYPE = new UsageType(StardustBundle.messagePointer("search.content.element.usage.type"));
    public static final UsageType LINK_USAGE_TYPE = new UsageType(StardustBundle.messagePointer("search.topic.link.usage.type"));
    public static final UsageType TOPIC_USAGE_TYPE = new UsageType(StardustBundle.messagePointer("search.topic.usage.type"));
    public static final UsageType INCLUDE_USAGE_TYPE = new UsageType(StardustBundle.messagePointer("search.include.usage.type"));
    public static final UsageType TOC_USAGE_TYPE = new UsageType(StardustBundle.messagePointer("search.toc.usage.type"));
    public static final UsageType IMG_USAGE_TYPE = new UsageType(StardustBundle.messagePointer("search.img.usage.type"));
    public static final UsageType SHORTCUT_USAGE_TYPE = new UsageType(StardustBundle.messagePointer("search.shortcut.usage.type"));

    @Nullable
    @Override
    public UsageType getUsageType(@NotNull final PsiElement element) {
        final PsiFile containingFile = element.getContainingFile();
        // The choice is made by extension, not language, so a file named x.md takes the Markdown
        // path whatever it parses as. A hit with no containing file goes to the XML path.
        if (containingFile != null && containingFile.getName().endsWith(".md")) {
            return getMarkdownUsageType(element);
        } else {
            return getXmlUsageType(element);
        }
    }

    @Nullable
    private static UsageType getMarkdownUsageType(@NotNull final PsiElement element) {
        // A destination inside an image, like the path in ![alt](pic.png), counts as an image
        // usage. Any other destination, like the target in [text](page.md), is a link.
        if (element instanceof MarkdownLinkDestination) {
            final PsiElement parent = PsiTreeUtil.getParentOfType(element, MarkdownImage.class);
            if (parent != null) return IMG_USAGE_TYPE;
            return LINK_USAGE_TYPE;
        }
        else if (element instanceof XmlAttributeValue) {
            final XmlTag tag = PsiTreeUtil.getParentOfType(element, XmlTag.class);
            if (tag == null) return null;

            switch (tag.getName()) {
            case "a": return LINK_USAGE_TYPE;
            case "img": return IMG_USAGE_TYPE;
            case "include": return INCLUDE_USAGE_TYPE;
            case "shortcut": return SHORTCUT_USAGE_TYPE;
            }
        }
        return null;
    }

    @Nullable
    private static UsageType getXmlUsageType(@NotNull final PsiElement element) {
        final PsiFile containingFile = element.getContainingFile();
        // Passing false makes the search start at the element itself, so a hit that is already a
        // tag maps to its own DOM element. For tags that no DOM model covers, every instanceof
        // test below fails.
        final XmlTag elementXmlTag = PsiTreeUtil.getParentOfType(element, XmlTag.class, false);
        final DomManager dom = DomManager.getDomManager(element.getProject());
        final DomElement domElement = dom.getDomElement(elementXmlTag);

        final Language language = containingFile == null? null : containingFile.getLanguage();
        // Only plain XML and topic files are checked for a DOM root, and the cast to XmlFile
        // assumes both languages produce XmlFile. Other languages, and XML files that are neither
        // product profiles nor topics, reach the final return. There a DomItem supplies its own
        // display name as the label, and anything else gets null.
        if (XMLLanguage.INSTANCE.equals(language) || TopicLanguage.INSTANCE.equals(language)) {
            // A hit anywhere in a product profile counts as a TOC tree usage, whatever tag it sits
            // in. This check runs first, so such hits never reach the tag-specific checks.
            final DomFileElement<ProductProfile> productProfileFileElement = dom.getFileElement((XmlFile) containingFile, ProductProfile.class);
            if (productProfileFileElement != null) {
                return TREE_USAGE_TYPE;
            }

            final DomFileElement<Topic> topicFileElement = dom.getFileElement((XmlFile) containingFile, Topic.class);

            if (topicFileElement != null) {
                // Inside a topic file the tag's DOM type picks the label. The first instanceof
                // that matches wins, in this order, and any other tag in a topic is plain content.
                if (domElement instanceof A) {
                    return LINK_USAGE_TYPE;
                }
                if (domElement instanceof Include) {
                    return INCLUDE_USAGE_TYPE;
                }
                if (domElement instanceof Topic) {
                    return TOPIC_USAGE_TYPE;
                }
                if (domElement instanceof Toc) {
                    return TOC_USAGE_TYPE;
                }
                if (domElement instanceof Img) {
                    return IMG_USAGE_TYPE;
                }
                if (domElement instanceof Shortcut) {
                    return SHORTCUT_USAGE_TYPE;
                }
                return CONTENT_USAGE_TYPE;
            }
        }

        //in any case
        return domElement instanceof DomItem ? new UsageType(() -> ((DomItem) domElement).getDisplayName()) : null;
    }
}
