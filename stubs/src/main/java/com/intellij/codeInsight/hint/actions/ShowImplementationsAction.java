// Stand-in for the IDE platform's action View → Quick Definition: for the element at the caret
// (the data context's: the declaration whose name is there, else what the reference there resolves
// to) and the definitions the registered searchers (<definitionsSearch>) find for it, shows each
// one's text: the range that the selectioner registered for its language gives
// (<lang.implementationTextSelectioner>), in whole lines. Under a display in a window, else printed.
package com.intellij.codeInsight.hint.actions;

import com.intellij.codeInsight.hint.ImplementationTextSelectioner;
import com.intellij.codeInsight.hint.LanguageImplementationTextSelectioner;
import com.intellij.idea.PluginDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;

import org.w3c.dom.Element;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ShowImplementationsAction extends AnAction {
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(PlatformDataKeys.EDITOR) != null && e.getData(LangDataKeys.PSI_ELEMENT) != null);
  }

  @SuppressWarnings("unchecked")
  public void actionPerformed(AnActionEvent e) {
    PsiElement target = e.getData(LangDataKeys.PSI_ELEMENT);
    final List<PsiElement> elements = new ArrayList<PsiElement>();
    elements.add(target);
    for (Element element : PluginDescriptor.getInstance().getExtensions("com.intellij.definitionsSearch")) {
      ((QueryExecutor<PsiElement, PsiElement>)PluginDescriptor.instantiate(element.getAttribute("implementation"))).execute(target, new Processor<PsiElement>() {
        public boolean process(PsiElement each) {
          if (!elements.contains(each)) elements.add(each);
          return true;
        }
      });
    }
    StringBuilder text = new StringBuilder();
    for (PsiElement each : elements) {
      PsiFile containing = each.getContainingFile();
      Document document = PsiDocumentManager.getInstance(containing.getProject()).getDocument(containing);
      ImplementationTextSelectioner selectioner = LanguageImplementationTextSelectioner.INSTANCE.forLanguage(each.getLanguage());
      int start = document.getLineStartOffset(document.getLineNumber(selectioner.getTextStartOffset(each)));
      int end = selectioner.getTextEndOffset(each);
      if (end < document.getTextLength()) end = document.getLineEndOffset(document.getLineNumber(end));
      text.append("--- ").append(containing.getName()).append(":").append(document.getLineNumber(start) + 1).append("\n");
      text.append(document.getText().substring(start, end)).append("\n");
    }
    if (!GraphicsEnvironment.isHeadless()) {
      JOptionPane.showMessageDialog(null, new JScrollPane(new JTextArea(text.toString())), "Definition", JOptionPane.PLAIN_MESSAGE);
      return;
    }
    System.out.print(text);
  }
}
