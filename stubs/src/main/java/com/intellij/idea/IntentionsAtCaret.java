// Part of the stand-in launcher: the intentions registered in the plug-in descriptor
// (<intentionAction><className>...</className></intentionAction>) that are available with the
// caret at an offset of a file, each as a quick fix that invokes it there.
package com.intellij.idea;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;

import org.w3c.dom.Element;

public class IntentionsAtCaret {
  public static List<Object[]> available(final PsiFile file, final int offset) {
    List<Object[]> result = new ArrayList<Object[]>();
    final Editor editor = editorAt(file, offset);
    for (Element element : PluginDescriptor.getInstance().getExtensions("com.intellij.intentionAction")) {
      final IntentionAction action = (IntentionAction)PluginDescriptor.instantiate(PluginDescriptor.text(element, "className"));
      if (!action.isAvailable(file.getProject(), editor, file)) continue;
      result.add(new Object[]{asQuickFix(action, editor, file), null});
    }
    return result;
  }

  private static LocalQuickFix asQuickFix(final IntentionAction action, final Editor editor, final PsiFile file) {
    return new LocalQuickFix() {
      public String getName() {
        return action.getText();
      }

      public void applyFix(Project project, ProblemDescriptor descriptor) {
        action.invoke(project, editor, file);
      }
    };
  }

  /** An editor of the file with the caret at the offset. */
  private static Editor editorAt(final PsiFile file, final int offset) {
    return new Editor() {
      private int myOffset = offset;

      public Document getDocument() {
        return PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
      }

      // Gives null here, where the platform's editor always gives a markup model.
      public MarkupModel getMarkupModel() {
        return null;
      }

      // Gives null here, where the platform's editor always gives a component.
      public JComponent getComponent() {
        return null;
      }

      public Project getProject() {
        return file.getProject();
      }

      // Each call makes a new caret model, where the platform's editor keeps one. The offset is
      // still shared, since every model reads and moves the same field.
      public CaretModel getCaretModel() {
        return new CaretModel() {
          public int getOffset() {
            return myOffset;
          }

          public void moveToOffset(int newOffset) {
            myOffset = newOffset;
          }
        };
      }
    };
  }

  /** The fixes the annotators registered on their annotations at the offset, available there. */
  public static List<Object[]> ofAnnotations(PsiFile file, int offset) {
    List<Object[]> result = new ArrayList<Object[]>();
    Editor editor = editorAt(file, offset);
    java.util.Set<String> shown = new java.util.HashSet<String>();
    for (com.intellij.lang.annotation.Annotation annotation : ProblemsReporter.annotate(file)) {
      if (!annotation.getTextRange().contains(offset)) continue;
      for (IntentionAction fix : annotation.getQuickFixes()) {
        // the same fix of several problems is offered once, as the platform's list of intentions shows it
        if (!fix.isAvailable(file.getProject(), editor, file) || !shown.add(fix.getClass().getName() + " " + fix.getText())) continue;
        result.add(new Object[]{asQuickFix(fix, editor, file), null});
      }
    }
    return result;
  }
}
