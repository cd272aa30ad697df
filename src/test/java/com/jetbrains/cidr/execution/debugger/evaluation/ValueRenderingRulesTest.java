package com.jetbrains.cidr.execution.debugger.evaluation;

import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.backend.ValueRendererFactory;
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBDriver;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules the value renderers rest on: what counts as a pointer, a nil pointer and a string,
 * how a value's text is shown, and how expressions and types are written for gdb.
 */
public class ValueRenderingRulesTest {
  private static LLValue value(String type, String value) {
    // Only the type and the value text vary; every other field is fixed.
    return new LLValue("var1", "v", type, null, value, LLValue.Kind.LOCAL, 0, null, null, null, "v", false);
  }

  @Test
  public void pointersAndStrings() {
    LLValue string = value("char *", "0x0000aaaa07f0 \"sum %d\\n\"");
    assertTrue(string.isValidPointer());
    assertEquals("0x0000aaaa07f0", string.getPointer());
    // Zeros after 0x are dropped: 0x0000aaaa07f0 becomes 0xaaaa07f0.
    assertEquals("0xaaaa07f0", string.getReadablePointer());
    // The address is stripped and the quoted string is kept with its escapes.
    assertEquals("\"sum %d\\n\"", string.getReadableValue());
    LLValue nil = value("int *", "0x0");
    assertTrue(nil.isNilPointer());
    assertFalse(nil.isValidPointer());
    // A null pointer counts as false.
    assertTrue(nil.isFalse());
    // Two addresses: not one pointer.
    assertNull(value("void *[2]", "{0x1, 0x2}").getPointer());
    assertEquals("{...}", value("struct Point", "{...}").getReadableValue());
    assertTrue(value("int", "7").isTrue());
  }

  @Test
  public void expressionsAndTypesForGdb() {
    // Both the expression and the cast are wrapped, so operator precedence cannot split them.
    assertEquals("((int)(a+b))", ValueRendererFactory.cast("a+b", "int"));
    GDBDriver gdb = new GDBDriver(null);
    // A template type is quoted for gdb with the pointer star left outside; a plain struct is left
    // unchanged.
    assertEquals("'std::vector<int>' *", OCEvaluationUtil.mangleType(gdb, "std::vector<int> *"));
    assertEquals("struct Point", OCEvaluationUtil.mangleType(gdb, "struct Point"));
  }
}
