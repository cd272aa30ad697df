// Part of the stand-in launcher: "action ID PROJECT [NODE] [KEY=VALUE ...]" opens the project as
// "open PROJECT" does and performs the action registered under the id in the plug-in descriptor
// (<action id class/>), as the IDE does when the user invokes it in the project view: NODE, a path
// of node texts below the root of the first pane ("HelloApp/HelloApp/main.m"), is selected, and the
// data context holds the project, the opened file and what the pane gives for its selection.
// update() comes first, then, if that leaves it enabled, actionPerformed(). Headless, dialogs are
// printed and take the KEY=VALUE answers (HeadlessDialogs). Afterwards (once the requests it left in
// alarms have run) the project is saved as the
// IDE saves it, the files the action changed are printed as line differences, and when there are
// any the project is opened again and its project view printed.
// "action ID FILE OFFSET [ANSWER...]" performs it in an editor of the file with the caret at the
// offset; headless, the dialogs it opens take the answers in order (a name for an input dialog;
// yes, no, ok or cancel for a question or a chooser, which else is accepted as it stands; for a
// chooser, first the comma-separated names of the items to select), and the files it changed are
// printed; an action that only changes the selection is performed again while it does, and each
// selection printed.
package com.intellij.idea;

import com.intellij.ide.IdeView;
import com.intellij.ide.projectView.ProjectView;
import com.intellij.ide.projectView.impl.AbstractProjectViewPSIPane;
import com.intellij.ide.projectView.impl.AbstractProjectViewPane;
import com.intellij.ide.projectView.impl.ProjectAbstractTreeStructureBase;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.ide.impl.dataRules.GetDataRule;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.ui.HeadlessDialogs;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TestDialog;
import com.intellij.openapi.ui.TestInputDialog;
import com.intellij.psi.PsiDocumentManager;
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

public class ActionCommand {
  static final String USAGE = " | action ID PROJECT [NODE] [KEY=VALUE ...] | action ID FILE OFFSET [ANSWER...]";
  private final PrintStream myOut;

  public ActionCommand(PrintStream out) {
    myOut = out;
  }

  static boolean accepts(String[] args) {
    return args.length >= 3 && args[0].equals("action");
  }

