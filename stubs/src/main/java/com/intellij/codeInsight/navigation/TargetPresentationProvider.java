// Stand-in for the host platform's TargetPresentationProvider: how a navigation target is listed.
package com.intellij.codeInsight.navigation;

import com.intellij.platform.backend.presentation.TargetPresentation;

@FunctionalInterface
public interface TargetPresentationProvider<T> {
  TargetPresentation getPresentation(T element);
}
