/*
 * Turns flat h2 to h6 headings into nested chapter tags. Each heading, together with the siblings
 * after it up to the next heading of the same or a higher level, becomes one chapter. The chapter
 * takes the heading's text as an escaped title and copies the heading's attributes. Each new
 * chapter is transformed again, so lower headings inside it nest in turn. A snippet or if tag also
 * ends a section when it contains a heading of the current level. HEADINGS is shared with
 * HeadingIdAssigner.
 */
package nebula.core.model.transformers;

import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagChild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import nebula.core.compiler.renderer.article.ArticleRenderUtils;

import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;

public class HeadingToChapterTransformer implements PsiLevelTransformer {
  public static final HeadingToChapterTransformer INSTANCE = new HeadingToChapterTransformer();
  static final Set<String> HEADINGS = Set.of("h2", "h3", "h4", "h5", "h6");
  static final Set<String> BREAKERS = Set.of("snippet", "if");

  @NotNull
  private XmlTag toChapter(@NotNull XmlTag heading,
                           @NotNull List<XmlTagChild> items) {
    // The chapter is created from the heading's context but not attached yet. transform inserts it
    // before the heading.
    XmlTag chapter = heading.createChildTag("chapter", "", null, false);
    String title = heading.getValue().getTrimmedText();
    // Unescaping before escaping keeps an already-escaped title such as "a &amp; b" from becoming
    // double-escaped.
    chapter.setAttribute("title", ArticleRenderUtils.escapeHtml(StringEscapeUtils.unescapeHtml4(title)));
    // Runs after the title is set, so every attribute is copied, such as an id, and a heading
    // attribute named title would overwrite the computed title.
    copyAttributes(heading, chapter);
    for (XmlTagChild item: items) {
      // Copies are added because the original siblings are dropped from the source afterwards.
      chapter.add(item.copy());
    }

    return chapter;
  }

  private boolean hasChildSubHeadings(@NotNull XmlTag tag) {
    return HEADINGS.stream().anyMatch(name -> tag.findFirstSubTag(name) != null);
  }

  /**
   * Looks for a direct subtag named exactly current, looking inside nested snippet or if tags but
   * not inside other tags. For example, an if holding a snippet that holds an h3 counts for h3.
   */
  private boolean hasSubHeadingsEqualToCurrent(@NotNull XmlTag tag,
                                               @NotNull String current) {
    XmlTag[] subTags = tag.getSubTags();
    for (XmlTag childTag: subTags) {
      if (BREAKERS.contains(childTag.getName())) {
        boolean hasThem = hasSubHeadingsEqualToCurrent(childTag, current);
        if (hasThem) {
          return true;
        }
      } else if (childTag.getName().equals(current)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void transform(@NotNull XmlTag source) {
    List<XmlTagChild> items =
        new ArrayList<>(PsiTreeUtil.getChildrenOfTypeAsList(source, XmlTagChild.class));
    // Works on a snapshot by index so that siblings moved into a chapter can be skipped.
    for (int i = 0; i < items.size(); i++) {
      XmlTagChild child = items.get(i);
      if (child instanceof XmlTag) {
        XmlTag tagChild = (XmlTag) child;

        if (HEADINGS.contains(tagChild.getName())) {
          List<XmlTagChild> subItems = sublistToNextHeading(tagChild, items, i);
          XmlTag chapter = toChapter(tagChild, subItems);
          // Recursion is needed only when the chapter has subtags that could contain lower
          // headings.
          if (chapter.getSubTags().length > 0) {
            transform(chapter);
          }

          // The chapter goes in before the heading, and then the moved siblings and the heading
          // are dropped.
          source.addBefore(chapter, child);
          dropElements(subItems);
          dropElement(child);

          // Skips the siblings that were moved. For example, a heading at index 2 with three
          // collected items makes the loop resume at index 6.
          i += subItems.size();
        } else if (tagChild.getSubTags().length > 0) {
          transform(tagChild);
        }
      }
    }
  }

  // Collects the siblings following the heading until a heading of the same or a higher level
  private List<XmlTagChild> sublistToNextHeading(@NotNull XmlTag heading,
                                                 @NotNull List<XmlTagChild> src,
                                                 int i) {
    // An index outside the list yields an empty list.
    if (i < src.size() && i >= 0) {
      List<XmlTagChild> result = new ArrayList<>();
      String currentHeading = heading.getName();
      // Starts after the heading, so the heading itself is not included.
      for (int j = i + 1; j < src.size(); j++) {
        XmlTagChild child = src.get(j);
        if (child instanceof XmlTag) {
          XmlTag tagChild = (XmlTag) child;
          // Names are compared as strings, which orders single-digit levels. Since
          // "h3".compareTo("h2") is above 0, an h2 closes an h3 section, while an h4 is collected
          // into it. A breaker stops collection only when it holds a heading of exactly the
          // current level.
          if ((HEADINGS.contains(tagChild.getName())
               && currentHeading.compareTo(tagChild.getName()) >= 0)
              || (BREAKERS.contains(tagChild.getName())
                  && hasSubHeadingsEqualToCurrent(tagChild, currentHeading))
          ) {
            break;
          }
        }
        result.add(child);
      }
      return result;
    }

    return Collections.emptyList();
  }

  private void copyAttributes(@NotNull XmlTag src, @NotNull XmlTag dest) {
    Arrays.stream(src.getAttributes())
        .forEach(attribute -> dest.setAttribute(attribute.getName(), attribute.getValue()));
  }
}
