/*
 * Collects the name of the extracted function and whether it becomes a function expression, and
 * serves as the settings object itself. Every edit of the name and every toggle of the check box
 * rebuilds the signature label through the generator, which reads this dialog's getters. OK is
 * accepted only for a well-formed name. The visibility is always private and the function never
 * static.
 */
package com.intellij.lang.javascript.refactoring.extractMethod;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiFile;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Extract Function: the new function's name and whether it is a function expression assigned to a
 * member, with the signature they give. The code's variables are passed as they are.
 */
public class JSExtractFunctionDialog extends DialogWrapper implements JSExtractFunctionSettings {
  private final JSExtractFunctionSettings.ParametersInfo myParametersInfo;
  private final ExtractedFunctionSignatureGenerator mySignatureGenerator;
  private final JSExtractFunctionHandler.ContextInfo myContextInfo;
  /**
   * Field initializers run before the constructor body, so the listeners and the first
   * updateSignature call find these components in place.
   */
  private final LabeledComponent<JTextField> myNameField = LabeledComponent.create(new JTextField(), "Name:");
  private final JCheckBox myFunctionExpression = new JCheckBox("Function expression");
  private final JLabel mySignature = new JLabel();

  public JSExtractFunctionDialog(PsiFile file, JSExtractFunctionSettings.ParametersInfo parametersInfo,
                                 ExtractedFunctionSignatureGenerator signatureGenerator, JSExtractFunctionHandler.ContextInfo contextInfo) {
    super(file.getProject(), true);
    myParametersInfo = parametersInfo;
    mySignatureGenerator = signatureGenerator;
    myContextInfo = contextInfo;
    // The check box starts selected in a property context.
    myFunctionExpression.setSelected(contextInfo.isPropertyContext());
    // All three document events are handled so that the label follows every change to the name as
    // it is typed.
    myNameField.getComponent().getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        updateSignature();
      }

      public void removeUpdate(DocumentEvent e) {
        updateSignature();
      }

      public void changedUpdate(DocumentEvent e) {
        updateSignature();
      }
    });
    myFunctionExpression.addActionListener(e -> updateSignature());
    // The label is filled once before the dialog shows. This call must come after the generator
    // and context are set.
    updateSignature();
    setTitle(JSBundle.message("javascript.extract.method.title"));
    init();
  }

  private void updateSignature() {
    // The generator is passed this dialog, so it reads the current name and check box state each
    // time.
    mySignature.setText("Signature: " + mySignatureGenerator.fun(this, myContextInfo));
  }

  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(myNameField);
    panel.add(myFunctionExpression);
    panel.add(mySignature);
    return panel;
  }

  public JComponent getPreferredFocusedComponent() {
    return myNameField.getComponent();
  }

  protected void doOKAction() {
    // The trimmed name must be one run of word characters or $; an empty name is refused as well,
    // and the dialog stays open.
    if (!getMethodName().matches("[\\w$]+")) {
      Messages.showErrorDialog(myContextInfo.file.getProject(), JSBundle.message("javascript.change.signature.bad.name", getMethodName()),
                               JSBundle.message("javascript.extract.method.title"));
      return;
    }
    super.doOKAction();
  }

  JSExtractFunctionHandler.ContextInfo getContextInfo() {
    return myContextInfo;
  }

  public String getMethodName() {
    return myNameField.getComponent().getText().trim();
  }

  public boolean makeFunctionExpression() {
    return myFunctionExpression.isSelected();
  }

  public JSAttributeList.AccessType getAccessType() {
    // Fixed to private, whatever the context.
    return JSAttributeList.AccessType.PRIVATE;
  }

  public boolean makeStatic() {
    return false;
  }

  /**
   * Returns the info given to the constructor unchanged; the dialog offers no way to edit the
   * parameters.
   */
  public JSExtractFunctionSettings.ParametersInfo getParametersInfo() {
    return myParametersInfo;
  }
}
