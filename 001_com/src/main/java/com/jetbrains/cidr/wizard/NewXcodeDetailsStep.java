/*
 * Base for wizard steps that show a details form for the current template and turn its inputs into
 * a map of values. The form is created on the first getComponent call and is offered the current
 * template on every call. Focus, finish checks and commit all delegate to the form, so
 * getComponent must have run before them. Dispose saves the form's values and then drops it.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.jetbrains.cidr.xcode.templates.XcodeTemplate;

import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NewXcodeDetailsStep<T extends XcodeTemplate> extends NewXcodeStepAdapter {
  /**
   * Null until getComponent first runs, and null again after dispose.
   */
  protected DetailsComponent myComponent;

  public NewXcodeDetailsStep(@NotNull Disposable parent) {
    super(parent);
  }

  public JComponent getComponent() {
    if (myComponent == null) {
      myComponent = createComponent();
    }
    // Runs on every call, so the form can follow the current template; the form decides whether a
    // rebuild is needed.
    myComponent.updateStateIfNeeded(getTemplate());
    return myComponent;
  }

  @NotNull
  protected abstract DetailsComponent createComponent();

  @Nullable
  protected abstract T getTemplate();

  @Override
  public void dispose() {
    if (myComponent != null) {
      // Values are saved before the reference is cleared, because the form cannot be reached
      // afterwards.
      myComponent.saveValues();
      myComponent = null;
    }
    super.dispose();
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myComponent.getPreferredFocusedComponent(true);
  }

  @Override
  public boolean canFinish() {
    // Finishing is allowed only when no invalid field is found; the check also moves focus to that
    // field.
    return !myComponent.requestFocusInInvalidField();
  }

  protected abstract class DetailsComponent extends JPanel {
    public abstract JComponent getPreferredFocusedComponent(boolean any);

    public abstract boolean requestFocusInInvalidField();

    public abstract void updateStateIfNeeded(@Nullable T template);

    public abstract Map<String, Object> gatherValues();

    public abstract void saveValues();
  }

  public Map<String, Object> commit() {
    // Returns the form's current entries keyed by field id.
    return myComponent.gatherValues();
  }

  @Nullable
  protected static Object getValue(@Nullable JComponent c) {
    Object value = null;
    if (c instanceof JTextField) {
      value = ((JTextField)c).getText().trim();
    }
    else if (c instanceof JCheckBox) {
      value = ((JCheckBox)c).isSelected();
    }
    else if (c instanceof JComboBox) {
      value = ((JComboBox)c).getSelectedItem();
    }
    else if (c instanceof TextFieldWithBrowseButton) {
      value = ((TextFieldWithBrowseButton)c).getText();
    }
    else if (c instanceof JLabel) {
      value = ((JLabel)c).getText();
    }
    return value;
  }
}
