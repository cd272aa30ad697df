/*
 * Wraps a resolved class as a JSType whose text is the class's qualified name. Assignability
 * accepts any type that resolves to a class inheriting from the wrapped one and otherwise defers
 * to the common rules in JSTypeCastUtil. Equivalence is object identity.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.openapi.util.Key;
import com.intellij.util.ProcessingContext;

import gnu.trove.THashMap;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSTypeBackedByClass implements JSType {
    private final JSClass myClass;

  public JSTypeBackedByClass(@NotNull final JSClass aClass) {
      myClass = aClass;
  }

  @Nullable
  public JSClass resolveClass() {
    return myClass;
  }

  @Nullable
  public String getResolvedTypeText() {
    return myClass.getQualifiedName();
  }

  public String getTypeText() {
    return myClass.getQualifiedName();
  }

  public boolean isMatchedByTypeText(String typeText) {
    return getTypeText().equals(typeText);
  }

  @Nullable
  public JSTypeSource getSource() {
    return new JSTypeSource(myClass);
  }

  public boolean isDirectlyAssignableType(JSType elementType, ProcessingContext processingContext) {
    // The processing context holds a map keyed by this instance; it is created on the first call
    // and reused by later calls that share the context.
    Map<Key, Object> cachesMap = (Map<Key, Object>)processingContext.get(this);

    if (cachesMap == null) {
      cachesMap = new THashMap<Key, Object>();
      processingContext.put(this, cachesMap);
    }

    final JSClass clazz = myClass;
    final JSClass jsClass = elementType.resolveClass();

    // Assignable when the other type resolves to a class that inherits from this one; any other
    // goes by the common rules (null, the any type, a typedef, a union).
    if (jsClass != null) {
      if (clazz == null || JSInheritanceUtil.isParentClass(
        jsClass,
        clazz,
        false
      )) {
        return true;
      }
    }

    return JSTypeCastUtil.isDirectlyAssignableTypeCommon(this, elementType, processingContext).isAssignable();
  }

  public boolean isEquivalentTo(JSType type) {
    // Identity only, so two wrappers around the same class are not equivalent.
    return type == this;
  }
}
