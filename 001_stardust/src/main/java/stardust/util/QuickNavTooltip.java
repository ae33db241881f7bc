/*
 * Builds the short text shown when navigating to a DOM element. A static registry maps DOM element
 * classes to tooltip builders, and getQuickNavTooltip picks the builder by the superclass of the
 * element's runtime class, falling back to DEFAULT. Each registered builder formats a message from
 * the element's id, containing topic, module, image file, action or variable data, and several
 * return "?" when a lookup yields nothing. The Anchor builder calls getQuickNavTooltip again for
 * its containing topic, so anchor text depends on the Topic builder.
 */
package stardust.util;

import com.intellij.psi.PsiFile;
import com.intellij.util.xml.DomElement;
import com.intellij.writerside.nebula.keymaps.IAction;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.content.article.model.Article;
import stardust.project.dom.config.items.base.DomItem;
import stardust.project.dom.content.Anchor;
import stardust.project.dom.content.Img;
import stardust.project.dom.content.Shortcut;
import stardust.project.dom.content.Snippet;
import stardust.project.dom.content.Topic;
import stardust.project.dom.content.Var;

public class QuickNavTooltip {

    /**
     * Keys must equal the superclass of an element's runtime class, because that is the only class
     * getQuickNavTooltip looks up; the map is filled once in the static block and only read
     * afterwards.
     */
    private static final Map<Class<? extends DomElement>, NavigationTooltip> NAV_TOOLTIPS = new HashMap<>();
    /**
     * Empty anonymous subclass, needed only because the base class is abstract; it keeps the base
     * getTooltip behaviour.
     */
    private static final NavigationTooltip<DomElement> DEFAULT = new NavigationTooltip<>() {
    };

    static {
        // The topic part of an anchor tooltip is produced by passing the containing topic to
        // getQuickNavTooltip through Utils.unknownIfNull.
        NAV_TOOLTIPS.put(Anchor.class, new NavigationTooltip<Anchor>() {
            @Override
            String getTooltip(@NotNull Anchor element) {
                return StardustMessages.getInstance().getMessage("dom.anchor.quick.tooltip",
                        element.getId().getStringValue(),
                        Utils.unknownIfNull(element.getContainingTopic(), QuickNavTooltip::getQuickNavTooltip));
            }
        });
        NAV_TOOLTIPS.put(Snippet.class, new NavigationTooltip<Snippet>() {
            @Override
            String getTooltip(@NotNull Snippet element) {
                HelpModule module = element.getContainingModule();
                // A snippet without a module gives "?" before its topic is examined.
                if (module == null) return "?";
                return Utils.unknownIfNull(element.getContainingTopic(), topic -> {
                    return StardustMessages.getInstance().getMessage("dom.snippet.quick.tooltip",
                            element.getId().getStringValue(),
                            topic.getId().getStringValue(),
                            module.getName());
                });
            }
        });
        NAV_TOOLTIPS.put(Img.class, new NavigationTooltip<Img>() {
            @Override
            String getTooltip(@NotNull Img element) {
                HelpModule module = HelpSolution.moduleForPsiElement(element.getXmlElement());
                // The image is found by its src string within the module owning the XML element;
                // if either the module or the file is not found, the result is "?", otherwise the
                // file name.
                PsiFile value = module == null ? null : module.findImage(element.getSrc().getStringValue());
                return value == null ? "?" : value.getName();
            }
        });
        NAV_TOOLTIPS.put(Shortcut.class, new NavigationTooltip<Shortcut>() {
            @Override
            String getTooltip(@NotNull Shortcut element) {
                IAction action = element.getKey().getValue();
                // "?" when the key does not resolve to an action; otherwise the key text, the
                // action description and its first shortcut keys are formatted.
                return (action == null) ? "?" : StardustMessages.getInstance().getMessage("dom.shortcut.action",
                        element.getKey().getStringValue(),
                        action.getDescription(),
                        IAction.getFirstShortcutKeys(action));
            }
        });
        NAV_TOOLTIPS.put(Topic.class, new NavigationTooltip<Topic>() {
            @Override
            String getTooltip(@NotNull Topic element) {
                Article baseTopic = element.getBoundItem();
                // A bound Article's display name wins; only an unbound topic falls back to a
                // message built from its id.
                return baseTopic == null
                        ? StardustMessages.getInstance().getMessage("dom.topic.quick.tooltip",
                        element.getId().getStringValue())
                        : baseTopic.getDisplayName();
            }
        });
        NAV_TOOLTIPS.put(Var.class, new NavigationTooltip<Var>() {
            @Override
            String getTooltip(@NotNull Var element) {
                return StardustMessages.getInstance().getMessage("dom.var.variable",
                        element.name(),
                        element.type(),
                        element.getVariableValue());
            }
        });
    }

    public static String getQuickNavTooltip(@NotNull DomElement element) {
        // Looks up the builder by getClass().getSuperclass(), not by the element's own class; with
        // no match, DEFAULT handles it.
        return NAV_TOOLTIPS.getOrDefault(element.getClass().getSuperclass(), DEFAULT).getTooltip(element);
    }

    private static abstract class NavigationTooltip<T extends DomElement> {
        String getTooltip(@NotNull T element) {
            // DomItem elements supply their own tooltip; any other element shows its presentation
            // name.
            return (element instanceof DomItem) ? ((DomItem) element).getQuickNavTooltip() : element.getPresentation().getElementName();
        }
    }
}
