/*
 * Implements the JavaScript introduce-parameter refactoring on top of the shared introduce
 * handler. It picks the target function, asking the user when the selected expression sits inside
 * several nested functions, and collects references to that function before anything is edited. It
 * then writes the new variable into the function's signature instead of emitting a local
 * declaration, and afterwards patches the call sites. getReplacementExpression and
 * addStatementBefore read the fields that findAnchor sets, so findAnchor has to have run first;
 * doPreprocess fills the usage list that doPostprocess walks.
 */
package com.intellij.lang.javascript.refactoring.introduceParameter;

import com.intellij.ide.DataManager;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.introduce.JSBaseIntroduceHandler;
import com.intellij.lang.javascript.validation.fixes.JSParameterInserter;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Pass;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.IntroduceTargetChooser;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Function;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;

import gnu.trove.THashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JSIntroduceParameterHandler extends
        JSBaseIntroduceHandler<JSElement, JSIntroduceParameterSettings, JSIntroduceParameterDialog> {
  /**
   * Built in findAnchor for the target function; it is used both to add the parameter to the
   * signature and to add the matching argument at each call.
   */
  private JSParameterInserter parameterInserter;
  private JSIntroduceParameterSettings mySettings;
  /**
   * Data-context key under which a function the user chose is passed back into invoke, so the
   * second pass skips the chooser.
   */
  private static final String SCOPE = "scope";
  /**
   * References to the target function, gathered in doPreprocess before the signature changes.
   */
  private List<UsageInfo> myUsages;

  protected String getRefactoringName() {
    return JSBundle.message("javascript.introduce.parameter.title");
  }

  protected String getCannotIntroduceMessagePropertyKey() {
    return "javascript.introduce.parameter.error.no.expression.selected";
  }

  protected String getCannotIntroduceVoidExpressionTypeMessagePropertyKey() {
    return "javascript.introduce.parameter.error.expression.has.void.type";
  }

  @Override
  protected JSElement findIntroducedScope(final JSExpression expression, DataContext dataContext) {
    // On the re-invocation started by the chooser callback, the chosen function is taken as the
    // scope directly.
    Object data = dataContext.getData(SCOPE);
    if (data instanceof JSFunction) {
      return (JSElement)data;
    }
    return super.findIntroducedScope(expression, dataContext);
  }

  @Override
  protected Pair<JSExpression, TextRange> findIntroducedExpression(final PsiFile file, final int start, int end, final Editor editor,
      final DataContext dataContext) {
    final Pair<JSExpression, TextRange> expression = super.findIntroducedExpression(file, start, end, editor, dataContext);
    if (expression != null) {
      final Object data = dataContext.getData(SCOPE);
      // Only the first pass asks for a target; when SCOPE is already set, the expression is
      // returned unchanged.
      if (data == null) {
        // Enclosing functions are collected innermost first: an expression in inner() nested in
        // outer() gives [inner, outer].
        final List<JSFunction> functions = new SmartList<JSFunction>();
        JSFunction fun = PsiTreeUtil.getParentOfType(expression.first, JSFunction.class);
        while (fun != null) {
          functions.add(fun);
          fun = PsiTreeUtil.getParentOfType(fun, JSFunction.class);
        }
        // Outside any function there is no signature to extend, so the refactoring stops.
        if (functions.size() == 0) {
          return null;
        }
        // A single enclosing function is used without asking.
        if (functions.size() > 1) {
          // Restarts the whole invoke with the chosen function stored under SCOPE in a fresh
          // context.
          final Pass<JSFunction> callback = new Pass<JSFunction>() {
            public void pass(JSFunction function) {
              final Map<String, Object> map = new THashMap<String, Object>();
              map.put(SCOPE, function);
              invoke(editor.getProject(), editor, file, SimpleDataContext.getSimpleContext(map, DataManager.getInstance().getDataContext()));
            }
          };
          // Tests get no popup: by default the last entry, the outermost function, is taken,
          // unless the context supplies a chooser function under "sync.test.chooser".
          if (ApplicationManager.getApplication().isUnitTestMode()) {
            Object chooser = dataContext.getData("sync.test.chooser");
            JSFunction chosen = functions.get(functions.size() - 1);
            if (chooser instanceof Function) {
              chosen = ((Function<JSFunction[], JSFunction>)chooser).fun(functions.toArray(new JSFunction[functions.size()]));
            }
            callback.pass(chosen);
            // Null ends this pass; the refactoring carries on inside the callback's own invoke.
            return null;
          }
          IntroduceTargetChooser.showChooser(
              editor, functions, callback, new Function<JSFunction, String>() {
                public String fun(JSFunction jsExpression) {
                  final ItemPresentation presentation = jsExpression.getPresentation();
                  final String locationString = presentation.getLocationString();
                  // Shown label is the presentable text, followed by the location after a space
                  // when there is one.
                  return presentation.getPresentableText() + (locationString != null ? (" " + locationString) : "");
                }
              }, "Target Function"
          );
          return null;
        }
      }
    }
    return expression;
  }

  @Override
  protected void doPreprocess(final Project project, JSIntroduceParameterSettings settings) {
    final JSFunction fun = settings.functionForIntroduceParameter();
    assert fun != null;
    myUsages = new ArrayList<UsageInfo>();
    // Runs synchronously under a progress dialog that cannot be cancelled; the processor returns
    // true so every reference is collected.
    ProgressManager.getInstance().runProcessWithProgressSynchronously(new Runnable() {
        public void run() {
          ReferencesSearch.search(fun).forEach(new Processor<PsiReference>() {
            public boolean process(PsiReference psiReference) {
              myUsages.add(new UsageInfo(psiReference));
              return true;
            }
          });
        }
      }, JSBundle.message("javascript.refactoring.searching.usages"), false, project);

  }

  protected boolean visitChildWhenSearchingForOccurrences(PsiElement child) {
    return true;
  }

  protected JSIntroduceParameterDialog createDialog(Project project,
                                                    JSExpression selectedExpr,
                                                    JSExpression[] occurrences,
                                                    PsiElement scope) {
    // The dialog's function is the scope when that is a function; otherwise it is the nearest
    // function enclosing the selected expression.
    return new JSIntroduceParameterDialog(project, occurrences, selectedExpr, selectedExpr.getText(),
                                          scope instanceof JSFunction ? (JSFunction) scope :
                                          (JSFunction)PsiTreeUtil.getParentOfType(selectedExpr, JSFunction.class));
  }

  protected JSExpression getReplacementExpression(Pair<JSExpression, TextRange> expressionDescriptor) {
    // Builds the expression from the initial value entered in the settings, parsed in the dialect
    // of the target function's file.
    String initialValue = mySettings.getInitialValue();
    if (initialValue.length()==0) {
      // nothing to parse
      initialValue = "null";
    }
    boolean doUnwrapParenthesized = false;

    // For function expressions and object or array literals, the text is parsed wrapped in
    // parentheses and the inner expression is taken back out, so the returned node is the literal
    // itself and not the wrapper.
    if (expressionDescriptor.first instanceof JSFunctionExpression
        || expressionDescriptor.first instanceof JSObjectLiteralExpression
        || expressionDescriptor.first instanceof JSArrayLiteralExpression
    ) {
      initialValue = "("+initialValue+")";
      doUnwrapParenthesized = true;
    }
    JSExpression psi = (JSExpression)JSChangeUtil.createExpressionFromText(mySettings.functionForIntroduceParameter().getProject(), initialValue,
                                                          JSUtils.getDialect(mySettings.functionForIntroduceParameter().getContainingFile())).
        getPsi();
    if (doUnwrapParenthesized) {
      // The cast relies on the parenthesized text parsing to a parenthesized expression.
      psi = ((JSParenthesizedExpression)psi).getInnerExpression();
    }
    return psi;
  }

  protected JSElement findAnchor(BaseIntroduceContext<JSIntroduceParameterSettings> baseIntroduceContext, boolean replaceAllOccurences) {
    // The settings and the inserter are stored here for the later steps of the same run.
    mySettings = baseIntroduceContext.settings;
    parameterInserter = JSParameterInserter.build(baseIntroduceContext.settings.functionForIntroduceParameter());
    return super.findAnchor(baseIntroduceContext, replaceAllOccurences);
  }

  /**
   * Instead of placing the var statement before the anchor, turns its first variable into
   * parameter text: the name plus ":type" when a type is present, e.g. "x:int".
   */
  protected JSElement addStatementBefore(JSElement anchorStatement, JSVarStatement declaration) throws IncorrectOperationException {
    JSVariable var = declaration.getVariables()[0];
    final String typeString = var.getTypeString();
    String paramText = var.getName() + (typeString != null ? (":" + typeString) : "");

    JSLanguageDialect dialect = JSUtils.getDialect(declaration.getContainingFile());
    // For an optional parameter in ECMAScript L4, the variable's full text, initializer included,
    // becomes the parameter, so the default sits in the signature; other dialects get the default
    // as a body statement in doPostprocess.
    if (mySettings.addOptionalParameter() && dialect == JavaScriptSupportLoader.ECMA_SCRIPT_L4) {
      paramText = var.getText();
    }

    return parameterInserter.doInsert(paramText, mySettings.addOptionalParameter(), var.getInitializerText());
  }

  protected void doPostprocess(Project project,
                               Editor editor,
                               JSExpression introduceContext,
                               JSVarStatement declaration,
                               JSIntroduceParameterSettings settings) {
    JSFunction fun = settings.functionForIntroduceParameter();
    assert fun != null;
    JSLanguageDialect dialect = JSUtils.getDialect(fun.getContainingFile());
    JSVariable variable = declaration.getVariables()[0];
    // Each collected reference whose parent is a call expression gets the new argument; references
    // without an element are skipped.
    for(UsageInfo u:myUsages) {
      final PsiElement element = u.getElement();
      if (element == null) continue;
      final PsiElement parent = element.getParent();

      if (parent instanceof JSCallExpression) {
        parameterInserter.fixCall((JSCallExpression)parent);
      }
    }
    // An immediately invoked function expression such as (function(a){...})(1) is called through
    // its parenthesized wrapper rather than through a reference, so that call is fixed here.
    if (fun instanceof JSFunctionExpression && fun.getParent() instanceof JSParenthesizedExpression) {
      final PsiElement grandParent = fun.getParent().getParent();
      if (grandParent instanceof JSCallExpression) {
        parameterInserter.fixCall((JSCallExpression)grandParent);
      }
    }
    // In dialects other than L4, the optional parameter's default is supplied by an assignment
    // statement in the body.
    if (dialect != JavaScriptSupportLoader.ECMA_SCRIPT_L4 && settings.addOptionalParameter()) {
      addOptionalParameterInitializer(fun, dialect, variable);
    }
  }

  public static void addOptionalParameterInitializer(JSFunction function, JSLanguageDialect dialect, JSVariable var) {
    addOptionalParameterInitializer(function, dialect, var.getName(), var.getInitializerText());
  }

  public static void addOptionalParameterInitializer(JSFunction function, JSLanguageDialect dialect, String variableName, String defaultValue) {
    // Only the first element of the body array receives the statement.
    JSSourceElement body = function.getBody()[0];
    Project project = function.getProject();
    // For name x and default 0 this gives "x=x||0" plus the project's semicolon setting; any falsy
    // argument, not only a missing one, is then replaced by the default.
    final String text = variableName + "=" + variableName + "||" + defaultValue + JSChangeUtil.getSemicolon(project);
    // Inserted after the body's first child, so the statement comes before the rest of the body's
    // contents.
    PsiElement element = body.addAfter(
        JSChangeUtil.createStatementFromText(project, text, dialect).getPsi(),
        body.getFirstChild()
    );
    
    fixFormat(project, element);
  }

}
