// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.errorTreeView;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.util.ui.MessageCategory;

import java.io.PrintStream;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The error view of a build: headless, each message is printed as a line, "error: FILE:LINE:COLUMN:
 * TEXT" (line and column counted from 1) under its group.
 */
public class NewErrorTreeViewPanel implements Disposable {
  public interface ProcessController {
    void stopProcess();

    boolean isProcessStopped();
  }

  private final JPanel myComponent = new JPanel();
  private final PrintStream myOut = System.out;
  private ProcessController myProcessController;

  public NewErrorTreeViewPanel(Project project, String helpId) {
  }

  public void setProcessController(ProcessController controller) {
    myProcessController = controller;
  }

  public JComponent getComponent() {
    return myComponent;
  }

  /**
   * Prints the message at once rather than adding it to the tree; data is ignored.
   */
  public void addMessage(int category, String[] text, VirtualFile underFileGroup, VirtualFile file, int line, int column, Object data) {
    print(category, java.util.Arrays.asList(text), file == null ? (underFileGroup == null ? null : underFileGroup.getPath()) : file.getPath(), line, column);
  }

  public void addMessage(int category, String[] text, String groupName, Navigatable navigatable, String exportTextPrefix,
                         String rendererTextPrefix, Object data) {
    print(category, java.util.Arrays.asList(text), groupName, -1, -1);
  }

  private void print(int category, java.util.List<String> text, String place, int line, int column) {
    StringBuilder result = new StringBuilder(categoryName(category));
    if (place != null) {
      result.append(place);
      if (line >= 0) result.append(':').append(line + 1);
      if (column >= 0) result.append(':').append(column + 1);
      result.append(": ");
    }
    result.append(String.join("\n", text));
    synchronized (myOut) {
      myOut.println(result);
    }
  }

  private static String categoryName(int category) {
    switch (category) {
      case MessageCategory.ERROR: return "error: ";
      case MessageCategory.WARNING: return "warning: ";
      case MessageCategory.NOTE: return "note: ";
      case MessageCategory.SIMPLE: return "  ";
      default: return "";
    }
  }

  /**
   * Does nothing, unlike the IDE, which selects the first message.
   */
  public void selectFirstMessage() {
  }

  /**
   * Always false, not the view's hide-warnings setting.
   */
  public boolean isHideWarnings() {
    return false;
  }

  public void dispose() {
  }
}
