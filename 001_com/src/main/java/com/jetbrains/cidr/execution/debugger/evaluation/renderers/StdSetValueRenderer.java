/*
 * Shows std::set and std::multiset through the inherited red-black tree walk, reading each element
 * with a plain value reader. The tree type is accepted only when the parsed key and value types
 * are the same. This is the opposite of the map renderer's rule, so a tree type is never taken by
 * both renderers.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.util.Pair;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.ValueCaster;
import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;

import org.jetbrains.annotations.Nullable;

public class StdSetValueRenderer extends StdRbTreeBasedContainerRenderer {

  public StdSetValueRenderer(OCPhysicalValue value, ValueCaster factory) {
    super(value, factory);
  }

  @Override
  protected ValueReader createValueReader(final DebuggerBackendDriver driver) throws DBCannotEvaluateException, ExecutionException {
    final Pair<String, String> result = parseKeyValueTypesFromRbTreeType(myValue, driver);
    // A failed parse, or differing types, fails with the cantParseType message for the value's
    // type.
    if (result == null || !result.first.equals(result.second)) {
      throw new DBCannotEvaluateException(cantParseType(myValue.getType()));
    }

    // Both parsed types are the same here, so the first one serves as the element type.
    String elementType = result.first;

    return new ValueReader.PrimaryValueReader(this, driver, elementType);
  }

  @Nullable
  public static ValueRenderer create(OCPhysicalValue value,
                                     DebuggerBackendDriver driver, final ValueCaster caster) throws ExecutionException {
    if (value.hasStructType()) {
      String canonicalName = value.getCanonicalCPPTypeName();
      // Matches canonical names that start with ::std::set or ::std::multiset; any other value
      // returns null.
      if (canonicalName != null && (canonicalName.startsWith("::std::set") || canonicalName.startsWith("::std::multiset"))) {
        return new StdSetValueRenderer(value, caster);
      }
    }
    return null;
  }
}
