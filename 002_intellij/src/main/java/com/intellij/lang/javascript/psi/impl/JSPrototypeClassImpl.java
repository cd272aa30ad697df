package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.index.JSEntryIndex;
import com.intellij.lang.javascript.index.JSIndexEntry;
import com.intellij.lang.javascript.index.JSNamedElementIndexItem;
import com.intellij.lang.javascript.index.JSSubclassIndex;
import com.intellij.lang.javascript.index.JSSuperClassIndex;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.FileBasedIndex;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A class of plain JavaScript: a constructor function (function Name() {}) whose members are the
 * values it assigns to this.member, and those assigned to Name.prototype.member, or the properties
 * of an object literal assigned to Name.prototype, in the files of the project; it extends the constructor whose instance
 * (Name.prototype = new Base()) or prototype (Object.create(Base.prototype)) its prototype is made
 * from, as the inheritance indexes hold it. It stands on the constructor's tree node.
 */
public class JSPrototypeClassImpl implements JSClass {
  /**
   * The class has no node of its own: its identity, name, node and user data are all the
   * constructor's.
   */
  private final JSFunction myConstructor;

  public JSPrototypeClassImpl(JSFunction constructor) {
    myConstructor = constructor;
  }

  /** The class whose constructor function has this name in the project, or null. */
  public static JSClass findClass(String name, Project project) {
    // Only top-level functions of each file are candidates. Files go in index order, so with a
    // duplicated name the first one found wins.
    for (PsiFile file : getFiles(project)) {
      for (PsiElement child : file.getChildren()) {
        // isClass may scan every file of the project, so this test goes last.
        if (child instanceof JSFunction && name.equals(((JSFunction)child).getName()) && isClass((JSFunction)child, project)) {
          return new JSPrototypeClassImpl((JSFunction)child);
        }
      }
    }
    return null;
  }

  /** The class the element is a member of (Name.prototype.member = ..., or a property of Name.prototype = {...}), or null. */
  public static JSClass getClassOfMember(PsiElement element) {
    // A function expression member is traced to its enclosing assignment or property, which holds
    // the qualifier.
    PsiElement value = element instanceof JSFunctionExpression ? element.getParent() : element;
    String qualifier = null;
    if (value instanceof JSAssignmentExpression && ((JSAssignmentExpression)value).getLOperand() instanceof JSDefinitionExpression) {
      JSExpression left = ((JSDefinitionExpression)((JSAssignmentExpression)value).getLOperand()).getExpression();
      // Name.prototype.m = ... gives the qualifier Name.prototype; a left side without a dot gives
      // none.
      String text = left == null ? "" : left.getText();
      int member = text.lastIndexOf('.');
      qualifier = member < 0 ? null : text.substring(0, member);
    }
    else if (value instanceof JSProperty && value.getParent() instanceof JSObjectLiteralExpression &&
             value.getParent().getParent() instanceof JSAssignmentExpression) {
      JSExpression left = ((JSAssignmentExpression)value.getParent().getParent()).getLOperand();
      // Name.prototype = {...} gives the whole left side as the qualifier.
      qualifier = left == null ? null : left.getText();
    }
    if (qualifier == null || !qualifier.endsWith(".prototype")) return null;
    String name = qualifier.substring(0, qualifier.length() - ".prototype".length());
    // Only a plain name before .prototype counts: a.B.prototype.m gives null, since findClass
    // matches simple function names only.
    return name.indexOf('.') < 0 ? findClass(name, element.getProject()) : null;
  }

  /** The classes that extend the named one directly. */
  public static List<JSClass> getDirectSubclasses(JSClass aClass) {
    final List<JSClass> result = new ArrayList<JSClass>();
    final Project project = aClass.getProject();
    // Keyed by the qualified name, which here is the simple one. A subclass named in several files
    // is added once.
    FileBasedIndex.getInstance().processValues(JSSubclassIndex.INDEX_ID, aClass.getQualifiedName(), null, new FileBasedIndex.ValueProcessor<Set<String>>() {
      public boolean process(VirtualFile file, Set<String> names) {
        for (String name : names) {
          JSClass subclass = findClass(name, project);
          if (subclass != null && !JSPsiImplUtils.containsEquivalent(result, subclass)) result.add(subclass);
        }
        return true;
      }
    }, GlobalSearchScope.projectScope(project));
    return result;
  }

