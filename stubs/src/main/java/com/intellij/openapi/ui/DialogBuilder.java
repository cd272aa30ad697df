// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Builds a dialog around a center panel. Under a display it is a real modal dialog that waits for
// the user; headless, showModal prints the dialog as text instead: its title, then the visible
// texts of its components (labels, buttons, fields; list and combo box items as their renderers
// show them, "* " marking the selection; table rows as their cell renderers show them), then its
// buttons.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import com.intellij.util.ui.ComponentWithEmptyText;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

public class DialogBuilder {
  private final List<ActionDescriptor> myActions = new ArrayList<ActionDescriptor>();
  private JComponent myCenterPanel;
  private JComponent myPreferredFocusComponent;
  private String myTitle;
  private DialogWrapper myDialogWrapper;

  /**
   * The project is ignored.
   */
  public DialogBuilder(Project project) {
    myActions.add(new OkActionDescriptor());
    myActions.add(new CancelActionDescriptor());
  }

  /**
   * The parent component is ignored.
   */
  public DialogBuilder(Component parent) {
    this((Project)null);
  }

  public void setCenterPanel(JComponent centerPanel) {
    myCenterPanel = centerPanel;
  }

  public void setTitle(String title) {
    myTitle = title;
  }

  public void removeAllActions() {
    myActions.clear();
  }

  public void addActionDescriptor(ActionDescriptor descriptor) {
    myActions.add(descriptor);
  }

  /**
   * Ignored. The platform keeps the dialog's size and place under this key.
   */
  public void setDimensionServiceKey(String key) {
  }

  public void setPreferedFocusComponent(JComponent component) {
    setPreferredFocusComponent(component);
  }

  public void setPreferredFocusComponent(JComponent component) {
    myPreferredFocusComponent = component;
  }

  public DialogWrapper getDialogWrapper() {
    return myDialogWrapper;
  }

  /** Shows the dialog and returns its exit code once it is closed (headless: prints it; CANCEL unless a test dialog answers OK). */
  public int showModal(boolean modal) {
    if (GraphicsEnvironment.isHeadless()) {
      TestDialog answer = Messages.getTestDialog();
      if (myCenterPanel != null) HeadlessDialogs.apply(myCenterPanel);
      if (answer != null && myCenterPanel != null) select(myCenterPanel, answer.select(myTitle));
      print(System.out);
      return answer != null && answer.show(myTitle) == Messages.OK ? DialogWrapper.OK_EXIT_CODE : DialogWrapper.CANCEL_EXIT_CODE;
    }
    final DialogWrapper wrapper = new DialogWrapper(null, true) {
      protected JComponent createCenterPanel() {
        return myCenterPanel;
      }

      public JComponent getPreferredFocusedComponent() {
        return myPreferredFocusComponent;
      }
    };
    myDialogWrapper = wrapper;
    wrapper.setTitle(myTitle);
    wrapper.setModal(modal);
    wrapper.init();
    // The builder's actions replace the wrapper's own buttons.
    Container content = wrapper.getContentPane();
    content.remove(((BorderLayout)content.getLayout()).getLayoutComponent(BorderLayout.SOUTH));
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    for (final ActionDescriptor each : myActions) {
      JButton button = new JButton(each.getName());
      button.addActionListener(e -> wrapper.close(each.getExitCode()));
      buttons.add(button);
    }
    content.add(buttons, BorderLayout.SOUTH);
    wrapper.show();
    return wrapper.getExitCode();
  }

  private void print(PrintStream out) {
    out.println("Dialog: " + myTitle);
    if (myCenterPanel != null) print(out, myCenterPanel, "  ");
    StringBuilder buttons = new StringBuilder();
    for (ActionDescriptor each : myActions) buttons.append(buttons.length() == 0 ? "" : " | ").append(each.getName());
    out.println("  Buttons: " + buttons);
  }

