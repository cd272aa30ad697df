/*
 * Feeds single GDB/MI lines to GDBResponse.parse. The leading mark decides the record class: ^
 * gives a result record, * an async exec record, and ~ or @ a stream record. Typed get and getAll
 * lookups then walk the nested tuples and lists. Lines that break the grammar must throw
 * ResponseParseException instead of returning part of a record.
 */
package com.jetbrains.cidr.execution.debugger.backend.gdb;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;

/**
 * Reading GDB/MI lines: records, their results (tuples, lists, repeated keys), C strings.
 */
public class GDBResponseTest {
  @Test
  public void resultRecordWithListsAndTuples() throws Exception {
    GDBResponse response = GDBResponse.parse("12^done,stack=[frame={level=\"0\",func=\"sum\",line=\"6\"},frame={level=\"1\",func=\"main\"}],locals=[{name=\"p\"},{name=\"r\",value=\"0\"}]");
    GDBResponse.ResultRecord record = (GDBResponse.ResultRecord)response;
    assertEquals(GDBResponse.ResultRecord.Type.done, record.getType());
    // A list of frame=... results comes back as a tuple, and getAll gathers every value under the
    // repeated frame key, in order.
    List<GDBTuple> frames = record.getResultList().get("stack", GDBTuple.class).getAll("frame", GDBTuple.class);
    assertEquals(2, frames.size());
    assertEquals("sum", frames.get(0).get("func", String.class));
    // A key absent from a tuple reads as null; asking for a value as a type it does not have also
    // gives null, as checked below.
    assertNull(frames.get(1).get("line", String.class));
    // The locals list holds tuples with no keys, so getAll is called with null for the key.
    List<GDBTuple> locals = record.getResultList().get("locals", GDBTuple.class).getAll(null, GDBTuple.class);
    assertEquals("0", locals.get(1).get("value", String.class));
    assertNull(record.getResultList().get("stack", String.class));
  }

  @Test
  public void asyncAndStreamRecords() throws Exception {
    GDBResponse.AsyncRecord stopped = (GDBResponse.AsyncRecord)GDBResponse.parse("*stopped,reason=\"exited\",exit-code=\"03\"");
    assertEquals(GDBResponse.AsyncRecord.Category.exec, stopped.getCategory());
    assertEquals("stopped", stopped.getType().getValue());
    assertEquals("03", stopped.getResultList().get("exit-code", String.class));
    // The escapes \\t, \\\" and \\n are turned back into characters, and the two octal escapes are
    // read together as UTF-8, giving é.
    GDBResponse.StreamRecord console = (GDBResponse.StreamRecord)GDBResponse.parse("~\"16\\t  int r = \\\"x\\\";\\n\\303\\251\"");
    assertEquals(GDBResponse.StreamRecord.Category.console, console.getCategory());
    assertEquals("16\t  int r = \"x\";\n\u00e9", console.getText());
    assertEquals(GDBResponse.StreamRecord.Category.target, ((GDBResponse.StreamRecord)GDBResponse.parse("@\"out\"")).getCategory());
  }

  @Test
  public void malformedLinesAreRefused() {
    // Each line fails in its own way: no record mark, an unknown result class, an unterminated
    // string, an unclosed tuple, and a bare value with no quotes.
    for (String each : new String[]{"16", "^finished", "^done,a=\"b", "^done,a={b=\"c\"", "^done,a=b"}) {
      try {
        GDBResponse.parse(each);
        fail(each);
      }
      catch (GDBResponse.ResponseParseException expected) {
      }
    }
  }
}
