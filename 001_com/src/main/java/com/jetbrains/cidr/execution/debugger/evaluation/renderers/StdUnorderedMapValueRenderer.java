/*
 * Renders std::tr1 unordered_map values on top of the shared hashtable-based container renderer.
 * The static factory chooses this renderer by the canonical C++ type name. Later,
 * createValueReader parses the hashtable parameters and stores them. isCachingHashcodes reads
 * those stored parameters, so it only succeeds after createValueReader has run.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.ValueCaster;
import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;

import org.jetbrains.annotations.Nullable;

public class StdUnorderedMapValueRenderer extends StdHashtableBasedContainerRenderer {

  /**
   * Set by createValueReader and null until then; isCachingHashcodes depends on it.
   */
  private STLContainerValueRenderer.HashtableParams myHashTable;

  public StdUnorderedMapValueRenderer(OCPhysicalValue cidrPhysicalValue, ValueCaster caster) {
    super(cidrPhysicalValue, caster);
  }

  @Override
  protected ValueReader createValueReader(DebuggerBackendDriver driver) throws DBCannotEvaluateException, ExecutionException {
    final HashtableParams params = parseHashtableType(myValue, driver);
    // Parameters that describe a set are rejected here, because this renderer reads each element
    // as a key/value pair.
    if (params == null || params.isSet()) {
      throw new DBCannotEvaluateException(cantParseType(myValue.getType()));
    }
    myHashTable = params;
    // Each element is read as the pair type given by params.getValue(), with the pair's byte size
    // used as the stride.
    return new ValueReader.MapValueReader(this, driver, params.getValue());
  }

  @Override
  protected boolean isCachingHashcodes() throws DBCannotEvaluateException {
    HashtableParams ht = myHashTable;
    // Thrown when createValueReader has not yet stored parsed parameters.
    if (ht == null) throw new DBCannotEvaluateException(cantParseType(myValue.getType()));
    return ht.isCaching();
  }

  @Nullable
  public static ValueRenderer create(OCPhysicalValue value, DebuggerBackendDriver driver, ValueCaster caster) throws ExecutionException {
    // Returns null for non-struct values and for names without the unordered_map prefix, meaning
    // this renderer does not apply.
    if (!value.hasStructType()) return null;
    final String canonicalName = value.getCanonicalCPPTypeName();
    if (canonicalName != null && canonicalName.startsWith("::std::tr1::unordered_map")) {
      return new StdUnorderedMapValueRenderer(value, caster);
    }
    return null;
  }
}
