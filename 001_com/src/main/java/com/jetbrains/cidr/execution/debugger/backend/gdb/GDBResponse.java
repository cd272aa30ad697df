/*
 * Parses one line of GDB/MI output into a typed record. parse hands the line to a one-use Parser
 * whose cursor moves left to right. The leading token digits are skipped and the next character
 * picks the kind. A stream record then takes one C string; a result or async record takes a class
 * name, then comma-led name=value results that go into a GDBTuple. Any malformed step raises
 * ResponseParseException, and result and async records keep the whole line, token included, as
 * their toString.
 */
package com.jetbrains.cidr.execution.debugger.backend.gdb;

import org.jetbrains.annotations.NotNull;

/**
 * One line of GDB/MI output: a stream record (~console, @target, &log text), a result record
 * (^done, ^running, ^error...) or an async record (*exec, +status, =notify), the last two with
 * their results. An optional numeric token before the record is skipped.
 */
public abstract class GDBResponse {
  /**
   * Raised for any line the parser cannot read; the message already carries the cursor position
   * and the line.
   */
  public static class ResponseParseException extends Exception {
    public ResponseParseException(String message) {
      super(message);
    }
  }

  /**
   * The class of a record as text: the enum name for result records and the parsed class word for
   * async ones, so both compare through getValue.
   */
  public interface RecordType {
    @NotNull
    String getValue();
  }

  /**
   * A record with results: result and async records.
   */
  public abstract static class Record extends GDBResponse {
    @NotNull private final GDBTuple myResultList;
    @NotNull private final String myText;

    protected Record(@NotNull GDBTuple resultList, @NotNull String text) {
      myResultList = resultList;
      myText = text;
    }

    @NotNull
    public GDBTuple getResultList() {
      return myResultList;
    }

    @NotNull
    public abstract RecordType getType();

    @Override
    public String toString() {
      return myText;
    }
  }

  public static class ResultRecord extends Record {
    /**
     * The parser matches the word after ^ against these names exactly and case-sensitively, so any
     * other word is a parse error.
     */
    public enum Type implements RecordType {
      done, running, connected, error, exit, continuing, stepping;

      @NotNull
      public String getValue() {
        return name();
      }
    }

    @NotNull private final Type myType;

    public ResultRecord(@NotNull Type type, @NotNull GDBTuple resultList, @NotNull String text) {
      super(resultList, text);
      myType = type;
    }

    @NotNull
    @Override
    public Type getType() {
      return myType;
    }
  }

  public static class AsyncRecord extends Record {
    public enum Category {
      exec, status, notify
    }

    @NotNull private final Category myCategory;
    @NotNull private final String myClass;

    public AsyncRecord(@NotNull Category category, @NotNull String asyncClass, @NotNull GDBTuple resultList, @NotNull String text) {
      super(resultList, text);
      myCategory = category;
      myClass = asyncClass;
    }

    @NotNull
    public Category getCategory() {
      return myCategory;
    }

    @NotNull
    @Override
    public RecordType getType() {
      // A new object on each call, so compare async record types by getValue, not by identity.
      return new RecordType() {
        @NotNull
        public String getValue() {
          return myClass;
        }
      };
    }
  }

  public static class StreamRecord extends GDBResponse {
    public enum Category {
      console, target, log
    }

    @NotNull private final Category myCategory;
    @NotNull private final String myText;

    public StreamRecord(@NotNull Category category, @NotNull String text) {
      myCategory = category;
      myText = text;
    }

    @NotNull
    public Category getCategory() {
      return myCategory;
    }

    @NotNull
    public String getText() {
      return myText;
    }

    @Override
    public String toString() {
      // Shows the decoded text, so ~"Hello" prints as console: Hello.
      return myCategory + ": " + myText;
    }
  }

  /**
   * Each call gets its own Parser because the parser keeps its cursor in a field.
   */
  @NotNull
  public static GDBResponse parse(@NotNull String line) throws ResponseParseException {
    return new Parser(line).parseRecord();
  }

  private static class Parser {
    private final String myText;
    private int myPos;

    private Parser(String text) {
      myText = text;
    }

