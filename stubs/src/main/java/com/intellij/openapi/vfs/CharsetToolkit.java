// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.vfs;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class CharsetToolkit {
  public static Charset getDefaultSystemCharset() {
    return Charset.defaultCharset();
  }

  public static Charset guessFromBOM(byte[] bytes) {
    if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) return StandardCharsets.UTF_8;
    if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF) return StandardCharsets.UTF_16BE;
    if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFE) return StandardCharsets.UTF_16LE;
    return null;
  }

  private final byte[] myBytes;

  public CharsetToolkit(byte[] bytes) {
    myBytes = bytes;
  }

  public Charset guessFromBOM() {
    return guessFromBOM(myBytes);
  }

  public static java.nio.charset.Charset[] getAvailableCharsets() {
    return java.nio.charset.Charset.availableCharsets().values().toArray(new java.nio.charset.Charset[0]);
  }

  public static final Charset UTF8_CHARSET = StandardCharsets.UTF_8;
}
