// Stand-in for the host platform's ModalityState: which modal dialogs UI-thread work may run under; the stand-in has one state.
package com.intellij.openapi.application;

public class ModalityState {
  public static final ModalityState NON_MODAL = new ModalityState("NON_MODAL");

  private final String name;

  private ModalityState(String name) {
    this.name = name;
  }

  public static ModalityState nonModal() {
    return NON_MODAL;
  }

  public static ModalityState defaultModalityState() {
    return NON_MODAL;
  }

  public static ModalityState current() {
    return NON_MODAL;
  }

  public static ModalityState any() {
    return NON_MODAL;
  }

  public static ModalityState stateForComponent(java.awt.Component component) {
    return NON_MODAL;
  }

  /** As a coroutine context element: adds nothing, there being one state. */
  public kotlin.coroutines.CoroutineContext asContextElement() {
    return kotlin.coroutines.EmptyCoroutineContext.INSTANCE;
  }

  @Override
  public String toString() {
    return name;
  }
}
