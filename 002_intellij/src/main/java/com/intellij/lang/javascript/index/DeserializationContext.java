package com.intellij.lang.javascript.index;

import gnu.trove.TIntObjectHashMap;

import java.io.DataInput;
import java.io.IOException;

/**
 * Per-read state for decoding an index entry: the input stream plus a table mapping stored
 * integers back to name strings.
 */
class DeserializationContext  {
  final DataInput inputStream;
  private final TIntObjectHashMap<String> myNames;
  final TIntObjectHashMap<JSNamespace> myNameSpaces = new TIntObjectHashMap<JSNamespace>();
  DeserializationContext(DataInput _inputStream, TIntObjectHashMap<String> names) {
    inputStream = _inputStream;
    myNames = names;
  }

  public int readNameIndex() throws IOException {
    return JavaScriptIndex.getIndexOfStatic(readName());
  }

  /**
   * Reads one int and looks it up in the name table; an int absent from the table yields null.
   */
  public String readName() throws IOException {
    return myNames.get(inputStream.readInt());
  }
}
