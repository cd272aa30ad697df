/*
 * Represents an object-literal type as an ordered list of named properties, each with an optional
 * type. addProperty appends entries, and getTypeText renders them as "{a: T, b}"; matching and
 * equivalence both compare that rendered text. Assignability from another record is structural:
 * every property of this record must appear in the other, with equivalent types where both sides
 * are typed.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.util.Pair;
import com.intellij.util.ProcessingContext;

import gnu.trove.THashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSRecordTypeImpl implements JSType {
    /**
     * Insertion order is kept and duplicate names are not rejected; getProperties hands out this
     * list itself, so changes through it alter the type.
     */
    private List<Pair<String, JSType>> myProperties=new ArrayList<Pair<String, JSType>>(5);

  public JSRecordTypeImpl() {
  }

  public String getResolvedTypeText() {
    return getTypeText();
  }

  @NotNull
  public String getTypeText() {
      // Example: properties (x, Number), (f, a function type) and (y, null) render as "{x: Number,
      // f: (<function text>), y}", with function types wrapped in parentheses.
      final StringBuilder builder = new StringBuilder("{");

      String delimiter = "";
      for (Pair<String, JSType> pair : myProperties) {
          builder.append(delimiter);
          builder.append(pair.first);
          if (pair.second != null) {
              builder.append(": ");
              final boolean appendBrackets = pair.second instanceof JSFunctionTypeImpl;
              if (appendBrackets) builder.append("(");
              builder.append(pair.second.getTypeText());
              if (appendBrackets) builder.append(")");
          }
          delimiter = ", ";
      }
      builder.append("}");
      return builder.toString();
  }

  public boolean isMatchedByTypeText(String typeText) {
  return getResolvedTypeText().equals(typeText);
  }

  public JSClass  resolveClass() {
    return null;
  }

  @Nullable
  public JSTypeSource getSource() {
    return null;
  }

  public boolean isDirectlyAssignableType(JSType elementType, ProcessingContext processingContext) {
  
  if (elementType instanceof JSRecordTypeImpl) {
      final JSRecordTypeImpl recordType = (JSRecordTypeImpl)elementType;
      // Later duplicates of a name overwrite earlier ones in this lookup map.
      final Map<String, JSType> recTypeProperties = new THashMap<String, JSType>(recordType.myProperties.size());
      for (Pair<String, JSType> property : recordType.myProperties) {
        recTypeProperties.put(property.first, property.second);
      }

      // Extra properties on the other record are allowed: {a: Number} accepts {a: Number, b:
      // String} but not {b: String}. An untyped property on either side matches any type.
      for (Pair<String, JSType> property : myProperties) {
        final String propName = property.first;
        if (!recTypeProperties.containsKey(propName)) return false;
        final JSType recordPropertyType = recTypeProperties.get(propName);

        if (property.second != null && recordPropertyType != null && !property.second.isEquivalentTo(recordPropertyType)) {
          return false;
        }
      }
      return true;
    } else if (elementType instanceof JSPrimitiveTypeImpl.JSObjectType) {
      return true;
    }

    return JSTypeCastUtil.isDirectlyAssignableTypeCommon(this, elementType, processingContext).isAssignable();
  }

  public boolean isEquivalentTo(JSType type) {
    // Because equivalence compares rendered text, the same properties in a different order are not
    // equivalent.
    return type instanceof JSRecordTypeImpl && getTypeText().equals(type.getTypeText());
  }

  void addProperty(String name, @Nullable JSType type) {
  myProperties.add(Pair.create(name, type));
   }

    public List<Pair<String, JSType>> getProperties() {
        return myProperties;
    }
}
