/*
 * Holds the member types of a union in the order given and prints them joined by |. A value is
 * assignable when any member accepts it; otherwise the shared rules of the base type decide.
 * createType builds each member from a name, so a name that is a primitive becomes its primitive
 * type.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A union of types, written A|B: a value of any one of them.
 */
public class JSCompositeTypeImpl extends JSTypeBaseImpl {
  /**
   * Stored as passed in, so later changes the caller makes to the list show here; the parser only
   * builds a union from two or more types.
   */
  private final List<JSType> myTypes;

  public JSCompositeTypeImpl(JSTypeSource source, List<JSType> types) {
    super(source);
    myTypes = types;
  }

  /**
   * An empty array of names gives a union with no members, whose text is empty.
   */
  public static JSType createType(JSTypeSource source, String... typeNames) {
    List<JSType> types = new ArrayList<JSType>(typeNames.length);
    for (String name : typeNames) types.add(JSTypeImpl.createType(name, source));
    return new JSCompositeTypeImpl(source, types);
  }

  public List<JSType> getTypes() {
    return myTypes;
  }

  @NotNull
  public String getTypeText() {
    List<String> texts = new ArrayList<String>(myTypes.size());
    for (JSType type : myTypes) texts.add(type.getTypeText());
    // Members Array and String give Array|String.
    return StringUtil.join(texts, "|");
  }

  /** Accepted when one of the members accepts the value. */
  public boolean isDirectlyAssignableType(JSType rightSide, ProcessingContext context) {
    for (JSType type : myTypes) {
      if (type.isDirectlyAssignableType(rightSide, context)) return true;
    }
    // No member accepted the value, so the common rules decide, with the union itself as the left
    // side.
    return super.isDirectlyAssignableType(rightSide, context);
  }
}
