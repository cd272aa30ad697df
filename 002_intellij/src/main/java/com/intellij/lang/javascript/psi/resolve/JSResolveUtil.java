package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.library.JSPredefinedLibraryProvider;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.impl.JSPrototypeClassImpl;
import com.intellij.lang.javascript.psi.impl.JSReferenceSet;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.ResolveState;
import com.intellij.psi.search.GlobalSearchScope;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Resolves JavaScript names and evaluates the types of expressions. A name resolves to the
 * nearest declaration of it in the enclosing functions (their parameters, variables and inner
 * functions, wherever in the body they stand), then in the file, then in the predefined
 * libraries, then among the top-level names the index holds of the project's files. A qualified
 * name q.a resolves to a property of the object literal q holds, to a member that the libraries
 * give the type of q (Type.prototype.a = ...) or, when q names a library's object, give it
 * (Math.round = ...); when the type of q is not known, to the members of that name of the
 * project's classes, then of the libraries' types. A call has the type of the value that the
 * library function it calls returns.
 */
public class JSResolveUtil {
  /**
   * Library files parsed for one project at a time. Asking for another project reparses them and
   * replaces these. Both fields are read and written only in the synchronized getLibraryFiles.
   */
  private static List<JSFile> ourLibraryFiles;
  private static Project ourLibraryProject;

  /** The declaration the reference resolves to; none when it may mean several. */
  public static PsiElement resolve(JSReferenceExpression reference) {
    List<PsiElement> results = multiResolve(reference);
    // An empty list also gives null; only a single result counts as resolved.
    return results.size() == 1 ? results.get(0) : null;
  }

  /** What the reference resolves to: the declaration found, or on a qualifier whose type is not known each of the project's members of its name. */
  public static List<PsiElement> multiResolve(JSReferenceExpression reference) {
    String name = reference.getReferencedName();
    PsiElement result = null;
    // A reference without a name resolves to nothing. The cast on the next line holds because
    // isSelfReference checked the parent chain.
    if (name == null) return new ArrayList<PsiElement>();
    // the name a member function is defined under (X.prototype.m = function ...) is the function's
    if (reference.getQualifier() != null && isSelfReference(reference)) result = ((JSAssignmentExpression)reference.getParent().getParent()).getROperand();
    else {
      // processDeclarations hands declarations over nearest first.
      ResolveProcessor processor = new ResolveProcessor(name, reference);
      processDeclarations(reference, processor);
      result = processor.getResult();
      // a name that its file and the libraries don't declare: a top-level declaration of another file of the project
      if (result == null && reference.getQualifier() == null) result = new JSReferenceSet(reference, false).findDeclaration(null, name);
      // a member on a qualifier whose type is not known: the project's members of the name, then the libraries'
      else if (result == null && getQualifiedExpressionType(reference.getQualifier(), null) == null) {
        // On an untyped qualifier every member of the name is returned, so resolve gives null
        // whenever several types declare it.
        processMembersOfEveryType(reference.getProject(), processor);
        return processor.getResults();
      }
    }
    // A fresh mutable list when nothing is found. A found declaration comes back in an immutable
    // singleton list, so callers must not add to it.
    return result == null ? new ArrayList<PsiElement>() : Collections.singletonList(result);
  }

  /**
   * The names a reference could have where it stands (completion): the lookup items of those the
   * resolve below knows, as the completion result sink filters and ranks them (greater priority first).
   */
  public static Object[] getVariants(JSReferenceExpression reference) {
    ResolveProcessor processor = new ResolveProcessor(null, reference);
    processDeclarations(reference, processor);
    // then the top-level declarations of the project's other files, as resolve finds them
    if (reference.getQualifier() == null) {
      // Declarations of other files go through the same processor as the local ones.
      for (PsiElement declaration : new JSReferenceSet(reference, false).findDeclarations(null, null)) processor.execute(declaration, ResolveState.initial());
    }
    // on a qualifier whose type is not known, the members that resolve finds there
    else if (processor.getResults().isEmpty() && getQualifiedExpressionType(reference.getQualifier(), null) == null) {
      // Reached only when the qualifier gave nothing and its type is unknown.
      processMembersOfEveryType(reference.getProject(), processor);
    }
    PsiElement parent = reference.getParent();
    // For an identifier typed as a call argument, the matching parameter's name is passed on with
    // the results.
    JSParameter parameter = parent instanceof JSArgumentList ? findParameterForUsedArgument(reference, (JSArgumentList)parent) : null;
    return processor.getResultsAsObjects(null, parameter != null ? parameter.getName() : null);
  }

