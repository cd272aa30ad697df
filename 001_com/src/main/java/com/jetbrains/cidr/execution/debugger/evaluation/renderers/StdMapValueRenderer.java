/*
 * Shows std::map and std::multimap through the inherited red-black tree walk, adding a reader for
 * key and value pairs. The two types are parsed from the tree type. A result in which both are the
 * same is rejected, because that is the shape the set renderer accepts, so a tree type is never
 * taken by both renderers.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.util.Pair;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.ValueCaster;
import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;

import org.jetbrains.annotations.Nullable;

public class StdMapValueRenderer extends StdRbTreeBasedContainerRenderer {

  public StdMapValueRenderer(OCPhysicalValue value, ValueCaster factory) {
    super(value, factory);
  }

  @Override
  protected ValueReader createValueReader(final DebuggerBackendDriver driver) throws DBCannotEvaluateException, ExecutionException {
    final Pair<String, String> result = parseKeyValueTypesFromRbTreeType(myValue, driver);
    // A failed parse, or identical parsed types, fails with the cantParseType message for the
    // value's type.
    if (result == null || result.first.equals(result.second)) {
      throw new DBCannotEvaluateException(cantParseType(myValue.getType()));
    }
    // Only the second parsed type is passed to MapValueReader.
    return new ValueReader.MapValueReader(this, driver, result.second);
  }

  @Nullable
  public static ValueRenderer create(OCPhysicalValue value,
                                     DebuggerBackendDriver driver, final ValueCaster caster) throws ExecutionException {
    if (value.hasStructType()) {
      String canonicalName = value.getCanonicalCPPTypeName();
      // Matches canonical names that start with ::std::map or ::std::multimap; any other value
      // returns null.
      if (canonicalName != null && (canonicalName.startsWith("::std::map") || canonicalName.startsWith("::std::multimap"))) {
        return new StdMapValueRenderer(value, caster);
      }
    }
    return null;
  }
}
