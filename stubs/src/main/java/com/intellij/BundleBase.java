// Stand-in for the host platform's BundleBase: formats a bundle message with its {0}-style placeholders.
package com.intellij;

import java.text.MessageFormat;

public abstract class BundleBase {
  public static String format(String value, Object... params) {
    if (params.length == 0 || value.indexOf('{') < 0) return value;
    return new MessageFormat(value).format(params);
  }
}