  /**
   * Hands the processor the declarations the reference may mean, the nearest first. Unqualified,
   * those of the enclosing functions, each function's parameters and variables before the walk
   * goes up past it (startingParent), then of the file and the libraries. Qualified, the
   * properties of the object literal the qualifier holds, the members of its class (each class of
   * the hierarchy announced before its members), those the libraries give its type and those they
   * give the name it is.
   */
  private static void processDeclarations(JSReferenceExpression reference, ResolveProcessor processor) {
    JSExpression qualifier = reference.getQualifier();
    if (qualifier == null) {
      // The walk starts at the parent, not at the reference itself.
      for (PsiElement scope = reference.getParent(); scope != null; scope = scope.getParent()) {
        // Only functions and the file are scopes. A var in a nested block or loop counts for the
        // whole enclosing function.
        if (scope instanceof JSFunction || scope instanceof JSFile) collectDeclarations(scope, processor);
        // a catch block's parameter, and a function expression's own name inside it
        if (scope.getNode().getElementType() == JSElementTypes.CATCH_BLOCK && PsiTreeUtil.getChildOfType(scope, JSParameter.class) != null) {
          processor.execute(PsiTreeUtil.getChildOfType(scope, JSParameter.class), ResolveState.initial());
        }
        // A named function expression's name is handed over only on the way out of it, so it is
        // visible inside the function alone.
        if (scope instanceof JSFunctionExpression && ((JSFunction)scope).getNameIdentifier() != null) processor.execute(scope, ResolveState.initial());
        // Must follow the function's own declarations: it marks the point where the walk goes up
        // past the function.
        if (scope instanceof JSFunction) processor.startingParent(scope);
        if (scope instanceof PsiFile) break;
      }
      // Libraries come after the file, so the file's own declaration of a name is met first.
      for (JSFile library : getLibraryFiles(reference.getProject())) collectDeclarations(library, processor);
      return;
    }
    JSObjectLiteralExpression object = objectOf(qualifier);
    if (object != null) {
      for (JSProperty property : object.getProperties()) processor.execute(property, ResolveState.initial());
    }
    // Every source below is tried; none of them stops the others.
    String type = getQualifiedExpressionType(qualifier, qualifier.getContainingFile());
    // No class is looked up when the type can't be told.
    PsiElement aClass = type == null ? null : findClassByQName(type, qualifier.getResolveScope());
    // A fresh visited set keeps a hierarchy that loops back (A extends B extends A) from recursing
    // forever.
    if (aClass instanceof JSClass) processClassMembers((JSClass)aClass, processor, new HashSet<JSClass>());
    // For type Array this collects the library assignments to Array.prototype.x.
    if (type != null) collectMembers(reference.getProject(), type + ".prototype.", processor);
    // a library's object or constructor by its name: what the library assigns to it (Math.round = ..., Object.keys = ...)
    if (qualifier instanceof JSReferenceExpression && ((JSReferenceExpression)qualifier).getQualifier() == null) {
      // Only a bare qualifier name: the library assignments are matched on its text, e.g. Math
      // gives Math.round.
      collectMembers(reference.getProject(), qualifier.getText() + ".", processor);
    }
  }

  /** The members of the project's classes, then those the libraries give the objects of every type. */
  private static void processMembersOfEveryType(Project project, ResolveProcessor processor) {
    // The project's classes first, then a null prefix, which collects the library members of every
    // Type.prototype.
    for (PsiElement member : JSPrototypeClassImpl.getAllMembers(project)) processor.execute(member, ResolveState.initial());
    collectMembers(project, null, processor);
  }

  /** The members of the class and then of its supers, each class announced to the processor before its members. */
  private static void processClassMembers(JSClass aClass, ResolveProcessor processor, Set<JSClass> visited) {
    // Each class once; a hierarchy that loops back stops here.
    if (!visited.add(aClass)) return;
    // Must come before processDeclarations: the processor learns the class first, then its
    // members.
    processor.startingParent(aClass);
    aClass.processDeclarations(processor, ResolveState.initial(), aClass, aClass);
    // Supers come after the class's own members, depth first.
    for (JSClass superClass : aClass.getSupers()) processClassMembers(superClass, processor, visited);
  }

