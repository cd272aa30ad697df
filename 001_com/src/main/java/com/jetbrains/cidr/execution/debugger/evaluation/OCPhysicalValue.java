/*
 * Base for debugger values backed by a backend LLValue. It keeps that value together with a
 * renderer created for it, and uses the renderer to build the node's presentation and children.
 * Type questions such as struct, Objective-C object or canonical C++ name are answered by parsing
 * the backend type string into an OCType at the value's source position, trying the dynamic type
 * before the static one. Answers are cached on the stack frame's CachedTypeInfo, keyed by type
 * string, so other values of the same type reuse them. PSI is read only inside read actions, and
 * children are computed on the debugger's command queue.
 */
package com.jetbrains.cidr.execution.debugger.evaluation;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.NullableComputable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.ui.DebuggerIcons;
import com.jetbrains.cidr.execution.debugger.OCDebugProcess;
import com.jetbrains.cidr.execution.debugger.OCDebuggerLog;
import com.jetbrains.cidr.execution.debugger.OCDebuggerSettings;
import com.jetbrains.cidr.execution.debugger.OCStackFrame;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotCollectVariablesException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.CollectionValueRenderer;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.ValueRenderer;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCSymbolKind;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class OCPhysicalValue extends OCValue {

  /**
   * Backend value: the name, type strings, reference expression and pointer details all come from
   * it.
   */
  @NotNull protected final LLValue myVar;
  /**
   * Created once in the constructor. It is used for presentation and children, and subclasses use
   * it to build child expressions.
   */
  @NotNull protected final ValueRenderer myRenderer;

  public OCPhysicalValue(@NotNull OCDebugProcess process,
                         @NotNull DebuggerBackendDriver driver,
                         @Nullable XSourcePosition pos,
                         @NotNull OCStackFrame frame,
                         @NotNull LLValue var)
    throws ExecutionException {
    // The backend value's name becomes the display name.
    this(process, driver, pos, frame, var, var.getName());
  }

  public OCPhysicalValue(@NotNull OCDebugProcess process,
                         @NotNull DebuggerBackendDriver driver,
                         @Nullable XSourcePosition sourcePosition,
                         @NotNull OCStackFrame frame,
                         @NotNull LLValue var,
                         @NotNull String name)
    throws ExecutionException {

    super(process, sourcePosition, name, frame);
    myVar = var;
    // Created last, after myVar is set, and passed this value, so anything read from the value
    // during creation already sees the backend value.
    myRenderer = getProcess().getDebuggerBackend().getValueRenderersFactory().createValueRenderer(driver, this);
  }

  @NotNull
  public ValueRenderer getRenderer() {
    return myRenderer;
  }

  @Override
  @NotNull
  public String getEvaluationExpression() {
    return myVar.getReferenceExpression();
  }

  @NotNull
  public String getReferenceExpression() {
    // Subclasses may override getEvaluationExpression, but this method always returns the
    // backend's own expression.
    return myVar.getReferenceExpression();
  }

  @NotNull
  public LLValue getVar() {
    return myVar;
  }

  public String getType() {
    // This string is also the cache key passed to getFrame().getTypeInfo.
    return myVar.getBestType();
  }

  @Override
  @NotNull
  protected PresentationData doComputePresentation(@NotNull DebuggerBackendDriver driver) throws ExecutionException {

    String type = getVar().getBestType();
    final ValueRenderer renderer = myRenderer;

    // The struct check comes first, so for structs the renderer is not asked through the driver.
    boolean hasChildren = hasStructType() || renderer.computeHasChildren(driver);

    Icon icon = hasChildren ? DebuggerIcons.VALUE_ICON : DebuggerIcons.PRIMITIVE_VALUE_ICON;
    // A collection renderer gets the array icon whether or not it has children.
    if (renderer instanceof CollectionValueRenderer) {
      icon = DebuggerIcons.ARRAY_VALUE_ICON;
    }

    // For example, a pointer type "Foo *" is shown as "Foo * | " followed by the readable pointer.
    if (OCDebuggerSettings.getInstance().SHOW_ADDRESSES) {
      if (myVar.isPointer()) {
        type = type + " | " + myVar.getReadablePointer();
      }
    }

    return new PresentationData(icon, type, renderer.computeValue(driver), hasChildren);
  }

  @Override
  public void computeChildren(@NotNull final XCompositeNode node) {
    // Runs later on the debugger queue. If the node has become obsolete by then, nothing is
    // computed.
    myProcess.postCommand(new OCDebugProcess.DebuggerImplicitCommand() {
      @Override
      public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
        if (node.isObsolete()) {
          return;
        }

        try {
          myRenderer.computeChildren(driver, node);
        } catch (DBCannotCollectVariablesException e) {
          // Both failures are logged at debug level and shown as the node's error text instead of
          // being thrown.
          OCDebuggerLog.LOG.debug(e);
          node.setErrorMessage(e.getMessage());
        } catch (DBCannotEvaluateException e) {
          OCDebuggerLog.LOG.debug(e);
          node.setErrorMessage(e.getMessage());
        }
      }
    });
  }

  @Nullable
  public OCType resolveTypeInRA(final Class... kinds) {
    return resolveTypeInRA(true, kinds);
  }

  @Nullable
  public OCType resolveTypeInRA(final boolean toDereference, final Class... kinds) {
    return ApplicationManager.getApplication().runReadAction(new NullableComputable<OCType>() {
      @Override
      public OCType compute() {
        // For a disposed project, null is returned without touching PSI.
        if (myProcess.getProject().isDisposed()) {
          return null;
        }
        return resolveType(toDereference, kinds);
      }
    });
  }

  @Nullable
  protected OCType resolveType(boolean toDereference, final Class... klass) {
    // Without a position there is no context to parse the type text in.
    final XSourcePosition pos = getSourcePosition();
    if (pos == null) {
      return null;
    }

    final PsiFile psiFile = PsiManager.getInstance(myProcess.getProject()).findFile(pos.getFile());

    // Prefer the dynamic type, fall back to the static one
    String type = getVar().getDynamicType();
    // If the dynamic type does not parse or is not one of the wanted kinds, the static type is
    // tried.
    if (type != null) {
      OCType result = doResolveType(pos, type, psiFile, toDereference, klass);
      if (result != null) {
        return result;
      }
    }

    type = getVar().getType();
    OCType result = doResolveType(pos, type, psiFile, toDereference, klass);
    return result;
  }

  @Nullable
  private OCType doResolveType(@NotNull XSourcePosition pos, @NotNull String type, PsiFile psiFile, boolean toDereference, Class... klass) {
    final PsiElement element = OCDebugProcess.getContextElement(pos, getProcess().getProject());
    return doResolveType(type, psiFile, toDereference, element, klass);
  }

  @Nullable
  private OCType doResolveType(@NotNull final String type, final PsiFile psiFile, final boolean toDereference, final PsiElement element, final Class... klass) {
    if (element == null) {
      return null;
    }

    // Null when the text does not parse as a type in this context.
    final OCTypeElement exp = OCElementFactory.typeElementFromTextOrNull(type, element);
    if (exp == null) {
      return null;
    }

    OCType expType = exp.getType();
    // With dereferencing, the terminal type is taken before resolving and again after, so a
    // pointer that only appears after resolving is also followed. Without dereferencing, a pointer
    // type itself is what gets checked.
    OCType terminalType = toDereference ? expType.getTerminalType() : expType;
    OCType resolvedTerminal = terminalType.resolve(psiFile);
    OCType terminal = toDereference ? resolvedTerminal.getTerminalType() : resolvedTerminal;

    // The first matching class wins. An empty kinds list always gives null.
    for (Class each : klass) {
      if (each.isInstance(terminal)) {
        return terminal;
      }
    }

    return null;
  }

  @Override
  public String toString() {
    return getVar().toString();
  }

  public boolean isCPPThis() {
    // Only a value named "this" can qualify. With no source position it counts as C++ this;
    // otherwise the containing OCFile must report C++.
    if (myVar.getName().equals("this")) {
      final Project project = getProcess().getProject();
      final XSourcePosition pos = getSourcePosition();
      if (pos == null) {
        return true;
      }

      // The read lock is held while PSI is read and released in finally, even on early return.
      final AccessToken token = ApplicationManager.getApplication().acquireReadActionLock();
      try {
        final PsiFile psiFile = PsiManager.getInstance(project).findFile(pos.getFile());
        if (psiFile instanceof OCFile) {
          return ((OCFile)psiFile).isCpp();
        }
      }
      finally {
        token.finish();
      }
    }
    return false;
  }

  @Nullable
  public String getCanonicalCPPTypeName() {
    // A null cached name is indistinguishable from "not computed", so a name that fails to resolve
    // is looked up again on each call.
    final OCStackFrame.CachedTypeInfo typeInfo = getFrame().getTypeInfo(getType());
    String canonicalName = typeInfo.getCanonicalCppName();
    if (canonicalName == null) {
      // No dereferencing: only the value's own struct type counts, not a pointee.
      final OCType type = resolveTypeInRA(false, OCStructType.class);
      if (type != null) {
        canonicalName = ApplicationManager.getApplication().runReadAction(new Computable<String>() {
          @Override
          public String compute() {
            return type.getCanonicalName(true, false);
          }
        });
      }
      typeInfo.setCanonicalCppName(canonicalName);
    }
    return canonicalName;
  }

  public boolean hasStructType() {

    final OCStackFrame.CachedTypeInfo typeInfo = getFrame().getTypeInfo(getType());
    Boolean result = typeInfo.isStruct();

    // Null means not computed yet for this type string. Both true and false are stored once known.
    if (result == null) {
      final OCType type = resolveTypeInRA(false, OCStructType.class);
      // True if the type resolves to an OCStructType of kind STRUCT, or if it does not resolve and
      // the string starts with "struct ". For example, an unresolved "struct stat" counts, while
      // other OCStructType kinds do not.
      typeInfo.setStruct(result = (type instanceof OCStructType && ((OCStructType)type).getKind() == OCSymbolKind.STRUCT ||
                                   type == null && getType().startsWith("struct ")));
    }

    return result;
  }

  public boolean isOCObject() {
    // The backend's answer wins, then the frame cache, and only then PSI resolution.
    Boolean objR = getVar().isOCObject();
    if (objR != null) {
      return objR;
    }
    final OCStackFrame.CachedTypeInfo typeInfo = getFrame().getTypeInfo(getType());
    final Boolean isOCObject = typeInfo.isOCObject();
    if (isOCObject != null) {
      return isOCObject;
    }

    // With dereferencing, a pointer to an Objective-C object type counts.
    boolean result = resolveTypeInRA(OCObjectType.class) != null;
    if (!result) {
      // Otherwise a pointer type named CFStringRef, checked without dereferencing, also counts as
      // an object.
      final OCType t = resolveTypeInRA(false, OCPointerType.class);
      if (t != null && t.getName().equals("CFStringRef")) {
        result = true;
      }
    }

    // The answer is cached whether true or false, so later values with this type string skip
    // resolution.
    typeInfo.setOCObject(result);
    return result;
  }
}
