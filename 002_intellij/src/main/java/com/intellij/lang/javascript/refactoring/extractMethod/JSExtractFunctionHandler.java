/*
 * Implements the extract-function refactoring for JavaScript and ECMAScript L4 code. invoke
 * records the file's dialect and selects the caret line if nothing is selected. It then builds a
 * ContextInfo that analyses the selection: which statements or which expression to take, the
 * variables read and written, and any reason to refuse. A dialog supplies the settings, and
 * doRefactoring runs inside an undoable command under a write action. doRefactoring rewrites the
 * selected text, wraps it in a function placed near the selection, and replaces the original code
 * with a call, plus an epilogue that unpacks several returned values. The dialect and ecmaL4
 * fields are set by invoke and read later, so invoke must run first.
 */
package com.intellij.lang.javascript.refactoring.extractMethod;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.findUsages.JSReadWriteAccessDetector;
import com.intellij.lang.javascript.flex.ImportUtils;
import com.intellij.lang.javascript.flex.XmlBackedJSClassImpl;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSBreakStatement;
import com.intellij.lang.javascript.psi.JSContinueStatement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSLoopStatement;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSThrowStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSImportStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.FormatFixer;
import com.intellij.lang.javascript.refactoring.introduce.JSBaseIntroduceHandler;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.util.CommonRefactoringUtil;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class JSExtractFunctionHandler implements RefactoringActionHandler {
  /**
   * Container types at which findBase stops when it walks up from the selection; block statements
   * among them are looked through in most cases.
   */
  private static final Class[] classTypes = { JSObjectLiteralExpression.class, JSClass.class, JSFile.class, JSBlockStatement.class, XmlTagChild.class};
  /**
   * Per-invocation state that invoke sets; ContextInfo and the code that builds the call read it
   * to decide on type annotations.
   */
  private boolean ecmaL4;
  private JSLanguageDialect dialect;
  /**
   * Return-type string meaning that no value is returned; it is compared by equals, both as the
   * default and for expression statements.
   */
  private static final String VOID_TYPE_NAME = "void";

  /**
   * Entry point from the editor: it stops early if the file cannot be written, and sets dialect
   * and ecmaL4 before getSettings because ContextInfo is built with ecmaL4.
   */
  public void invoke(@NotNull final Project project, final Editor editor, PsiFile file, DataContext dataContext) {
    if (!JSRefactoringUtil.checkReadOnlyStatus(
      file, editor, JSBundle.message("javascript.refactoring.extract.function.title")
    )) {
      return;
    }
    dialect = JSUtils.getDialect(file);
    ecmaL4 = dialect == JavaScriptSupportLoader.ECMA_SCRIPT_L4;
    // With no selection the whole caret line is selected, so a single statement can be extracted
    // by placing the caret on it.
    if (!editor.getSelectionModel().hasSelection()) {
      editor.getSelectionModel().selectLineAtCaret();
    }
    final JSExtractFunctionSettings settings = getSettings(file, editor);
    if (settings == null) return;
    // The command makes all tree edits one undoable step; the write action is required to change
    // PSI, and finishing the token in finally releases it even when doRefactoring throws.
    CommandProcessor.getInstance().executeCommand(project, new Runnable() {
      public void run() {
        AccessToken token = WriteAction.start();
        try {
          doRefactoring(project, editor, settings);
        }
        finally {
          token.finish();
        }
      }
    }, JSBundle.message("javascript.extract.method.title"), null);
  }

  /**
   * Returns null when the selection has a problem (after showing a hint) or when the dialog is
   * cancelled; otherwise the dialog itself is the settings, and doRefactoring takes the
   * ContextInfo back from it.
   */
  protected JSExtractFunctionSettings getSettings(PsiFile file, Editor editor) {
    final ContextInfo ci = new ContextInfo(editor, ecmaL4);

    if (!possibleToExtract(editor, ci)) return null;
    JSExtractFunctionSettings.ParametersInfo parametersInfo = createDefaultParametersInfo(ci);
    final JSExtractFunctionDialog dialog = new JSExtractFunctionDialog(
      file,
      parametersInfo,
      new ExtractedFunctionSignatureGenerator(),
      ci
    );
    dialog.show();
    if (dialog.getExitCode() != DialogWrapper.OK_EXIT_CODE) {
      return null;
    }
    return dialog;
  }

  private static boolean possibleToExtract(Editor editor, ContextInfo ci) {
    if (ci.getProblem() != null) {
      CommonRefactoringUtil.showErrorHint(editor.getProject(), editor, ci.getProblem(),
                                          JSBundle.message("javascript.refactoring.extract.function.title"), "refactoring.extractFunction");
      return false;
    }
    return true;
  }

  /**
   * The default parameters are the variables the fragment uses from outside its reachable scope,
   * in the order the analysis found them, because usedVars is a LinkedHashSet.
   */
  private static JSExtractFunctionSettings.ParametersInfo createDefaultParametersInfo(ContextInfo ci) {
    JSExtractFunctionSettings.ParametersInfo parametersInfo = new JSExtractFunctionSettings.ParametersInfo();
    parametersInfo.variables.addAll(ci.usedVars);
    return parametersInfo;
  }

  /**
   * Analyses the selection once, in the constructor; every field holds a result of that pass, and
   * doRefactoring reads them without analysing again.
   */
  static class ContextInfo {
    /**
     * Either a single expression or consecutive sibling statements, which may include comments and
     * partly selected white space; an empty list means a bad selection.
     */
    final List<PsiElement> extractedElements = new ArrayList<PsiElement>();
    final TextRange possibleRange;
    /**
     * Variables referenced in the fragment whose declaring scope is not reachable from the
     * insertion base, so they must be passed as parameters.
     */
    final Set<JSVariable> usedVars = new LinkedHashSet<JSVariable>();
    /**
     * Variables written in the fragment (or declared there with an initializer) and read outside
     * it; the new function must return their values.
     */
    final Set<JSVariable> outputVars = new LinkedHashSet<JSVariable>();
    /**
     * Range markers, which track document edits, for continue statements that leave a fully
     * extracted loop body and will become return statements.
     */
    private final List<RangeMarker> continueStatementsToReplaceWithReturn = new ArrayList<RangeMarker>();
    /**
     * Every unqualified reference to a variable, in the order the visitor met it, so doRefactoring
     * can rename it to the chosen parameter name.
     */
    private final Map<RangeMarker,JSVariable> parameterReferences = new LinkedHashMap<RangeMarker, JSVariable>();

    /**
     * Container the new function goes into, found by findBase.
     */
    final PsiElement parent;
    final PsiFile file;
    final boolean ecmaL4;

    final boolean classContext;
    boolean isExpression;
    /**
     * First non-white-space element of the selection; the function is inserted relative to it, and
     * for several statements it is later replaced by the call.
     */
    PsiElement anchor;
    /**
     * Stays "void" unless a return value, an expression type or output variables give another
     * type.
     */
    String returnType;
    /**
     * Set when a return outside any nested function is inside the fragment, so the call must
     * itself be returned.
     */
    boolean hasReturnInside;
    /**
     * Last reason found against extraction; a later check overwrites an earlier one, and null
     * means extraction may go ahead.
     */
    private String myProblem;

    ContextInfo(Editor editor, boolean _ecmaL4) {
      ecmaL4 = _ecmaL4;
      final Document document = editor.getDocument();
      final SelectionModel selectionModel = editor.getSelectionModel();
      int start = selectionModel.getSelectionStart();
      int end = selectionModel.getSelectionEnd();

      this.possibleRange = new TextRange(start, end);
      file = PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(document);

      // When the start lands in white space, findStatement returns that white space and the anchor
      // moves to the next sibling.
      final PsiElement at = file.findElementAt(start);
      PsiElement statement = findStatement(at);
      anchor = statement;
      if (statement instanceof PsiWhiteSpace) {
        anchor = statement.getNextSibling();
      }

      // end is exclusive, so end - 1 is the last selected character.
      final PsiElement statement2 = findStatement(file.findElementAt(end - 1));
      isExpression = false;
      JSExpression node = null;

      final TextRange possibleRange = new TextRange(start, end);
      // Inside one statement, the largest expression that lies fully within the selection is
      // chosen. It counts as an expression extraction only when it is the whole selection and the
      // selection does not cover the whole statement; a part of an expression is a bad selection.
      if (statement == statement2 && statement != null) {
        // Example: selecting "a + b" in "x = a + b;" climbs from the leaf a to the reference a,
        // then to "a + b"; "x = a + b" is not inside the selection, so node is "a + b", which
        // equals the selection, and the extraction is an expression.
        JSExpression expression = (JSExpression)PsiTreeUtil.getParentOfType(at, JSExpression.class);
        while (expression != null && possibleRange.contains(expression.getTextRange())) {
          node = expression;
          expression = (JSExpression)PsiTreeUtil.getParentOfType(expression, JSExpression.class);
        }
        if (node != null && node.getTextRange().equals(possibleRange) && !possibleRange.contains(statement.getTextRange())) {
          extractedElements.add(node);
          isExpression = true;
        }
      }

      parent = findBase(at);
      classContext = parent instanceof JSClass;

      // The visitor records its findings straight into the ContextInfo fields and may set
      // myProblem.
      final JSRecursiveElementVisitor elementVisitor =
        new JSRecursiveElementVisitor() {
          // Each variable is analysed once however often it is referenced, because the reference
          // search below scans the whole file.
          final Set<JSVariable> processed = new THashSet<JSVariable>();

          // Innermost nested function being visited; null means the fragment's own level, so
          // returns inside nested functions are ignored.
          JSFunction currentFunction;
          @Override public void visitJSReferenceExpression(JSReferenceExpression node) {
            // Qualified references such as a.b and self references are skipped; a marker is kept
            // for every reference to a variable, even one already analysed, so each occurrence can
            // be renamed.
            if (node.getQualifier() == null && !JSResolveUtil.isSelfReference(node)) {
              final PsiElement element = node.resolve();
              if (element instanceof JSVariable) {
                final JSVariable var = (JSVariable)element;

                handleVariable(var, true);
                parameterReferences.put(document.createRangeMarker(node.getTextRange()), var);
              }
            }
            super.visitJSReferenceExpression(node);
          }

          // A break is allowed only when the statement it leaves lies wholly inside the selection.
          @Override public void visitJSBreakStatement(JSBreakStatement node) {
            JSStatement statementToBreak = node.getStatementToBreak();
            if (statementToBreak == null || !possibleRange.contains(statementToBreak.getTextRange())) {
              myProblem = JSBundle.message("javascript.refactoring.extract.function.code.contain.break.statement");
            }
            super.visitJSBreakStatement(node);
          }

          @Override
          public void visitJSContinueStatement(JSContinueStatement node) {
            final JSStatement statementToContinue = node.getStatementToContinue();
            boolean continueFromCompletelyExtractedLoopBody = false;

            if (statementToContinue instanceof JSLoopStatement) {
              JSStatement body = ((JSLoopStatement)statementToContinue).getBody();
              PsiElement firstChild = body;
              PsiElement lastChild = body;

              if (body instanceof JSBlockStatement) {
                firstChild = body.getFirstChild();
                lastChild = body.getLastChild();

                if (firstChild.getNode().getElementType() == JSTokenTypes.LBRACE) {
                  firstChild = firstChild.getNextSibling();
                  if (firstChild instanceof PsiWhiteSpace) firstChild = firstChild.getNextSibling();
                }

                if (lastChild.getNode().getElementType() == JSTokenTypes.RBRACE) {
                  lastChild = lastChild.getPrevSibling();
                  if (lastChild instanceof PsiWhiteSpace) lastChild = lastChild.getPrevSibling();
                }
              }
              if (firstChild != null && lastChild != null &&
                  possibleRange.contains(new TextRange(firstChild.getTextOffset(), lastChild.getTextRange().getEndOffset()))
                ) {
                continueFromCompletelyExtractedLoopBody = true;
                continueStatementsToReplaceWithReturn.add(document.createRangeMarker(node.getTextRange()));
              }
            }


            if (statementToContinue == null ||
                (!continueFromCompletelyExtractedLoopBody && !possibleRange.contains(statementToContinue.getTextRange()))) {
              myProblem = JSBundle.message("javascript.refactoring.extract.function.code.contain.continue.statement");
            }
            super.visitJSContinueStatement(node);
          }

          // A declaration inside the fragment is handled with referencedInFragment false, so its
          // initializer counts as a write in the block.
          @Override public void visitJSVariable(JSVariable node) {
            super.visitJSVariable(node);
            handleVariable(node, false);
          }

          // Because each statement is visited just after it is added, the last extracted element
          // is the statement being visited; a return nested inside an if or a loop is therefore
          // refused as conditional.
          @Override public void visitJSReturnStatement(JSReturnStatement node) {
            super.visitJSReturnStatement(node);
            if (currentFunction == null) {
              if (!isExpression && extractedElements.get(extractedElements.size() - 1) != node) {
                myProblem = JSBundle.message("javascript.refactoring.extract.function.code.contain.conditional.return");
              }
              returnType = JSResolveUtil.getExpressionType(node.getExpression(), file);
              hasReturnInside = true;
            }
          }

          // The previous function is restored after the visit so that nesting is tracked
          // correctly; function declarations below do the same.
          @Override public void visitJSFunctionExpression(JSFunctionExpression node) {
            JSFunction prevCurrentFunction = currentFunction;
            currentFunction = node.getFunction();
            super.visitJSFunctionExpression(node);
            currentFunction = prevCurrentFunction;
          }

          @Override public void visitJSFunctionDeclaration(JSFunction node) {
            JSFunction prevCurrentFunction = currentFunction;
            currentFunction = node;
            super.visitJSFunctionDeclaration(node);
            currentFunction = prevCurrentFunction;
          }

          @Override public void visitJSThrowStatement(JSThrowStatement node) {
            super.visitJSThrowStatement(node);
          }

          // Class members are skipped since they are reached through the class. Outside the
          // selection, writes that are not self references are ignored and everything else counts
          // as a read; inside it, any non-read access (including read-write such as i++) to a
          // variable whose scope is not reachable counts as a write. Read outside plus written
          // inside makes an output variable.
          private void handleVariable(JSVariable var, boolean referencedInFragment) {
            if (processed.contains(var)) return;
            if (JSResolveUtil.findParent(var) instanceof JSClass) {
              processed.add(var);
              return;
            }

            boolean hasReadsOutOfBlock = false;
            boolean hasWritesInBlock = !referencedInFragment && var.getInitializer() != null;

            final PsiElement varBase = getBase(var);

            for(PsiReference ref:ReferencesSearch.search(var, GlobalSearchScope.fileScope(var.getContainingFile()))) {
              final TextRange textRange = ref.getElement().getTextRange();
              ReadWriteAccessDetector.Access access = JSReadWriteAccessDetector.ourInstance.getExpressionAccess(ref.getElement());
              if (!possibleRange.contains(textRange)) {
                if (access == ReadWriteAccessDetector.Access.Write && !JSResolveUtil.isSelfReference(ref.getElement())) continue;
                hasReadsOutOfBlock = true;
                continue;
              }
              if ( access != ReadWriteAccessDetector.Access.Read && !reachableFromCurrentScope(varBase) ) {
                hasWritesInBlock = true;
              }
            }


            if (hasReadsOutOfBlock && hasWritesInBlock) {
              outputVars.add(var);
            }

            if (referencedInFragment && !reachableFromCurrentScope(varBase)) {
              usedVars.add(var);
            }

            processed.add(var);
          }
        };

      if (isExpression) {
        node.accept(elementVisitor);
      }

      // Walks sibling statements from the first selected one to statement2. In expression mode the
      // enclosing statement contains the selection, so the loop stops at once without clearing the
      // expression.
      while (statement != null) {
        final TextRange textRange = statement.getTextRange();

        if (!possibleRange.contains(textRange)) {
          final boolean intersects = textRange.intersectsStrict(possibleRange);
          final boolean nonws = !(statement instanceof PsiWhiteSpace);
          // whitespace partially inside the selection is still taken
          if (nonws || !intersects) {
            // A non-white-space statement that straddles a selection edge without containing the
            // selection makes the whole selection invalid.
            if (nonws && intersects && !textRange.contains(possibleRange)) {
              extractedElements.clear();
            }
            break;
          }
        }
        extractedElements.add(statement);
        statement.accept(elementVisitor);

        if (statement == statement2) break;

        // White space between statements is skipped; comments count as statements and are taken.
        PsiElement n = statement.getNextSibling();
        statement = null;

        while (n != null) {
          if (!(n instanceof PsiWhiteSpace)) {
            statement = n;
            break;
          }
          n = n.getNextSibling();
        }

        // Running out of siblings ends the walk; a package, import, function or function body as
        // the next sibling invalidates the selection.
        if (n == null) break;
        if (notAllowedStatement(n)) {
          extractedElements.clear();
          break;
        }
      }

      // An expression that forms a whole expression statement returns nothing; otherwise its
      // inferred type is returned.
      if (isExpression) {
        final JSExpression expression = (JSExpression)extractedElements.get(0);
        returnType = expression.getParent() instanceof JSExpressionStatement ? VOID_TYPE_NAME :
                     JSResolveUtil.getExpressionType(expression, file);
      }
      else {
        // One output variable gives its declared type, or "*" when it has none; several give
        // "Object" because they are returned in an object literal.
        final int outputVarsSize = outputVars.size();
        if (outputVarsSize == 1) {
          returnType = outputVars.iterator().next().getTypeString();
          if (returnType == null) returnType = "*";
        } else if (outputVarsSize > 1) {
          returnType = "Object";
        }
      }

      if (returnType == null) returnType = VOID_TYPE_NAME;
      if (extractedElements.size() == 0 || anchor == null) {
        myProblem = JSBundle.message("javascript.refactoring.extract.function.bad.selection");
      }
      // A continue turned into a plain return cannot carry a value, so it is refused when the
      // function must return something.
      if (!VOID_TYPE_NAME.equals(returnType) && continueStatementsToReplaceWithReturn.size() != 0) {
        myProblem = JSBundle.message("javascript.refactoring.extract.function.code.contain.continue.statement");
      }
    }

    /**
     * True when varScope is the base, the base's parent, or any ancestor of the base; such a
     * variable is visible where the function goes and need not be passed.
     */
    private boolean reachableFromCurrentScope(PsiElement varScope) {
      return parent == varScope || parent.getParent() == varScope || PsiTreeUtil.findCommonParent(parent, varScope) == varScope;
    }

    /**
     * Package and import statements, functions and function bodies cannot be part of an
     * extraction.
     */
    private static boolean notAllowedStatement(PsiElement n) {
      return n instanceof JSPackageStatement ||
             n instanceof JSImportStatement ||
             (n instanceof JSBlockStatement && n.getParent() instanceof JSFunction) ||
             n instanceof JSFunction;
    }

    /**
     * Comments and white space are returned as they are; otherwise the nearest enclosing
     * statement, or null if there is none or it is not allowed.
     */
    private static PsiElement findStatement(PsiElement elementAt) {
      if (elementAt instanceof PsiComment || elementAt instanceof PsiWhiteSpace) return elementAt;
      final JSStatement statement = (JSStatement)PsiTreeUtil.getParentOfType(elementAt, JSStatement.class);
      if (notAllowedStatement(statement)) return null;
      return statement;
    }

    public String getProblem() {
      return myProblem;
    }

    /**
     * True when the base is an object literal, where the new function can become a property.
     */
    public boolean isPropertyContext() {
      return parent instanceof JSObjectLiteralExpression;
    }
  }

  /**
   * The ContextInfo comes from the dialog when there is one; otherwise it is rebuilt from the
   * current selection, which must therefore still exist.
   */
  private void doRefactoring(Project project, Editor editor, JSExtractFunctionSettings settings) {
    ContextInfo contextInfo;

    if (settings instanceof JSExtractFunctionDialog) {
      contextInfo = ((JSExtractFunctionDialog) settings).getContextInfo();
    } else {
      contextInfo = new ContextInfo(editor,ecmaL4);
      if (!possibleToExtract(editor, contextInfo)) return;
    }

    final ExtractedFunctionSignatureGenerator signatureGenerator = new ExtractedFunctionSignatureGenerator();
    editor.getSelectionModel().removeSelection();
    // Reformatting is skipped for classes backed by XML.
    boolean doReformat = !(contextInfo.parent instanceof XmlBackedJSClassImpl);
    int startOffset = contextInfo.possibleRange.getStartOffset();
    // The text is trimmed and startOffset moves past the leading blanks; e.g. "  a = b;" selected
    // at 100 gives "a = b;" with startOffset 102, so builder indexes are document offsets minus
    // startOffset.
    String origText = editor.getDocument().getCharsSequence().subSequence(startOffset, contextInfo.possibleRange.getEndOffset()).toString();
    String text = origText.trim();
    startOffset += origText.indexOf(text);

    StringBuilder builder = new StringBuilder(text);
    final int textStartOffset = startOffset;

    JSExtractFunctionSettings.ParametersInfo parametersInfo = getNotNullParametersInfo(settings.getParametersInfo(), contextInfo);
    final String semicolon = JSChangeUtil.getSemicolon(project);

    // References without a parameter option keep their name. After each replacement startOffset
    // grows by old length minus new length; e.g. with start 102, renaming count (110 to 115) to n
    // replaces builder 8 to 13, startOffset becomes 106, and a later reference at 120 maps to 14.
    // This assumes the markers follow document order.
    for(Map.Entry<RangeMarker, JSVariable> e:contextInfo.parameterReferences.entrySet()) {
      JSExtractFunctionSettings.ParameterInfo parameterInfo = parametersInfo.variableOptions.get(e.getValue());
      if (parameterInfo == null) continue;
      RangeMarker range = e.getKey();
      builder.replace(
        range.getStartOffset() - startOffset,
        range.getEndOffset() - startOffset,
        parameterInfo.name
      );

      startOffset += e.getValue().getName().length() - parameterInfo.name.length();
    }

    // Second pass: startOffset is reset, renameShift adds the length changes of renames before the
    // continue, and startOffset then absorbs earlier continue replacements; e.g. a 9-character
    // range replaced by 7 characters moves later positions left by 2.
    startOffset = textStartOffset;
    for(RangeMarker range:contextInfo.continueStatementsToReplaceWithReturn) {
      int rangeStart = range.getStartOffset();
      int rangeEnd = range.getEndOffset();
      final String toInsert = "return" + semicolon;
      int renameShift = 0;
      for(Map.Entry<RangeMarker, JSVariable> e:contextInfo.parameterReferences.entrySet()) {
        JSExtractFunctionSettings.ParameterInfo parameterInfo = parametersInfo.variableOptions.get(e.getValue());
        if (parameterInfo != null && e.getKey().getStartOffset() < rangeStart) {
          renameShift += e.getValue().getName().length() - parameterInfo.name.length();
        }
      }

      builder.replace(
        rangeStart - startOffset - renameShift,
        rangeEnd - startOffset - renameShift,
        toInsert
      );

      startOffset += rangeEnd - rangeStart - toInsert.length();
    }

    text = builder.toString();

    String callArgs = "";
    String callPrefix = "";
    String callSuffix = "";

    // An expression body is returned unless it is void, and gets a trailing semicolon if it lacks
    // one.
    if (contextInfo.isExpression) {
      boolean exprIsVoid = VOID_TYPE_NAME.equals(contextInfo.returnType);
      text = (exprIsVoid ? "":"return ") + text;
      if (!text.endsWith(semicolon)) {
        text = text + semicolon;
      }
    } else {
      // Output variables that the dialog marked as not used are dropped from the return value.
      List<JSVariable> outputVars = new ArrayList<JSVariable>(contextInfo.outputVars);
      for( Iterator<JSVariable> i = outputVars.iterator(); i.hasNext(); ) {
        final JSVariable var = i.next();
        JSExtractFunctionSettings.ParameterInfo parameterInfo = parametersInfo.variableOptions.get(var);
        if (parameterInfo != null && !parameterInfo.used) {
          i.remove();
        }
      }

      // Example: "var total = a + b;" selected with total read later gives a body ending "return
      // total;" and the call "var total = f(..)"; var is added only when the declaration was
      // inside the selection, which is deleted.
      if (outputVars.size() == 1) {
        final JSVariable var = outputVars.iterator().next();
        text = text + "\nreturn " + var.getName() + semicolon;
        boolean createVar = contextInfo.possibleRange.contains(var.getTextRange());
        callPrefix = (createVar ? "var " : "") + var.getName();

        if (ecmaL4 && createVar) {
          callPrefix += ":" + (var.getTypeString() != null ? var.getTypeString() : "*");
        }
        callPrefix += " = ";
      } else if (outputVars.size() > 1) {
        text = text + "\nreturn {";

        for (JSVariable outVar : outputVars) {
          String __ret = "__ret";

          if (callPrefix.length() > 0) {
            text += ", ";
            callSuffix += "\n";
          } else {
            callPrefix = "var " + __ret + (ecmaL4 ? ":Object" : "") + " = ";
            callSuffix = "\n";
          }

          String varName = outVar.getName();
          text += varName + ":" + varName;
          callSuffix += (contextInfo.possibleRange.contains(outVar.getTextRange()) ? "var " : "") + varName + " = " + __ret + "." + varName + semicolon;
        }

        text += "}" + semicolon;
      }
    }

    String signature = signatureGenerator.fun(settings, contextInfo);
    final boolean makeProperty = contextInfo.isPropertyContext() && settings.makeFunctionExpression();
    String introducedFunctionText = signature;

    boolean referencesArguments = false;
    // Arguments follow the dialog's parameter order; variables with no option are passed, and the
    // implicit arguments object is passed last as the literal arguments.
    for(JSVariable var:getOrderedParameters(parametersInfo)) {
      if (isArgumentsReference(var)) {
        referencesArguments = true;
      } else {
        JSExtractFunctionSettings.ParameterInfo parameterInfo = parametersInfo.variableOptions.get(var);
        if (parameterInfo == null || parameterInfo.used) {
          if (callArgs.length() > 0) {
            callArgs += ",";
          }
          callArgs += var.getName();
        }
      }
    }
    if (referencesArguments) {
      if (callArgs.length() > 0) {
        callArgs += ",";
      }

      callArgs += "arguments";
    }

    // A fragment that returned from its function now returns the call's result.
    if (contextInfo.hasReturnInside) {
      callPrefix += "return ";
    }

    if (makeProperty) {
      // The wrapper lets the text parse as an object literal. Only its first property, and the
      // comma after it, are taken from it below.
      introducedFunctionText = "x = {\n" + introducedFunctionText;
    }

    // A function made as an expression in this context is called through this.
    if (settings.makeFunctionExpression()) {
      callPrefix += "this.";
    }

    introducedFunctionText += "{\n" + (text + "\n") + "}" + (makeProperty ? ",}" : "");

    // The format fixer is created before the tree changes and applied once the call is in place.
    final FormatFixer formatFixer = FormatFixer.create(contextInfo.file,
                                                       contextInfo.possibleRange,
                                                       editor.getDocument(),
                                                       FormatFixer.Mode.InSpecifiedRangeMakeFormatterWorkAndLeaveWsBeforeAndAfterIntact);

    Pair<JSExpression,TextRange> expressionDescriptor = null;
    JSBaseIntroduceHandler.Replacer replacer = null;

    if (contextInfo.isExpression) {
      // The extracted expression is the whole selection (ContextInfo refuses a part of one).
      expressionDescriptor = new Pair<JSExpression, TextRange>((JSExpression)contextInfo.extractedElements.get(0), null);
      replacer = new JSBaseIntroduceHandler.Replacer(expressionDescriptor);
    }

    // The whole function text is parsed in the file's dialect; the result is null only when
    // parsing fails.
    ASTNode fromText = JSChangeUtil.createJSTreeFromText(project, introducedFunctionText, dialect);

    if (fromText != null) {
      PsiElement parent = contextInfo.parent;
      // For a property, the first property of the wrapper literal is taken as the node to insert;
      // otherwise in a property context the function goes into the block around the anchor instead
      // of the literal.
      if (makeProperty) {
        JSExpression expression = ((JSAssignmentExpression)((JSExpressionStatement)fromText.getPsi()).getExpression()).getROperand();
        fromText = ((JSObjectLiteralExpression)expression).getFirstProperty().getNode();
      } else if (contextInfo.isPropertyContext()) {
        parent = PsiTreeUtil.getParentOfType(contextInfo.anchor, JSBlockStatement.class);
      }

      PsiElement functionAnchor = contextInfo.anchor;

      // The anchor is raised until it is a direct child of the container, as addBefore and
      // addAfter require.
      while(functionAnchor != null && functionAnchor.getParent() != parent) {
        functionAnchor = functionAnchor.getParent();
      }
      // A property with a doc comment gets the function placed before the comment, so the comment
      // stays with its property.
      if (functionAnchor instanceof JSProperty) {
          final PsiElement docComment = JSDocumentationUtils.findDocComment(functionAnchor);
          if (docComment != null) {
            functionAnchor = docComment;
          }
      }
      // In a class the function follows the anchor member; elsewhere it precedes the anchor.
      PsiElement element = parent instanceof JSClass ?
                  parent.addAfter(fromText.getPsi(), functionAnchor) :
                  parent.addBefore(fromText.getPsi(), functionAnchor);
      if (!(parent instanceof JSClass)) {
        // The anchor keeps its line: the white space that was before it follows the new function
        // (and the comma after a new property).
        PsiElement last = makeProperty ? parent.addAfter(fromText.getPsi().getNextSibling(), element) : element;
        if (element.getPrevSibling() instanceof PsiWhiteSpace) parent.addAfter(element.getPrevSibling(), last);
      }

      // In L4 code the return type is imported when it contains a dot and its short name differs
      // from it.
      if (contextInfo.ecmaL4 && element instanceof JSFunction) {
        PsiElement typeElement = ((JSFunction)element).getReturnTypeElement();
        String typeName = JSResolveUtil.getShortTypeName(contextInfo.returnType, true);

        if (typeElement != null && contextInfo.returnType.indexOf('.') != -1 && !contextInfo.returnType.equals(typeName)) {
          ImportUtils.doImport(typeElement, contextInfo.returnType, false);
        }
      }

      if ( doReformat ) {
        CodeStyleManager.getInstance(project).reformatNewlyAddedElement(
          parent.getNode(),
          element.getNode()
        );
      }
    }
    else {
      assert false : introducedFunctionText;
    }

    // The call is parsed as a statement, e.g. "var __ret = f(a,b);"; for an expression only its
    // inner expression is used.
    PsiElement call = JSChangeUtil.createStatementFromText(
        project,
        callPrefix + settings.getMethodName() + "(" + callArgs + ")" + semicolon,
        dialect
    ).getPsi();

    if (contextInfo.isExpression) {
      if (expressionDescriptor != null) {
        replacer.replaceExpr(expressionDescriptor.first, ((JSExpressionStatement)call).getExpression());
      }
    }
    else if (contextInfo.extractedElements.size() == 1) {
      // A single extracted statement is replaced by the call directly.
      contextInfo.extractedElements.iterator().next().replace(call);
    } else {
      // For several statements, the call goes before the first one and becomes the anchor, so the
      // epilogue is added after it. The originals, with what stands between them, are then
      // deleted; the white space before and after them stays.
      PsiElement first = contextInfo.anchor;
      contextInfo.anchor = first.getParent().addBefore(
        call,
        first
      );

      // Deletes everything from the first original statement through the last extracted element.
      first.getParent().deleteChildRange(first, contextInfo.extractedElements.get(contextInfo.extractedElements.size() - 1));
    }
    // the call, in place of what was extracted, is laid out
    formatFixer.fixFormat();

    if (callSuffix.length() > 0) {
      // The parsed epilogue's nodes, from the first through its last sibling, are inserted after
      // the anchor, and the anchor's container is reformatted.
      final ASTNode callEpiLogueAST = JSChangeUtil.createJSTreeFromText(project, callSuffix, dialect);
      PsiElement callEpilogue = callEpiLogueAST.getPsi();
      PsiElement last = callEpilogue.getNextSibling();
      while (last.getNextSibling() != null) last = last.getNextSibling();

      contextInfo.anchor.getParent().addRangeAfter(callEpilogue, last, contextInfo.anchor);
      CodeStyleManager.getInstance(project).reformat(contextInfo.anchor.getParent());
    }
  }

  /**
   * True for the implicit arguments object, but not for a declared parameter that happens to be
   * named arguments.
   */
  static boolean isArgumentsReference(JSVariable var) {
    return "arguments".equals(var.getName()) && !(var instanceof JSParameter);
  }

  /**
   * Nearest function, object literal, XML tag child, class or file around the variable, used as
   * its scope in reachableFromCurrentScope.
   */
  private static PsiElement getBase(JSVariable var) {
    return PsiTreeUtil.getParentOfType(var,
                                       new Class[] {JSFunction.class, JSObjectLiteralExpression.class,
                                         XmlTagChild.class,JSClass.class, JSFile.class});
  }

  /**
   * Blocks are climbed through to the next container, except that when a function's body has a
   * class reference from findClassRef, the climb continues from the function and stops at the next
   * container, even a block. A file with a context is replaced by the class found from that
   * context, if any.
   */
  private static PsiElement findBase(PsiElement at) {
    PsiElement parent = PsiTreeUtil.getParentOfType(at, classTypes);

    boolean stopOnNextParent = false;
    while(parent instanceof JSBlockStatement) {
      if (stopOnNextParent) return parent;
      final PsiElement grandParent = parent.getParent();

      if (grandParent instanceof JSFunction) {
        PsiElement ref = ExtractedFunctionSignatureGenerator.findClassRef(parent);
        if (ref != null) {
          stopOnNextParent = true;
          parent = grandParent;
        }
        else {
          if (grandParent instanceof JSFunctionExpression) {
          }
        }
      }
      parent = PsiTreeUtil.getParentOfType(parent, classTypes);
    }

    if (parent instanceof JSFile) {
      // check for context
      if (parent.getContext() != null) {
        PsiElement classFromContext = JSResolveUtil.getClassReferenceForXmlFromContext(parent);
        if (classFromContext != null) parent = classFromContext;
      }
    }

    return parent;
  }


  /**
   * Only the editor entry point is supported.
   */
  public void invoke(@NotNull Project project, @NotNull PsiElement[] elements, DataContext dataContext) {
    throw new UnsupportedOperationException();
  }

  static JSExtractFunctionSettings.ParametersInfo getNotNullParametersInfo(JSExtractFunctionSettings.ParametersInfo parametersInfo,
                                                                           ContextInfo contextInfo) {
    if (parametersInfo != null) return parametersInfo;
    return createDefaultParametersInfo(contextInfo);
  }

  /**
   * Parameters are sorted by the dialog's index only when every variable has an option; otherwise
   * they keep their original order.
   */
  static List<JSVariable> getOrderedParameters(final JSExtractFunctionSettings.ParametersInfo parametersInfo) {
    List<JSVariable> parameters = new ArrayList<JSVariable>(parametersInfo.variables);
    if (parametersInfo.variables.size() != parametersInfo.variableOptions.size()) return parameters;
    Collections.sort(parameters, new Comparator<JSVariable>() {
      public int compare(JSVariable o1, JSVariable o2) {
        return parametersInfo.variableOptions.get(o1).index -
               parametersInfo.variableOptions.get(o2).index;
      }
    });
    return parameters;
  }
}