  /** The object literal an expression stands for: this inside it, or a variable or property that holds it (or this inside it). */
  private static JSObjectLiteralExpression objectOf(JSExpression expression) {
    // The nearest enclosing object literal, even across functions; null when there is none.
    if (expression instanceof JSThisExpression) return PsiTreeUtil.getParentOfType(expression, JSObjectLiteralExpression.class);
    // For anything but a reference the expression is its own value, so {a: 1}.a finds the literal
    // directly.
    PsiElement value = expression;
    if (expression instanceof JSReferenceExpression) {
      PsiElement target = ((JSReferenceExpression)expression).resolve();
      // Only a variable's initializer or a property's value is followed. A parameter or a global
      // made by assignment gives null.
      value = target instanceof JSVariable ? ((JSVariable)target).getInitializer() : target instanceof JSProperty ? ((JSProperty)target).getValue() : null;
      // that of var that = this;
      if (value instanceof JSThisExpression) return objectOf((JSThisExpression)value);
    }
    // a call of a function expression, (function () { ... return {...}; }()): what the function returns
    if (value instanceof JSParenthesizedExpression) value = ((JSParenthesizedExpression)value).getInnerExpression();
    JSExpression method = value instanceof JSCallExpression ? ((JSCallExpression)value).getMethodExpression() : null;
    // Unwrapping both the whole call and the callee covers (function () {...}()) and (function ()
    // {...})().
    if (method instanceof JSParenthesizedExpression) method = ((JSParenthesizedExpression)method).getInnerExpression();
    // A call of anything but a function expression gives null, since the value is then the call
    // itself.
    if (method instanceof JSFunctionExpression) value = getReturnedValue((JSFunction)method);
    return value instanceof JSObjectLiteralExpression ? (JSObjectLiteralExpression)value : null;
  }

  /** The value the function's own first return statement returns (not one of a function it holds), or null. */
  private static JSExpression getReturnedValue(JSFunction function) {
    // A one-element array, so the anonymous visitor can write the result.
    final JSExpression[] result = new JSExpression[1];
    function.acceptChildren(new JSRecursiveElementVisitor() {
      public void visitJSReturnStatement(JSReturnStatement node) {
        // Keeps the first return met. A bare return; leaves null, so a later return can still fill
        // it in.
        if (result[0] == null) result[0] = node.getExpression();
      }

      public void visitElement(PsiElement element) {
        // Not descending into nested functions, expressions included, keeps their returns out.
        if (!(element instanceof JSFunction)) super.visitElement(element);
      }
    });
    return result[0];
  }

  /**
   * Hands the processor the declarations made directly in the scope, not inside the functions it
   * holds: its parameters, variables and functions, and for a file the globals its assignments to
   * undeclared names make.
   */
  private static void collectDeclarations(PsiElement scope, final ResolveProcessor processor) {
    // Parameters first, then the body's declarations. A function without a parameter list has no
    // parameters.
    if (scope instanceof JSFunction && ((JSFunction)scope).getParameterList() != null) {
      for (JSParameter parameter : ((JSFunction)scope).getParameterList().getParameters()) processor.execute(parameter, ResolveState.initial());
    }
    scope.acceptChildren(new JSRecursiveElementVisitor() {
      public void visitElement(PsiElement element) {
        // Parameters are skipped here because they were handed over above. Function expressions
        // don't declare a name in this scope.
        if (element instanceof JSVariable && !(element instanceof JSParameter) ||
            element instanceof JSFunction && !(element instanceof JSFunctionExpression)) {
          processor.execute(element, ResolveState.initial());
          // The walk goes on into a variable's initializer, but never into a declared function's
          // body, whose declarations belong to that function.
          if (element instanceof JSVariable) super.visitElement(element);
          return;
        }
        // Nothing inside a nested function or an object literal is handed over for this scope.
        if (element instanceof JSFunction || element instanceof JSObjectLiteralExpression) return;
        super.visitElement(element);
      }
    });
    // Assignments inside functions are not walked, so only name = ... outside any function makes a
    // global.
    if (scope instanceof JSFile) {
      scope.acceptChildren(new JSRecursiveElementVisitor() {
        public void visitJSDefinitionExpression(JSDefinitionExpression node) {
          JSExpression expression = node.getExpression();
          // a global is made by a plain assignment to a name (name = ...), not by name += ...
          if (expression instanceof JSReferenceExpression && ((JSReferenceExpression)expression).getQualifier() == null &&
              node.getParent() instanceof JSAssignmentExpression &&
              ((JSAssignmentExpression)node.getParent()).getOperationSign() == JSTokenTypes.EQ) {
            // The definition expression stands for the global; evaluateType follows its parent to
            // the assigned value.
            processor.execute(node, ResolveState.initial());
          }
        }

        public void visitElement(PsiElement element) {
          if (!(element instanceof JSFunction)) super.visitElement(element);
        }
      });
    }
  }