  /** A function is a class when it sets members on this, or its prototype gets members or a base. */
  private static boolean isClass(JSFunction function, Project project) {
    String name = function.getName();
    // Cheapest test first: the constructor body, then one index lookup, then a scan of every file.
    if (!JSSymbolUtil.getThisAssignments(function).isEmpty()) return true;
    if (getSuperName(name, project) != null) return true;
    for (PsiFile file : getFiles(project)) {
      if (!collectMembers(file, name, new ArrayList<PsiElement>()).isEmpty()) return true;
    }
    return false;
  }

  /**
   * The first base the super class index records for the name, or null; with several bases, index
   * order decides.
   */
  private static String getSuperName(String name, Project project) {
    final String[] result = new String[1];
    FileBasedIndex.getInstance().processValues(JSSuperClassIndex.INDEX_ID, name, null, new FileBasedIndex.ValueProcessor<String>() {
      public boolean process(VirtualFile file, String base) {
        result[0] = base;
        // Returning false stops at the first value.
        return false;
      }
    }, GlobalSearchScope.projectScope(project));
    return result[0];
  }

  /** The JavaScript files of the project, as its index holds them. */
  private static List<PsiFile> getFiles(final Project project) {
    // A file appears under many keys; the linked set keeps each once, in first-seen order.
    final Set<PsiFile> files = new LinkedHashSet<PsiFile>();
    FileBasedIndex index = FileBasedIndex.getInstance();
    // Walks every key of the entry index, so each call costs a pass over the whole index.
    for (Integer key : index.getAllKeys(JSEntryIndex.INDEX_ID, project)) {
      index.processValues(JSEntryIndex.INDEX_ID, key, null, new FileBasedIndex.ValueProcessor<JSIndexEntry>() {
        public boolean process(VirtualFile file, JSIndexEntry entry) {
          PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
          // Files that are gone or not JavaScript are skipped.
          if (psiFile instanceof JSFile) files.add(psiFile);
          return true;
        }
      }, GlobalSearchScope.projectScope(project));
    }
    return new ArrayList<PsiFile>(files);
  }

  /** The members of the class in the file: functions assigned to its prototype's members, and the properties of object literals assigned to its prototype. */
  private static List<PsiElement> collectMembers(PsiFile file, String name, final List<PsiElement> result) {
    final String prototype = name + ".prototype";
    file.acceptChildren(new JSRecursiveElementVisitor() {
      public void visitJSAssignmentExpression(JSAssignmentExpression node) {
        JSExpression left = node.getLOperand();
        String text = left == null ? "" : left.getText();
        // Direct members only. For A, prototype is A.prototype (11 chars); in A.prototype.m.x a
        // dot sits at 13, past 12, so it is left out.
        if (text.startsWith(prototype + ".") && text.indexOf('.', prototype.length() + 1) < 0) {
          // A function value stands for the member; any other value is recorded as the whole
          // assignment.
          result.add(node.getROperand() instanceof JSFunctionExpression ? node.getROperand() : node);
        }
        else if (text.equals(prototype) && node.getROperand() instanceof JSObjectLiteralExpression) {
          for (JSProperty property : ((JSObjectLiteralExpression)node.getROperand()).getProperties()) {
            // As above: a function value stands for the property, any other value the property
            // itself.
            result.add(property.getValue() instanceof JSFunctionExpression ? property.getValue() : property);
          }
        }
        // Keeps descending, so assignments nested inside functions or other expressions are found
        // too.
        super.visitJSAssignmentExpression(node);
      }
    });
    return result;
  }

  /**
   * The members of the class: those its constructor sets on this (this.name = ..., the function
   * assigned or the assignment), then those of its prototype in the project files, in their order.
   */
  public List<PsiElement> getMembers() {
    List<PsiElement> result = new ArrayList<PsiElement>();
    // The constructor's this-assignments come first in the list.
    for (JSAssignmentExpression assignment : JSSymbolUtil.getThisAssignments(myConstructor)) {
      result.add(assignment.getROperand() instanceof JSFunctionExpression ? assignment.getROperand() : assignment);
    }
    // Prototype members of every file follow, appended to the same list in index order of the
    // files.
    for (PsiFile file : getFiles(getProject())) collectMembers(file, getName(), result);
    return result;
  }

