/*
 * Tests how template type parameters are replaced. The cases cover plain substitutions built from
 * a parameter-to-type map, compositions of two substitutions, deduction of a binding from an
 * argument's type, and the printed names of the resulting types. parameter and binding build the
 * symbols and single-entry maps the tests share.
 */
package com.jetbrains.objc.psi.types;

import com.intellij.util.containers.HashMap;
import com.jetbrains.objc.psi.types.visitors.OCCompositeTypeSubstitution;
import com.jetbrains.objc.psi.types.visitors.OCSimpleTypeSubstitution;
import com.jetbrains.objc.psi.types.visitors.OCTypeSubstitution;
import com.jetbrains.objc.symbols.OCQualifiedName;
import com.jetbrains.objc.symbols.OCTypeParameterSymbol;

import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules of template parameter substitution: a composite applies its first substitution, then
 * the second to the result; a const parameter keeps its const; unbound parameters stay.
 */
public class OCTypeSubstitutionTest {
  private static OCTypeParameterSymbol parameter(String name, int offset) {
    // Only the name and offset are set, and the other constructor arguments are left null or
    // empty.
    return new OCTypeParameterSymbol(null, null, offset, name, null, Collections.<String>emptyList(), null);
  }

  private static OCSimpleTypeSubstitution binding(OCTypeParameterSymbol parameter, OCType type) {
    HashMap<OCTypeParameterSymbol, OCTypeArgument> map = new HashMap<OCTypeParameterSymbol, OCTypeArgument>();
    // An OCType is stored as the argument, so the binding maps the parameter straight to a type.
    map.put(parameter, type);
    return new OCSimpleTypeSubstitution(map);
  }

  @Test
  public void aCompositeAppliesTheSecondSubstitutionToWhatTheFirstGives() {
    OCTypeParameterSymbol t = parameter("T", 10);
    OCTypeParameterSymbol u = parameter("U", 20);
    OCTypeSubstitution tToPointerToU = binding(t, OCPointerType.to(new OCTypeParameterType(u)));
    OCTypeSubstitution uToInt = binding(u, OCIntType.INT);

    // The first substitution turns const T into const (U *), and the second then turns U into int.
    // This prints as int *const, so the const stays on the pointer.
    OCType type = new OCTypeParameterType(t).cloneWithConstModifier();
    assertEquals("int *const", new OCCompositeTypeSubstitution(tToPointerToU, uToInt).substitute(type).getName());
    // In this order U → int runs first and finds no U. T then becomes U *, which leaves U unbound.
    assertEquals("U *", new OCCompositeTypeSubstitution(uToInt, tToPointerToU).substitute(new OCTypeParameterType(t)).getName());
    // The composite reports U's binding from its second substitution, even though the first has
    // none.
    assertEquals(OCIntType.INT, new OCCompositeTypeSubstitution(tToPointerToU, uToInt).getSubstitutionFor(u));
    // A substitution with no entry for a parameter leaves that parameter as it is.
    assertEquals("U", tToPointerToU.substitute(new OCTypeParameterType(u)).getName());
  }

  /** A call deduces a parameter from an argument's type, in a pointer too; another type for it then does not match. */
  @Test
  public void aCallDeducesATemplateParameterFromTheArgumentsType() {
    OCTypeParameterSymbol t = parameter("T", 10);
    HashMap<OCTypeParameterSymbol, OCTypeArgument> map = new HashMap<OCTypeParameterSymbol, OCTypeArgument>();
    // Matching T * against int * binds T to int in the map.
    assertTrue(OCSimpleTypeSubstitution.deduce(OCPointerType.to(new OCTypeParameterType(t)), OCPointerType.to(OCIntType.INT), map));
    assertEquals(OCIntType.INT, map.get(t));
    // T is already bound to int, so deducing it from char fails.
    assertFalse(OCSimpleTypeSubstitution.deduce(new OCTypeParameterType(t), OCIntType.CHAR, map));
  }

  @Test
  public void aTemplatesNameIsWrittenWithItsArguments() {
    // This is a reference type named Grid with the single constant argument 1. Its name prints the
    // arguments in angle brackets.
    OCType grid = new OCReferenceType(new OCQualifiedName("Grid"), Collections.<OCTypeArgument>singletonList(new OCConstantTypeArgument(1)), null, null);
    assertEquals("Grid<1> *", OCPointerType.to(grid).getName());
  }
}
