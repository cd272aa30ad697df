// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.application;

public class ModalityState {
  public static final ModalityState NON_MODAL = new ModalityState();
}
