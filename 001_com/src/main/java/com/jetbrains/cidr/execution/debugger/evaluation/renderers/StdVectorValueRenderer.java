/*
 * Renders a vector by walking its element array in the debuggee's memory, from the start pointer
 * to the finish pointer. doComputeChildrenCount calls init, which finds the std::_Vector_base base
 * and takes the element type from its first template argument. init then checks the _M_start,
 * _M_finish and _M_end_of_storage pointers and sets the cursor fields. nextChild reads one element
 * per call and moves the cursor by the element size, so it relies on init having run first.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotCollectVariablesException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.backend.ValueCaster;
import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;
import com.jetbrains.cidr.execution.debugger.evaluation.OCValue;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StdVectorValueRenderer extends STLContainerValueRenderer {

  private LLValue myBaseNode;
  /**
   * Created in init for the element type; its value size is the stride between elements.
   */
  private ValueReader myReader;
  /**
   * Address taken from _M_finish, where iteration stops.
   */
  private long myFinish;
  /**
   * Address of the next element to read; it starts at _M_start and is advanced by nextChild.
   */
  private long myCurrent;

  public StdVectorValueRenderer(OCPhysicalValue cidrPhysicalValue, ValueCaster caster) {
    super(cidrPhysicalValue, caster);
  }

  @Override
  protected OCValue nextChild(DebuggerBackendDriver driver) throws ExecutionException, DBCannotEvaluateException,
                                                                   DBCannotCollectVariablesException {
    // Iteration ends on exact equality, which holds because init checks finish >= start and the
    // count is whole elements.
    if (myCurrent == myFinish) return null;
    final OCValue result = myReader.readValueFromMemory(driver, myCurrent);
    increment();
    return result;
  }

  private void increment() {
    // With start 1000 and 4-byte elements, reads happen at 1000, 1004 and 1008 until the cursor
    // equals finish.
    myCurrent += myReader.getValueSize();
  }

  @Override
  protected int doComputeChildrenCount(@NotNull DebuggerBackendDriver driver) throws ExecutionException,
                                                                                           DBCannotCollectVariablesException {
    try {
      if (!init(driver)) throw new DBCannotCollectVariablesException("Error displaying contents");
      // The count is the byte span divided by the element size: start 1000, finish 1012 and size 4
      // give 3 children.
      return (int)((myFinish - myCurrent) / myReader.getValueSize());
    }
    catch (NumberFormatException e) {
      throw new DBCannotCollectVariablesException(e);
    }
  }

  private boolean init(DebuggerBackendDriver driver) throws ExecutionException, DBCannotCollectVariablesException {
    myBaseNode = getBaseValueOfType(myValue, driver, "std::_Vector_base");
    // No std::_Vector_base base makes init return false, which the caller turns into an exception.
    if (myBaseNode == null) return false;
    List<LLValue> children = driver.getVariableChildren(myBaseNode);
    // The base must have exactly one child, which is then looked up by the name _M_impl.
    if (children.size() != 1) throw new DBCannotCollectVariablesException("Error displaying contents");
    // Template arguments are parsed from the demangled base type in the frame's context; the first
    // one names the element type.
    List<String> templateArgs = parseTemplateArgsInDebugContext(demangledType(myBaseNode.getBestType()), myValue.getFrame().getContext());
    if (templateArgs.isEmpty()) throw new DBCannotCollectVariablesException("Error displaying contents");
    String elementType = templateArgs.get(0);
    // The spelled-out basic_string<char> name is replaced by the short std::string name before it
    // is sized and used in casts.
    if (
      StringUtil.equals(
        "std::basic_string<char, class std::char_traits<char>, class std::allocator<char> >",
        elementType
      )
    ) {
      elementType = "std::string";
    }

    // sort maps the children by name so members can be looked up directly.
    LLValue _M_impl = sort(children).get("_M_impl");
    if (_M_impl == null) throw new DBCannotCollectVariablesException("Error displaying contents");
    children = driver.getVariableChildren(_M_impl);
    Map<String, LLValue> map = sort(children);
    final LLValue start = map.get("_M_start");
    final LLValue finish = map.get("_M_finish");
    final LLValue endOfStorage = map.get("_M_end_of_storage");
    // Any null pointer among the three is rejected, including for a vector that never allocated
    // storage.
    if (start.isNilPointer() || finish.isNilPointer() || endOfStorage.isNilPointer()) {
      throw new DBCannotCollectVariablesException("Error displaying contents");
    }

    // Requires start <= finish <= end of storage, so an empty vector (start == finish) is accepted
    // here.
    if (start.intValue() > finish.intValue() || finish.intValue() > endOfStorage.intValue()) {
      throw new DBCannotCollectVariablesException("Error displaying contents");
    }

    try {
      // A failure to size the element type is rethrown as a collection failure, the only kind this
      // method declares besides ExecutionException.
      myReader = new ValueReader.PrimaryValueReader(this, driver, elementType);
    }
    catch (DBCannotEvaluateException e) {
      throw new DBCannotCollectVariablesException(e);
    }
    // The cursor fields are set only after every check passes, so a failed init leaves the old
    // values in place.
    myCurrent = start.intValue();
    myFinish = finish.intValue();
    return true;
  }

  @Nullable
  public static ValueRenderer create(OCPhysicalValue value, DebuggerBackendDriver driver, ValueCaster caster) throws ExecutionException {
    if (!value.hasStructType()) return null;
    final String canonicalName = value.getCanonicalCPPTypeName();
    // Matches any canonical name with the ::std::vector prefix; other values return null.
    if (canonicalName != null && canonicalName.startsWith("::std::vector")) {
      return new StdVectorValueRenderer(value, caster);
    }
    return null;
  }
}
