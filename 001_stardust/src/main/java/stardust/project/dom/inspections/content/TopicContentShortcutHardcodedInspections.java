/*
 * Checks each Shortcut element in topic content and reports two kinds of problems. The first is a
 * shortcut with no key attribute, reported as empty or hardcoded. The second is a platform value
 * that differs from forcePlatform. For hardcoded text it gathers quick fixes from two sources:
 * each product whose keymaps mode is PROVIDED can get a new action written into its keymap file,
 * and each action in the current product's keymap already bound to the same keystroke can replace
 * the text. Keymaps are loaded by product id from the solution's cache storage through withNebula.
 */
package stardust.project.dom.inspections.content;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiManager;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.highlighting.DomElementAnnotationHolder;
import com.intellij.util.xml.highlighting.DomHighlightingHelper;
import com.intellij.writerside.nebula.keymaps.IAction;
import com.intellij.writerside.nebula.keymaps.IKeymapModel;
import com.intellij.writerside.nebula.services.HelpSolutionProviderKt;
import com.intellij.writerside.nebula.services.NebulaHelpSolutionWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import nebula.core.config.product.ProductProfileKt;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpSolution;
import stardust.project.dom.config.descriptor.ProductsSource;
import stardust.project.dom.content.Shortcut;
import stardust.util.StardustMessages;

/**
 * 1) Detect empty shortcut tag
 */
public class TopicContentShortcutHardcodedInspections extends TopicContentInspectionsBase<Shortcut> {

  /**
   * Lowercase tokens that hasOnlyModifiers treats as modifiers; input is lowercased before the
   * comparison, so "Ctrl" and "CTRL" both match.
   */
  private final static List<String> MODIFIERS = Arrays.asList("ctrl", "alt", "shift", "command", "space");

  public TopicContentShortcutHardcodedInspections() {
    super(Shortcut.class);
  }

  /**
   * Checks if shortcut value has only modifiers.
   */
  private boolean hasOnlyModifiers(String key) {
    // Splits on "+", then trims and lowercases each part. "Ctrl + Shift" gives [ctrl, shift],
    // which removeAll empties, so the result is true. "Ctrl+K" leaves [k], so the result is false.
    // An empty key leaves [""], which is not a modifier, so the result is false.
    var modifiers = Arrays.stream(key.toLowerCase().split("\\+"))
                             .map(String::trim)
                             .collect(Collectors.toList());
    modifiers.removeAll(MODIFIERS);
    return modifiers.isEmpty();
  }

  @Override
  protected void checkDomElement(final DomElement element, final DomElementAnnotationHolder holder, final DomHighlightingHelper helper) {
    // The base hands over a generic DomElement, so the cast is guarded.
    if (element instanceof Shortcut) {
      var shortcut = (Shortcut)element;
      var solution = HelpSolution.getInstance(element.getXmlTag().getProject());

      // Check empty attribute
      if (shortcut.getKey().getStringValue() == null) {
        // The element's text is used in the problem message and to match existing actions by
        // keystroke.
        String shortcutValue = shortcut.getValue();

        // Fixes from both sources are collected here, but they are offered only when the text is
        // non-empty.
        List<LocalQuickFix> replacements = new ArrayList<>();

        // Resolved once for the current product; resolveKeymap yields null when there is no
        // current product or its id is unset, which skips the matching-action fixes.
        var thisMap = HelpSolutionProviderKt.withNebula(element.getXmlTag().getProject(), (nebula) -> resolveKeymap(solution, nebula));

        // Pin shortcut as a key
        if (solution.getCurrentProduct() != null)
        solution.getCurrentProduct().getContainingModule().productList().stream()
                .filter(productProfile -> ProductsSource.KeymapsMode.PROVIDED.equals(productProfile.getOriginalDeclaration().getKeymapsMode().getValue()))
                .forEach(profile -> replacements.add(new LocalQuickFix() {
                  @SuppressWarnings("DialogTitleCapitalization")
                  @Override
                  public @Nls @NotNull String getName() {
                    // Each fix is labelled with the product name of its own profile, so several
                    // PROVIDED products give distinguishable fixes.
                    return StardustMessages.getInstance().getMessage("inspection.fix.create.a.key.in.keymap", profile.getProductName().getStringValue());
                  }

                  @Override
                  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
                    return getName();
                  }

                  @Override
                  public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor problemDescriptor) {

                    // The key goes into the keymap of this product, which the from-keymap-of value set below names.
                    var model = HelpSolutionProviderKt.withNebula(project, (nebula) -> nebula.getSolution().getCacheStorage().getKeymap()
                      .getOrLoadItem(profile.getId().getStringValue(), nebula.getCurrentModule()));
                    // Reads the shortcut text at apply time rather than the captured
                    // shortcutValue. The returned action is parsed back from the file, and its id
                    // becomes the key.
                    var action = addKeyAsAction(project, model, shortcut.getValue());

                    // The text is cleared before collapseIfEmpty so the tag has no content left
                    // and can collapse. The from-keymap-of value is needed because the action
                    // lives in this profile's keymap, not necessarily the current product's.
                    shortcut.modify(() -> {
                      shortcut.getKey().setStringValue(action.getId());
                      shortcut.setValue("");
                      shortcut.getXmlTag().collapseIfEmpty();
                      shortcut.getFromKeymapOf().setStringValue(profile.getId().getStringValue());
                    });
                  }
                }));

        // Replace hardcoded shortcut with a matching action
        if (thisMap != null) {
          // Every action bound to the same keystroke yields its own fix, so a keystroke shared by
          // two actions gives two choices.
          thisMap.actionsStream()
                 .filter(action -> IAction.hasShortcut(action, shortcutValue))
                 .forEach(action -> replacements.add(new LocalQuickFix() {
                   @Override
                   public @Nls @NotNull String getName() {
                     return StardustMessages.getInstance().getMessage("inspection.fix.hardcoded.shortcut.replace", action.getId());
                   }

                   @Override
                   public @NotNull String getFamilyName() {
                     return getName();
                   }

                   @Override
                   public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor problemDescriptor) {
                     // No from-keymap-of is set here, because the action came from the current
                     // product's keymap.
                     shortcut.modify(() -> {
                       shortcut.getKey().setStringValue(action.getId());
                       shortcut.setValue("");
                       shortcut.getXmlTag().collapseIfEmpty();
                     });
                   }
                 }));
        }