  /**
   * Hands the processor the functions or values the libraries assign to prefix + name: Type.prototype.
   * gives the members of a type's objects, Name. those of the object a name stands for; with no
   * prefix, the members of the objects of every type.
   */
  private static void collectMembers(Project project, final String prefix, final ResolveProcessor processor) {
    // Every library file is walked again on each call.
    for (JSFile library : getLibraryFiles(project)) {
      library.acceptChildren(new JSRecursiveElementVisitor() {
        public void visitJSAssignmentExpression(JSAssignmentExpression node) {
          JSExpression left = node.getLOperand();
          // Matching is on source text, so spacing inside the left side (Array . prototype.x)
          // stops a match. A missing left side matches nothing.
          String text = left == null ? "" : left.getText();
          int prototype = text.indexOf(".prototype.");
          // With prefix Array.prototype., Array.prototype.push gives push. Without a prefix, the
          // first dot must begin .prototype.: Array.prototype.push gives push, a.B.prototype.c
          // gives nothing.
          String member = prefix != null ? (text.startsWith(prefix) ? text.substring(prefix.length()) : null)
                                         : prototype > 0 && text.indexOf('.') == prototype ? text.substring(prototype + ".prototype.".length()) : null;
          // Only direct members: Array.prototype.x.y gives x.y and is dropped.
          if (member != null && member.indexOf('.') < 0) {
            // A function value is handed over as the declaration; any other value is handed over
            // as its left side.
            processor.execute(node.getROperand() instanceof JSFunctionExpression ? node.getROperand() : left, ResolveState.initial());
          }
        }
      });
    }
  }

  /** The predefined library files, each parsed once for the project. */
  public static synchronized List<JSFile> getLibraryFiles(Project project) {
    // Cached for the last project only; alternating between two projects reparses each time.
    if (ourLibraryFiles == null || ourLibraryProject != project) {
      List<JSFile> files = new ArrayList<JSFile>();
      for (VirtualFile file : JSPredefinedLibraryProvider.getAllPredefinedLibraryFiles()) {
        // Each file on its own: one that can't be read is left out, and the rest still load.
        try {
          // a .js2 file holds JavaScript too, though no file type is registered for it
          PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
          if (!(psiFile instanceof JSFile)) {
            // Read as UTF-8 whatever the file's own encoding.
            String text = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
            psiFile = PsiFileFactory.getInstance(project).createFileFromText(file.getName(), JavascriptLanguage.INSTANCE, text);
          }
          // A file that is still not JavaScript is left out without notice.
          if (psiFile instanceof JSFile) files.add((JSFile)psiFile);
        }
        catch (IOException ignored) {
        }
      }
      // Both fields are set only after every file is parsed, so the list is never seen half built.
      ourLibraryFiles = files;
      ourLibraryProject = project;
    }
    // The shared cached list itself is returned; callers must not change it.
    return ourLibraryFiles;
  }

  /** The name of the type the expression's value has, or null when it can't be told. */
  public static String getQualifiedExpressionType(JSExpression expression, PsiFile file) {
    JSType type = getExpressionType(expression);
    // NO_TYPE becomes null; any other type comes back as its text, e.g. new Foo() gives Foo.
    return type == JSType.NO_TYPE ? null : type.getTypeText();
  }

  /** The expressions whose types are being evaluated, on this thread. */
  private static final ThreadLocal<Set<JSExpression>> ourEvaluated = ThreadLocal.withInitial(HashSet::new);

  /**
   * Guards evaluateType against cycles: an expression asked for again while it is being evaluated
   * gives NO_TYPE. The set is per thread, so concurrent evaluations don't see each other's
   * entries.
   */
  public static JSType getExpressionType(JSExpression expression) {
    // a value made from itself (list = list.concat(more), var x = x.y) has no type that can be told
    if (!ourEvaluated.get().add(expression)) return JSType.NO_TYPE;
    // Removed in finally, so an exception inside still frees the entry. The set holds only the
    // expressions on the current path.
    try {
      return evaluateType(expression);
    }
    finally {
      ourEvaluated.get().remove(expression);
    }
  }

