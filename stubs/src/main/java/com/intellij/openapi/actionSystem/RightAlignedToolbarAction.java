// Stand-in for the host platform's RightAlignedToolbarAction: marks an action shown at the right end of a toolbar.
package com.intellij.openapi.actionSystem;

public interface RightAlignedToolbarAction {
}
