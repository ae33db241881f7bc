// Stand-in for the host platform's InspectionEngine: runs the registered local inspections over a file and collects
// what they report (the start prints the problems with their offsets and fixes).
package com.intellij.codeInspection;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.ex.InspectionToolRegistrar;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import host.Extensions;
import host.PluginDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public final class InspectionEngine {
  private InspectionEngine() {
  }

  /** One problem with the short name of the inspection that reported it. */
  public record Problem(String inspection, ProblemDescriptor descriptor) {
  }

  /** Runs every registered local inspection whose language fits the file; suppressed problems are left out. */
  public static List<Problem> inspect(PsiFile file, boolean onTheFly) {
    List<Problem> result = new ArrayList<>();
    InspectionManager manager = InspectionManager.getInstance(file.getProject());
    for (PluginDescriptor.Element element : PluginDescriptor.get().extensions(InspectionToolRegistrar.LOCAL_INSPECTION_EP)) {
      if (!fitsLanguage(element.attr("language"), file)) continue;
      InspectionProfileEntry entry = InspectionToolRegistrar.tool(element);
      if (!(entry instanceof LocalInspectionTool tool) || !tool.isAvailableForFile(file)) continue;
      ProblemsHolder holder = new ProblemsHolder(manager, file, onTheFly);
      try {
        LocalInspectionToolSession session = new LocalInspectionToolSession(file, 0, file.getTextLength());
        tool.inspectionStarted(session, onTheFly);
        PsiElementVisitor visitor = tool.buildVisitor(holder, onTheFly, session);
        visit(file, visitor);
        tool.inspectionFinished(session, holder);
      }
      catch (RuntimeException | LinkageError e) {
        com.intellij.openapi.diagnostic.Logger.getInstance(InspectionEngine.class).error("Inspection " + tool.getShortName() + " failed", e);
      }
      for (ProblemDescriptor descriptor : holder.getResults()) {
        if (!isSuppressed(descriptor.getPsiElement(), tool.getShortName())) result.add(new Problem(tool.getShortName(), descriptor));
      }
    }
    return result;
  }

  /** Hands every element of the tree, the file first, to the visitor. */
  public static void visit(PsiElement element, PsiElementVisitor visitor) {
    element.accept(visitor);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) visit(child, visitor);
  }

  /** Whether a language attribute of a registration takes in the file (no attribute: every file). */
  public static boolean fitsLanguage(String languageId, PsiFile file) {
    if (languageId == null || languageId.isEmpty() || languageId.equals("any")) return true;
    for (Language language = file.getLanguage(); language != null; language = language.getBaseLanguage()) {
      if (language.getID().equals(languageId)) return true;
    }
    return false;
  }

  public static boolean isSuppressed(PsiElement element, String toolId) {
    if (element == null) return false;
    for (Object suppressor : Extensions.instances("com.intellij.lang.inspectionSuppressor")) {
      if (suppressor instanceof InspectionSuppressor s && s.isSuppressedFor(element, toolId)) return true;
    }
    return false;
  }

  /** Gives the inspection the names, group, level and enablement its registration declares. */
  public static void fill(InspectionProfileEntry tool, PluginDescriptor.Element element) {
    String bundle = element.attr("bundle");
    tool.registeredShortName = element.attr("shortName");
    tool.registeredDisplayName = text(element.attr("displayName"), element.attr("key"), bundle, tool);
    String group = text(element.attr("groupName"), element.attr("groupKey"), element.attr("groupBundle") != null ? element.attr("groupBundle") : bundle, tool);
    tool.registeredGroupDisplayName = group;
    String groupPath = element.attr("groupPath");
    if (groupPath != null) tool.registeredGroupPath = groupPath.split(",");
    String level = element.attr("level");
    if (level != null) tool.registeredLevel = HighlightDisplayLevel.find(level);
    String enabled = element.attr("enabledByDefault");
    if (enabled != null) tool.registeredEnabled = Boolean.parseBoolean(enabled);
  }

  private static String text(String plain, String key, String bundle, Object tool) {
    if (plain != null) return plain;
    if (key == null || bundle == null) return null;
    try {
      return ResourceBundle.getBundle(bundle, Locale.getDefault(), tool.getClass().getClassLoader()).getString(key);
    }
    catch (RuntimeException e) {
      return key;
    }
  }
}
