/*
 * Declares a missing variable inside one enclosing block by adding a var child with the reference
 * text as name and an empty value. The provider builds one instance per enclosing tag. Each
 * instance resolves its tag to a DOM item once, in the constructor. The shown text names the
 * variable, the item's display name and the tag name.
 */
package stardust.project.dom.inspections.fixes;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.xml.DomUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.items.base.DomItem;
import stardust.project.dom.content.VariableContainer;
import stardust.util.StardustBundle;

class UnresovedVariableQuickFixBlock implements IntentionAction {
  private final PsiReference ref;
  /**
   * Fixed at construction, so later tree edits are not reflected here.
   */
  private final DomItem host;

  public UnresovedVariableQuickFixBlock(PsiReference ref, XmlTag host) {
    this.ref = ref;
    // Can be null when the tag has no DOM element.
    this.host = (DomItem)DomUtil.getDomElement(host);
    
  }

  @Override
  @Nls
  @NotNull
  public String getText() {
    XmlTag xmlTag = host != null ? host.getXmlTag() : null;
    String hostName = host != null ? host.getDisplayName() : "";
    String xmlTagName = xmlTag!= null ? xmlTag.getName() : "";
    // The cast requires ref to be a PsiReferenceBase; getValue gives the variable name. For a
    // reference "version" in a chapter tag, the arguments are version, the item's display name and
    // chapter.
    return StardustBundle.message("inspection.fix.create.block.variable",((PsiReferenceBase)ref).getValue(),hostName, xmlTagName);
  }

  @Override
  @Nls
  @NotNull
  public String getFamilyName() {
    // The family name equals the text, so fixes for different blocks or names are not grouped
    // together.
    return getText();
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // Offered only for hosts that are VariableContainer.
    return host instanceof VariableContainer;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    if (editor == null || file == null) {
      return;
    }
    if (host instanceof  VariableContainer) {
      VariableContainer container = (VariableContainer) host;
      // The tag is built detached, with no namespace and no body, and is then inserted. addSubTag
      // with true places it as the block's first child, giving for "version" a leading <var
      // name="version" value=""/>.
      XmlTag var = container.getXmlTag().createChildTag("var", "", null, false);
      var.setAttribute("name", ((PsiReferenceBase) ref).getValue());
      var.setAttribute("value", "");
      container.getXmlTag().addSubTag(var,true);
    }
  }

  @Override
  public boolean startInWriteAction() {
    // Must be true because invoke edits the PSI tree directly.
    return true;
  }

}
