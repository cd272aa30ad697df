/*
 * Flags Array or Vector variables whose contents are written but never read, or read but never
 * written, in JavaScript/ActionScript code. For each var statement inside a block, or each private
 * class field, the main visitor drops variables that are not collections or that escape the scope:
 * assigned from, returned, passed as an argument, or placed in an array literal. It then walks the
 * enclosing scope twice with two recursive visitors. One looks for update calls and indexed
 * writes; the other looks for reads. A problem is reported only when exactly one side is found.
 * Method names are kept twice, as comma-separated public strings and as lists edited by the
 * options panel, and readSettings and writeSettings copy between the two forms.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ui.ListTable;
import com.intellij.codeInspection.ui.ListWrappingTableModel;
import com.intellij.codeInspection.ui.RemoveAction;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.util.VariableAccessUtil;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.util.PlatformIcons;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;

import org.jdom.Element;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class JSMismatchedCollectionQueryUpdateInspection extends JSInspection {

  /**
   * Comma-separated persisted form of the query method names. It is parsed into myQueryNames by
   * the constructor and readSettings, and rebuilt from that list by writeSettings; each entry is
   * matched as a name prefix by checkMethodName.
   */
  @NonNls public String queries ="trace,write";
  @NonNls public String updates ="pop,push,shift,splice,unshift";


  /**
   * Lists that the visitors read during analysis and that the options tables edit in place; the
   * public strings above only mirror them for settings.
   */
  private final List<String> myQueryNames = new ArrayList<String>();
  private final List<String> myUpdateNames = new ArrayList<String>();

  public JSMismatchedCollectionQueryUpdateInspection() {
    parseString(queries, myQueryNames);
    parseString(updates, myUpdateNames);
  }

  /**
   * Clears the target first so that re-reading settings replaces the old names instead of
   * appending to them.
   */
  private static void parseString(String string, Collection<String> out) {
    out.clear();
    out.addAll(StringUtil.split(string,","));
  }

  /**
   * Joins names with commas and drops the trailing one, so ["pop","push"] builds "pop,push," and
   * returns "pop,push"; an empty collection gives an empty string.
   */
  private static String formatString(Collection<String> strings) {
    final int size = strings.size();
    if(size > 0){
      final StringBuilder out = new StringBuilder();
      for(String s : strings){
        out.append(s).append(',');
      }
      return out.substring(0, out.length()-1);
    } else{
      return "";
    }
  }

  @Override
  public void readSettings(@NotNull Element node) throws InvalidDataException {
    // Parsing follows the superclass call so the lists pick up whatever values that call leaves in
    // the string fields.
    super.readSettings(node);
    parseString(queries, myQueryNames);
    parseString(updates, myUpdateNames);
  }

  @Override
  public void writeSettings(@NotNull Element node) throws WriteExternalException {
    // The strings are rebuilt from the lists before the superclass writes, so edits made in the
    // options tables are what get stored.
    queries = formatString(myQueryNames);
    updates = formatString(myUpdateNames);
    super.writeSettings(node);
  }

  public boolean isEnabledByDefault(){
    return true;
  }

  @Nls
  @NotNull
  public String getDisplayName(){
    return JSBundle.message("js.mismatched.update.collection.inspection.name");
  }

  protected PsiElementVisitor createVisitor(ProblemsHolder holder, LocalInspectionToolSession session){
    return new MismatchedCollectionQueryUpdateVisitor(holder);
  }

  /**
   * Treats a type as a collection when its text is exactly "Array" or when its short type name is
   * "Vector".
   */
  private static boolean isCollectionType(JSType type){
    return "Array".equals(type.getTypeText()) || isVector(type);
  }

  private static boolean isVector(JSType type){
    final String typeText =  JSResolveUtil.getShortTypeName(type.getTypeText(), false);
    return "Vector".equals(typeText);
  }

  /**
   * Inner rather than static so the nested visitors can read the configured name lists. myType is
   * written by checkVariable and read by isEmptyInitializer, so checkVariable must run first for
   * each variable.
   */
  private class MismatchedCollectionQueryUpdateVisitor extends JSElementVisitor{
    private ProblemsHolder myHolder;
    private JSType myType;

    public MismatchedCollectionQueryUpdateVisitor(ProblemsHolder holder){
      myHolder = holder;
    }

    /**
     * Anchors the problem on the variable's name when it has one, falling back to the whole
     * variable; updated picks which of the two messages is shown.
     */
    private void registerError(JSVariable variable, boolean updated) {
      PsiElement element = variable.getNameIdentifier();
      if (element == null) element = variable;
      myHolder.registerProblem(
        element,
        JSBundle.message(updated ? "collection.updated.but.not.queried" : "collection.queried.but.not.update"), LocalQuickFix.EMPTY_ARRAY
      );
    }

    /**
     * The search scope is the nearest enclosing block. A var statement outside any block is
     * checked only when its direct parent is a class; other top-level statements are skipped.
     */
    public void visitJSVarStatement(JSVarStatement varStatement) {
      super.visitJSVarStatement(varStatement);

      PsiElement parent = PsiTreeUtil.getParentOfType(varStatement, JSBlockStatement.class);
      if(parent==null){
        parent = varStatement.getParent();
        if(!(parent instanceof JSClass)) return;
      }
      for(JSVariable variable : varStatement.getVariables()){
        process(variable, (JSElement)parent);
      }
    }


    /**
     * Fields are checked only when private, because only the class body is searched and other
     * access levels could be used outside it.
     */
    private void process(@NotNull JSVariable variable, @NotNull JSElement parent) {
      if(parent instanceof JSClass){
        final JSAttributeList attributeList = variable.getAttributeList();
        if(attributeList==null || attributeList.getAccessType() != JSAttributeList.AccessType.PRIVATE) return;
      }
      if(!checkVariable(variable, parent)) return;

      final boolean updated = collectionContentsAreUpdated(variable, parent);
      final boolean queried = collectionContentsAreQueried(variable, parent);
      // Reports only a mismatch. For example, arr.push(1) with no read gives updated=true and
      // queried=false, producing "updated but not queried"; a variable that is neither written nor
      // read gets no report.
      if(queried!=updated){
        registerError(variable, updated);
      }
    }

    private boolean collectionContentsAreQueried(JSVariable variable, JSElement parent) {
      return collectionQueryCalled(variable, parent);
    }

    /**
     * Contents count as updated on any of three conditions: an update call or indexed write in
     * scope, a non-empty initializer, or any assignment to the variable within the scope.
     */
    private boolean collectionContentsAreUpdated(JSVariable variable, JSElement parent) {
      if (collectionUpdateCalled(variable, parent)) {
        return true;
      }
      final JSExpression initializer = variable.getInitializer();
      if(initializer !=null && !isEmptyInitializer(initializer)){
        return true;
      }
      return VariableAccessUtil.variableIsAssigned(variable, parent);
    }

    /**
     * Returns true for [], for new Array() with no arguments, and for a new expression whose array
     * literal child is empty or absent. new Array(5) counts as non-empty because any argument
     * does. Initializers of any other kind, such as a call result, return false and so count as
     * populated.
     */
    private boolean isEmptyInitializer(@NotNull JSExpression initializer) {
      if(initializer instanceof JSArrayLiteralExpression){
        final JSExpression[] expressions = ((JSArrayLiteralExpression)initializer).getExpressions();
        if(expressions.length!=0){
          return false;
        }
      } else if(initializer instanceof JSNewExpression){
        JSArgumentList argumentList = ((JSNewExpression)initializer).getArgumentList();
        // myType comes from checkVariable. For a Vector, or when there is no argument list,
        // constructor arguments are ignored and only an array literal child node decides
        // emptiness.
        if(argumentList!=null && !isVector(myType)){
          final JSExpression[] arguments = argumentList.getArguments();
          if(arguments.length!=0){
            return false;
          }
        } else {
          ASTNode node = initializer.getNode();
          if(node !=null){
            node = node.findChildByType(JSElementTypes.ARRAY_LITERAL_EXPRESSION);
            if(node !=null){
              JSArrayLiteralExpression arrayLiteralExpression = (JSArrayLiteralExpression)node.getPsi(JSArrayLiteralExpression.class);
              if(arrayLiteralExpression != null && arrayLiteralExpression.getExpressions().length!=0){
                return false;
              }
            }
          }
        }
      } else{
        return false;
      }
      return true;
    }

    /**
     * Any escape route makes the variable ineligible, because code outside the searched scope
     * could then read or fill the contents and neither result would be reliable.
     */
    private boolean checkVariable(JSVariable variable, JSElement parent) {
      myType = variable.getType();
      if(!isCollectionType(myType)) return false;

      if (VariableAccessUtil.variableIsAssignedFrom(variable, parent)) return false;

      if (VariableAccessUtil.variableIsReturned(variable, parent)) return false;

      if (VariableAccessUtil.variableIsPassedAsMethodArgument(variable, parent)) return false;

      if (VariableAccessUtil.variableIsUsedInArrayLiteral(variable, parent)) return false;

      return true;
    }

    /**
     * Each check runs a separate full recursive walk of the scope with a fresh visitor, so no
     * state carries over between variables.
     */
    private boolean collectionQueryCalled(JSVariable variable, JSElement parent) {
      final CollectionQueryCalledVisitor visitor = new CollectionQueryCalledVisitor(variable);
      parent.accept(visitor);
      return visitor.isQueryCalled();
    }

    private boolean collectionUpdateCalled(@NotNull JSVariable variable, @NotNull JSElement parent) {
      final CollectionUpdateCalledVisitor visitor = new CollectionUpdateCalledVisitor(variable);
      parent.accept(visitor);
      return visitor.isUpdateCalled();
    }
  }

  private abstract static class Visitor extends JSRecursiveElementVisitor{

    protected final JSVariable myVariable;

    public Visitor(JSVariable variable){
      myVariable = variable;
    }

    /**
     * The method reference must resolve to a JSFunction; unresolved calls never match. The name
     * matches if it equals a configured entry or starts with one, so an entry "push" also matches
     * a function named "pushAll".
     */
    protected static boolean checkMethodName(JSExpression methodExpression, Collection<String> names) {
      final PsiReference reference = methodExpression.getReference();
      if(reference==null) return false;
      final PsiElement function = reference.resolve();
      if(!(function instanceof JSFunction)) return false;
      final String functionName = ((JSFunction)function).getName();
      if(functionName == null) return false;
      if(!names.contains(functionName)){
        boolean found = false;
        for(String name : names){
          if(functionName.startsWith(name)){
            found = true;
            break;
          }
        }
        if(!found) return false;
      }
      return true;
    }

    /**
     * True when the element resolves to the tracked variable, unwrapping any number of
     * parentheses, so (arr).push(x) counts. A null element or any other expression kind gives
     * false.
     */
    protected boolean checkReference(PsiElement element) {
      if(element instanceof JSReferenceExpression){
        element = ((JSReferenceExpression)element).resolve();
        if(myVariable.equals(element)){
          return true;
        }
      } else if(element instanceof JSParenthesizedExpression){
        return checkReference(((JSParenthesizedExpression)element).getInnerExpression());
      }
      return false;
    }
  }

  private class CollectionUpdateCalledVisitor extends Visitor{
    private boolean updated;

    public CollectionUpdateCalledVisitor(JSVariable variable){
      super(variable);
    }

    /**
     * Stops descending into children once an update has been found.
     */
    public void visitElement(PsiElement element) {
      if(!updated){
        super.visitElement(element);
      }
    }

    /**
     * Calls super first so calls nested in arguments are visited too. A call counts only when the
     * method name matches an update name and its qualifier is the variable itself, as in
     * arr.push(1).
     */
    public void visitJSCallExpression(JSCallExpression node) {
      super.visitJSCallExpression(node);
      if(updated) return;
      final JSExpression methodExpression = node.getMethodExpression();
      if (methodExpression instanceof JSReferenceExpression) {
        if(!checkMethodName(methodExpression, myUpdateNames)) return;
        final PsiElement qualifier = ((JSReferenceExpression)methodExpression).getQualifier();
        if(checkReference(qualifier)){
          updated = true;
        }
      }
    }

    /**
     * An indexed access whose parent is a definition expression is a write target, as in arr[i] =
     * v, and counts as an update when indexing the variable.
     */
    public void visitJSIndexedPropertyAccessExpression(JSIndexedPropertyAccessExpression node) {
      super.visitJSIndexedPropertyAccessExpression(node);
      if(updated) return;
      final PsiElement parent = node.getParent();
      if(parent instanceof JSDefinitionExpression){
        final JSExpression qualifier = node.getQualifier();
        updated = checkReference(qualifier);
      }
    }

    public boolean isUpdateCalled(){
      return updated;
    }
  }

  private class CollectionQueryCalledVisitor extends Visitor{
    private boolean queried;

    public CollectionQueryCalledVisitor(JSVariable variable){
      super(variable);
    }

    /**
     * A call used as a whole expression statement counts as a query only when its name matches a
     * query name. A call whose result is used, as in n = arr.indexOf(x), counts whatever its name.
     * In both cases the qualifier must be the variable.
     */
    public void visitJSCallExpression(JSCallExpression node) {
      super.visitJSCallExpression(node);
      if(queried) return;
      final PsiElement parent = node.getParent();
      final JSExpression methodExpression = node.getMethodExpression();
      if (methodExpression instanceof JSReferenceExpression) {
        if(parent instanceof JSExpressionStatement &&
           !checkMethodName(methodExpression, myQueryNames)) return;
        final PsiElement qualifier = ((JSReferenceExpression)methodExpression).getQualifier();
        if(checkReference(qualifier)){
          queried = true;
        }
      }
    }

    /**
     * Iterating the variable with a for-in loop counts as reading its contents.
     */
    public void visitJSForInStatement(JSForInStatement node) {
      super.visitJSForInStatement(node);
      if(queried) return;
      final JSExpression collectionExpression = node.getCollectionExpression();
      queried = checkReference(collectionExpression);
    }


    /**
     * Indexed access that is not an assignment target is a read, as in x = arr[0]; write targets
     * are left to the update visitor.
     */
    public void visitJSIndexedPropertyAccessExpression(JSIndexedPropertyAccessExpression node) {
      super.visitJSIndexedPropertyAccessExpression(node);
      if(queried) return;
      final PsiElement parent = node.getParent();
      if(parent instanceof JSDefinitionExpression) return;
      final JSExpression qualifier = node.getQualifier();
      queried = checkReference(qualifier);
    }

    public boolean isQueryCalled(){
      return queried;
    }
  }

	/**
	 * Two columns, queries on the left and updates on the right. Row 0 holds the toolbars and row
	 * 1 holds the tables, which take all extra space through their weights. The table models wrap
	 * myQueryNames and myUpdateNames directly, so edits change the lists that writeSettings
	 * serializes.
	 */
	public JComponent createOptionsPanel(){
    final JPanel panel = new JPanel(new GridBagLayout());

    final ListTable queryTable = new ListTable(new ListWrappingTableModel(myQueryNames, "Query name starts with"));
    final JScrollPane queryScrollPane = ScrollPaneFactory.createScrollPane(queryTable);
    final ActionToolbar addRemoveQueryPanel = createAddRemoveToolbar(queryTable);
    final ListTable updateTable = new ListTable(new ListWrappingTableModel(myUpdateNames, "Update name starts with"));
    final JScrollPane updateScrollPanel = ScrollPaneFactory.createScrollPane(updateTable);
    final ActionToolbar addRemoveUpdatePanel = createAddRemoveToolbar(updateTable);
    final GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.insets.left = 4;
    constraints.insets.right = 4;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    panel.add(addRemoveQueryPanel.getComponent(), constraints);
    constraints.gridx = 1;
    panel.add(addRemoveUpdatePanel.getComponent(), constraints);
    constraints.gridx = 0;
    constraints.gridy = 1;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.fill = GridBagConstraints.BOTH;
    panel.add(queryScrollPane, constraints);
    constraints.gridx = 1;
    panel.add(updateScrollPanel, constraints);

    return panel;
  }

  /**
   * Builds a horizontal add/remove toolbar bound to one list table.
   */
  private static ActionToolbar createAddRemoveToolbar(final ListTable table) {
    final AnAction addAction = new AnAction("add", "", PlatformIcons.ADD_ICON) {
      public void actionPerformed(AnActionEvent anActionEvent) {
        final ListWrappingTableModel tableModel = table.getModel();
        tableModel.addRow();
        // Deferred to the event queue so the newly added row exists before scrolling to it,
        // starting an edit on its first cell, selecting it and focusing the editor.
        EventQueue.invokeLater(new Runnable() {
          public void run() {
            final int lastRowIndex = tableModel.getRowCount() - 1;
            final Rectangle rectangle = table.getCellRect(lastRowIndex, 0, true);
            table.scrollRectToVisible(rectangle);
            table.editCellAt(lastRowIndex, 0);
            final ListSelectionModel selectionModel = table.getSelectionModel();
            selectionModel.setSelectionInterval(lastRowIndex, lastRowIndex);
            final TableCellEditor editor = table.getCellEditor();
            final Component component =
              editor.getTableCellEditorComponent(table, null, true, lastRowIndex, 0);
            component.requestFocus();
          }
        }
        );

      }
    };
    final AnAction removeAction = new AnAction("remove", "", PlatformIcons.DELETE_ICON) {
      final RemoveAction myRemoveAction = new RemoveAction(table);

      public void actionPerformed(AnActionEvent anActionEvent) {
        EventQueue.invokeLater(new Runnable() {
          public void run() {
            // Any edit in progress is stopped before rows are removed, so the value being typed is
            // committed first.
            final TableCellEditor editor = table.getCellEditor();
            if (editor != null) {
              editor.stopCellEditing();
            }
            final ListSelectionModel selectionModel = table.getSelectionModel();
            final int minIndex = selectionModel.getMinSelectionIndex();
            final int maxIndex = selectionModel.getMaxSelectionIndex();
            if (minIndex == -1 || maxIndex == -1) {
              return;
            }
            final ListWrappingTableModel tableModel = (ListWrappingTableModel)table.getModel();
            // Removes from the highest index downward so deleting a row never shifts rows still to
            // be checked.
            for(int i = maxIndex; i >= minIndex; i--){
              if(selectionModel.isSelectedIndex(i)){
                tableModel.removeRow(i);
              }
            }
            // Re-selects a nearby row. For example, with five rows and rows 2 to 3 selected, three
            // rows remain; minIndex 2 is below that count and above zero, so row 1 is selected.
            // When the removed rows reached the end, the new last row is selected instead.
            final int count = tableModel.getRowCount();
            if (count <= minIndex) {
              selectionModel.setSelectionInterval(count - 1, count - 1);
            }
            else if (minIndex <= 0) {
              if (count > 0){
                selectionModel.setSelectionInterval(0, 0);
              }
            }
            else{
              selectionModel.setSelectionInterval(minIndex - 1, minIndex - 1);

            }
          }
        });
      }

      // Enables the remove button only while some row is selected; the check runs later on the
      // event queue.
      public void update(AnActionEvent e) {
        EventQueue.invokeLater(new Runnable() {
          public void run() {
            final ListSelectionModel selectionModel = table.getSelectionModel();
            e.getPresentation()
              .setEnabled(selectionModel.getMinSelectionIndex() != -1 && selectionModel.getMaxSelectionIndex() != -1);
          }
        }
        );

      }
    };
    // The true argument makes the toolbar horizontal.
    final ActionGroup group = new DefaultActionGroup(new AnAction[]{addAction, removeAction});
    final ActionManager actionManager = ActionManager.getInstance();
    return actionManager.createActionToolbar("unknown", group, true);
  }
}
