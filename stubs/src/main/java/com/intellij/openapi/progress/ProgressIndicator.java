// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ModalityState;

public interface ProgressIndicator {

  void checkCanceled();

  void setText(String text);

  void setIndeterminate(boolean indeterminate);

  void setFraction(double fraction);

  default ModalityState getModalityState() {
    return ModalityState.NON_MODAL;
  }

  default void setText2(String text) {
  }
}
