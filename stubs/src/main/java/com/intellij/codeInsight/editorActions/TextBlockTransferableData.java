// Stand-in for the host platform's TextBlockTransferableData: extra data carried with copied text.
package com.intellij.codeInsight.editorActions;

import java.awt.datatransfer.DataFlavor;

public interface TextBlockTransferableData {
  DataFlavor getFlavor();

  default int getOffsetCount() {
    return 0;
  }

  default int getOffsets(int[] offsets, int index) {
    return index;
  }

  default int setOffsets(int[] offsets, int index) {
    return index;
  }
}
