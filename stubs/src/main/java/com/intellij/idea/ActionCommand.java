// Part of the stand-in launcher: "action ID PROJECT" opens the project as "open PROJECT" does and
// performs the action registered under the id in the plug-in descriptor (<action id class/>), as
// the IDE does when the user invokes it: update() first, then, if that leaves it enabled,
// actionPerformed(), both with a data context holding the project and the opened file.
// "action ID FILE OFFSET [ANSWER...]" performs it in an editor of the file with the caret at the
// offset; headless, the dialogs it opens take the answers in order (a name for an input dialog;
// yes, no, ok or cancel for a question or a chooser, which else is accepted as it stands; for a
// chooser, first the comma-separated names of the items to select), and the files it changed are
// printed.
package com.intellij.idea;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TestDialog;
import com.intellij.openapi.ui.TestInputDialog;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import org.w3c.dom.Element;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

public class ActionCommand {
  static final String USAGE = " | action ID PROJECT | action ID FILE OFFSET [ANSWER...]";
  private final PrintStream myOut;

  public ActionCommand(PrintStream out) {
    myOut = out;
  }

  static boolean accepts(String[] args) {
    return args.length >= 3 && args[0].equals("action");
  }

  public void run(String[] args) {
    Element element = PluginDescriptor.getInstance().getAction(args[1]);
    if (element == null) {
      myOut.println("No action registered as " + args[1]);
      return;
    }
    File file = new File(args[2]);
    if (!file.exists()) {
      myOut.println("No such file: " + file);
      return;
    }
    if (args.length >= 4 && args[3].matches("\\d+")) {
      runInEditor(element, file, Integer.parseInt(args[3]), Arrays.asList(args).subList(4, args.length));
      return;
    }
    final Project project = OpenProjectCommand.open(file);
    if (project == null) {
      myOut.println("Cannot open " + file);
      return;
    }
    final VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file);
    AnAction action = (AnAction)PluginDescriptor.instantiate(element.getAttribute("class"));
    AnActionEvent event = new AnActionEvent(new DataContext() {
      public Object getData(String dataId) {
        if (PlatformDataKeys.PROJECT.is(dataId)) return project;
        if (PlatformDataKeys.VIRTUAL_FILE.is(dataId)) return virtualFile;
        return null;
      }
    });
    action.update(event);
    if (!event.getPresentation().isEnabled() || !event.getPresentation().isVisible()) {
      myOut.println("Action " + args[1] + " (" + element.getAttribute("text") + ") is not available here");
      return;
    }
    myOut.println("Project: " + project.getName());
    myOut.println("Action: " + element.getAttribute("text"));
    action.actionPerformed(event);
  }

  private void runInEditor(Element element, File file, int offset, List<String> answers) {
    final PsiFile psiFile = OpenFileCommand.findPsiFile(file);
    if (psiFile == null) {
      myOut.println("File type: none registered for " + file.getName());
      return;
    }
    final Project project = psiFile.getProject();
    final Editor editor = new EditorImpl(PsiDocumentManager.getInstance(project).getDocument(psiFile), project);
    editor.getCaretModel().moveToOffset(offset);
    final PsiElement at = psiFile.findElementAt(editor.getCaretModel().getOffset());
    AnAction action = (AnAction)PluginDescriptor.instantiate(element.getAttribute("class"));
    AnActionEvent event = new AnActionEvent(new DataContext() {
      public Object getData(String dataId) {
        if (PlatformDataKeys.PROJECT.is(dataId)) return project;
        if (PlatformDataKeys.VIRTUAL_FILE.is(dataId)) return psiFile.getVirtualFile();
        if (PlatformDataKeys.EDITOR.is(dataId)) return editor;
        if (LangDataKeys.PSI_FILE.is(dataId)) return psiFile;
        if (LangDataKeys.PSI_ELEMENT.is(dataId)) return at;
        return null;
      }
    });
    action.update(event);
    if (!event.getPresentation().isEnabled() || !event.getPresentation().isVisible()) {
      myOut.println("Action " + element.getAttribute("id") + " (" + element.getAttribute("text") + ") is not available at " + offset);
      return;
    }
    myOut.println("Action: " + element.getAttribute("text") + " at " + file.getName() + ":" + offset);
    // Under a display the dialogs are real ones and wait for the user.
    final Deque<String> queue = new ArrayDeque<String>(answers);
    boolean headless = GraphicsEnvironment.isHeadless();
    TestDialog oldDialog = !headless ? null : Messages.setTestDialog(new TestDialog() {
      public int show(String message) {
        myOut.println("Dialog: " + message);
        String answer = queue.peek() == null ? null : queue.peek().toLowerCase();
        if (!Arrays.asList("yes", "no", "ok", "cancel").contains(answer)) return Messages.OK;
        queue.poll();
        myOut.println("  answered: " + answer);
        return answer.equals("yes") ? Messages.YES : answer.equals("no") ? Messages.NO : answer.equals("ok") ? Messages.OK : Messages.CANCEL;
      }

      public String select(String title) {
        String answer = queue.peek();
        if (answer == null || Arrays.asList("yes", "no", "ok", "cancel").contains(answer.toLowerCase())) return null;
        myOut.println("Select in " + title + ": " + queue.poll());
        return answer;
      }
    });
    TestInputDialog oldInput = !headless ? null : Messages.setTestInputDialog(new TestInputDialog() {
      public String show(String message) {
        String answer = queue.poll();
        myOut.println("Input: " + message + (answer == null ? " (cancelled)" : "\n  answered: " + answer));
        return answer;
      }
    });
    try {
      action.actionPerformed(event);
    }
    finally {
      Messages.setTestDialog(oldDialog);
      Messages.setTestInputDialog(oldInput);
    }
    printChangedFiles(project.getBaseDir(), project);
  }

  /** The files of the folder whose document, or PSI, now differs from the text on disk. */
  private void printChangedFiles(VirtualFile dir, Project project) {
    for (VirtualFile child : dir.getChildren()) {
      if (child.isDirectory()) {
        printChangedFiles(child, project);
        continue;
      }
      PsiFile psiFile = PsiManager.getInstance(project).findFile(child);
      if (psiFile == null) continue;
      Document document = PsiDocumentManager.getInstance(project).getCachedDocument(psiFile);
      String text = document != null ? document.getText() : psiFile.getText();
      try {
        if (text.equals(new String(child.contentsToByteArray(), StandardCharsets.UTF_8))) continue;
      }
      catch (IOException e) {
        continue;
      }
      myOut.println("--- " + child.getPath().substring(project.getBaseDir().getPath().length() + 1) + " changed:");
      myOut.print(text);
    }
  }
}
