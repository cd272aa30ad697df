package com.jetbrains.objc.symbols;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A C++ name with its qualifiers, e.g. "A::B::c" is c qualified by A::B. GLOBAL stands for the
 * leading "::" of a name looked up from the global namespace; its name is null.
 */
public class OCQualifiedName implements Serializable {
  private static final long serialVersionUID = 5137398212374093521L;

  public static final OCQualifiedName GLOBAL = new OCQualifiedName(null, null);

  @Nullable public OCQualifiedName myQualifier;
  @Nullable public String myName;

  public OCQualifiedName() {
  }

  public OCQualifiedName(@Nullable String name) {
    this(null, name);
  }

  public OCQualifiedName(@Nullable OCQualifiedName qualifier, @Nullable String name) {
    myQualifier = qualifier;
    myName = name;
  }

  @Nullable
  public OCQualifiedName getQualifier() {
    return myQualifier;
  }

  @Nullable
  public String getName() {
    return myName;
  }

  public boolean isGlobal() {
    // Only a name with neither qualifier nor name is global.
    return myName == null && myQualifier == null;
  }

  /**
   * The parts from the outermost qualifier to the name; GLOBAL adds no part.
   */
  @NotNull
  public List<String> flatten() {
    // For example "A::B::c" gives [A, B, c]; a GLOBAL qualifier adds nothing, so "::A" gives [A].
    if (myQualifier == null && myName == null) return Collections.emptyList();
    List<String> result = myQualifier != null ? new ArrayList<String>(myQualifier.flatten()) : new ArrayList<String>();
    if (myName != null) result.add(myName);
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    OCQualifiedName that = (OCQualifiedName)o;
    // Equality compares the whole chain of qualifiers, so that interned names and hash keys match
    // equal names; hashCode must follow it.
    if (myName != null ? !myName.equals(that.myName) : that.myName != null) return false;
    return myQualifier != null ? myQualifier.equals(that.myQualifier) : that.myQualifier == null;
  }

  @Override
  public int hashCode() {
    int result = myQualifier != null ? myQualifier.hashCode() : 0;
    return 31 * result + (myName != null ? myName.hashCode() : 0);
  }

  @Override
  public String toString() {
    if (isGlobal()) return "";
    // A GLOBAL qualifier prints as empty, so "::A" keeps its leading "::".
    return (myQualifier != null ? myQualifier + "::" : "") + myName;
  }

  /**
   * The name with its qualifiers joined by "::"; a full name keeps the qualifiers, otherwise only
   * the last part is given.
   */
  @NotNull
  public String getCanonicalName(boolean fullName) {
    // For "A::B::c", "A::B::c" with a full name and "c" without.
    return fullName ? toString() : String.valueOf(myName);
  }
}
