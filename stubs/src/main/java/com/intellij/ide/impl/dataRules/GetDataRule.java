// Stand-in for the host platform's GetDataRule: an extension that derives a data value from the other values of a context.
package com.intellij.ide.impl.dataRules;

import com.intellij.openapi.actionSystem.DataProvider;

public interface GetDataRule {
  Object getData(DataProvider dataProvider);
}
