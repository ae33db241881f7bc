// Stand-in for the host platform's IntentionManager: the intentions the plug-in descriptor registers
// (<intentionAction> with <className> and <category>), and those available at the caret of an editor.
package com.intellij.codeInsight.intention;

import com.intellij.codeInsight.intention.impl.config.IntentionActionWrapper;
import com.intellij.codeInspection.InspectionEngine;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import host.Extensions;
import host.PluginDescriptor;

import java.util.ArrayList;
import java.util.List;

public final class IntentionManager {
  private static final IntentionManager INSTANCE = new IntentionManager();

  public static IntentionManager getInstance() {
    return INSTANCE;
  }

  public List<IntentionActionWrapper> getRegisteredIntentions() {
    List<IntentionActionWrapper> result = new ArrayList<>();
    for (PluginDescriptor.Element element : PluginDescriptor.get().extensions("com.intellij.intentionAction")) {
      try {
        if (Extensions.instance(element) instanceof IntentionAction action) {
          PluginDescriptor.Element category = element.child("category");
          String[] categories = category == null ? new String[0] : category.text().trim().split("/");
          result.add(new IntentionActionWrapper(action, categories));
        }
      }
      catch (RuntimeException | LinkageError e) {
        Logger.getInstance(IntentionManager.class).error("Cannot create intention " + element, e);
      }
    }
    return result;
  }

  /** The registered intentions (for the file's language) available at the editor's caret. */
  public List<IntentionAction> getAvailableIntentions(Project project, Editor editor, PsiFile file) {
    List<IntentionAction> result = new ArrayList<>();
    for (PluginDescriptor.Element element : PluginDescriptor.get().extensions("com.intellij.intentionAction")) {
      PluginDescriptor.Element language = element.child("language");
      if (!InspectionEngine.fitsLanguage(language == null ? element.attr("language") : language.text().trim(), file)) continue;
      Object instance;
      try {
        instance = Extensions.instance(element);
      }
      catch (RuntimeException | LinkageError e) {
        continue;
      }
      if (!(instance instanceof IntentionAction action)) continue;
      try {
        if (action.isAvailable(project, editor, file)) result.add(action);
      }
      catch (RuntimeException | LinkageError e) {
        Logger.getInstance(IntentionManager.class).warn("isAvailable of " + action.getClass().getName() + " failed: " + e);
      }
    }
    return result;
  }
}