  private static JSType evaluateType(JSExpression expression) {
    String name = null;
    // Parentheses don't change the type: (1) is Number.
    if (expression instanceof JSParenthesizedExpression) return getExpressionType(((JSParenthesizedExpression)expression).getInnerExpression());
    if (expression instanceof JSArrayLiteralExpression) name = "Array";
    else if (expression instanceof JSObjectLiteralExpression) name = "Object";
    else if (expression instanceof JSFunctionExpression) name = "Function";
    else if (expression instanceof JSLiteralExpression) {
      // The first token decides: a string gives String, a number Number, a regular expression
      // RegExp, null no type, and anything else Boolean.
      com.intellij.psi.tree.IElementType token = expression.getFirstChild().getNode().getElementType();
      name = token == JSTokenTypes.STRING_LITERAL ? "String" : token == JSTokenTypes.NUMERIC_LITERAL ? "Number" :
             token == JSTokenTypes.REGEXP_LITERAL ? "RegExp" : token == JSTokenTypes.NULL_KEYWORD ? null : "Boolean";
    }
    else if (expression instanceof JSNewExpression) {
      // Only new Name(...) gives a type, from the constructor's last name: new a.Foo() gives Foo.
      // Any other callee gives none.
      JSExpression constructor = ((JSNewExpression)expression).getMethodExpression();
      name = constructor instanceof JSReferenceExpression ? ((JSReferenceExpression)constructor).getReferencedName() : null;
    }
    else if (expression instanceof JSReferenceExpression && "prototype".equals(((JSReferenceExpression)expression).getReferencedName()) &&
             ((JSReferenceExpression)expression).getQualifier() instanceof JSReferenceExpression) {
      // X.prototype has the members of X's objects: X's own, else those it inherits
      name = ((JSReferenceExpression)expression).getQualifier().getText();
    }
    else if (expression instanceof JSReferenceExpression) {
      PsiElement target = ((JSReferenceExpression)expression).resolve();
      // A variable's type comes from its initializer.
      if (target instanceof JSVariable) return ((JSVariable)target).getType();
      // A declared function used as a value is a Function, not what it returns.
      if (target instanceof JSFunction) name = "Function";
      if (target instanceof JSDefinitionExpression && target.getParent() instanceof JSAssignmentExpression &&
          ((JSAssignmentExpression)target.getParent()).getROperand() != null) {
        // A global made by name = value has the type of the value. A value built from itself ends
        // at the guard in getExpressionType.
        return getExpressionType(((JSAssignmentExpression)target.getParent()).getROperand());
      }
    }
    else if (expression instanceof JSCallExpression) {
      // what the library functions the call may mean return, when they return the same type
      JSExpression method = ((JSCallExpression)expression).getMethodExpression();
      // Every declaration the callee may mean is tried, and the call is typed only when all of
      // them agree.
      for (PsiElement target : method instanceof JSReferenceExpression ? multiResolve((JSReferenceExpression)method) : Collections.<PsiElement>emptyList()) {
        // Only functions in the library files count; any other target makes the call untyped. The
        // first return statement anywhere in the function is taken.
        JSReturnStatement value = target instanceof JSFunction && getLibraryFiles(target.getProject()).contains(target.getContainingFile())
                                  ? PsiTreeUtil.findChildOfType(target, JSReturnStatement.class) : null;
        String type = value == null ? null : getQualifiedExpressionType(value.getExpression(), null);
        // An unknown or differing result makes the call untyped: candidates returning String and
        // Number give NO_TYPE. No candidates leaves name null, which is also no type.
        if (type == null || name != null && !name.equals(type)) return JSType.NO_TYPE;
        name = type;
      }
    }
    else if (expression instanceof JSThisExpression) {
      // in a function assigned to X.prototype.m, this is an X
      JSFunction function = PsiTreeUtil.getParentOfType(expression, JSFunction.class);
      // Only the nearest enclosing function counts, and only when it is itself the assigned value.
      // In X.prototype.m = function () { this } the this is an X; a this inside a function nested
      // in m gives no type.
      PsiElement assignment = function == null ? null : function.getParent();
      JSExpression left = assignment instanceof JSAssignmentExpression ? ((JSAssignmentExpression)assignment).getLOperand() : null;
      left = left instanceof JSDefinitionExpression ? ((JSDefinitionExpression)left).getExpression() : null;
      JSExpression prototype = left instanceof JSReferenceExpression ? ((JSReferenceExpression)left).getQualifier() : null;
      if (prototype instanceof JSReferenceExpression && "prototype".equals(((JSReferenceExpression)prototype).getReferencedName()) &&
          ((JSReferenceExpression)prototype).getQualifier() != null) {
        // The type is the text before .prototype: a.X.prototype.m gives a.X.
        name = ((JSReferenceExpression)prototype).getQualifier().getText();
      }
    }
    // The expression is kept as the type's source.
    return name == null ? JSType.NO_TYPE : JSTypeImpl.createType(name, new JSTypeSource(expression));
  }

