/*
 * Walks the tag tree depth-first from the given root. Inside each <a>, every direct child tag
 * whose name is not in A.ALLOWED_LINK_CHILDREN is replaced by its first direct text node, which
 * flattens markup that links may not contain. Recursion stops at an <a>, so tags nested deeper
 * inside a link are not visited.
 */
package nebula.core.model.transformers;

import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.psi.xml.XmlText;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import nebula.core.content.article.tags.A;

import org.jetbrains.annotations.NotNull;

/**
 * Stateless, so the single INSTANCE can be reused.
 */
public class MdLinkUpdater implements PsiLevelTransformer {
    public static final MdLinkUpdater INSTANCE = new MdLinkUpdater();

    @Override
    public void transform(@NotNull XmlTag source) {
        if (source.getName().equals("a")) {
            List<XmlTagChild> linkChildren = PsiTreeUtil.getChildrenOfAnyType(source, XmlTag.class, XmlText.class);
            linkChildren.forEach(xmlTagChild -> {
                if (xmlTagChild instanceof XmlTag
                        && !A.ALLOWED_LINK_CHILDREN.contains(((XmlTag) xmlTagChild).getName())) {
                    // Only the first direct text node survives. A disallowed child with no direct
                    // text is left in place.
                    XmlText xmlText = PsiTreeUtil.getChildOfType(xmlTagChild, XmlText.class);
                    if (xmlText != null) {
                        xmlTagChild.replace(xmlText);
                    }
                }
            });
        } else {
            // getChildrenOfType can return null when there are no child tags, so the result is
            // wrapped in an Optional.
            Optional.ofNullable(PsiTreeUtil.getChildrenOfType(source, XmlTag.class))
                    .ifPresent(xmlTags -> Arrays.stream(xmlTags).forEach(this::transform));
        }

    }
}
