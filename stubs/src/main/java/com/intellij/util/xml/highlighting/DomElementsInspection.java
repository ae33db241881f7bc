// Stand-in for the host platform's DomElementsInspection: an XML inspection that visits the DOM elements of a file and reports through a holder.
package com.intellij.util.xml.highlighting;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemDescriptorBase;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.XmlSuppressableInspectionTool;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.impl.DomInvocationHandler;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public abstract class DomElementsInspection<T extends DomElement> extends XmlSuppressableInspectionTool {
  private final List<Class<?>> domClasses = new ArrayList<>();

  public DomElementsInspection(Class<? extends T> domClass, @NotNull Class<?>... additionalClasses) {
    domClasses.add(domClass);
    domClasses.addAll(List.of(additionalClasses));
  }

  /** The root types of the files this inspection looks at. */
  public List<Class<?>> getDomClasses() {
    return domClasses;
  }

  /** Called for each element of the file that exists in its XML. */
  protected void checkDomElement(DomElement element, DomElementAnnotationHolder holder, DomHighlightingHelper helper) {
  }

  /** Visits the root element and everything below it that exists in the XML. */
  public void checkFileElement(DomFileElement<T> fileElement, DomElementAnnotationHolder holder) {
    DomHighlightingHelper helper = new DomHighlightingHelper();
    visit(fileElement.getRootElement(), holder, helper);
  }

  private void visit(DomElement element, DomElementAnnotationHolder holder, DomHighlightingHelper helper) {
    // Elements without XML are skipped and never reach checkDomElement, whereas the platform also
    // visits @Required children that have no XML, so the missing ones can be reported.
    if (!element.exists()) return;
    checkDomElement(element, holder, helper);
    for (DomElement child : DomInvocationHandler.childElements(element)) visit(child, holder, helper);
  }

  @Override
  @SuppressWarnings("unchecked")
  public ProblemDescriptor[] checkFile(PsiFile file, InspectionManager manager, boolean isOnTheFly) {
    if (!(file instanceof XmlFile xmlFile)) return null;
    DomFileElement<T> fileElement = null;
    for (Class<?> domClass : domClasses) {
      fileElement = (DomFileElement<T>) DomManager.getDomManager(file.getProject()).getFileElement(xmlFile, (Class<T>) domClass);
      if (fileElement != null) break;
    }
    if (fileElement == null) return null;
    DomElementAnnotationHolderImpl holder = new DomElementAnnotationHolderImpl();
    checkFileElement(fileElement, holder);
    List<ProblemDescriptor> result = new ArrayList<>();
    for (DomElementProblemDescriptor problem : holder) {
      ProblemDescriptor descriptor = toProblemDescriptor(problem, fileElement, isOnTheFly);
      if (descriptor != null) result.add(descriptor);
    }
    return result.toArray(new ProblemDescriptor[0]);
  }

  /** The problem placed on the element's XML (an attribute's value when a range is given), else on its nearest existing parent. */
  private static ProblemDescriptor toProblemDescriptor(DomElementProblemDescriptor problem, DomFileElement<?> fileElement, boolean onTheFly) {
    PsiElement target = null;
    for (DomElement e = problem.getDomElement(); e != null && target == null; e = e.getParent()) target = e.getXmlElement();
    if (target == null) target = fileElement.getFile();
    if (problem.getTextRange() != null && target instanceof XmlAttribute attribute && attribute.getValueElement() != null) {
      target = attribute.getValueElement();
    }
    return new ProblemDescriptorBase(target, target, problem.getDescriptionTemplate(), problem.getFixes(),
                                     highlightType(problem.getHighlightSeverity()), problem.getTextRange(), onTheFly);
  }

  private static ProblemHighlightType highlightType(HighlightSeverity severity) {
    if (severity == HighlightSeverity.ERROR) return ProblemHighlightType.GENERIC_ERROR;
    if (severity == HighlightSeverity.WARNING) return ProblemHighlightType.WARNING;
    if (severity == HighlightSeverity.WEAK_WARNING) return ProblemHighlightType.WEAK_WARNING;
    if (severity == HighlightSeverity.INFORMATION) return ProblemHighlightType.INFORMATION;
    return ProblemHighlightType.GENERIC_ERROR_OR_WARNING;
  }
}
