// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The popup that picks where to introduce: under a display a list to choose from; headless the
// first item, the one the popup preselects.
package com.intellij.refactoring;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Pass;
import com.intellij.util.Function;

import javax.swing.JOptionPane;
import java.awt.GraphicsEnvironment;
import java.util.List;

public class IntroduceTargetChooser {
  public static <T> void showChooser(Editor editor, List<T> items, Pass<T> callback, Function<T, String> renderer, String title) {
    if (items.isEmpty()) return;
    if (GraphicsEnvironment.isHeadless()) {
      callback.pass(items.get(0));
      return;
    }
    String[] names = new String[items.size()];
    for (int i = 0; i < names.length; i++) names[i] = renderer.fun(items.get(i));
    Object chosen = JOptionPane.showInputDialog(null, title, title, JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
    for (int i = 0; i < names.length; i++) if (names[i].equals(chosen)) callback.pass(items.get(i));
  }
}
