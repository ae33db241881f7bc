// Stand-in for the host platform's InspectionEngine: runs the registered local inspections over a file and collects
// what they report (the start prints the problems with their offsets and fixes); inspectInBatch runs them as "Inspect Code" does.
package com.intellij.codeInspection;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.daemon.impl.AnnotationHolderImpl;
import com.intellij.codeInspection.ex.ExternalAnnotatorBatchInspection;
import com.intellij.codeInspection.ex.InspectionToolRegistrar;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.ExternalAnnotator;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.TextRange;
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
      if (entry instanceof LocalInspectionTool tool && tool.isAvailableForFile(file)) run(tool, file, manager, onTheFly, result);
    }
    // The host's own check of the references in XML.
    if (fitsLanguage("XML", file)) run(new XmlUnresolvedReferenceInspection(), file, manager, onTheFly, result);
    return result;
  }

  private static void run(LocalInspectionTool tool, PsiFile file, InspectionManager manager, boolean onTheFly, List<Problem> result) {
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

  /**
   * Runs the inspections as "Inspect Code" does on a file of its scope: the local ones in batch mode, then each registered
   * inspection that leaves its work to external annotators (ExternalAnnotatorBatchInspection) through the annotators paired
   * with it, their annotations becoming its problems.
   */
  @SuppressWarnings("rawtypes")
  public static List<Problem> inspectInBatch(PsiFile file) {
    List<Problem> result = inspect(file, false);
    for (PluginDescriptor.Element element : PluginDescriptor.get().extensions(InspectionToolRegistrar.LOCAL_INSPECTION_EP)) {
      if (!fitsLanguage(element.attr("language"), file)) continue;
      InspectionProfileEntry entry = InspectionToolRegistrar.tool(element);
      if (!(entry instanceof ExternalAnnotatorBatchInspection)) continue;
      String shortName = entry.getShortName();
      for (PluginDescriptor.Element paired : PluginDescriptor.get().extensions("com.intellij.externalAnnotator")) {
        if (!fitsLanguage(paired.attr("language"), file)) continue;
        try {
          if (!(Extensions.instance(paired) instanceof ExternalAnnotator annotator) || !shortName.equals(pairedShortName(annotator))) continue;
          for (Annotation annotation : AnnotationHolderImpl.runInBatch(file, annotator)) {
            TextRange range = new TextRange(annotation.getStartOffset(), annotation.getEndOffset());
            ProblemDescriptor descriptor = new ProblemDescriptorBase(file, file, annotation.getMessage(), LocalQuickFix.EMPTY_ARRAY,
                                                                     highlightType(annotation.getSeverity()), range, false);
            if (!isSuppressed(file.findElementAt(range.getStartOffset()), shortName)) result.add(new Problem(shortName, descriptor));
          }
        }
        catch (RuntimeException | LinkageError e) {
          com.intellij.openapi.diagnostic.Logger.getInstance(InspectionEngine.class).error("Batch inspection " + shortName + " failed", e);
        }
      }
    }
    return result;
  }

  /** The short name of the batch inspection an external annotator pairs with (its own getPairedBatchInspectionShortName()). */
  private static String pairedShortName(ExternalAnnotator<?, ?> annotator) {
    try {
      return annotator.getClass().getMethod("getPairedBatchInspectionShortName").invoke(annotator) instanceof String name ? name : null;
    }
    catch (ReflectiveOperationException e) {
      return null;
    }
  }

  private static ProblemHighlightType highlightType(HighlightSeverity severity) {
    if (severity == HighlightSeverity.ERROR) return ProblemHighlightType.ERROR;
    if (severity == HighlightSeverity.WARNING) return ProblemHighlightType.WARNING;
    if (severity == HighlightSeverity.WEAK_WARNING) return ProblemHighlightType.WEAK_WARNING;
    return ProblemHighlightType.INFORMATION;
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
