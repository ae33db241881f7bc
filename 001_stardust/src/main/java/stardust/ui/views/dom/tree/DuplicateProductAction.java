/*
 * Copies a product selected in the solution tree into a new ".tree" file with a user-chosen id and
 * registers that file in the module's descriptor. update enables the action when the selection
 * holds at least one InstanceNode, and actionPerformed uses the first such node that resolves to a
 * product. The copy keeps the original XML but gets a new "id" attribute and a localized "copy of"
 * name. The file content is written inside a write action, and the descriptor entry is added only
 * after the write succeeds, with the outcome shown to the user as an info or error message.
 */
package stardust.ui.views.dom.tree;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.writerside.ui.solution.ISolutionTree;
import com.intellij.writerside.ui.solution.InstanceNode;
import com.intellij.writerside.ui.solution.SolutionTreeNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

import stardust.project.HelpModule;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.config.descriptor.Ihp;
import stardust.project.dom.config.descriptor.ProductsSource;
import stardust.ui.icons.StardustIcons;
import stardust.util.StardustBundle;
import stardust.util.Utils;

class DuplicateProductAction extends AnAction {
    private final static Logger LOG = Logger.getInstance(DuplicateProductAction.class);

    DuplicateProductAction() {
        super(StardustBundle.message("ui.create.a.copy"), StardustBundle.message("ui.creates.a.copy.of.the.current.product.with.a.new.id"), StardustIcons.Copy);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull final AnActionEvent e) {
        List<SolutionTreeNode> selectedNodes = e.getData(ISolutionTree.DATA_KEY_SELECTED_NODES);
        // Any InstanceNode in the selection enables the action; it need not be the first selected
        // node.
        boolean isEnabled = selectedNodes != null && !selectedNodes.isEmpty()
                && ContainerUtil.exists(selectedNodes, node -> node instanceof InstanceNode);
        e.getPresentation().setEnabled(isEnabled);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) {
            return;
        }
        // A missing selection becomes an empty list, so the stream finds no product and the action
        // returns.
        List<SolutionTreeNode> selectedNodes = Optional.ofNullable(e.getData(ISolutionTree.DATA_KEY_SELECTED_NODES))
                .orElse(Collections.emptyList());
        // Takes the first InstanceNode whose findInstance is non-null and ignores every other
        // selected node.
        ProductProfile product = selectedNodes.stream()
                .map(node -> ObjectUtils.tryCast(node, InstanceNode.class))
                .filter(Objects::nonNull)
                .map(InstanceNode::findInstance)
                .filter(Objects::nonNull)
                .findFirst().orElse(null);
        if (product == null) {
            return;
        }
        HelpModule currentModule = product.getContainingModule();
        Ihp descriptor = currentModule.getDescriptor();


        // The dialog returns null on cancel; the blank check covers both null and whitespace-only
        // input.
        String idOfCopy = askForNewProductId(project, currentModule);
        if (StringUtil.isEmptyOrSpaces(idOfCopy)) {
            return;
        }

        // A product with no backing file cannot be copied, so nothing is created.
        VirtualFile currentFile = product.getContainerFile();
        if (currentFile == null) {
            return;
        }
        // For an id of "guide-2" this gives "guide-2.tree", placed in the same directory as the
        // original file.
        String copyName = idOfCopy + ".tree";
        try {
            // The original bytes are decoded as UTF-8 and the "id" attribute is replaced first,
            // then "name" is set on that result.
            String contentWithId = Utils.setXmlAttributeValue(new String(currentFile.contentsToByteArray(), StandardCharsets.UTF_8), "id", idOfCopy);
            String newContent = Utils.setXmlAttributeValue(contentWithId, "name", StardustBundle.message("ui.copy.of.0", product.getProductName().getValue()));

            VirtualFile newFile = Utils.createFileIfNotExists(copyName, currentFile.getParent(), project);
            // File content changes in the VFS must run inside a write action. A write failure is
            // logged and rethrown, so the descriptor entry below is not added.
            ApplicationManager.getApplication().runWriteAction(
                    (ThrowableComputable<Object, IOException>) () -> {
                        // The charset is set before the bytes are stored, and the bytes are
                        // encoded as UTF-8 to match.
                        newFile.setCharset(Utils.UNICODE);
                        try {
                            newFile.setBinaryContent(newContent.getBytes(StandardCharsets.UTF_8));
                        } catch (IOException ex) {
                            LOG.warn("For content: " + newContent, ex);
                            throw ex;
                        }
                        return null;
                    });

            // Reached only after the write action succeeds; the new entry's src holds just the
            // file name, relative to the original's directory.
            ProductsSource newProduct = descriptor.newItem();
            newProduct.modify(() -> newProduct.getSrc().setStringValue(copyName));

            Utils.showInfo(StardustBundle.message("ui.0.copied.to.1", product.getDisplayName(), copyName), project, null);
        } catch (IOException ex) {
            Utils.showError(StardustBundle.message("ui.cannot.copy.0.1", product.getDisplayName(), ex.getMessage()), project, null);
            LOG.warn("Target name: " + copyName, ex);
        }
    }

    /**
     * The validator accepts only a non-blank id that no product in the same module already uses,
     * so duplicates cannot be confirmed; canClose accepts anything that passed.
     */
    private static String askForNewProductId(@NotNull Project project, @NotNull HelpModule currentModule) {
        return Messages.showInputDialog(project, StardustBundle.message("ui.specify.product.id"), StardustBundle.message("ui.create.product"), StardustIcons.TreeElement, "", new InputValidator() {
            @Override
            public boolean checkInput(String s) {
                return !StringUtil.isEmptyOrSpaces(s) && currentModule.getProductById(s) == null;
            }

            @Override
            public boolean canClose(String s) {
                return true;
            }
        });
    }
}
