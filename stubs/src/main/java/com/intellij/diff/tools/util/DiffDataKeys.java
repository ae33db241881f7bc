// Stand-in for the host platform's DiffDataKeys: data keys of a diff viewer's context.
package com.intellij.diff.tools.util;

import com.intellij.diff.FrameDiffTool;
import com.intellij.openapi.actionSystem.DataKey;

public interface DiffDataKeys {
  DataKey<FrameDiffTool.DiffViewer> DIFF_VIEWER = DataKey.create("diff_frame_viewer");
}
