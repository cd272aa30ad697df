/*
 * Shared helpers for rendering libstdc++ containers by inspecting the debugger's view of their
 * internal members. The helpers locate either the first base-class subobject or the _M_t._M_impl
 * member chain and check its type against an expected prefix. They then parse template arguments
 * from that type, using the frame's PSI context, to recover key and value types. A lookup returns
 * null when the layout, the types or the PSI context do not fit.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotCollectVariablesException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.backend.ValueCaster;
import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class STLContainerValueRenderer extends EnumerableCollectionValueRenderer {

  protected static final String ERROR_DISPLAYING_CONTENTS = "Error displaying contents";

  public STLContainerValueRenderer(OCPhysicalValue cidrPhysicalValue, ValueCaster caster) {
    super(cidrPhysicalValue, caster);
  }

  @Override
  protected String getCountDisplayString(int count) {
    // For a count of 3 this reads size=3.
    return "size=" + count;
  }

  @Nullable
  protected static LLValue getBaseValueOfType(OCPhysicalValue value,
                                                     DebuggerBackendDriver driver,
                                                     String baseClassName) throws ExecutionException {
    // Only struct-typed values are inspected. The base's name must start with baseClassName, so a
    // prefix such as std::tr1::_Hashtable matches any instantiation of that template.
    if (value.hasStructType()) {
      LLValue base = getBaseTypeValue(value.getVar(), driver);
      final boolean hasBase = base != null && base.getName().startsWith(baseClassName);
      return hasBase ? base : null;
    }
    return null;
  }

  @Nullable
  private static LLValue getBaseTypeValue(final LLValue var, final DebuggerBackendDriver driver) throws ExecutionException {
    try {
      final List<LLValue> children = driver.getVariableChildren(var);
      if (children.isEmpty()) return null;
      final LLValue base = children.get(0);
      // A base-class subobject is recognised as a first child whose name equals its own demangled
      // type. A first child that is an ordinary field fails this test and yields null.
      if (!demangledType(base.getBestType()).equals(base.getName())) return null;
      return base;
    } catch (DBCannotCollectVariablesException e) {
      // Failure to list children is treated as having no base.
      return null;
    }
  }
  @Nullable
  protected static LLValue getImplValueOfType(OCPhysicalValue value,
                                                     DebuggerBackendDriver driver,
                                                     String type) throws ExecutionException {
    if (value.hasStructType()) {
      try {
        // Walks value._M_t._M_impl, where each step must be the only child and carry exactly that
        // name. The impl is accepted only if its demangled type starts with the given prefix.
        final LLValue t = getLonelyChild(value.getVar(), driver, "_M_t");
        if (t == null) return null;
        final LLValue impl = getLonelyChild(t, driver, "_M_impl");
        return demangledType(impl).startsWith(type)? impl : null;
      } catch (DBCannotCollectVariablesException e) {
        return null;
      }
    }
    return null;
  }

  @Nullable
  private static LLValue getLonelyChild(final LLValue var, final DebuggerBackendDriver driver, final String name) throws ExecutionException, DBCannotCollectVariablesException {
    final List<LLValue> children = driver.getVariableChildren(var);
    // Any other child count, or a different name, gives null.
    if (children.size() == 1) {
      final LLValue t = children.get(0);
      if (t.getName().equals(name)) {
        return t;
      }
    }
    return null;
  }

  protected static Pair<String, String> parseMapValueType(LLValue value, PsiElement context) throws DBCannotEvaluateException {
    List<String> types = parseTemplateArgsInDebugContext(demangledType(value), context);

    // At least two template arguments are expected: the first becomes the key type and the second
    // the value type.
    if (types.size() < 2) {
      cantParseType(demangledType(value));
    }
    return new Pair<String, String>(types.get(0), types.get(1));
  }
  
  @Nullable
  protected static Pair<String, String> parseKeyValueTypesFromTemplateType(OCPhysicalValue value, final LLValue var)
    throws ExecutionException {
    try {
      final PsiElement context = value.getFrame().getContext();
      // Template arguments cannot be parsed without a PSI context, so null is returned; a
      // DBCannotEvaluateException during parsing also yields null.
      if (context == null) return null;
      return parseMapValueType(var, context);
    } catch (DBCannotEvaluateException ignore) {
      return null;
    }
  }

  @Nullable
  protected static Pair<String, String> parseKeyValueTypesFromRbTreeType(OCPhysicalValue value, DebuggerBackendDriver driver)
    throws ExecutionException {
    final LLValue rbTreeImpl = getImplValueOfType(value, driver, "std::_Rb_tree");
    return rbTreeImpl != null? parseKeyValueTypesFromTemplateType(value, rbTreeImpl) : null;
  }

  /**
   * The hashtable base value, plus the key type, value type and caching flag parsed from its
   * template arguments.
   */
  protected static class HashtableParams {
    private LLValue hashtable;
    private boolean isCaching;
    private String  key;
    private String  value;

    public HashtableParams(@NotNull LLValue hashtable, @NotNull String key, @NotNull String value, boolean caching) {
      this.hashtable = hashtable;
      isCaching = caching;
      this.key = key;
      this.value = value;
    }

    public LLValue getHashtable() {
      return hashtable;
    }

    public boolean isCaching() {
      return isCaching;
    }

    public String getKey() {
      return key;
    }

    public String getValue() {
      return value;
    }

    public boolean isSet() {
      // A set appears as a hashtable whose key and value template arguments are the same string,
      // for example both int.
      return key.equals(value);
    }
  }

  @Nullable
  protected static HashtableParams parseHashtableType(OCPhysicalValue value,
                                                             DebuggerBackendDriver driver) throws ExecutionException {
    LLValue base = getBaseValueOfType(value, driver, "std::tr1::_Hashtable");
    if (base != null) {
      final PsiElement context = value.getFrame().getContext();
      if (context == null) return null;
      List<String> args = parseTemplateArgsInDebugContext(base.getType(), context);

      // Only the exact twelve-argument form is handled. Argument 0 is the key type, argument 1 the
      // value type, and argument 9 the caching flag, which is true only when it reads exactly
      // true.
      if (args.size() != 12) {
        return null;
      }

      return new HashtableParams(base, args.get(0), args.get(1), args.get(9).equals("true"));
    }
    return null;
  }
}
