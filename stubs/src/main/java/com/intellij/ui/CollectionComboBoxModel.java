// Stand-in for the host platform's CollectionComboBoxModel: a combo box model over a list of items.
package com.intellij.ui;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionComboBoxModel<T> extends AbstractListModel<T> implements ComboBoxModel<T> {
  protected final List<T> myItems;
  protected Object mySelection;

  public CollectionComboBoxModel() {
    this(new ArrayList<>());
  }

  public CollectionComboBoxModel(List<T> items) {
    this(items, items.isEmpty() ? null : items.get(0));
  }

  public CollectionComboBoxModel(List<T> items, T selection) {
    myItems = new ArrayList<>(items);
    mySelection = selection;
  }

  @Override
  public int getSize() {
    return myItems.size();
  }

  @Override
  public T getElementAt(int index) {
    return myItems.get(index);
  }

  @Override
  public void setSelectedItem(Object item) {
    // Fires a change even when the item is already selected; the platform model fires only when
    // the selection changes.
    mySelection = item;
    fireContentsChanged(this, -1, -1);
  }

  @Override
  public Object getSelectedItem() {
    return mySelection;
  }

  public List<T> getItems() {
    return List.copyOf(myItems);
  }

  public void add(T item) {
    myItems.add(item);
    fireIntervalAdded(this, myItems.size() - 1, myItems.size() - 1);
  }

  public void add(int index, T item) {
    myItems.add(index, item);
    fireIntervalAdded(this, index, index);
  }

  /** Replaces all items. */
  public void update(Collection<? extends T> items) {
    myItems.clear();
    myItems.addAll(items);
    fireContentsChanged(this, -1, -1);
  }
}
