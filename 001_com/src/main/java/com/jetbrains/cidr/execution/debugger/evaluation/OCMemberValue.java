/*
 * Represents a debugger value that is a member of another physical value, and keeps that parent
 * for two jobs. Its evaluation expression is built by the parent's renderer instead of being taken
 * from the backend value. Its source position is found by resolving the parent's type to an
 * Objective-C object or struct type and looking up a member with this value's name.
 */
package com.jetbrains.cidr.execution.debugger.evaluation;

import com.intellij.execution.ExecutionException;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.impl.XSourcePositionImpl;
import com.jetbrains.cidr.execution.debugger.OCDebugProcess;
import com.jetbrains.cidr.execution.debugger.OCStackFrame;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCDeclaratorSymbol;
import com.jetbrains.objc.symbols.OCInstanceVariableSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCMemberValue extends OCPhysicalValue {
  /**
   * Parent value whose renderer builds this member's expression and whose resolved type is
   * searched for this member's declaration.
   */
  @NotNull private final OCPhysicalValue myParent;

  OCMemberValue(@NotNull OCDebugProcess process, @NotNull DebuggerBackendDriver driver, @Nullable XSourcePosition pos, @NotNull OCStackFrame frame, @NotNull LLValue var, @NotNull OCPhysicalValue parent)
    throws ExecutionException {
    super(process, driver, pos, frame, var);
    myParent = parent;
  }

  @NotNull
  public OCPhysicalValue getParent() {
    return myParent;
  }

  @Override
  @NotNull
  public String getEvaluationExpression() {
    // Unlike the base class, this ignores the backend's reference expression, so the text depends
    // on how the parent's renderer names its children.
    return myParent.getRenderer().getChildEvaluationExpression(this);
  }

  @Override
  protected XSourcePosition doComputePosition(@NotNull XSourcePosition pos) {
    // Pointer-typed parents are followed to their terminal type. The result is null when the
    // parent has no source position or its type is neither kind.
    OCType type = myParent.resolveType(true, OCObjectType.class, OCStructType.class);

    if (type instanceof OCObjectType) {
      // Object case: looks up an instance variable whose name matches this value's backend name.
      OCInstanceVariableSymbol var = ((OCObjectType)type).findMember(getVar().getName(), OCInstanceVariableSymbol.class);
      if (var != null) {
        return XSourcePositionImpl.createByOffset(var.getContainingFile(), var.getOffset());
      }
    }

    if (type instanceof OCStructType) {
      OCStructType structType = ((OCStructType)type);
      // Struct case: looks up a field by the same name.
      OCDeclaratorSymbol var = structType.findField(getVar().getName());
      if (var != null) {
        return XSourcePositionImpl.createByOffset(var.getContainingFile(), var.getOffset());
      }
    }

    // Null means there is no navigation target: the type did not resolve, or it has no member with
    // this name.
    return null;
  }
}
