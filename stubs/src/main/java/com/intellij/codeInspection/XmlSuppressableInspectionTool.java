// Stand-in for the host platform's XmlSuppressableInspectionTool: a local inspection over XML files.
package com.intellij.codeInspection;

public abstract class XmlSuppressableInspectionTool extends LocalInspectionTool {
}