  public void run(String[] args) throws IOException {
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
    if (args.length >= 4 && args[3].matches("\\d+(-\\d+)?")) {
      String[] range = args[3].split("-");
      runInEditor(element, file, Integer.parseInt(range[0]), range.length > 1 ? Integer.parseInt(range[1]) : -1, Arrays.asList(args).subList(4, args.length));
      return;
    }
    String nodePath = null;
    for (String each : Arrays.asList(args).subList(3, args.length)) {
      int at = each.indexOf('=');
      if (at > 0) HeadlessDialogs.setAnswer(each.substring(0, at), each.substring(at + 1));
      else nodePath = each;
    }
    final Project project = OpenProjectCommand.open(file);
    if (project == null) {
      myOut.println("Cannot open " + file);
      return;
    }
    final VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file);
    final AbstractProjectViewPane pane = ProjectView.getInstance(project).getCurrentProjectViewPane();
    if (pane != null && nodePath != null && !select(pane, nodePath)) {
      myOut.println("No node " + nodePath + " in the project view");
      return;
    }
    AnAction action = (AnAction)PluginDescriptor.instantiate(element.getAttribute("class"));
    AnActionEvent event = new AnActionEvent(new DataContext() {
      public Object getData(String dataId) {
        Object data = getSelectionData(project, pane, dataId);
        if (data != null) return data;
        Element rule = getDataRule(dataId);
        if (rule != null) return ((GetDataRule)PluginDescriptor.instantiate(rule.getAttribute("implementationClass"))).getData(this::getData);
        return PlatformDataKeys.VIRTUAL_FILE.is(dataId) ? virtualFile : null;
      }
    });
    action.update(event);
    if (!event.getPresentation().isEnabled() || !event.getPresentation().isVisible()) {
      myOut.println("Action " + args[1] + " (" + element.getAttribute("text") + ") is not available here");
      return;
    }
    myOut.println("Project: " + project.getName());
    myOut.println("Action: " + (event.getPresentation().getText() != null ? event.getPresentation().getText() : element.getAttribute("text")));
    File root = new File(project.getBaseDir().getPath());
    Map<String, List<String>> before = snapshot(root);
    action.actionPerformed(event);
    HeadlessDialogs.waitForAlarms();
    ((ProjectImpl)project).save();
    if (!printChanges(before, snapshot(root))) return;
    myOut.println("Reopened:");
    new OpenProjectCommand(myOut).run(file);
  }

  /** Selects the node at the path of node texts below the pane's root; false when there is none. */
  private static boolean select(AbstractProjectViewPane pane, String nodePath) {
    ProjectAbstractTreeStructureBase structure = pane.getTreeStructure();
    List<AbstractTreeNode> path = new ArrayList<AbstractTreeNode>();
    AbstractTreeNode node = (AbstractTreeNode)structure.getRootElement();
    path.add(node);
    for (String name : nodePath.split("/")) {
      AbstractTreeNode found = null;
      for (Object child : structure.getChildElements(node)) {
        if (name.equals(((AbstractTreeNode)child).getPresentation().getPresentableText())) found = (AbstractTreeNode)child;
      }
      if (found == null) return false;
      path.add(node = found);
    }
    pane.select(path);
    return true;
  }

  /** What the project view gives for its selection: the pane's own data, then the selected PSI elements, files and directories. */
  private static Object getSelectionData(Project project, AbstractProjectViewPane pane, String dataId) {
    if (PlatformDataKeys.PROJECT.is(dataId)) return project;
    if (pane == null) return null;
    Object data = ((DataProvider)pane).getData(dataId);
    if (data != null || !(pane instanceof AbstractProjectViewPSIPane) || pane.getSelectionPaths() == null) return data;
    final AbstractProjectViewPSIPane psiPane = (AbstractProjectViewPSIPane)pane;
    PsiElement[] elements = psiPane.getSelectedPSIElements();
    if (LangDataKeys.PSI_ELEMENT_ARRAY.is(dataId)) return elements.length == 0 ? null : elements;
    if (LangDataKeys.PSI_ELEMENT.is(dataId)) return elements.length == 1 ? elements[0] : null;
    if (LangDataKeys.PSI_FILE.is(dataId)) return elements.length == 1 && elements[0] instanceof PsiFile ? elements[0] : null;
    if (PlatformDataKeys.VIRTUAL_FILE.is(dataId)) {
      return elements.length == 1 && elements[0] instanceof PsiFileSystemItem ? ((PsiFileSystemItem)elements[0]).getVirtualFile() : null;
    }
    if (LangDataKeys.IDE_VIEW.is(dataId)) {
      return new IdeView() {
        public PsiDirectory[] getDirectories() {
          return psiPane.getSelectedDirectories();
        }
      };
    }
    return null;
  }

  /** The registered rule that computes the data of the key from the other data (<getDataRule key implementationClass/>). */
  private static Element getDataRule(String dataId) {
    for (Element each : PluginDescriptor.getInstance().getExtensions("com.intellij.getDataRule")) {
      if (dataId.equals(each.getAttribute("key"))) return each;
    }
    return null;
  }

  /** The lines of each file under the folder (skipping hidden ones), by relative path. */
  private static Map<String, List<String>> snapshot(File root) throws IOException {
    Map<String, List<String>> result = new TreeMap<String, List<String>>();
    try (Stream<Path> paths = Files.walk(root.toPath())) {
      for (Path each : (Iterable<Path>)paths::iterator) {
        String relative = root.toPath().relativize(each).toString();
        if (relative.startsWith(".") || relative.contains("/.")) continue;
        result.put(relative + (Files.isDirectory(each) ? "/" : ""), Files.isDirectory(each) ? null : Files.readAllLines(each, java.nio.charset.StandardCharsets.ISO_8859_1));
      }
    }
    return result;
  }

  /** Prints what the action deleted, created and changed; false when nothing. */
  private boolean printChanges(Map<String, List<String>> before, Map<String, List<String>> after) {
    boolean changed = !before.keySet().equals(after.keySet());
    for (String path : before.keySet()) {
      if (!after.containsKey(path)) myOut.println("Deleted: " + path);
    }
    for (Map.Entry<String, List<String>> each : after.entrySet()) {
      List<String> old = before.get(each.getKey());
      if (!before.containsKey(each.getKey())) {
        myOut.println("Created: " + each.getKey());
        if (each.getValue() != null) for (String line : each.getValue()) myOut.println("+ " + line);
      }
      else if (old != null && !old.equals(each.getValue())) {
        myOut.println("Changed: " + each.getKey());
        printDiff(old, each.getValue());
        changed = true;
      }
    }
    return changed;
  }

  /** The lines removed ("- ") and added ("+ ") from the old text to the new, by their longest common subsequence. */
  private void printDiff(List<String> a, List<String> b) {
    int[][] common = new int[a.size() + 1][b.size() + 1];
    for (int i = a.size() - 1; i >= 0; i--) {
      for (int j = b.size() - 1; j >= 0; j--) {
        common[i][j] = a.get(i).equals(b.get(j)) ? common[i + 1][j + 1] + 1 : Math.max(common[i + 1][j], common[i][j + 1]);
      }
    }
    int i = 0, j = 0;
    while (i < a.size() || j < b.size()) {
      if (i < a.size() && j < b.size() && a.get(i).equals(b.get(j))) {
        i++;
        j++;
      }
      else if (j < b.size() && (i == a.size() || common[i][j + 1] >= common[i + 1][j])) myOut.println("+ " + b.get(j++));
      else myOut.println("- " + a.get(i++));
    }
  }

  private void runInEditor(Element element, File file, int offset, int selectionEnd, List<String> answers) {
    final PsiFile psiFile = OpenFileCommand.findPsiFile(file);
    if (psiFile == null) {
      myOut.println("File type: none registered for " + file.getName());
      return;
    }
    final Project project = psiFile.getProject();
    final Editor editor = new EditorImpl(PsiDocumentManager.getInstance(project).getDocument(psiFile), project);
    editor.getCaretModel().moveToOffset(offset);
    if (selectionEnd >= 0) editor.getSelectionModel().setSelection(offset, selectionEnd);
    final PsiElement at = NavigationCommands.targetElementAt(psiFile, editor.getCaretModel().getOffset());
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
    final Deque<String> queue = new ArrayDeque<String>();
    for (String each : answers) {
      if (each.matches("[A-Z][\\w -]*=.*")) HeadlessDialogs.setAnswer(each.substring(0, each.indexOf('=')), each.substring(each.indexOf('=') + 1));
      else queue.add(each);
    }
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
    String text = editor.getDocument().getText();
    int[] selection = {editor.getSelectionModel().getSelectionStart(), editor.getSelectionModel().getSelectionEnd()};
    boolean selectionsPrinted;
    try {
      action.actionPerformed(event);
      selectionsPrinted = printSelections(action, event, editor, text, selection);
    }
    finally {
      Messages.setTestDialog(oldDialog);
      Messages.setTestInputDialog(oldInput);
    }
    printChangedFiles(project.getBaseDir(), project);
    // an action that only moves the caret (or selects): where it went
    if (!selectionsPrinted && text.equals(editor.getDocument().getText()) && (editor.getCaretModel().getOffset() != offset || editor.getSelectionModel().hasSelection() && selectionEnd < 0)) {
      myOut.println(EditorCommands.markedLines(editor, editor.getSelectionModel().getSelectionStart()));
    }
  }

  /**
   * An action that grew the editor's selection and did not change its text (Extend Selection) is
   * performed again, as when the user presses its key again, while it goes on growing it: each
   * selection is printed, its range and its text.
   */
  private boolean printSelections(AnAction action, AnActionEvent event, Editor editor, String text, int[] before) {
    SelectionModel model = editor.getSelectionModel();
    for (int i = 0; i < 1000; i++) {
      int start = model.getSelectionStart(), end = model.getSelectionEnd();
      if (!model.hasSelection() || start > before[0] || end < before[1] || end - start == before[1] - before[0] ||
          !text.equals(editor.getDocument().getText())) return i > 0;
      myOut.println("Selection " + start + "-" + end + ": " + text.substring(start, end).replace("\n", "\\n"));
      before = new int[]{start, end};
      action.actionPerformed(event);
    }
    return true;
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
      String text;
      try {
        String disk = new String(child.contentsToByteArray(), StandardCharsets.UTF_8);
        // A document with no edits of its own since it took the PSI's text leaves the PSI's later edits to show.
        text = document != null && !PsiDocumentManager.getInstance(project).isInSyncWithPsi(document) ? document.getText() : psiFile.getText();
        if (text.equals(disk)) continue;
      }
      catch (IOException e) {
        continue;
      }
      myOut.println("--- " + child.getPath().substring(project.getBaseDir().getPath().length() + 1) + " changed:");
      myOut.print(text);
    }
  }
}
