/*
 * Produces the HTML text of quick-documentation popups for DOM elements. A static table maps DOM
 * element classes to anonymous renderer subclasses. Each renderer resolves the element's reference
 * or attributes (a redirect rule, a TOC node name, a colour, an image file, an included element, a
 * keyboard action) and builds an HTML fragment from it. The public entry point picks a renderer by
 * the superclass of the element's runtime class. It falls back to a default that returns null, as
 * several renderers also do when their reference fails to resolve.
 */
package stardust.util;

import com.intellij.psi.PsiFile;
import com.intellij.util.xml.DomElement;
import com.intellij.writerside.nebula.keymaps.IAction;
import com.intellij.writerside.nebula.keymaps.IShortcut;
import com.intellij.writerside.nebula.util.color.ColorInfo;

import java.net.URI;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import nebula.util.ImageUtils;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.config.items.Accept;
import stardust.project.dom.config.items.RedirectRule;
import stardust.project.dom.config.items.trees.AcceptsWebFileNamesRefAttribute;
import stardust.project.dom.config.items.trees.TocElement;
import stardust.project.dom.content.ContentElement;
import stardust.project.dom.content.Font;
import stardust.project.dom.content.Img;
import stardust.project.dom.content.Include;
import stardust.project.dom.content.Shortcut;

/**
 * Всплывающие подсказки (quickdoc).
 */
public class DocumentationPopup {

    /**
     * Keys are the DOM classes the renderers are declared for; lookups use the superclass of the
     * element's runtime class, so a key matches only an element whose runtime class directly
     * extends it.
     */
    private static final Map<Class<? extends DomElement>, QuickDocumentation> QUICK_DOC = new HashMap<>();
    /**
     * Fallback renderer that overrides nothing, so it yields null for any element without an
     * entry.
     */
    private static final QuickDocumentation DEFAULT = new QuickDocumentation() {
    };

