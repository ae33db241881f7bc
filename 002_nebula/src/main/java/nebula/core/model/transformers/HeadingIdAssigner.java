/*
 * Gives every h2 to h6 heading under the given tag an id built by the IdGenerator from the
 * heading's trimmed text. It uses the HEADINGS set shared with HeadingToChapterTransformer, so h1
 * never gets one. Non-heading tags are descended into, and headings are not.
 */
package nebula.core.model.transformers;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;

import nebula.core.model.IdGenerator;

import org.jetbrains.annotations.NotNull;

public class HeadingIdAssigner implements PsiLevelTransformer {
  private final IdGenerator mode;

  public HeadingIdAssigner(IdGenerator mode) {
    this.mode = mode;
  }

  private String idFromString(@NotNull String src) {
    return mode.generateId(src);
  }

  @Override
  public void transform(@NotNull XmlTag source) {
    for (XmlTag tagItem : PsiTreeUtil.getChildrenOfTypeAsList(source, XmlTag.class)) {
      if (HeadingToChapterTransformer.HEADINGS.contains(tagItem.getName())) {
        // A heading that already has a non-blank id keeps it. Only a missing or blank id is
        // replaced.
        if (StringUtil.isEmptyOrSpaces(tagItem.getAttributeValue("id"))) {
          tagItem.setAttribute("id", idFromString(tagItem.getValue().getTrimmedText()));
        }
      } else {
        transform(tagItem);
      }
    }
  }
}
