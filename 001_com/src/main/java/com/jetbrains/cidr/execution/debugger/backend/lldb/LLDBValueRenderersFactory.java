/*
 * Supplies the LLDB backend's choices of value renderers by overriding the per-type hooks of
 * ValueRendererFactory. The std::unordered_map, std::string, std::map and std::vector hooks always
 * return no renderer. The std::list, std::unordered_set, std::deque and std::set hooks return no
 * renderer when syntheticsApplicable() holds, and otherwise defer to the superclass. std::pair
 * values get a StdPairValueRenderer under the same version check, and values that are Objective-C
 * objects get a plain ValueRenderer.
 */
package com.jetbrains.cidr.execution.debugger.backend.lldb;

import com.intellij.execution.ExecutionException;
import com.jetbrains.cidr.Xcode;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackend;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.backend.ValueRendererFactory;
import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.ValueRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LLDBValueRenderersFactory extends ValueRendererFactory {

  public LLDBValueRenderersFactory() {
    // Ties this factory to the LLDB backend through the superclass constructor.
    super(DebuggerBackend.LLDB);
  }

  @Override
  protected ValueRenderer createIfStdUnorderedMap(OCPhysicalValue value, LLValue llValue, DebuggerBackendDriver debuggerBackendDriver) throws ExecutionException {
    // Unconditional null, unlike the set, list and deque hooks, which still fall back to the
    // superclass on older Xcode.
    return null;
  }

  @Override
  protected ValueRenderer createIfStdList(OCPhysicalValue value, LLValue llValue, DebuggerBackendDriver debuggerBackendDriver) throws ExecutionException {
    // The Xcode version is read on every call, so the result follows whatever Xcode.getVersion()
    // reports at render time.
    return syntheticsApplicable() ? null : super.createIfStdList(value, llValue, debuggerBackendDriver);
  }

  /**
   * True for Xcode 4.4 and any later version, for example 4.5 or 5.0, and false for 4.3. Several
   * hooks here and the pair hook depend on it.
   */
  public static boolean syntheticsApplicable() {
    return Xcode.getVersion().isOrGreaterThan(4, 4);
  }

  @Override
  protected ValueRenderer createIfStdUnorderedSet(OCPhysicalValue value, LLValue llValue, DebuggerBackendDriver debuggerBackendDriver) throws ExecutionException {
    return syntheticsApplicable() ? null : super.createIfStdUnorderedSet(value, llValue, debuggerBackendDriver);
  }

  @Override
  protected ValueRenderer createIfStdDeque(OCPhysicalValue value, LLValue llValue, DebuggerBackendDriver debuggerBackendDriver) throws ExecutionException {
    return syntheticsApplicable() ? null : super.createIfStdDeque(value, llValue, debuggerBackendDriver);
  }

  @Override
  protected ValueRenderer createIfStdSet(OCPhysicalValue value, LLValue llValue, DebuggerBackendDriver debuggerBackendDriver) throws ExecutionException {
    return syntheticsApplicable() ? null : super.createIfStdSet(value, llValue, debuggerBackendDriver);
  }

  @Override
  protected ValueRenderer createIfStdString(OCPhysicalValue value, LLValue llValue) {
    return null;
  }

  @Override
  protected ValueRenderer createIfStdMap(OCPhysicalValue value, LLValue llValue, DebuggerBackendDriver debuggerBackendDriver) throws ExecutionException {
    return null;
  }

  @NotNull
  @Override
  public String castIDToNumber(@NotNull String actualValueEvaluationExpression, @NotNull String typeName) {
    // The typeName argument is ignored, so every id value is cast to long through the inherited
    // cast helper, whatever its declared type.
    return cast(actualValueEvaluationExpression, "long");
  }

  @Override
  protected ValueRenderer createIfStdVector(OCPhysicalValue value, LLValue llValue, DebuggerBackendDriver debuggerBackendDriver) throws ExecutionException {
    return null;
  }

  @Override
  protected ValueRenderer createIfStdPair(OCPhysicalValue value, DebuggerBackendDriver driver) {
    // The version check comes before any type inspection, so on Xcode 4.4 or later pairs never get
    // a StdPairValueRenderer.
    if (syntheticsApplicable()) {
      return null;
    }
    if (value.hasStructType()) {
      // The first check matches on the displayed type name, for example std::pair<int, float>.
      if (value.getType().startsWith("std::pair")) {
        return new StdPairValueRenderer(value);
      }
      // Falls back to the canonical name, which may be null. A typedef whose displayed name lacks
      // the prefix but whose canonical name is ::std::pair<int, float> still matches.
      final String typeName = value.getCanonicalCPPTypeName();
      if (typeName != null && typeName.startsWith("::std::pair")) {
        return new StdPairValueRenderer(value);
      }
    }
    return null;
  }

  @Override
  @Nullable
  protected ValueRenderer createIfObject(OCPhysicalValue value, LLValue llValue) {
    // Non-object values get null here, so only Objective-C objects receive the base renderer.
    return value.isOCObject() ? new ValueRenderer(value) : null;
  }

  @Override
  protected boolean printArrayDisplayString() {
    return true;
  }
}