    GDBResponse parseRecord() throws ResponseParseException {
      while (myPos < myText.length() && Character.isDigit(myText.charAt(myPos))) myPos++;
      // Reached when the line is empty or holds only token digits, such as 12; for 12^done the
      // digits are skipped and kind is ^.
      if (myPos >= myText.length()) throw error("empty record");
      char kind = myText.charAt(myPos++);
      switch (kind) {
        case '~':
          return new StreamRecord(StreamRecord.Category.console, parseString());
        case '@':
          return new StreamRecord(StreamRecord.Category.target, parseString());
        case '&':
          return new StreamRecord(StreamRecord.Category.log, parseString());
        case '^': {
          String name = parseName();
          ResultRecord.Type type;
          try {
            type = ResultRecord.Type.valueOf(name);
          }
          catch (IllegalArgumentException e) {
            throw error("unknown result class " + name);
          }
          // parseResults starts just after the class name, so ^done,value="1" gives type done with
          // value=1, and a bare ^running gives an empty tuple.
          return new ResultRecord(type, parseResults(), myText);
        }
        case '*':
        case '+':
        case '=': {
          AsyncRecord.Category category = kind == '*' ? AsyncRecord.Category.exec : kind == '+' ? AsyncRecord.Category.status : AsyncRecord.Category.notify;
          String name = parseName();
          return new AsyncRecord(category, name, parseResults(), myText);
        }
        default:
          throw error("unknown record");
      }
    }

    private GDBTuple parseResults() throws ResponseParseException {
      GDBTuple result = new GDBTuple(false);
      // Each result needs a leading comma; the class name ended at that comma because parseName
      // stops there.
      while (myPos < myText.length() && myText.charAt(myPos) == ',') {
        myPos++;
        String name = parseName();
        expect('=');
        result.add(name, parseValue());
      }
      // Anything left that is not a comma-led result, such as a stray space, fails the whole line.
      if (myPos != myText.length()) throw error("unexpected text");
      return result;
    }

    private Object parseValue() throws ResponseParseException {
      if (myPos >= myText.length()) throw error("value expected");
      char c = myText.charAt(myPos);
      if (c == '"') return parseString();
      if (c != '{' && c != '[') throw error("value expected");
      char close = c == '{' ? '}' : ']';
      GDBTuple result = new GDBTuple(c == '[');
      myPos++;
      if (peek() == close) {
        myPos++;
        return result;
      }
      while (true) {
        char next = peek();
        // An element that starts with a quote or bracket is a bare value and is stored with a null
        // key; otherwise it is name=value. So stack=[frame={...},frame={...}] holds two entries
        // under frame, which getAll returns in order.
        if (next == '"' || next == '{' || next == '[') {
          result.add(null, parseValue());
        }
        else {
          String name = parseName();
          expect('=');
          result.add(name, parseValue());
        }
        if (peek() == close) {
          myPos++;
          return result;
        }
        expect(',');
      }
    }

    private String parseName() throws ResponseParseException {
      int start = myPos;
      while (myPos < myText.length() && "=,{}[]\"".indexOf(myText.charAt(myPos)) < 0) myPos++;
      // Names run until one of = , { } [ ] or a quote, so they may hold dashes and other
      // characters; an empty name is an error.
      if (start == myPos) throw error("name expected");
      return myText.substring(start, myPos);
    }

    /**
     * A C string: its escapes (\n, \t, \", \\ and octal \NNN bytes) are decoded.
     */
    private String parseString() throws ResponseParseException {
      expect('"');
      java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
      while (true) {
        if (myPos >= myText.length()) throw error("unterminated string");
        char c = myText.charAt(myPos++);
        if (c == '"') break;
        if (c != '\\') {
          // Plain characters go in as their UTF-8 bytes so that they share one byte buffer with
          // octal escapes.
          byte[] encoded = String.valueOf(c).getBytes(java.nio.charset.StandardCharsets.UTF_8);
          bytes.write(encoded, 0, encoded.length);
          continue;
        }
        if (myPos >= myText.length()) throw error("unterminated string");
        char e = myText.charAt(myPos++);
        if (e >= '0' && e <= '7') {
          int value = e - '0';
          // Up to three octal digits make one byte: \101 is 1*64+0*8+1 = 65, the byte for A; a
          // fourth digit stays as text.
          for (int i = 0; i < 2 && myPos < myText.length() && myText.charAt(myPos) >= '0' && myText.charAt(myPos) <= '7'; i++) {
            value = value * 8 + myText.charAt(myPos++) - '0';
          }
          bytes.write(value);
        }
        else {
          // Named escapes map to their control bytes; any other escaped character, such as a quote
          // or a backslash, stands for itself.
          bytes.write(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'e' ? 27 : e == 'f' ? '\f' : e == 'b' ? '\b' : e == 'a' ? 7 : e);
        }
      }
      // Decoding the whole buffer only at the end lets a run of octal escapes form one multi-byte
      // UTF-8 character.
      return new String(bytes.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }

    private char peek() throws ResponseParseException {
      if (myPos >= myText.length()) throw error("unexpected end");
      return myText.charAt(myPos);
    }

    private void expect(char c) throws ResponseParseException {
      if (peek() != c) throw error("'" + c + "' expected");
      myPos++;
    }

    private ResponseParseException error(String message) {
      return new ResponseParseException(message + " at " + myPos + " in: " + myText);
    }
  }
}
