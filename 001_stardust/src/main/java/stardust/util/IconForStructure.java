/*
 * Chooses the icon shown for a content element in a structure view, keyed by the element's XML tag
 * name. A static table maps each known tag to a small lambda that builds the icon, and
 * getIconForStructure looks the tag up and falls back to a plain-tag icon for any tag not in the
 * table. Most entries return a fixed icon. The font and if entries inspect the element itself,
 * turning a color attribute into a swatch or a product list into a product's tree icon.
 */
package stardust.util;

import com.intellij.icons.AllIcons;
import com.intellij.writerside.nebula.util.color.ColorInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

import stardust.project.HelpSolution;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.content.ContentElement;
import stardust.project.dom.content.Font;
import stardust.project.dom.content.If;
import stardust.ui.icons.StardustIcons;

public class IconForStructure {

  /**
   * Filled once in the static block below and only read afterwards; keys are raw XML element
   * names, so lookup is case-sensitive.
   */
  private static final Map<String, StructureIcon> ICONS = new HashMap<>();

  /**
   * Fallback for unmapped tags, and for font elements that are not actually Font instances.
   */
  private static final StructureIcon DEFAULT=content -> StardustIcons.PlainTag;

  static {
    //A structure
    ICONS.put("a", (StructureIcon) content -> StardustIcons.LinkTag);
    //CHAPTER structure
    ICONS.put("chapter", (StructureIcon) content -> StardustIcons.ChapterTag);
    //CHUNK structure
    ICONS.put("snippet", (StructureIcon) content -> StardustIcons.ChunkTag);
    //CODE structure
    ICONS.put("code", (StructureIcon) content -> StardustIcons.CodeTag);
    //FONT structure
    ICONS.put("font", (StructureIcon) content -> {
      if (content instanceof Font) {
        Font element = (Font) content;
        String value = element.getColor().getStringValue();
        ColorInfo color = null;
        if (value != null) {
          // A leading '#' means a literal color code to parse; any other value is looked up by
          // name among the predefined colors.
          if (value.startsWith("#")) {
            color = ColorInfo.parse(value);
          } else {
            color = ColorInfo.AVAILABLE_COLORS().get(value);
          }
        }
        // unknown or missing colors fall back to black
        if (color == null) {
          // A missing attribute, a failed parse or an unknown name all land here, so the swatch is
          // never built from null.
          color = ColorInfo.AVAILABLE_COLORS().get("Black");
        }
        return color.asIcon();
      }
      return DEFAULT.getIcon(content);
    });
    //IF structure
    ICONS.put("if", (StructureIcon) content -> {
      // Non-If content and every no-match path below end at the generic ForTag icon.
      if (content instanceof If) {
        If element = (If) content;
        String products = element.getInstance().getValue();
        // No instance attribute at all means no product can be matched.
        if (products == null) {
          return StardustIcons.ForTag;
        }
        // With no help solution, the product list is empty and the loops fall through to ForTag.
        List<ProductProfile> allProducts = Optional.ofNullable(element.getHelpSolution())
            .map(HelpSolution::productList).orElse(Collections.emptyList());
        // Ids are tried in the order written, and the first one matching a known product decides,
        // so for "a,b" with both known, a's icon wins; pieces are not trimmed before comparison.
        for (String id : products.split(",")) {
          for (ProductProfile p : allProducts) {
            if (id.equals(p.getId().getStringValue())) {
              return p.getTreeIcon();
            }
          }
        }
      }
      return StardustIcons.ForTag;
    });
    //IMG structure
    ICONS.put("img", (StructureIcon) content -> StardustIcons.ImageFile);
    //INCLUDE structure
    ICONS.put("include", (StructureIcon) content -> StardustIcons.IncludeTag);
    //LIST structure
    ICONS.put("list", (StructureIcon) content -> StardustIcons.ListTag);
    //NOTE structure
    ICONS.put("note", (StructureIcon) content -> StardustIcons.NoteTag);
    //PROCEDURE structure
    ICONS.put("procedure", (StructureIcon) content -> StardustIcons.ProcedureTag);
    //SHORTCUT structure
    ICONS.put("shortcut", (StructureIcon) content -> StardustIcons.ShortcutTag);
    //TIP structure
    ICONS.put("tip", (StructureIcon) content -> StardustIcons.TipTag);
    //TOPIC structure
    ICONS.put("topic", (StructureIcon) content -> AllIcons.FileTypes.Text);
    //VAR structure
    ICONS.put("var", (StructureIcon) content -> StardustIcons.Var);
    //WARNING structure

    ICONS.put("warning", (StructureIcon) content -> StardustIcons.WarningTag);

    //extra tags

    ICONS.put("tip-of-the-day", (StructureIcon) content -> StardustIcons.TipOfTheDayTag);
  }

  /**
   * Resolves the tag's lambda and applies it to the same element, so content-dependent entries see
   * the real element.
   */
  public static Icon getIconForStructure(@NotNull ContentElement element) {
    return ICONS.getOrDefault(element.getXmlElementName(), DEFAULT).getIcon(element);
  }

  @FunctionalInterface
  private interface StructureIcon {

    @NotNull
    Icon getIcon(@NotNull ContentElement content);

  }

}
