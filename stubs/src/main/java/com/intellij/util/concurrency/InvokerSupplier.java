// Stand-in for the host platform's InvokerSupplier: a model that says on which Invoker its work runs.
package com.intellij.util.concurrency;

public interface InvokerSupplier {
  Invoker getInvoker();
}