  private static void print(PrintStream out, Component component, String indent) {
    if (!component.isVisible()) return;
    if (component instanceof JList) {
      JList list = (JList)component;
      out.println(indent + "List:");
      for (int i = 0; i < list.getModel().getSize(); i++) {
        Object value = list.getModel().getElementAt(i);
        Component item = list.getCellRenderer().getListCellRendererComponent(list, value, i, list.isSelectedIndex(i), false);
        out.println(indent + (list.isSelectedIndex(i) ? "  * " : "    ") + texts(item));
      }
      printEmpty(out, component, list.getModel().getSize(), indent);
    }
    else if (component instanceof JComboBox) {
      JComboBox combo = (JComboBox)component;
      JList list = new JList();
      out.println(indent + "Combo box:");
      for (int i = 0; i < combo.getItemCount(); i++) {
        Object value = combo.getItemAt(i);
        Component item = combo.getRenderer().getListCellRendererComponent(list, value, i, value == combo.getSelectedItem(), false);
        out.println(indent + (value == combo.getSelectedItem() ? "  * " : "    ") + texts(item));
      }
    }
    else if (component instanceof JTable) {
      JTable table = (JTable)component;
      List<String> columns = new ArrayList<String>();
      for (int c = 0; c < table.getColumnCount(); c++) columns.add(table.getColumnName(c));
      out.println(indent + "Table" + (table.getTableHeader() == null ? ":" : ": " + String.join(" | ", columns)));
      for (int r = 0; r < table.getRowCount(); r++) {
        List<String> cells = new ArrayList<String>();
        for (int c = 0; c < table.getColumnCount(); c++) cells.add(texts(table.prepareRenderer(table.getCellRenderer(r, c), r, c)));
        out.println(indent + (table.isRowSelected(r) ? "  * " : "    ") + String.join(" | ", cells).replaceAll("( \\| )+$", ""));
      }
      printEmpty(out, component, table.getRowCount(), indent);
    }
    else if (component instanceof JLabel || component instanceof AbstractButton || component instanceof JTextComponent) {
      String text = texts(component);
      if (!text.isEmpty()) out.println(indent + text);
    }
    else if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) print(out, child, indent);
    }
  }

  private static void printEmpty(PrintStream out, Component component, int size, String indent) {
    if (size == 0 && component instanceof ComponentWithEmptyText) out.println(indent + "    (" + ((ComponentWithEmptyText)component).getEmptyText().getText() + ")");
  }

  /** The distinct visible texts of a component and its children, in tree order, joined with " | ". */
  private static String texts(Component component) {
    Set<String> result = new LinkedHashSet<String>();
    collectTexts(component, result);
    return String.join(" | ", result);
  }

  private static void collectTexts(Component component, Set<String> result) {
    if (component == null || !component.isVisible()) return;
    String text = null;
    if (component instanceof JToggleButton && ((JToggleButton)component).getText().isEmpty()) text = ((JToggleButton)component).isSelected() ? "[x]" : "[ ]";
    else if (component instanceof JLabel) text = ((JLabel)component).getText();
    else if (component instanceof JToggleButton) text = (((JToggleButton)component).isSelected() ? "[x] " : "[ ] ") + ((JToggleButton)component).getText();
    else if (component instanceof AbstractButton) text = ((AbstractButton)component).getText();
    else if (component instanceof JTextComponent) text = ((JTextComponent)component).getText();
    if (text != null) {
      // An editor pane's HTML document comes on several lines: its text on one.
      if (text.trim().startsWith("<html>") && text.contains("\n")) text = text.replaceAll("(?s)<head>.*</head>", "").replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim();
      if (text.startsWith("<html>")) text = text.replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
      // Leading spaces stay: they show a row's nesting.
      if (!text.isBlank()) result.add(text.stripTrailing());
    }
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) collectTexts(child, result);
    }
  }

  /** A button of the dialog: its text and the exit code it closes the dialog with. */
  public abstract static class ActionDescriptor {
    private final String myName;
    private final int myExitCode;

    protected ActionDescriptor(String name, int exitCode) {
      myName = name;
      myExitCode = exitCode;
    }

    public String getName() {
      return myName;
    }

    public int getExitCode() {
      return myExitCode;
    }
  }

  public static class OkActionDescriptor extends ActionDescriptor {
    public OkActionDescriptor() {
      super("OK", DialogWrapper.OK_EXIT_CODE);
    }
  }

  public static class CancelActionDescriptor extends ActionDescriptor {
    public CancelActionDescriptor() {
      super("Cancel", DialogWrapper.CANCEL_EXIT_CODE);
    }
  }

  public static class CloseDialogAction extends ActionDescriptor {
    public CloseDialogAction() {
      super("Close", DialogWrapper.CANCEL_EXIT_CODE);
    }
  }

  /** Prints a component as showModal prints the center panel (for the stand-in's other headless dialogs). */
  static void printComponent(PrintStream out, Component component, String indent) {
    print(out, component, indent);
  }

  /** The visible texts of a component as the printed dialog shows them. */
  static String textOf(Component component) {
    return texts(component);
  }

  /** Selects the items of the first list whose text holds one of the comma-separated names. */
  private static boolean select(Component component, String names) {
    if (names == null) return false;
    if (component instanceof JList) {
      JList list = (JList)component;
      List<Integer> indices = new ArrayList<Integer>();
      for (int i = 0; i < list.getModel().getSize(); i++) {
        for (String name : names.split(",")) {
          if (!name.isBlank() && String.valueOf(list.getModel().getElementAt(i)).contains(name.trim())) indices.add(i);
        }
      }
      list.setSelectedIndices(indices.stream().mapToInt(Integer::intValue).toArray());
      return true;
    }
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) {
        if (select(child, names)) return true;
      }
    }
    return false;
  }
}
