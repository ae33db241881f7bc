/*
 * Finds the article behind a published web URL and opens it in the editor. The dialog is prefilled
 * from the clipboard and offers a comma-separated history stored on the solution's base component.
 * A valid URL is added to that history, and its path is compared with each product's web
 * publication path, with any version segment removed. Within a matching product, the TOC is
 * searched for an element whose web file names include the last path segment. The topic opens at
 * the URL's anchor when present, and every failure after a non-blank entry ends in a single error
 * message.
 */
package stardust.ui.views.dom.tree.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.ControlFlowException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import stardust.project.HelpSolution;
import stardust.project.content.article.model.Article;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.config.descriptor.ProductsSource;
import stardust.project.dom.config.items.trees.TocElement;
import stardust.project.model.ModelTagElement;
import stardust.util.StardustMessages;
import stardust.util.Utils;

public class LocateByWebFileNameAction extends AnAction {
    private static final Logger LOG = Logger.getInstance(LocateByWebFileNameAction.class);
    /**
     * Key of the stored history value, which holds previously accepted URLs joined with commas.
     */
    public static final String LOCATE_BY_URL_HISTORY = "stardust.locate.by.url.history";

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        HelpSolution solution = HelpSolution.getInstance(anActionEvent.getProject());
        String wouldBeUrl = null;
        try {
            // Any clipboard failure leaves wouldBeUrl null, so the dialog opens without a preset;
            // ControlFlowException is left unlogged.
            wouldBeUrl = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            if (!((e instanceof ControlFlowException))) {
                LOG.info("Exception in LocateByWebFileNameAction.actionPerformed()", e);
            }
        }

        // The stored value is split on commas and blank entries are dropped, so an empty stored
        // value gives an empty history.
        List<String> history = Utils.splitToList(Utils.getStoredValue(solution.getBaseComponent(), LOCATE_BY_URL_HISTORY, ""), ",").stream()
                .filter(s -> !StringUtil.isEmptyOrSpaces(s)).collect(Collectors.toList());
        // The validator rejects only blank text; cancelling returns null, which the next check
        // treats as a quiet exit with no error shown.
        String webUrl = Messages.showEditableChooseDialog(StardustMessages.getInstance().getMessage("ui.article.web.url"), StardustMessages.getInstance().getMessage("ui.locate.article.by.its.web.url"),
                Messages.getQuestionIcon(), history.toArray(Utils.EMPTY_STRING_ARRAY), wouldBeUrl, new InputValidator() {
                    @Override
                    public boolean checkInput(String s) {
                        return !StringUtil.isEmptyOrSpaces(s);
                    }

                    @Override
                    public boolean canClose(String s) {
                        return true;
                    }
                });

        if (StringUtil.isEmptyOrSpaces(webUrl)) {
            return;
        }

        URL testUrl = null;
        try {
            // A malformed URL leaves testUrl null, skips history and lookup, and falls through to
            // the error message.
            testUrl = new URL(webUrl);
        } catch (MalformedURLException ignored) {
        }
        if (testUrl != null) {
            // save history:
            if (!history.contains(webUrl)) {
                history.add(webUrl);
                Utils.setStoredValue(solution.getBaseComponent(), LOCATE_BY_URL_HISTORY, StringUtil.join(history, ","));
            }

            // try locate html file name:
            String path = testUrl.getPath();
            if (!StringUtil.isEmptyOrSpaces(path)) {
                // For the path "/docs/product/topic.html" this gives "topic.html"; a path ending
                // in "/" gives an empty name.
                String webFileName = StringUtil.substringAfterLast(path, "/");

                // walk through all modules:
                for (ProductsSource decl : solution.getHelpModules().stream()
                        .flatMap(helpModule -> helpModule.getDescriptor().getProducts().stream()
                                .filter(p -> StringUtil.isNotEmpty(p.getWebPublicationPath().getStringValue())))
                        .collect(Collectors.toList())) {
                    // Only products with a non-empty web publication path, from every help module,
                    // are considered.
                    String version = decl.getVersion().getStringValue();
                    // With a version set, the path is reduced by Utils.without using the version
                    // and "/", and the result must occur anywhere inside the URL path for the
                    // product to match.
                    String productWebPath = StringUtil.isEmptyOrSpaces(version) ? decl.getWebPublicationPath().getStringValue()
                            : Utils.without(decl.getWebPublicationPath().getStringValue(), version, "/");
                    if (!StringUtil.isEmptyOrSpaces(productWebPath) && path.contains(productWebPath)) {
                        ProductProfile productProfile = decl.getSrc().getValue();
                        // Scans every descendant of the product's tree root, and the first element
                        // listing the web file name wins.
                        for (ModelTagElement node : productProfile.getRoot().getDescendantElementsAsList()) {
                            TocElement element = (TocElement) node.getDomElement();
                            if (element != null && element.getWebFileNames(productProfile).contains(webFileName)) {
                                Article baseTopic = element.getBaseTopic();
                                // The element id is reported before opening, whether the match has
                                // a base topic or only the TOC element.
                                Utils.showInfo(StardustMessages.getInstance().getMessage("ui.here.you.go.0", element.getId().getStringValue()), solution.getIdeaProject(), null);
                                if (baseTopic != null) {
                                    String anchor = testUrl.getRef();
                                    if (StringUtil.isNotEmpty(anchor)) {
                                        // jump into the anchor
                                        ModelTagElement targetElement = baseTopic.getRoot().getDescendantElements().get(anchor);
                                        VirtualFile containerFile = baseTopic.getContainerFile();
                                        if (containerFile != null) {
                                            new OpenFileDescriptor(baseTopic.getHelpSolution().getIdeaProject(), containerFile,
                                                targetElement == null ? 0
                                                : Math.min(targetElement.getBaseElement().getTextOffset(), (int) containerFile.getLength()))
                                                    .navigate(true);
                                        }
                                    } else {
                                        // simply open the file
                                        baseTopic.openInEditor();
                                    }
                                } else {
                                    // open the toc then:
                                    element.openInEditor();
                                }
                                // Returning here skips the error below, so only the first match is
                                // opened.
                                return;
                            }
                        }
                    }
                }
            }
        }

        // Signaling about error is done here with a single error message at the end for all above fail scenarios
        Utils.showError(StardustMessages.getInstance().getMessage("ui.no.article.matches.0", webUrl), solution.getIdeaProject(), null);
    }
}
