// Stand-in for the host platform's GetDataRule: an extension that derives a data value from the other values of a context.
package com.intellij.ide.impl.dataRules;

import com.intellij.openapi.actionSystem.DataProvider;

public interface GetDataRule {
  Object getData(DataProvider dataProvider);

  /**
   * The value of a key derived from the provider's values: by the rules the descriptor registers for the key
   * (<getDataRule key>), in order, then the host's own rule for the symbols at the caret; null when none gives one.
   */
  static Object derive(String key, DataProvider dataProvider) {
    for (host.PluginDescriptor.Element element : host.PluginDescriptor.get().extensions("com.intellij.getDataRule")) {
      if (key.equals(element.attr("key")) && host.Extensions.instance(element) instanceof GetDataRule rule) {
        Object value = rule.getData(dataProvider);
        if (value != null) return value;
      }
    }
    return "symbols".equals(key) ? new com.intellij.model.psi.impl.TargetSymbolsDataRule().getData(dataProvider) : null;
  }
}
