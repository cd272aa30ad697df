/*
 * Builds the settings form for an OCUnit run configuration. The form has a class field backed by
 * an Objective-C code fragment whose completion offers only test classes, plus a combo listing the
 * test methods of that class. Each edit of the class field enables or disables the method row at
 * once. It also schedules a delayed refresh that paints an unresolved class in error colours and
 * rebuilds the method list. resetEditorFrom loads the stored class and method into these controls,
 * and doApplyTo writes the trimmed class text and the selected method back, storing empty values
 * as null.
 */
package com.jetbrains.cidr.execution.ocunit;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.DocumentAdapter;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.markup.HighlighterLayer;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;
import com.jetbrains.cidr.OCBundle;
import com.jetbrains.cidr.execution.BuildConfigurationHelper;
import com.jetbrains.cidr.execution.OCRunConfigurationSettingsEditor;
import com.jetbrains.objc.OCFileType;
import com.jetbrains.objc.psi.OCCodeFragment;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.impl.OCFileImpl;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCUnitRunConfigurationEditor extends OCRunConfigurationSettingsEditor<OCUnitRunConfiguration> {

  private EditorTextField myClassField;
  private JLabel myMethodComboLabel;
  private JComboBox myMethodCombo;

  /**
   * Names of the test methods found for the class on the last combo rebuild. It starts empty and
   * is replaced on every rebuild, and the renderer reads it to mark a selected name that the class
   * no longer has.
   */
  private Set<String> myClassMethods = Collections.emptySet();

  public OCUnitRunConfigurationEditor(@NotNull Project project, @NotNull BuildConfigurationHelper helper) {
    super(project, helper);
  }

  @Override
  protected void createEditorInner(JPanel panel, GridBag gbc) {
    final JLabel label = new JLabel(OCBundle.message("ocunit.configuration.class") + ":");
    panel.add(label, gbc.nextLine().next());
    panel.add(myClassField = createClassField(), gbc.next().coverLine().insets(2, -1, 2, -1));
    label.setLabelFor(myClassField);

    final Insets insets = new Insets(-1, -1, 8, -1);
    myMethodComboLabel = new JLabel(OCBundle.message("ocunit.configuration.method") + ":");
    panel.add(myMethodComboLabel, gbc.nextLine().next().insets(insets));
    panel.add(myMethodCombo = createCombo(), gbc.next().coverLine().insets(insets));
    myMethodComboLabel.setLabelFor(myMethodCombo);

    myClassField.setPlaceholder(OCBundle.message("ocunit.allTestClasses"));

    myMethodCombo.setRenderer(new MyTestsRenderer());

    // Merges updates over a 300 ms window, and every document change cancels any pending update
    // before queuing a new one. A burst of keystrokes therefore causes a single symbol lookup and
    // combo rebuild once typing pauses.
    final MergingUpdateQueue queue = new MergingUpdateQueue("UpdateMethods", 300, false, panel, this, panel, true);
    myClassField.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      public void documentChanged(DocumentEvent e) {
        // The enabled state changes right away rather than in the queued update, so the method row
        // reacts to the field being cleared without waiting for the lookup.
        final boolean classSpecified = getTestClassText() != null;
        myMethodComboLabel.setEnabled(classSpecified);
        myMethodCombo.setEnabled(classSpecified);

        queue.cancelAllUpdates();
        queue.queue(new Update("go!") {
          @Override
          public void run() {
            updateClassField();
            updateMethodCombo();
          }
        });
      }
    });

    super.createEditorInner(panel, gbc);
  }

  private EditorTextField createClassField() {
    // The code fragment needs a context file, and an empty in-memory header named project.h gives
    // the parser an Objective-C file without anything on disk.
    FileViewProvider fileViewProvider = new SingleRootFileViewProvider(
      PsiManager.getInstance(myProject), new LightVirtualFile("project.h", OCFileType.INSTANCE, ""), false
    );
    OCFile file = new OCFileImpl(fileViewProvider);

    OCCodeFragment codeFragment = OCElementFactory.typeCodeFragment("", myProject, file, true);
    // Completion offers only class symbols that OCUnitUtil accepts as test classes, so non-test
    // classes never appear as suggestions.
    codeFragment.setCompletionFilter(new Condition<OCSymbol>() {
      @Override
      public boolean value(OCSymbol symbol) {
        return symbol instanceof OCClassSymbol && OCUnitUtil.isTestClass((OCClassSymbol)symbol);
      }
    });

    Document document = PsiDocumentManager.getInstance(myProject).getDocument(codeFragment);
    return new EditorTextField(document, myProject, codeFragment.getFileType(), false, true);
  }

  private void updateClassField() {
    Editor editor = myClassField.getEditor();
    // The editor component can be absent, for example before the field is shown, and then there is
    // no markup to update.
    if (editor == null) {
      return;
    }
    MarkupModel markup = editor.getMarkupModel();
    // Old highlighters are removed first so a class that now resolves loses its error marking.
    // When the text does not resolve to a test class, the whole text is marked, and blank text
    // gets a zero-length range.
    markup.removeAllHighlighters();
    OCClassSymbol testClass = getTestClassSymbol();
    if (testClass == null) {
      markup.addRangeHighlighter(0, myClassField.getDocument().getText().length(), HighlighterLayer.ERROR,
                                 SimpleTextAttributes.ERROR_ATTRIBUTES.toTextAttributes(), HighlighterTargetArea.EXACT_RANGE);
    }
  }

  private void updateMethodCombo() {
    updateMethodCombo((String)myMethodCombo.getSelectedItem());
  }

  /**
   * Rebuilds the model from the class's test method names plus an empty entry that stands for all
   * methods. A previous selection the class no longer has is kept so the user still sees it, and
   * the renderer flags it. Example: methods {testB, testA} with selected "testOld" give the sorted
   * list ["", "testA", "testB", "testOld"], and "testOld" stays selected.
   */
  private void updateMethodCombo(@Nullable String selected) {
    // With a blank class field any earlier method choice is dropped, so the combo falls back to
    // the first entry.
    if (getTestClassText() == null) {
      selected = null;
    }

    myClassMethods = collectClassMethods();

    final ArrayList<String> methods = new ArrayList<String>(myClassMethods);
    methods.add("");

    if (selected != null && !methods.contains(selected)) {
      methods.add(selected);
    }

    Collections.sort(methods);

    // Because "" is always added and sorts first, a null selection ends up on the all-methods
    // entry.
    if (selected == null && !methods.isEmpty()) {
      selected = methods.get(0);
    }

    myMethodCombo.setModel(new CollectionComboBoxModel(methods, ""));
    myMethodCombo.setSelectedItem(selected);
  }

  private Set<String> collectClassMethods() {
    // The symbol lookup and the method collection read code-model data, so they run inside a read
    // action. map2Set collapses methods that share a name into one entry.
    return ApplicationManager.getApplication().runReadAction(new Computable<Set<String>>() {
      @Override
      public Set<String> compute() {
        return ContainerUtil.map2Set(
          OCUnitUtil.collectTestMethods(getTestClassSymbol(), null), new Function<OCMethodSymbol, String>() {
            @Override
            public String fun(OCMethodSymbol each) {
              return each.getName();
            }
          }
        );
      }
    });
  }

  @Override
  protected void resetEditorFrom(@NotNull OCUnitRunConfiguration c) {
    super.resetEditorFrom(c);

    // Stored nulls become empty text here. When the class text is blank, the stored method is
    // ignored and the all-methods entry is selected.
    myClassField.setText(StringUtil.notNullize(c.getTestClass()));
    updateMethodCombo(StringUtil.notNullize(c.getTestMethod()));
  }

  @Override
  protected void doApplyTo(OCUnitRunConfiguration c) throws ConfigurationException {
    super.doApplyTo(c);

    // A blank or whitespace-only class is saved as null, and so is the empty all-methods entry of
    // the combo.
    c.setTestClass(getTestClassText());
    c.setTestMethod(getTestMethodText());
  }

  @Nullable
  private String getTestClassText() {
    return StringUtil.nullize(myClassField.getText().trim());
  }

  @Nullable
  private OCClassSymbol getTestClassSymbol() {
    String text = getTestClassText();
    if (text == null) {
      return null;
    }
    OCClassSymbol symbol = OCUnitUtil.findClassSymbol(myProject, text);
    return symbol != null && OCUnitUtil.isTestClass(symbol) ? symbol : null;
  }

  @Nullable
  private String getTestMethodText() {
    return StringUtil.nullize((String)myMethodCombo.getSelectedItem());
  }

  /**
   * Shows the empty entry as a grayed all-methods label, names missing from myClassMethods through
   * the not-found style, and other names as plain text.
   */
  private class MyTestsRenderer extends MyBaseRenderer {
    @Override
    protected void customizeCellRenderer(JList list, Object value, int index, boolean selected, boolean hasFocus) {
      if (value instanceof String) {
        String methodName = (String)value;
        if (methodName.isEmpty()) {
          append(OCBundle.message("ocunit.allTestMethods"), grayed());
        }
        else if (!myClassMethods.contains(methodName)) {
          appendNotFound(methodName);
        }
        else {
          append(methodName);
        }
      }
    }
  }
}