  /** The members of every class of the project, class by class. */
  public static List<PsiElement> getAllMembers(Project project) {
    List<PsiElement> result = new ArrayList<PsiElement>();
    for (PsiFile file : getFiles(project)) {
      for (PsiElement child : file.getChildren()) {
        String name = child instanceof JSFunction ? ((JSFunction)child).getName() : null;
        // isClass can scan all files for each top-level function, so this walk grows with files
        // times functions.
        if (name != null && isClass((JSFunction)child, project)) result.addAll(new JSPrototypeClassImpl((JSFunction)child).getMembers());
      }
    }
    return result;
  }

  public ASTNode getNode() {
    return myConstructor.getNode();
  }

  public String getName() {
    return myConstructor.getName();
  }

  /**
   * Prototype classes have no namespace; getDirectSubclasses uses this name as the index key.
   */
  public String getQualifiedName() {
    return getName();
  }

  public PsiElement getNameIdentifier() {
    return myConstructor.getNameIdentifier();
  }

  public ASTNode findNameIdentifier() {
    return myConstructor.findNameIdentifier();
  }

  public JSAttributeList getAttributeList() {
    return null;
  }

  public boolean isInterface() {
    return false;
  }

  /**
   * At most one super: the first base the index records, and only when it resolves to a class in
   * the project.
   */
  public JSClass[] getSupers() {
    String base = getSuperName(getName(), getProject());
    JSClass superClass = base == null ? null : findClass(base, getProject());
    return superClass == null ? new JSClass[0] : new JSClass[]{superClass};
  }

  public JSClass[] getSuperClasses() {
    return getSupers();
  }

  public JSFunction getConstructor() {
    return myConstructor;
  }

  public JSFunction findFunctionByName(String name) {
    for (PsiElement member : getMembers()) {
      // Only members that are functions themselves match; assignments and properties are passed
      // over.
      if (member instanceof JSFunction && name.equals(((JSFunction)member).getName())) return (JSFunction)member;
    }
    return null;
  }

  public JSFunction findFunctionByNameAndKind(String name, JSFunction.FunctionKind kind) {
    JSFunction function = findFunctionByName(name);
    // A function of the name but another kind gives null, not a search for a second match.
    return function != null && function.getKind() == kind ? function : null;
  }

  /** Fields are variables an ECMAScript 4 class declares; a prototype's values are properties. */
  public JSVariable findFieldByName(String name) {
    return null;
  }

  /** Its members; with a processor that asks for the hierarchy, those of its supers after them. */
  public boolean processDeclarations(PsiScopeProcessor processor, ResolveState state, PsiElement lastParent, PsiElement place) {
    // Own members go before the supers', so a processor that stops at the first hit finds the
    // class's own member.
    for (PsiElement member : getMembers()) {
      // A processor returning false ends the walk, supers included.
      if (!processor.execute(member, state)) return false;
    }
    if (processor instanceof ResolveProcessor && ((ResolveProcessor)processor).isToProcessHierarchy()) {
      for (JSClass superClass : getSupers()) {
        if (!superClass.processDeclarations(processor, state, lastParent, place)) return false;
      }
    }
    return true;
  }

  /**
   * User data lives on the constructor, so it is shared with the function element itself.
   */
  public <T> T getUserData(Key<T> key) {
    return myConstructor.getUserData(key);
  }

  public <T> void putUserData(Key<T> key, T value) {
    myConstructor.putUserData(key, value);
  }

  public boolean isEquivalentTo(PsiElement another) {
    return equals(another);
  }

  public boolean equals(Object o) {
    // findClass makes a new wrapper each call, so equality is by the wrapped constructor, not by
    // wrapper.
    return o instanceof JSPrototypeClassImpl && ((JSPrototypeClassImpl)o).myConstructor == myConstructor;
  }

  public int hashCode() {
    // Matches equals: wrappers of one constructor hash alike.
    return myConstructor.hashCode();
  }

  public String toString() {
    return "JSClass:" + getName();
  }
}
