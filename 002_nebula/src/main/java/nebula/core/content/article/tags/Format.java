/*
 * Models a format tag: it turns the tag's style attribute into a set of FormatStyle constants and
 * its color attribute into a hex color string. Values it cannot map are reported as MRK049 and
 * MRK050 problems on the element. Both conversions are installed as suppliers in
 * initializeCustomFieldsAndValidate and read through getStyle, getStyleStrings and getHexColor.
 * Those getters therefore depend on that method having run first, since both fields stay null
 * until then. The nested enums hold the accepted style words and the named colors with their hex
 * values.
 */
package nebula.core.content.article.tags;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;
import com.intellij.writerside.nebula.util.NullableNebulaLazy;

import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;
import nebula.util.Utils;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Format extends ModelTagElement {
  
  @NonNls
  public static final String FORMAT = "format";
  @NonNls
  public static final String COLOR = "color";
  
  /**
   * Matches the whole string, not a substring, because asMatchPredicate anchors the pattern: an
   * optional leading # and then exactly six hex digits in either case. So "ff8800" and "#FF8800"
   * pass, while "fff", "#ff88001" or "ff 880" fail.
   */
  public static final Predicate<String> IS_HEX_COLOR = Pattern.compile("#?[A-Fa-f0-9]{6}").asMatchPredicate();
  
  /**
   * Holds the parsed style set; null until initializeCustomFieldsAndValidate assigns the lazy
   * holder.
   */
  private NonNullNebulaLazy<@NotNull Set<FormatStyle>> formatStyle;
  /**
   * Holds the resolved color as # plus six hex digits, or null when the attribute is absent or not
   * recognised; assigned in initializeCustomFieldsAndValidate.
   */
  private NullableNebulaLazy<@Nullable String> hexColor;
  
  public Format(@NotNull ModelRootOwner owner,
                @Nullable ModelTagElement parent,
                @Nullable String product,
                @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }
  
  @Override
  protected void initializeCustomFieldsAndValidate() {
    super.initializeCustomFieldsAndValidate();
    formatStyle = new NonNullNebulaLazy<>(() -> {
      var styles = getProperty("style");
      // A missing style attribute yields an empty set and records no error.
      if (styles == null) return Collections.emptySet();
      // Each token is stripped and blank ones are dropped, then it is matched against FormatStyle
      // values with case-sensitive equals. An unmatched token records MRK049, maps to null and is
      // removed by the nonNull filter, so it never reaches the set, and repeats collapse in the
      // Set. For example, the tokens "bold", "" and "Italic" give {BOLD} plus one MRK049, because
      // "Italic" is not "italic".
      return Utils.splitToNameSet(styles, Utils.LIST_SEPARATOR_DEFAULT)
        .stream()
        .map(String::strip)
        .filter(StringUtil::isNotEmpty)
        .map(it -> Arrays.stream(FormatStyle.values()).filter(f -> f.getValue().equals(it)).findFirst()
                         .orElseGet(() -> {
                           // The problem is built from the whole attribute value, not only the
                           // unmatched token.
                           addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK049, this, styles));
                           return null;
                         })
        )
        .filter(Objects::nonNull)
        .collect(Collectors.toSet());
    });
    hexColor = new NullableNebulaLazy<>(() -> {
      var color = getProperty("color");
      // A missing color attribute yields null and records no error.
      if (color == null) return null;
      // Named colors are tried first, ignoring case, so "red", "Red" and "RED" all give "#ff0000".
      return Arrays.stream(FormatColor.values())
                   .filter(it -> it.getName().equalsIgnoreCase(color))
                   .findFirst()
                   .map(FormatColor::getColor)
                   .orElseGet(() -> {
                     // Otherwise a six-digit hex value is accepted as written, with # added when
                     // absent: "00ff7f" becomes "#00ff7f", while "#ABCDEF" is returned unchanged
                     // with its case kept.
                     if (IS_HEX_COLOR.test(color)) return color.startsWith("#") ? color : "#" + color;
                     // Anything else, such as "fff" or an unknown name, records MRK050 and leaves
                     // the color null.
                     addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK050, this, color));
                     return null;
                   });
    });
  }
  
  @NotNull
  public Set<FormatStyle> getStyle() {
    //noinspection ConstantConditions
    return formatStyle.getValue();
  }
  
  /**
   * Maps the parsed styles back to their lowercase attribute words in a set callers cannot modify;
   * it is empty when no style was given or none matched.
   */
  @NotNull
  public Set<String> getStyleStrings() {
    //noinspection ConstantConditions
    return getStyle()
      .stream()
      .map(FormatStyle::getValue)
      .collect(Collectors.toUnmodifiableSet());
  }
  
  @Nullable
  public String getHexColor() {
    // Null either when no color attribute exists or when it failed to resolve; callers cannot tell
    // these two cases apart from the value alone.
    return hexColor.getValue();
  }
  
  /**
   * This and isInlineElement both report true, marking the element as inline content that holds
   * text.
   */
  @Override
  public boolean isTextContainer() {
    return true;
  }
  
  @Override
  public boolean isInlineElement() {
    return true;
  }
  
  /**
   * Double dispatch: the element hands itself to the visitor's visitFormat.
   */
  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitFormat(this);
  }
  
  /**
   * Named colors paired with lowercase hex values. getName is what the color attribute is compared
   * against, ignoring case. Some names share a value: Aqua and Cyan are both #00ffff, as are
   * Fuchsia and Magenta.
   */
  @NonNls
  public enum FormatColor {
    ALICE_BLUE("AliceBlue", "#f0f8ff"),
    ANTIQUE_WHITE("AntiqueWhite", "#faebd7"),
    AQUA("Aqua", "#00ffff"),
    AQUAMARINE("Aquamarine", "#7fffd4"),
    AZURE("Azure", "#f0ffff"),
    BEIGE("Beige", "#f5f5dc"),
    BISQUE("Bisque", "#ffe4c4"),
    BLACK("Black", "#000000"),
    BLANCHED_ALMOND("BlanchedAlmond", "#ffebcd"),
    BLUE("Blue", "#0000ff"),
    BLUE_VIOLET("BlueViolet", "#8a2be2"),
    BROWN("Brown", "#a52a2a"),
    BURLY_WOOD("BurlyWood", "#deb887"),
    CADET_BLUE("CadetBlue", "#5f9ea0"),
    CHARTREUSE("Chartreuse", "#7fff00"),
    CHOCOLATE("Chocolate", "#d2691e"),
    CORAL("Coral", "#ff7f50"),
    CORNFLOWER_BLUE("CornflowerBlue", "#6495ed"),
    CORNSILK("Cornsilk", "#fff8dc"),
    CRIMSON("Crimson", "#dc143c"),
    CYAN("Cyan", "#00ffff"),
    DARK_BLUE("DarkBlue", "#00008b"),
    DARK_CYAN("DarkCyan", "#008b8b"),
    DARK_GOLDEN_ROD("DarkGoldenRod", "#b8860b"),
    DARK_GRAY("DarkGray", "#a9a9a9"),
    DARK_GREEN("DarkGreen", "#006400"),
    DARK_KHAKI("DarkKhaki", "#bdb76b"),
    DARK_MAGENTA("DarkMagenta", "#8b008b"),
    DARK_OLIVE_GREEN("DarkOliveGreen", "#556b2f"),
    DARK_ORANGE("DarkOrange", "#ff8c00"),
    DARK_ORCHID("DarkOrchid", "#9932cc"),
    DARK_RED("DarkRed", "#8b0000"),
    DARK_SALMON("DarkSalmon", "#e9967a"),
    DARK_SEA_GREEN("DarkSeaGreen", "#8fbc8f"),
    DARK_SLATE_BLUE("DarkSlateBlue", "#483d8b"),
    DARK_SLATE_GRAY("DarkSlateGray", "#2f4f4f"),
    DARK_TURQUOISE("DarkTurquoise", "#00ced1"),
    DARK_VIOLET("DarkViolet", "#9400d3"),
    DEEP_PINK("DeepPink", "#ff1493"),
    DEEP_SKY_BLUE("DeepSkyBlue", "#00bfff"),
    DIM_GRAY("DimGray", "#696969"),
    DODGER_BLUE("DodgerBlue", "#1e90ff"),
    FIRE_BRICK("FireBrick", "#b22222"),
    FLORAL_WHITE("FloralWhite", "#fffaf0"),
    FOREST_GREEN("ForestGreen", "#228b22"),
    FUCHSIA("Fuchsia", "#ff00ff"),
    GAINSBORO("Gainsboro", "#dcdcdc"),
    GHOST_WHITE("GhostWhite", "#f8f8ff"),
    GOLD("Gold", "#ffd700"),
    GOLDEN_ROD("GoldenRod", "#daa520"),
    GRAY("Gray", "#808080"),
    GREEN("Green", "#008000"),
    GREEN_YELLOW("GreenYellow", "#adff2f"),
    HONEY_DEW("HoneyDew", "#f0fff0"),
    HOT_PINK("HotPink", "#ff69b4"),
    INDIAN_RED("IndianRed", "#cd5c5c"),
    INDIGO("Indigo", "#4b0082"),
    IVORY("Ivory", "#fffff0"),
    KHAKI("Khaki", "#f0e68c"),
    LAVENDER("Lavender", "#e6e6fa"),
    LAVENDER_BLUSH("LavenderBlush", "#fff0f5"),
    LAWN_GREEN("LawnGreen", "#7cfc00"),
    LEMON_CHIFFON("LemonChiffon", "#fffacd"),
    LIGHT_BLUE("LightBlue", "#add8e6"),
    LIGHT_CORAL("LightCoral", "#f08080"),
    LIGHT_CYAN("LightCyan", "#e0ffff"),
    LIGHT_GOLDEN_ROD_YELLOW("LightGoldenRodYellow", "#fafad2"),
    LIGHT_GRAY("LightGray", "#d3d3d3"),
    LIGHT_GREEN("LightGreen", "#90ee90"),
    LIGHT_PINK("LightPink", "#ffb6c1"),
    LIGHT_SALMON("LightSalmon", "#ffa07a"),
    LIGHT_SEA_GREEN("LightSeaGreen", "#20b2aa"),
    LIGHT_SKY_BLUE("LightSkyBlue", "#87cefa"),
    LIGHT_SLATE_GRAY("LightSlateGray", "#778899"),
    LIGHT_STEEL_BLUE("LightSteelBlue", "#b0c4de"),
    LIGHT_YELLOW("LightYellow", "#ffffe0"),
    LIME("Lime", "#00ff00"),
    LIME_GREEN("LimeGreen", "#32cd32"),
    LINEN("Linen", "#faf0e6"),
    MAGENTA("Magenta", "#ff00ff"),
    MAROON("Maroon", "#800000"),
    MEDIUM_AQUA_MARINE("MediumAquaMarine", "#66cdaa"),
    MEDIUM_BLUE("MediumBlue", "#0000cd"),
    MEDIUM_ORCHID("MediumOrchid", "#ba55d3"),
    MEDIUM_PURPLE("MediumPurple", "#9370db"),
    MEDIUM_SEA_GREEN("MediumSeaGreen", "#3cb371"),
    MEDIUM_SLATE_BLUE("MediumSlateBlue", "#7b68ee"),
    MEDIUM_SPRING_GREEN("MediumSpringGreen", "#00fa9a"),
    MEDIUM_TURQUOISE("MediumTurquoise", "#48d1cc"),
    MEDIUM_VIOLET_RED("MediumVioletRed", "#c71585"),
    MIDNIGHT_BLUE("MidnightBlue", "#191970"),
    MINT_CREAM("MintCream", "#f5fffa"),
    MISTY_ROSE("MistyRose", "#ffe4e1"),
    MOCCASIN("Moccasin", "#ffe4b5"),
    NAVAJO_WHITE("NavajoWhite", "#ffdead"),
    NAVY("Navy", "#000080"),
    OLD_LACE("OldLace", "#fdf5e6"),
    OLIVE("Olive", "#808000"),
    OLIVE_DRAB("OliveDrab", "#6b8e23"),
    ORANGE("Orange", "#ffa500"),
    ORANGE_RED("OrangeRed", "#ff4500"),
    ORCHID("Orchid", "#da70d6"),
    PALE_GOLDEN_ROD("PaleGoldenRod", "#eee8aa"),
    PALE_GREEN("PaleGreen", "#98fb98"),
    PALE_TURQUOISE("PaleTurquoise", "#afeeee"),
    PALE_VIOLET_RED("PaleVioletRed", "#db7093"),
    PAPAYA_WHIP("PapayaWhip", "#ffefd5"),
    PEACH_PUFF("PeachPuff", "#ffdab9"),
    PERU("Peru", "#cd853f"),
    PINK("Pink", "#ffc0cb"),
    PLUM("Plum", "#dda0dd"),
    POWDER_BLUE("PowderBlue", "#b0e0e6"),
    PURPLE("Purple", "#800080"),
    RED("Red", "#ff0000"),
    ROSY_BROWN("RosyBrown", "#bc8f8f"),
    ROYAL_BLUE("RoyalBlue", "#4169e1"),
    SADDLE_BROWN("SaddleBrown", "#8b4513"),
    SALMON("Salmon", "#fa8072"),
    SANDY_BROWN("SandyBrown", "#f4a460"),
    SEA_GREEN("SeaGreen", "#2e8b57"),
    SEA_SHELL("SeaShell", "#fff5ee"),
    SIENNA("Sienna", "#a0522d"),
    SILVER("Silver", "#c0c0c0"),
    SKY_BLUE("SkyBlue", "#87ceeb"),
    SLATE_BLUE("SlateBlue", "#6a5acd"),
    SLATE_GRAY("SlateGray", "#708090"),
    SNOW("Snow", "#fffafa"),
    SPRING_GREEN("SpringGreen", "#00ff7f"),
    STEEL_BLUE("SteelBlue", "#4682b4"),
    TAN("Tan", "#d2b48c"),
    TEAL("Teal", "#008080"),
    THISTLE("Thistle", "#d8bfd8"),
    TOMATO("Tomato", "#ff6347"),
    TURQUOISE("Turquoise", "#40e0d0"),
    VIOLET("Violet", "#ee82ee"),
    WHEAT("Wheat", "#f5deb3"),
    WHITE("White", "#ffffff"),
    WHITE_SMOKE("WhiteSmoke", "#f5f5f5"),
    YELLOW("Yellow", "#ffff00"),
    YELLOW_GREEN("YellowGreen", "#9acd32");
    
    private final String name;
    private final String color;
    
    FormatColor(String name, String color) {
      this.name = name;
      this.color = color;
    }
    
    @NotNull
    public String getName() {
      return name;
    }
    
    @NotNull
    public String getColor() {
      return color;
    }
  }
  
  /**
   * Accepted style words; getValue must equal a stripped style token exactly, case included.
   */
  @NonNls
  public enum FormatStyle {
    BOLD("bold"),
    ITALIC("italic"),
    STRIKETHROUGH("strikethrough"),
    SUBSCRIPT("subscript"),
    SUPERSCRIPT("superscript"),
    UNDERLINE("underline");
    
    private final String value;
    
    FormatStyle(String value) {this.value = value;}
    
    @NotNull
    public String getValue() {
      return value;
    }
  }
}
