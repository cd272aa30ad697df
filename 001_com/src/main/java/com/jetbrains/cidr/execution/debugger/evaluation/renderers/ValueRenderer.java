/*
 * Renders a debugger value: it formats the value's display string, counts and loads its children
 * in batches, and builds expressions that reach a child through its parent. The display string and
 * the child count are computed once and cached in volatile fields. Children are fetched from the
 * backend driver in windows of getBatchSize, starting at myCurrentChildrenCount, so repeated
 * doComputeChildren calls page through the rest. Static helpers serve subclasses: type-string
 * cleanup, sizeof cached per frame, alignment arithmetic, name lookup guarded against pointer
 * cycles, and template-argument extraction under a read lock.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.jetbrains.cidr.execution.debugger.OCDebuggerLog;
import com.jetbrains.cidr.execution.debugger.OCStackFrame;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotCollectVariablesException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.evaluation.OCElementValue;
import com.jetbrains.cidr.execution.debugger.evaluation.OCEvaluationUtil;
import com.jetbrains.cidr.execution.debugger.evaluation.OCMemberValue;
import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;
import com.jetbrains.cidr.execution.debugger.evaluation.OCValue;
import com.jetbrains.objc.psi.OCCodeFragment;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCTemplateArgumentList;
import com.jetbrains.objc.psi.OCTypeElement;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.util.ObjectUtils.notNull;

public class ValueRenderer {
  @NotNull
  protected OCPhysicalValue myValue;
  /**
   * Null until computeValue first runs. The check and the set are not atomic, so two threads may
   * both compute the value, but each write stores a whole string.
   */
  @Nullable private volatile String myDisplayStringCache;
  @Nullable private volatile Integer myChildrenCountCache;

  /**
   * Number of children already handed to the UI. It grows by one batch per doComputeChildren call
   * and is capped at the total count.
   */
  private int myCurrentChildrenCount = 0;

  public ValueRenderer(@NotNull OCPhysicalValue value) {
    myValue = value;
  }

  @NotNull
  public OCPhysicalValue getValue() {
    return myValue;
  }

  protected int getThreadId() {
    return myValue.getThreadId();
  }

  protected int getFrameNumber() {
    return myValue.getFrameNumber();
  }

  /**
   * Pointers use "->" on this value. Element 0 of a container uses "->" on the container itself. A
   * base-class member node delegates to its parent's renderer, so the child is addressed directly
   * through the parent. Everything else uses ".".
   */
  @NotNull
  public String getChildEvaluationExpression(@NotNull OCPhysicalValue child) {
    LLValue var = myValue.getVar();
    if (var.isPointer()) {
      return getChildEvaluationExpression(child, "->", myValue);
    }
    else if (myValue instanceof OCElementValue && ((OCElementValue)myValue).getIndex() == 0) {
      return getChildEvaluationExpression(child, "->", ((OCElementValue)myValue).getContainer());
    }
    else {
      if (myValue instanceof OCMemberValue) {
        final OCPhysicalValue parent = ((OCMemberValue)myValue).getParent();
        if (isSuperNode()) {
          return parent.getRenderer().getChildEvaluationExpression(child);
        }
      }
      return getChildEvaluationExpression(child, ".", myValue);
    }
  }

  /**
   * True when the member's type string equals its name, as for a member named "Base" of type
   * "Base".
   */
  private boolean isSuperNode() {
    final LLValue var = myValue.getVar();
    return var.getType().equals(var.getName());
  }

  /**
   * Parses the type text as a type fragment resolved in the given PSI context, then collects its
   * template arguments.
   */
  protected static List<String> parseTemplateArgsInDebugContext(String type, PsiElement context) {
    final OCCodeFragment typePsi = OCElementFactory.typeCodeFragment(type, context);
    return parseTemplateArgs(typePsi);
  }

  protected static String demangledType(OCPhysicalValue value) {
    return demangledType(value.getType());
  }

  protected static String demangledType(LLValue value) {
    return demangledType(value.getBestType());
  }

  /**
   * Removes every single quote from the type text, so "'Foo'" becomes "Foo".
   */
  protected static String demangledType(String type) {
    return StringUtil.replace(type, "'", "");
  }

  /**
   * The size is cached in the frame's per-type info. Only the first call evaluates sizeof on the
   * mangled type in this value's thread and frame, and the result is truncated through intValue.
   */
  public long sizeof(DebuggerBackendDriver driver, String type, @NotNull OCStackFrame frame) throws ExecutionException, DBCannotEvaluateException {
    final OCStackFrame.CachedTypeInfo info = frame.getTypeInfo(type);
    Long aSize;
    if ((aSize = info.getSize()) == null) {
      aSize = (long)driver.evaluate(getThreadId(), getFrameNumber(), "sizeof(" + mangleType(driver, type) + ")").intValue();
      info.setSize(aSize);
    }
    return aSize;
  }

  static String mangleType(DebuggerBackendDriver driver, String type) {
    return OCEvaluationUtil.mangleType(driver, type);
  }

  /**
   * Rounds valueSize up to a multiple of align: size 10 and align 8 give (10+7)/8*8 = 16. An align
   * of zero makes the integer division throw ArithmeticException.
   */
  protected static long alignedOffset(DebuggerBackendDriver driver, long valueSize, long align) throws DBCannotEvaluateException, ExecutionException {
    return ((valueSize + align - 1) / align) * align;
  }

  /**
   * Casting the parent expression to the parent's type makes the separator apply to the right
   * type: parent "p" of type "Foo *" and child "x" give "((Foo *)(p))->x".
   */
  protected static String getChildEvaluationExpression(OCPhysicalValue child, String separator, OCPhysicalValue parent) {
    final String primeParentExpression = parent.getEvaluationExpression();
    final String parentExpression = "((" + parent.getType() + ")(" + primeParentExpression + "))";
    return parentExpression + separator + child.getVar().getName(); //NON-NLS
  }

  @NotNull
  public String computeValue(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
    if (myDisplayStringCache == null) {
      LLValue var = myValue.getVar();
      // A nil pointer is shown as "nil" without calling doComputeValue, which subclasses may
      // override.
      String value = var.isNilPointer() ? "nil" : doComputeValue(driver); //NON-NLS
      // The "{...}" placeholder is stored as an empty string, so aggregates show no inline text.
      myDisplayStringCache = value.equals("{...}") ? "" : value; //NON-NLS
    }
    return notNull(myDisplayStringCache, "");
  }

  @NotNull
  protected String doComputeValue(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
    return myValue.getVar().getReadableValue();
  }

  public boolean computeHasChildren(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
    return computeChildrenCount(driver) != 0;
  }

  /**
   * When the children cannot be collected, the failure is logged at debug level and 0 is returned
   * without caching it, so a later call tries again.
   */
  protected int computeChildrenCount(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
    if (myChildrenCountCache == null) {
      try {
        myChildrenCountCache = myValue.getVar().isNilPointer() ? 0 : doComputeChildrenCount(driver);
      }
      catch (DBCannotCollectVariablesException dbCannotCollectVariablesException) {
        OCDebuggerLog.LOG.debug(dbCannotCollectVariablesException);
        return 0;
      }
    }
    return myChildrenCountCache;
  }

  protected int doComputeChildrenCount(@NotNull DebuggerBackendDriver driver) throws ExecutionException, DBCannotCollectVariablesException {
    return driver.getChildrenCount(myValue.getVar());
  }

  public void computeChildren(@NotNull DebuggerBackendDriver driver, @NotNull XCompositeNode container)
      throws ExecutionException, DBCannotCollectVariablesException, DBCannotEvaluateException {
    if (computeHasChildren(driver)) {
      doComputeChildren(driver, container);
    }
    else {
      container.addChildren(XValueChildrenList.EMPTY, true);
    }
  }

  /**
   * Number of children requested per page; subclasses may override it.
   */
  protected int getBatchSize() {
    return 50;
  }

  protected void doComputeChildren(@NotNull DebuggerBackendDriver driver, XCompositeNode container)
      throws ExecutionException, DBCannotCollectVariablesException, DBCannotEvaluateException {
    final int count = computeChildrenCount(driver);
    // Nothing is fetched once every child has already been added.
    if (count <= myCurrentChildrenCount) return;

    final int batchSize = getBatchSize();
    OCValue.addAllTo(myValue.getProcess(),
                     driver,
                     myValue.getSourcePosition(),
                     myValue.getFrame(),
                     driver.getVariableChildrenRange(myValue.getVar(), myCurrentChildrenCount, batchSize),
                     myValue,
                     container);

    // With 120 children and a batch of 50, the first call moves the count to 50 and reports 70
    // remaining. The second moves it to 100 and reports 20. The third reaches 120 and reports
    // nothing.
    myCurrentChildrenCount = Math.min(myCurrentChildrenCount + batchSize, count);
    final int remaining = count - myCurrentChildrenCount;
    if (remaining > 0) {
      container.tooManyChildren(remaining);
    }
  }

  /**
   * Despite its name, this method keys values by name in a HashMap, so input order is lost and a
   * duplicate name keeps only the last value.
   */
  protected static Map<String, LLValue> sort(List<LLValue> values) {
    final Map<String, LLValue> result = new HashMap<>();
    for (LLValue value : values) {
      result.put(value.getName(), value);
    }
    return result;
  }

  /**
   * Returns null both when no descendant has the name and when a pointer cycle cuts the search
   * short.
   */
  @Nullable
  protected static LLValue findChildRecursively(LLValue var, String name, DebuggerBackendDriver driver)
    throws ExecutionException, DBCannotCollectVariablesException {
    try {
      return doFindChildRecursively(var, name, driver, new THashSet<>());
    }
    catch (RecursionException e) {
      return null;
    }
  }

  @Nullable
  private static LLValue doFindChildRecursively(LLValue var, String name, DebuggerBackendDriver driver, Set<String> recursionGuard)
    throws ExecutionException, DBCannotCollectVariablesException, RecursionException {
    // Each non-null pointer address is recorded once. Seeing an address again throws, which ends
    // the whole search, not just the current branch. Values with no pointer are never tracked.
    final String ptr = var.getPointer();
    if (ptr != null && !recursionGuard.add(ptr)) {
      throw new RecursionException();
    }

    final List<LLValue> children = driver.getVariableChildren(var);

    // All direct children are checked before any subtree is entered, so the shallowest match on
    // the first matching branch wins.
    for (LLValue child : children) {
      if (child.getName().equals(name)) {
        return child;
      }
    }

    for (LLValue child : children) {
      final LLValue result = doFindChildRecursively(child, name, driver, recursionGuard);
      if (result != null) {
        return result;
      }
    }

    return null;
  }

  private static class RecursionException extends Exception {
  }

  /**
   * PSI may only be read under the read lock. The finally block releases it even when the visitor
   * throws.
   */
  private static List<String> parseTemplateArgs(PsiElement psi) {
    final AccessToken token = ApplicationManager.getApplication().acquireReadActionLock();
    try {
      final List<String> types = new ArrayList<>();

      psi.accept(new PsiRecursiveElementVisitor() {
        @Override
        public void visitElement(PsiElement element) {
          // The visitor does not descend past a template argument list, so lists nested inside
          // arguments are not collected separately.
          if (element instanceof OCTemplateArgumentList) {
            for (PsiElement e : element.getChildren()) {
              if (e instanceof OCTypeElement || e instanceof OCExpression) {
                // Argument text such as "class Foo" is stored as "Foo". Expression arguments such
                // as "3" are kept as written.
                final String type = StringUtil.trimStart(e.getText(), "class ");
                types.add(type);
              }
            }
          }
          else {
            super.visitElement(element);
          }
        }
      });

      return types;
    }
    finally {
      token.finish();
    }
  }

}
