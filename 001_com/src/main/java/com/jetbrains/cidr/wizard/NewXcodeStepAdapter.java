package com.jetbrains.cidr.wizard;

import com.intellij.ide.wizard.StepAdapter;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import org.jetbrains.annotations.NotNull;

/**
 * A step of the Xcode wizards: it may refuse to finish while a value is missing, and it is
 * disposed with the wizard that holds it.
 */
public abstract class NewXcodeStepAdapter extends StepAdapter implements Disposable {
  protected NewXcodeStepAdapter(@NotNull Disposable parent) {
    // Registering under the parent makes dispose run when the wizard's disposable is disposed.
    // Subclasses override dispose to free what they hold.
    Disposer.register(parent, this);
  }

  /**
   * Whether the wizard may finish from this step.
   */
  public boolean canFinish() {
    return true;
  }

  public void dispose() {
  }
}
