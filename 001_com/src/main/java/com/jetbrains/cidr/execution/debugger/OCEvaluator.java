/*
 * Evaluates debugger expressions in the context of one stack frame, and finds which source range
 * under an editor offset can be evaluated. evaluate posts a command to the frame's debug process,
 * and the command's run method does the work with the driver the process supplies. Ordinary
 * expressions go through OCEvaluationUtil.convertAndEvaluate, while code fragments go straight to
 * the driver, and only an LLDB driver takes them. The value, an evaluation error, or a command
 * rejection all reach the caller through the callback. getExpressionRangeAtOffset calls
 * findSuitableExpression inside a read action; that method widens the element at the offset to a
 * macro call, function call or array selection, and refuses class names.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NullableComputable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.psi.util.PsiElementFilter;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.EvaluationMode;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackend;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBDriver;
import com.jetbrains.cidr.execution.debugger.evaluation.OCEvaluatedValue;
import com.jetbrains.cidr.execution.debugger.evaluation.OCEvaluationUtil;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.lang.OCPunctuatorElementType;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCArraySelectionExpression;
import com.jetbrains.objc.psi.OCCallExpression;
import com.jetbrains.objc.psi.OCCastExpression;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCMacroCall;
import com.jetbrains.objc.psi.OCParenthesizedExpression;
import com.jetbrains.objc.psi.OCReference;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCMacroSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class OCEvaluator extends XDebuggerEvaluator {
  /**
   * Thread and frame numbers used only by the code-fragment branch; the expression branch reads
   * them from myFrame instead.
   */
  private final int myThreadId;
  private final int myFrameNumber;
  private OCStackFrame myFrame;

  public OCEvaluator(final OCStackFrame frame, final int threadId, final int frameNumber) {
    myFrame = frame;
    myThreadId = threadId;
    myFrameNumber = frameNumber;
  }

  @Override
  public boolean isCodeFragmentEvaluationSupported() {
    // Agrees with the LLDBDriver check in evaluate, so fragments are offered only where that
    // branch can run them.
    return myFrame.getProcess().getDebuggerBackend() == DebuggerBackend.LLDB;
  }

  @Override
  public void evaluate(@NotNull final String expression,
                       @NotNull final XEvaluationCallback callback,
                       @Nullable final XSourcePosition expressionPosition) {
    // A null mode is not CODE_FRAGMENT, so this overload always takes the plain expression path.
    evaluate(expression, callback, expressionPosition, null);
  }

  @Override
  public void evaluate(@NotNull final String expression,
                    final XEvaluationCallback callback,
                    @Nullable final XSourcePosition expressionPosition,
                    @Nullable final EvaluationMode mode) {
    // This method returns no result itself; the value or error arrives later through the callback,
    // from run or from rejected.
    myFrame.getProcess().postCommand(new OCDebugProcess.DebuggerCommand() {
      @Override
      public void run(@NotNull final DebuggerBackendDriver driver) throws ExecutionException {
        // Without an explicit position, the expression is resolved at the frame's current source
        // position.
        final XSourcePosition valuePosition = expressionPosition == null ? myFrame.getSourcePosition() : expressionPosition;
        // Every mode other than CODE_FRAGMENT, null included, is treated as a plain expression.
        if (mode != EvaluationMode.CODE_FRAGMENT) {
          try {
            final Pair<LLValue, String> pair =
              OCEvaluationUtil.convertAndEvaluate(myFrame.getProcess(), driver, expression, valuePosition, myFrame.getFrameNumber(), myFrame.getThreadId());
            // pair.second, not the raw input string, is passed on as the value's expression text.
            callback.evaluated(new OCEvaluatedValue(myFrame.getProcess(), driver, valuePosition, myFrame, pair.first, pair.second));
          }
          catch (DBCannotEvaluateException e) {
            callback.errorOccurred(e.getMessage());
          }
        }
        else if (driver instanceof LLDBDriver) {
          // Code fragment evaluation is supported only by lldb
          try {
            // The fragment is sent to the driver as typed, with no conversion step.
            final LLValue value = driver.evaluate(myThreadId, myFrameNumber, expression);
            callback.evaluated(new OCEvaluatedValue(myFrame.getProcess(), driver, valuePosition, myFrame, value, expression));
          }
          catch (DBCannotEvaluateException e) {
            callback.errorOccurred(e.getLocalizedMessage());
          }
        }
      }

      @Override
      public void rejected(@NotNull final String reason) {
        // A rejected command still answers the callback, so the caller is not left waiting.
        callback.errorOccurred(reason);
      }
    });
  }

  @Override
  public TextRange getExpressionRangeAtOffset(final Project project, final Document document, final int offset,
                                              boolean sideEffectsAllowed) {
    // PSI must be read under a read action; null means the document has no PSI file or nothing
    // evaluable at the offset.
    return ApplicationManager.getApplication().runReadAction(new NullableComputable<TextRange>() {
      public TextRange compute() {
        final PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(document);
        if (file == null) {
          return null;
        }
        final PsiElement el = findSuitableExpression(file, offset, sideEffectsAllowed);
        return el == null ? null : el.getTextRange();
      }
    });
  }

  /**
   * With side effects allowed, takes the token at the offset (or just before it) and widens it to
   * an enclosing macro call, expression or function call. Otherwise it accepts only a reference
   * under the offset that resolves to a non-macro symbol and is not a called function name. Both
   * paths then reject class names and may widen to an array selection.
   */
  @Nullable
  private PsiElement findSuitableExpression(PsiFile file, int offset, boolean sideEffectsAllowed) {
    PsiElement result = null;

    if (sideEffectsAllowed) {
      result = file.findElementAt(offset);

      if (result == null || OCTokenTypes.WHITE_SPACE_OR_COMMENT_BIT_SET.contains(OCElementUtil.getElementType(result))) {
        // Lets a caret placed just after a token still hit it; for example, in "foo bar" with the
        // offset on the space, offset - 1 finds "foo".
        if (offset > 0) {
          result = file.findElementAt(offset - 1);
        }

        // At offset 0 the whitespace element is kept, so this check returns null.
        if (result == null || OCTokenTypes.WHITE_SPACE_OR_COMMENT_BIT_SET.contains(OCElementUtil.getElementType(result))) {
          return null;
        }
      }

      // The macro check runs first, so any token inside a macro invocation selects the whole macro
      // call.
      final PsiElement macro = getIfMacroCall(result);
      if (macro != null) {
        result = macro;
      } else {
        // The false argument lets the element itself match; the result is null when the token is
        // not inside any expression.
        result = PsiTreeUtil.getParentOfType(result, OCExpression.class, false);
        // A function name widens to its call, so "foo" in "foo(1)" selects "foo(1)".
        final PsiElement call = getIfFunctionCall(result);
        if (call != null) {
          result = call;
        }
      }
    }
    else {
      // When no OCReference is at the offset, result stays null and the method ends up returning
      // null.
      final PsiReference ref = file.findReferenceAt(offset);

      if (ref instanceof OCReference) {
        result = PsiTreeUtil.getParentOfType(ref.getElement(), OCReferenceExpression.class, false);
        if (result != null) {
          final OCSymbol symbol = ((OCReferenceExpression)result).resolveToSymbol();
          // Unresolved names and macro names are refused in this mode.
          if (symbol == null || symbol instanceof OCMacroSymbol) {
            return null;
          }
        }

        // Calls are selected only in the side-effect branch; here a called function name yields
        // nothing.
        if (getIfFunctionCall(result) != null) {
          return null;
        }
      }
    }

    // Class names are refused in both modes.
    if (result instanceof OCReferenceExpression) {
      final OCSymbol s = ((OCReferenceExpression)result).resolveToSymbol();
      if (s instanceof OCClassSymbol) {
        return null;
      }
    }

    // If no slice matches, the element found so far is returned unchanged.
    final PsiElement slice = getIfArraySlice(result, sideEffectsAllowed);
    if (slice != null) {
      result = slice;
    }
    return result;
  }

  @Nullable
  private PsiElement getIfFunctionCall(@Nullable final PsiElement el) {
    if (el instanceof OCReferenceExpression) {
      final PsiElement parent = el.getParent();
      if (parent instanceof OCCallExpression) {
        return parent;
      }
    }
    return null;
  }

  /**
   * Matches a punctuator token directly under a macro call, or any element whose grandparent is a
   * macro call.
   */
  @Nullable
  private PsiElement getIfMacroCall(@Nullable final PsiElement el) {
    final PsiElement parent = el == null ? null : el.getParent();
    if (parent != null) {
      // el is non-null here, because parent is non-null only when el is.
      if (el.getNode().getElementType() instanceof OCPunctuatorElementType && parent instanceof OCMacroCall) {
        return parent;
      }
      final PsiElement grandParent = parent.getParent();
      if (grandParent instanceof OCMacroCall) {
        return grandParent;
      }
    }
    return null;
  }

  /**
   * @return OCArraySelectionExpression that contains passed element OR this slice if matched
   */
  @Nullable
  private PsiElement getIfArraySlice(@Nullable final PsiElement el, final boolean sideEffectsAllowed) {
    // null input gives null, which the caller treats as no slice.
    if (el == null) return null;

    final PsiElement parent = el.getParent();
    OCArraySelectionExpression slice = null;
    if (el instanceof OCArraySelectionExpression) {
      slice = (OCArraySelectionExpression)el;
    }
    else if (parent instanceof OCArraySelectionExpression) {
      slice = (OCArraySelectionExpression)parent;
    }

    if (slice == null) return null;

    // Without side effects, the slice is kept only if its index contains nothing but literals,
    // references, casts and parentheses: a[i] or a[(int)2] passes, while any other expression node
    // in the index, such as an arithmetic expression, refuses the slice.
    if (!sideEffectsAllowed) {
      final OCExpression index = slice.getIndexExpression();

      final PsiElementProcessor.FindFilteredElement
        processor = new PsiElementProcessor.FindFilteredElement(new PsiElementFilter() {
        public boolean isAccepted(PsiElement each) {
          return each instanceof OCExpression &&
                 !(each instanceof OCLiteralExpression) &&
                 !(each instanceof OCReferenceExpression) &&
                 !(each instanceof OCCastExpression) &&
                 !(each instanceof OCParenthesizedExpression);
        }
      });
      // Visits the index and its descendants, stopping at the first element the filter accepts.
      PsiTreeUtil.processElements(index, processor);
      // Returning null does not reject the selection outright; findSuitableExpression then keeps
      // its own element, for example the reference a rather than a[f()].
      if (processor.isFound()) return null;
    }
    return slice;
  }
}
