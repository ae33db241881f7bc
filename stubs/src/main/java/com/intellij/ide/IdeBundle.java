// Stand-in for the host platform's IdeBundle: the host's own UI texts used by the plug-in.
package com.intellij.ide;

import java.text.MessageFormat;
import java.util.Map;

public final class IdeBundle {
  private static final Map<String, String> MESSAGES = Map.of(
    "title.file.templates", "File and Code Templates",
    "message.path.to.fqn.has.been.copied", "\"{0}\" has been copied",
    "ide.restart.action", "Restart"
  );

  public static String message(String key, Object... params) {
    String pattern = MESSAGES.get(key);
    if (pattern == null) return "!" + key + "!";
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
