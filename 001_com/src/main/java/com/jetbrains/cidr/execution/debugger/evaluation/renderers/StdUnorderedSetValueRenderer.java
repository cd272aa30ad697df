/*
 * Renders std::tr1 unordered_set values on top of the shared hashtable-based container renderer.
 * The static factory chooses this renderer by the canonical C++ type name. Later,
 * createValueReader parses the hashtable parameters and stores them. isCachingHashcodes reads
 * those stored parameters and throws if createValueReader has not succeeded first.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.ValueCaster;
import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;

import org.jetbrains.annotations.Nullable;

public class StdUnorderedSetValueRenderer extends StdHashtableBasedContainerRenderer {

  /**
   * Set by createValueReader and null until then.
   */
  private STLContainerValueRenderer.HashtableParams myHashTable;

  @Override
  protected boolean isCachingHashcodes() throws DBCannotEvaluateException {
    HashtableParams ht = myHashTable;
    // Without stored parameters the type is reported as unparseable rather than guessing a caching
    // mode.
    if (ht == null) throw new DBCannotEvaluateException(cantParseType(myValue.getType()));
    return ht.isCaching();
  }

  @Override
  protected ValueReader createValueReader(DebuggerBackendDriver driver) throws DBCannotEvaluateException, ExecutionException {
    final HashtableParams params = parseHashtableType(myValue, driver);
    // Parameters that do not describe a set are rejected, which mirrors the map renderer's
    // opposite check.
    if (params == null || !params.isSet()) throw new DBCannotEvaluateException(cantParseType(myValue.getType()));
    myHashTable = params;
    // Set elements are read one at a time as the key type, so no pair splitting is needed.
    return new ValueReader.PrimaryValueReader(this, driver, params.getKey());
  }

  public StdUnorderedSetValueRenderer(OCPhysicalValue cidrPhysicalValue, ValueCaster caster) {
    super(cidrPhysicalValue, caster);
  }

  @Nullable
  public static ValueRenderer create(OCPhysicalValue value, DebuggerBackendDriver driver, ValueCaster caster) throws ExecutionException {
    // Returns null for non-struct values and for names without the unordered_set prefix, meaning
    // this renderer does not apply.
    if (!value.hasStructType()) return null;
    final String canonicalName = value.getCanonicalCPPTypeName();
    if (canonicalName != null && canonicalName.startsWith("::std::tr1::unordered_set")) {
      return new StdUnorderedSetValueRenderer(value, caster);
    }
    return null;
  }
}