  /** The name after the last dot (or ::): flash.utils.Dictionary gives Dictionary, Vector.<int> gives Vector. */
  public static String getShortTypeName(String typeName, boolean keepGenericPart) {
    if (typeName == null) return null;
    String name = typeName;
    // The generic part is cut off first, so dots inside it don't count: Vector.<a.B> gives Vector,
    // or Vector.<a.B> when it is kept.
    int generic = name.indexOf(".<");
    String genericPart = generic < 0 ? "" : name.substring(generic);
    if (generic >= 0) name = name.substring(0, generic);
    // With no dot or colon this is -1 and the whole name is kept. flash.utils::Dictionary gives
    // Dictionary.
    int dot = Math.max(name.lastIndexOf('.'), name.lastIndexOf(':'));
    return name.substring(dot + 1) + (keepGenericPart ? genericPart : "");
  }

  /** The class of a class member; else the file it stands in. */
  public static PsiElement findParent(PsiElement element) {
    JSClass aClass = JSUtils.getMemberContainingClass(element);
    return aClass != null ? aClass : element.getContainingFile();
  }

  /** The class whose member holds the element, or null. */
  public static JSClass getClassOfContext(PsiElement element) {
    // Walks up from the element itself and stops before the file; the first level that belongs to
    // a class decides.
    for (PsiElement each = element; each != null && !(each instanceof PsiFile); each = each.getParent()) {
      JSClass aClass = JSUtils.getMemberContainingClass(each);
      if (aClass != null) return aClass;
    }
    return null;
  }

  /** The name of the class whose supers a search for the methods a method overrides starts at, or null outside a class. */
  public static String getQNameToStartHierarchySearch(JSFunction method) {
    JSClass aClass = JSUtils.getMemberContainingClass(method);
    return aClass == null ? null : aClass.getQualifiedName();
  }

  public static PsiElement findClassByQName(String name, GlobalSearchScope scope) {
    // Only the scope's project is used to find the class.
    return name == null || scope.getProject() == null ? null : JSPrototypeClassImpl.findClass(name, scope.getProject());
  }

  /** The element an index proxy stands for; a tree element is itself. */
  public static PsiElement unwrapProxy(PsiElement element) {
    return element;
  }

  /** Object, the root of every class. */
  public static boolean isObjectClass(JSClass aClass) {
    // Compared by qualified name only, so any class named Object counts.
    return "Object".equals(aClass.getQualifiedName());
  }

  /** Whether parent is a super of aClass at some depth; visited (may be null) keeps the classes seen. */
  public static boolean checkClassHasParentOfAnotherOne(JSClass aClass, JSClass parent, Set<JSClass> visited) {
    if (visited == null) visited = new HashSet<JSClass>();
    // A class met again ends its branch with false, so loops in the hierarchy end. With a set
    // passed in, classes already in it are not searched.
    if (!visited.add(aClass)) return false;
    for (JSClass superClass : aClass.getSupers()) {
      // Equivalence, not identity, so two elements for the same class match.
      if (superClass.isEquivalentTo(parent) || checkClassHasParentOfAnotherOne(superClass, parent, visited)) return true;
    }
    return false;
  }

  /** Whether the function is visible from the class's package: plain JavaScript has no packages, so always. */
  public static boolean isAccessibleFromCurrentPackage(JSFunction function, JSClass aClass) {
    JSAttributeList attributes = function.getAttributeList();
    // Only an explicit package-local attribute hides the function; no attribute list counts as
    // visible.
    return attributes == null || attributes.getAccessType() != JSAttributeList.AccessType.PACKAGE_LOCAL;
  }

