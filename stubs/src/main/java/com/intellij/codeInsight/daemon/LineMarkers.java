// Stand-in for the host's line-marker pass: runs the line-marker providers the plug-in descriptor registers
// (<codeInsight.lineMarkerProvider>) over every element of a file and collects the markers, for the start to print.
package com.intellij.codeInsight.daemon;

import com.intellij.codeInspection.InspectionEngine;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import host.Extensions;
import host.PluginDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Each provider's slow markers are collected right after its fast ones on the same element list,
 * whereas the platform's highlighting gathers slow line markers in a later, separate pass.
 */
public final class LineMarkers {
  private LineMarkers() {
  }

  public static List<LineMarkerInfo<?>> collect(PsiFile file) {
    List<PsiElement> elements = new ArrayList<>();
    addAll(file, elements);
    List<LineMarkerInfo<?>> result = new ArrayList<>();
    for (PluginDescriptor.Element element : PluginDescriptor.get().extensions("com.intellij.codeInsight.lineMarkerProvider")) {
      if (!InspectionEngine.fitsLanguage(element.attr("language"), file)) continue;
      try {
        if (!(Extensions.instance(element) instanceof LineMarkerProvider provider)) continue;
        for (PsiElement e : elements) {
          LineMarkerInfo<?> info = provider.getLineMarkerInfo(e);
          if (info != null) result.add(info);
        }
        provider.collectSlowLineMarkers(elements, result);
      }
      catch (RuntimeException | LinkageError e) {
        Logger.getInstance(LineMarkers.class).error("Line marker provider " + element + " failed", e);
      }
    }
    return result;
  }

  private static void addAll(PsiElement element, List<PsiElement> into) {
    into.add(element);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) addAll(child, into);
  }
}
