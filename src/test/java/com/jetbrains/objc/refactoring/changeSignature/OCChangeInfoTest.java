/*
 * Checks how OCChangeInfo compares an original callable's descriptor with a new array of
 * parameters. It reports what changed (parameter set or order, name, types, return type) and
 * writes the new header and call text. Each new parameter gives its old index, selector part,
 * name, type and default value, with -1 marking a parameter that did not exist before.
 */
package com.jetbrains.objc.refactoring.changeSignature;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules Change Signature rests on: what counts as a change, and the header and calls it writes. */
public class OCChangeInfoTest {
  // - (void)greet:(NSString *)name times:(int)count
  private final OCMethodDescriptor myGreet = new OCMethodDescriptor(OCCallableKind.METHOD, "greet:times:", "void", Arrays.asList(
    new OCParameterInfo(0, "greet", "name", null, "NSString *", null),
    new OCParameterInfo(1, "times", "count", null, "int", null)), null);

  @Test
  public void reorderingAndAddingRewritesCallsWithTheDefaultValue() {
    // Old indexes 1 and 0 swap the two parameters. The third entry is new (-1), so its default
    // "NO" is what calls will pass for it.
    OCChangeInfo info = new OCChangeInfo(myGreet, OCCallableKind.METHOD, null, "void", new OCParameterInfo[]{
      new OCParameterInfo(1, "repeat", "count", null, "int", null),
      new OCParameterInfo(0, "greet", "name", null, "NSString*", null),
      new OCParameterInfo(-1, "loudly", "loud", null, "BOOL", "NO")}, null);
    assertTrue(info.isParameterSetOrOrderChanged());
    assertTrue(info.isNameChanged());
    // The only type difference here is "NSString *" against "NSString*", and the test expects that
    // spacing not to count as a type change.
    assertFalse(info.isParameterTypesChanged());
    // For a method, the new name is joined from the selector parts, each followed by a colon.
    assertEquals("repeat:greet:loudly:", info.getNewName());
    assertEquals("(void)repeat:(int)count greet:(NSString*)name loudly:(BOOL)loud", info.getNewSignatureText());
    // Call arguments are given in old order: index 0 is @"Bob" and index 1 is 3. The new order
    // takes old 1, then old 0, then the default NO, inside brackets after the receiver "app".
    assertEquals("[app repeat:3 greet:@\"Bob\" loudly:NO]", info.getNewCallText("app", Arrays.asList("@\"Bob\"", "3")));
  }

  @Test
  public void renamingSelectorPartsKeepsTheParameterOrder() {
    OCChangeInfo info = new OCChangeInfo(myGreet, OCCallableKind.METHOD, null, "void", new OCParameterInfo[]{
      new OCParameterInfo(0, "hello", "name", null, "NSString *", null),
      new OCParameterInfo(1, "times", "count", null, "long", null)}, null);
    // Old indexes 0 and 1 stay in place, so the set and order are unchanged. The name still
    // changes because the selector part greet becomes hello, and the types change because int
    // becomes long.
    assertFalse(info.isParameterSetOrOrderChanged());
    assertTrue(info.isNameChanged());
    assertTrue(info.isParameterTypesChanged());
    assertFalse(info.isReturnTypeChanged());
  }

  @Test
  public void aFunctionDroppingItsParameterIsCalledWithoutIt() {
    OCMethodDescriptor square = new OCMethodDescriptor(OCCallableKind.FUNCTION, "square", "int", Collections.singletonList(
      new OCParameterInfo(0, null, "x", null, "int", null)), null);
    // A function's new name comes from the third argument, where the method tests pass null. The
    // empty array drops x.
    OCChangeInfo info = new OCChangeInfo(square, OCCallableKind.FUNCTION, "zero", "long", new OCParameterInfo[0], null);
    assertTrue(info.isParameterSetOrOrderChanged());
    assertTrue(info.isReturnTypeChanged());
    assertEquals("long zero()", info.getNewSignatureText());
    // The dropped parameter's argument "2" vanishes, and a null receiver gives a plain C call with
    // no brackets.
    assertEquals("zero()", info.getNewCallText(null, Collections.singletonList("2")));
  }
}
