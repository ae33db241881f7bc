// Stand-in for the host platform's DataIndexer: maps one input (a file's content) to the index's keys and values.
package com.intellij.util.indexing;

import java.util.Map;

@FunctionalInterface
public interface DataIndexer<Key, Value, Data> {
  Map<Key, Value> map(Data inputData);
}
