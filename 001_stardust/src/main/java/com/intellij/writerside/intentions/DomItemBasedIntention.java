package com.intellij.writerside.intentions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.util.xml.DomElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.items.base.DomItem;

/**
 * Base for intentions on DOM items, offered only when the item under the caret belongs to a
 * container.
 */
abstract class DomItemBasedIntention extends DomBasedIntention {
  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    if (!super.isAvailable(project, editor, file)) return false;

    DomElement el = getCurrentElement(editor, file);
    if (el instanceof DomItem) {
      return ((DomItem)el).getContainer() != null;
    }
    return false;
  }

  @Override
  public @Nls @NotNull String getFamilyName() {
    return "Project item actions";
  }
}
