// Stand-in for the host platform's ModPsiUpdater: the context a PSI-updating fix runs in (the file is changed in place).
package com.intellij.modcommand;

public interface ModPsiUpdater {
}