  /** What iterateType hands over: the members of the name found in one class. */
  public interface OverrideHandler {
    boolean process(ResolveProcessor processor, PsiElement scope, String className);
  }

  /**
   * Walks the supers of the named class, each once, and gives the handler the members named as the
   * method in the nearest class of each branch that has them; false when the handler stopped.
   */
  public static boolean iterateType(JSFunction method, PsiElement context, String className, OverrideHandler handler) {
    PsiElement aClass = findClassByQName(className, context.getResolveScope());
    // An unknown name, or one that is not a class, gives true.
    return !(aClass instanceof JSClass) || iterateSupers((JSClass)aClass, method.getName(), handler, new HashSet<JSClass>());
  }

  private static boolean iterateSupers(JSClass aClass, String name, OverrideHandler handler, Set<JSClass> visited) {
    for (JSClass superClass : aClass.getSupers()) {
      // A super reached through two branches is processed once; the later branch skips it.
      if (!visited.add(superClass)) continue;
      ResolveProcessor processor = new ResolveProcessor(name, superClass);
      superClass.processDeclarations(processor, ResolveState.initial(), superClass, superClass);
      // A super without the member is walked through to its own supers. One that has it goes to
      // the handler, and its supers are not walked.
      if (processor.getResults().isEmpty() ? !iterateSupers(superClass, name, handler, visited)
                                           : !handler.process(processor, superClass, superClass.getQualifiedName())) {
        return false;
      }
    }
    return true;
  }

  /** Gets, interface by interface, the methods of the name (all, when null) that the interfaces of a class declare. */
  public abstract static class CollectMethodsToImplementProcessor {
    private final String myName;
    private final boolean myIncludeSuperInterfaces;

    public CollectMethodsToImplementProcessor(String name, PsiElement context, boolean includeSuperInterfaces) {
      myName = name;
      myIncludeSuperInterfaces = includeSuperInterfaces;
    }

    /** False stops the walk. */
    protected abstract boolean process(ResolveProcessor processor);
  }

  public static void processInterfaceMethods(JSClass aClass, CollectMethodsToImplementProcessor processor) {
    processInterfaceMethods(aClass, processor, new HashSet<JSClass>());
  }

