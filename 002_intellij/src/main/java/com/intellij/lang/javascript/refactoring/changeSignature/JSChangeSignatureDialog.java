/*
 * Shows three labeled text fields filled from the descriptor: the name, the parameters as
 * "name:type, ..." and the return type. On OK the fields are read into a processor. If any field
 * does not read, an error is shown and the dialog stays open; otherwise the dialog closes and the
 * processor then runs.
 */
package com.intellij.lang.javascript.refactoring.changeSignature;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Change Signature of a JavaScript function: its name, its parameters as they are written
 * ("a, b, c=value": a parameter kept by its name keeps its arguments, a new one takes the value
 * given after = at the calls) and its return type. OK changes them through the processor.
 */
public class JSChangeSignatureDialog extends DialogWrapper {
  /**
   * Group 1 is the name, made of word characters or $. Group 2 is an optional type after a colon.
   * Group 3 is an optional value after =, taken lazily up to the trailing blanks. For example, " b
   * : int = 5 " gives b, int and 5.
   */
  private static final Pattern PARAMETER = Pattern.compile("\\s*([\\w$]+)\\s*(?::\\s*([\\w$.*]+))?\\s*(?:=\\s*(.+?))?\\s*");

  protected final JSMethodDescriptor myMethod;
  private final LabeledComponent<JTextField> myNameField;
  private final LabeledComponent<JTextField> myParametersField;
  protected final LabeledComponent<JTextField> myReturnTypeField;

  public JSChangeSignatureDialog(JSMethodDescriptor method, PsiElement context) {
    super(context.getProject(), true);
    myMethod = method;
    StringBuilder parameters = new StringBuilder();
    for (JSParameterInfo parameter : method.getParameters()) {
      // A separator goes before every parameter but the first.
      parameters.append(parameters.length() > 0 ? ", " : "").append(parameter.getName());
      // Only the type is shown, never the initializer; a kept parameter gets its initializer back
      // from the old signature.
      if (parameter.getTypeText() != null && parameter.getTypeText().length() > 0) parameters.append(":").append(parameter.getTypeText());
    }
    myNameField = LabeledComponent.create(new JTextField(method.getName()), "Name:");
    myParametersField = LabeledComponent.create(new JTextField(parameters.toString()), "Parameters:");
    // A constructor's descriptor gives a null return type, so the field starts empty.
    myReturnTypeField = LabeledComponent.create(new JTextField(method.getReturnType() != null ? method.getReturnType() : ""), "Return type:");
    setTitle(JSBundle.message("javascript.change.signature.title"));
    init();
  }

  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(myNameField);
    panel.add(myParametersField);
    panel.add(myReturnTypeField);
    return panel;
  }

  public JComponent getPreferredFocusedComponent() {
    return myParametersField.getComponent();
  }

  protected void doOKAction() {
    // The processor is built before the dialog closes, so a refused entry leaves the dialog open
    // for correction. When the entry reads, the dialog closes first and the processor runs after.
    JSChangeSignatureProcessor processor = createRefactoringProcessor();
    if (processor == null) return;
    super.doOKAction();
    processor.run();
  }

  /** The processor of the signature the fields give; null (with the reason shown) when they don't read. */
  protected JSChangeSignatureProcessor createRefactoringProcessor() {
    String name = myNameField.getComponent().getText().trim();
    // The whole trimmed name must be one run of word characters or $, so "my fn" or an empty name
    // is refused.
    if (!name.matches("[\\w$]+")) return refuse(JSBundle.message("javascript.change.signature.bad.name", name));
    List<JSParameterInfo> oldParameters = myMethod.getParameters();
    List<JSParameterInfo> parameters = new ArrayList<JSParameterInfo>();
    String text = myParametersField.getComponent().getText().trim();
    // Empty text means no parameters; splitting it would give one empty piece, which the pattern
    // cannot match.
    for (String each : text.isEmpty() ? new String[0] : text.split(",")) {
      Matcher matcher = PARAMETER.matcher(each);
      if (!matcher.matches()) return refuse(JSBundle.message("javascript.change.signature.bad.parameter", each.trim()));
      int oldIndex = -1;
      // The kept parameter is found by name; if several old parameters share a name, the last one
      // wins.
      for (JSParameterInfo old : oldParameters) {
        if (old.getName().equals(matcher.group(1))) oldIndex = old.getOldIndex();
      }
      String value = matcher.group(3);
      // A new parameter needs a value for the calls: with old (a, b), the entry "a, d" is refused
      // because d has no value.
      if (oldIndex < 0 && value == null) return refuse(JSBundle.message("javascript.change.signature.no.value", matcher.group(1)));
      // oldIndex equals the parameter's position in the descriptor's list, so get(oldIndex) finds
      // it. With old (a, b) and the entry "b, c=0", b keeps index 1 and its initializer, and c
      // gets index -1 with "0" passed at the calls.
      parameters.add(new JSParameterInfo(matcher.group(1), matcher.group(2), oldIndex < 0 ? "" : oldParameters.get(oldIndex).getInitializer(),
                                         oldIndex < 0 ? value : "", oldIndex));
    }
    // An empty return type field gives an empty string, which the processor writes as no return
    // type.
    return new JSChangeSignatureProcessor(myMethod.getMethod(), JSAttributeList.AccessType.PACKAGE_LOCAL, name,
                                          myReturnTypeField.getComponent().getText().trim(), parameters.toArray(new JSParameterInfo[0]),
                                          Collections.<PsiElement>emptySet());
  }

  /**
   * Returns null so that callers can refuse in one step, with "return refuse(...)".
   */
  private JSChangeSignatureProcessor refuse(String message) {
    Messages.showErrorDialog(myMethod.getMethod().getProject(), message, JSBundle.message("javascript.change.signature.title"));
    return null;
  }
}
