// Stand-in for the host platform's ValidationType: how severe a validation tooltip is.
package com.intellij.ui.dsl.builder.components;

public enum ValidationType {
  ERROR, WARNING
}