  private static boolean processInterfaceMethods(JSClass aClass, CollectMethodsToImplementProcessor processor, Set<JSClass> visited) {
    for (JSClass superClass : aClass.getSupers()) {
      if (!visited.add(superClass)) continue;
      // Interfaces go to the processor whole. A class in between is walked through for the
      // interfaces it implements, and its own methods are not collected.
      if (superClass.isInterface()) {
        ResolveProcessor resolveProcessor = new ResolveProcessor(processor.myName, superClass);
        // Whether an interface's own supers are searched is left to this setting.
        resolveProcessor.setToProcessHierarchy(processor.myIncludeSuperInterfaces);
        superClass.processDeclarations(resolveProcessor, ResolveState.initial(), superClass, superClass);
        // False from the handler stops the whole walk at every level.
        if (!processor.process(resolveProcessor)) return false;
      }
      else if (!processInterfaceMethods(superClass, processor, visited)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Whether the reference stands where a type is written: in an extends or implements list, as a
   * declared return type, or as the constructor instanceof tests against.
   */
  public static boolean isExprInTypeContext(JSReferenceExpression expression) {
    PsiElement parent = expression.getParent();
    // Only the direct parent is checked. In x instanceof Foo, Foo is in a type context and x is
    // not.
    return parent instanceof JSReferenceList ||
           parent instanceof JSFunction && ((JSFunction)parent).getReturnTypeElement() == expression ||
           parent instanceof JSBinaryExpression && ((JSBinaryExpression)parent).getROperand() == expression &&
           ((JSBinaryExpression)parent).getOperationSign() == JSTokenTypes.INSTANCEOF_KEYWORD;
  }

  /** The element a file made from text (a code fragment) stands at, whose names it resolves as there. */
  public static final com.intellij.openapi.util.Key<PsiElement> contextKey = com.intellij.openapi.util.Key.create("js.context");

  /** Whether a value of the actual type may be given where the expected type is: either unknown, the same, a number for a number, or any for * and Object. */
  public static boolean isAssignableType(String expectedType, String actualType, PsiElement context) {
    // An unknown type on either side always counts as assignable.
    if (expectedType == null || actualType == null || expectedType.equals(actualType) || "*".equals(expectedType) || "Object".equals(expectedType)) {
      return true;
    }
    // Number, int and uint take each other's values: int for uint gives true, String for Number
    // false.
    java.util.List<String> numbers = java.util.Arrays.asList("Number", "int", "uint");
    return numbers.contains(expectedType) && numbers.contains(actualType);
  }

  /** The name of the expression's type; the any type * when it can't be told. */
  public static String getExpressionType(JSExpression expression, PsiFile file) {
    String type = getQualifiedExpressionType(expression, file);
    // Unlike getQualifiedExpressionType, this never returns null.
    return type != null ? type : JSType.ANY.getTypeText();
  }

  /** Whether the reference is the name its own declaration is made under (a.b = function () {}). */
  public static boolean isSelfReference(PsiElement reference) {
    // Only a reference directly under a definition expression whose assignment has a function on
    // the right: a.b = function () {} counts, a.b = 1 does not.
    return reference instanceof JSReferenceExpression && reference.getParent() instanceof JSDefinitionExpression &&
           reference.getParent().getParent() instanceof JSAssignmentExpression &&
           ((JSAssignmentExpression)reference.getParent().getParent()).getROperand() instanceof JSFunction;
  }

  /** The type as it may be written at the place: its short name (the dialects here import no packages, so every name is written in full). */
  public static String getShortenedType(String type, PsiElement context) {
    return type;
  }

  /** The class an MXML file declares, for script in it; the dialects here have no MXML. */
  public static PsiElement getClassReferenceForXmlFromContext(PsiElement file) {
    return null;
  }

  /** The namespace (ECMAScript 4 user namespace) a declaration is in; plain JavaScript has none. */
  public static String getNamespaceValue(JSAttributeList attributeList) {
    return null;
  }

  /** Whether the declaration is visible only in its file (ECMAScript 4, outside the package); plain JavaScript declarations are global. */
  public static boolean isFileLocalSymbol(PsiElement element) {
    return false;
  }

  /** The package the place is in (ECMAScript 4); plain JavaScript has none. */
  public static String getPackageNameFromPlace(PsiElement place) {
    return "";
  }

  /** The class the type name stands for, seen from the scope; null without a scope. */
  public static PsiElement findType(String name, PsiElement scope, boolean ignored) {
    return scope == null ? null : unwrapProxy(findClassByQName(name, scope.getResolveScope()));
  }

  /** The parameter of the called function that takes the argument, or null. */
  public static JSParameter findParameterForUsedArgument(JSExpression argument, JSArgumentList argumentList) {
    PsiElement call = argumentList.getParent();
    if (!(call instanceof JSCallExpression)) return null;
    JSExpression method = ((JSCallExpression)call).getMethodExpression();
    PsiElement function = method instanceof JSReferenceExpression ? ((JSReferenceExpression)method).resolve() : null;
    if (!(function instanceof JSFunction) || ((JSFunction)function).getParameterList() == null) return null;
    JSParameter[] parameters = ((JSFunction)function).getParameterList().getParameters();
    JSExpression[] arguments = argumentList.getArguments();
    // Arguments are matched by identity and position. For f(x, y), parameters (a, ...rest) give y
    // the rest parameter, and (a) alone gives null. A function with no parameters gives null.
    for (int i = 0; i < arguments.length && parameters.length > 0; i++) {
      // Arguments past the last parameter go to it when it takes the rest.
      if (arguments[i] == argument) return i < parameters.length ? parameters[i] : parameters[parameters.length - 1].isRest() ? parameters[parameters.length - 1] : null;
    }
    return null;
  }

  /** A generic type's parts: Vector.<int> has the type Vector and the argument int. */
  public static class GenericSignature {
    public final String elementType;
    public final String genericType;

    GenericSignature(String elementType, String genericType) {
      this.elementType = elementType;
      this.genericType = genericType;
    }
  }

  /** The parts of a generic type name, or null when it has no .<...> part. */
  public static GenericSignature extractGenericSignature(String typeName) {
    int start = typeName == null ? -1 : typeName.indexOf(".<");
    // Null for a null name and for a name with .< but no closing >.
    if (start < 0 || !typeName.endsWith(">")) return null;
    // Vector.<int> gives Vector and int; Vector.<Vector.<int>> gives Vector and Vector.<int>.
    return new GenericSignature(typeName.substring(0, start), typeName.substring(start + 2, typeName.length() - 1));
  }
}
