// Stand-in for the host platform's InvokerSupplier: something (a tree model) that says on which invoker its work runs.
package com.intellij.util.concurrency;

public interface InvokerSupplier {
  Invoker getInvoker();
}