        // A problem is raised only when the key attribute is missing. Empty text gets the
        // empty-shortcut message with no fixes; otherwise the hardcoded message carries every
        // collected fix.
        holder.createProblem(
            shortcut,
            shortcutValue.isEmpty() ? StardustMessages.getInstance().getMessage("inspection.content.empty.shortcut") :
            StardustMessages.getInstance().getMessage("inspection.content.hardcoded.shortcut", shortcutValue),
            shortcutValue.isEmpty() ? LocalQuickFix.EMPTY_ARRAY : replacements.toArray(new LocalQuickFix[0])
        );
      }

      // Check platform/forcePlatform values
      var platform = shortcut.getPlatform().getValue();
      // Without a platform there is nothing to compare. A missing forcePlatform is also accepted
      // on the next line.
      if (platform != null) {
        var forcePlatform = shortcut.getForcePlatform().getValue();
        if (forcePlatform != null && !platform.equals(forcePlatform)) {
          // The two fixes resolve the mismatch in opposite directions. Each name shows the id the
          // edited attribute will take.
          holder.createProblem(
              shortcut,
              StardustMessages.getInstance().getMessage("inspection.content.forced.platform.does.not.match.target"),
              new LocalQuickFix() {
                @Override
                public @Nls @NotNull String getName() {
                  return StardustMessages.getInstance().getMessage("inspection.fix.set.forced.platform", platform.getId().getStringValue());
                }

                @Override
                public @NotNull String getFamilyName() {
                  return getName();
                }

                @Override
                public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor problemDescriptor) {
                  // Copies the raw string value, so the attribute text is carried over exactly as
                  // written.
                  shortcut.getForcePlatform().setStringValue(shortcut.getPlatform().getStringValue());
                }
              },
              new LocalQuickFix() {
                @Override
                public @Nls @NotNull String getName() {
                  return StardustMessages.getInstance().getMessage("inspection.fix.set.platform", forcePlatform.getId().getStringValue());
                }

                @Override
                public @NotNull String getFamilyName() {
                  return getName();
                }

                @Override
                public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor problemDescriptor) {
                  shortcut.getPlatform().setStringValue(shortcut.getForcePlatform().getStringValue());
                }
              }
          );
        }
      }
    }
  }

  /**
   * Adds an action with the keystroke in each layout of the keymap to its file, written into the keymap's actions element
   * (in its format: "action"/"shortcut" tags in "actions", or "Action"/"Shortcut" in the root of a legacy keymap), and returns
   * it as read back.
   */
  private static IAction addKeyAsAction(@NotNull Project project, @NotNull IKeymapModel model, @NotNull String actionKey) {
    // The keymap file the model of the instance was read from.
    var file = HelpSolutionProviderKt.withNebula(project, (nebula) -> nebula.getCurrentModule().getRoot().findFileByRelativePath(
      ProductProfileKt.declaredKeymapFileName(nebula.getCurrentModule().getProductById(model.getId()))));
    // A root named "Keymap" marks the legacy format, where actions sit directly under the root.
    // Otherwise they go in an "actions" child, which is created empty when absent.
    var root = ((XmlFile)PsiManager.getInstance(project).findFile(file)).getRootTag();
    var legacy = root.getName().equals("Keymap");
    var actions = legacy ? root : root.findFirstSubTag("actions");
    if (actions == null) actions = root.addSubTag(root.createChildTag("actions", "", "", false), false);
    // For example, "Ctrl+Shift+K" gives the id "Ctrl_Shift_K".
    var id = actionKey.trim().replaceAll("\\W+", "_");
    // The id is set before shortcuts are added; it is the only handle used to find the action
    // again after reparsing.
    var action = actions.createChildTag(legacy ? "Action" : "action", "", "", false);
    action.setAttribute("id", id);
    // One shortcut child is written per layout key of the model, each holding the trimmed
    // keystroke. For example, "Alt + F4" gives id "Alt_F4" and text "Alt + F4". A model with no
    // layouts yields an action with no shortcuts.
    for (String layout : model.getLayouts().keySet()) {
      var key = action.createChildTag(legacy ? "Shortcut" : "shortcut", "", actionKey.trim(), false);
      key.setAttribute("layout", layout);
      action.addSubTag(key, false);
    }
    actions.addSubTag(action, false);
    // The file is reparsed under the model's id so the returned action reflects the tags just
    // written.
    return IKeymapModel.parseKeymapFile(project, file, model.getId()).findActionById(id);
  }

  /**
   * Returns null when there is no current product or its id is unset; otherwise loads the keymap
   * by that id, scoped to the current module.
   */
  private static @Nullable IKeymapModel resolveKeymap(HelpSolution solution, NebulaHelpSolutionWrapper nebula) {
    var currentProduct = solution.getCurrentProduct();
    if (currentProduct == null || currentProduct.getId().getStringValue() == null) return null;
    return nebula.getSolution().getCacheStorage().getKeymap().getOrLoadItem(solution.getCurrentProduct().getId().getStringValue(),
                                                                            nebula.getCurrentModule());
  }
}
