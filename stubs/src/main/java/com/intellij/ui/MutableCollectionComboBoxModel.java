// Stand-in for the host platform's MutableCollectionComboBoxModel: a combo box model whose items can be replaced.
package com.intellij.ui;

import java.util.ArrayList;
import java.util.List;

public class MutableCollectionComboBoxModel<T> extends CollectionComboBoxModel<T> {
  public MutableCollectionComboBoxModel() {
    super(new ArrayList<>(), null);
  }

  public MutableCollectionComboBoxModel(List<T> items) {
    super(items);
  }
}
