/*
 * Base for intentions that act on items in the plug-in's project files rather than in topics. It
 * replaces the topic-file check of its parent with a check for the plug-in's own files. It also
 * requires the caret to be on a DomItem that belongs to a container. All subclasses share one
 * family name unless they override it.
 */
package com.intellij.writerside.intentions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.util.xml.DomElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.items.base.DomItem;
import stardust.util.PsiRefUtil;

abstract class DomItemBasedIntention extends DomBasedIntention {
  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // Project items live in the plug-in's own files (trees, lists), not in topics.
    if (!PsiRefUtil.OUR_FILE.accepts(file)) return false;

    DomElement el = getCurrentElement(editor, file);
    if (el instanceof DomItem) {
      // An item outside any container is not offered the intention.
      return ((DomItem)el).getContainer() != null;
    }
    return false;
  }

  @Override
  public @Nls @NotNull String getFamilyName() {
    // AcceptsWebFileNamesExtract overrides this shared name with its own message.
    return "Project item actions";
  }
}