    static {
        QUICK_DOC.put(AcceptsWebFileNamesRefAttribute.class, new QuickDocumentation<AcceptsWebFileNamesRefAttribute>() {
            @Override
            String getDocumentation(@NotNull AcceptsWebFileNamesRefAttribute element) {
                RedirectRule rule = element.getValue();
                // An attribute that does not resolve to a rule gives null; otherwise every
                // accepted name of the rule becomes one table row.
                if (rule != null) {
                    StringBuilder result = new StringBuilder();
                    result.append("<html><body>Rule <i>").append(rule.getId()).append("</i> accepts files:");
                    result.append("<table>");
                    for (Accept a : rule.getAcceptList())
                        result.append("<tr><td>").append(a.getAcceptedName()).append("</td></tr>");
                    result.append("</table>");
                    result.append("</body></html>");
                    return result.toString();
                } else return null;
            }
        });
        QUICK_DOC.put(TocElement.class, new QuickDocumentation<TocElement>() {
            @Override
            String getDocumentation(@NotNull TocElement element) {
                // Any step of the chain may be null (no containing module, no solution, no current
                // product), and each of these leaves the profile null, so the popup is null.
                ProductProfile profile = Optional.ofNullable(element.getContainingModule())
                        .map(HelpModule::getSolution)
                        .map(HelpSolution::getCurrentProduct)
                        .orElse(null);
                if (profile != null) {
                    String nodeName = element.getTreeNodeName(profile, true);
                    StringBuilder result = new StringBuilder();

                    // Unlike the other renderers, this fragment is not wrapped in html and body
                    // tags.
                    result.append("<p>Toc element: <i>")
                            .append(nodeName)
                            .append("</i></p>");

                    return result.toString();
                } else return null;
            }
        });
        QUICK_DOC.put(Font.class, new QuickDocumentation<Font>() {
            @Override
            String getDocumentation(@NotNull Font element) {
                String colorCode = element.getColor().getValue();
                // A null colour value yields a plain, non-HTML message that echoes the raw
                // attribute text.
                if (colorCode != null) {
                    // Named colours from ColorInfo.AVAILABLE_COLORS are tried first, and only a
                    // name not found there is handed to ColorInfo.parse.
                    ColorInfo ci = ColorInfo.AVAILABLE_COLORS().get(colorCode);
                    if (ci == null) ci = ColorInfo.parse(colorCode);
                    // Renders the colour twice: as text colour, and as background behind text in
                    // the inverted colour so that the second sample stays readable.
                    return "<html><body><font style=\"color:" + ci.getHexString() + ";\">Here's some " + element.getColor().getStringValue() + " foreground.</font>"
                            + "<br>"
                            + "<font style=\"color:" + ci.getInvertedHexString() + ";" +
                            "background-color:" + ci.getHexString() + ";\">And background, too.</font>"
                            + "</body></html>";
                } else return "Sorry, I don't know what " + element.getColor().getStringValue() + " looks like.";
            }
        });
        QUICK_DOC.put(Img.class, new QuickDocumentation<Img>() {
            @Override
            String getDocumentation(@NotNull Img element) {
                HelpModule module = HelpSolution.moduleForPsiElement(element.getXmlElement());
                PsiFile file = module == null ? null : module.findImage(element.getSrc().getStringValue());
                if (file != null) {
                    ImageUtils.ImageDimensions dimensions = ImageUtils.getDimensions(file);
                    int imageWidth;
                    int imageHeight;
                    // Images wider than 400 pixels are scaled to width 400 keeping the aspect
                    // ratio, with the height truncated by the int cast: 1000x550 gives divisor 2.5
                    // and height 220; narrower images keep their size.
                    if (dimensions.getWidth() > 400) {
                        imageWidth = 400;
                        imageHeight = (int) (dimensions.getHeight() / ((double) dimensions.getWidth() / (double) 400));
                    } else {
                        imageHeight = dimensions.getHeight();
                        imageWidth = dimensions.getWidth();
                    }
                    // The image is shown through the solution's local URI for its file; with no
                    // solution or no URI the src attribute is left empty.
                    String pathToImage = Optional.ofNullable(element.getHelpSolution())
                            .map(solution -> solution.getLocalUri(file.getVirtualFile(), null))
                            .map(URI::toASCIIString)
                            .orElse("");
                    // The {2,number,#} pattern writes width and height without grouping separators
                    // inside the attributes; argument 1 is the file's own dimensions text.
                    return MessageFormat.format("<html><body><img src=\"{0}\" width=\"{2,number,#}\" height=\"{3,number,#}\"/>" +
                                    "<br><p>File dimensions: {1}, displayed here as {2}x{3}.</p></body></html>",
                            pathToImage, dimensions.toString(), imageWidth, imageHeight);
                } else return element.getSrc().getStringValue() + " seems to be an invalid image";
            }
        });
        QUICK_DOC.put(Include.class, new QuickDocumentation<Include>() {
            @Override
            String getDocumentation(@NotNull Include element) {
                // Resolves the include id to the target element and shows its whole tag source,
                // XML-escaped so the markup appears as text inside pre; an unresolved id gives
                // null.
                ContentElement e = element.getIncludeId().getValue();
                return e != null ? MessageFormat.format("<html><body><pre>{0}</pre></body></html>",
                        StringEscapeUtils.escapeXml(e.getXmlTag().getText())) : null;
            }
        });
        QUICK_DOC.put(Shortcut.class, new QuickDocumentation<Shortcut>() {
            @Override
            String getDocumentation(@NotNull Shortcut element) {
                IAction action = element.getKey().getValue();
                if (action != null) {
                    StringBuilder result = new StringBuilder();
                    // Lists every shortcut of the resolved action with its layout, or the word
                    // none when the action has no shortcuts.
                    List<IShortcut> shortcuts = action.getShortcuts();
                    result.append("<html><body>Keys associated with <i>").append(action.getId()).append("</i>:");
                    if (shortcuts.isEmpty())
                        result.append(" <b>none</b>.");
                    else {
                        result.append("<table><tr><td><b>Key</b></td><td><b>Layout</b></td></tr>");
                        for (IShortcut s : shortcuts)
                            result.append("<tr><td>").append(s.getKeys()).append("</td><td>").append(s.getLayout()).append("</td></tr>");
                        result.append("</table>");
                    }
                    result.append("</body></html>");
                    return result.toString();
                } else return null;
            }
        });
    }

    public static String getDocumentationPopup(@NotNull DomElement element) {
        // Dispatches by the runtime class's superclass and calls the renderer through a raw type,
        // so the element is not type-checked against the renderer's parameter.
        return QUICK_DOC.getOrDefault(element.getClass().getSuperclass(), DEFAULT).getDocumentation(element);
    }

    /**
     * Base renderer; returning null means there is no popup text for the element.
     */
    private abstract static class QuickDocumentation<T extends DomElement> {
        String getDocumentation(@NotNull T element) {
            return null;
        }
    }
}
