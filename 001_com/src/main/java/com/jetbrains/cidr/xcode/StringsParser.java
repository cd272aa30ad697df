package com.jetbrains.cidr.xcode;

import com.intellij.openapi.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class StringsParser {
  public static List<Pair<String, String>> parse(@NotNull final String _text) {
    final int length = _text.length();
    final ArrayList<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
    boolean parsing = false;
    int currentValue = 0;
    int comment = 0;

    final StringBuilder builder = new StringBuilder();
    final String[] values = new String[2];

    for (int i = 0; i < length; i++) {
      final char c = _text.charAt(i);
      final char next = (i == length - 1) ? (char)0 : _text.charAt(i + 1);

      if (parsing) {
        if (c == '"') {
          // currentValue is 1 or 2 here, so the text goes to values[0] as the key or values[1] as
          // the value. For example, `"a" = "b";` yields the pair (a, b).
          values[currentValue - 1] = builder.toString();
          builder.setLength(0);
          if (currentValue == 2) {
            result.add(Pair.create(values[0], values[1]));
            currentValue = 0;
          }
          parsing = false;
        }
        else if (c == '\\') {
          if (next == 0) {
            // A backslash as the last character ends the scan, and the unfinished string is never
            // added.
            break;
          }
          // The escaped character is copied as it stands, so \n becomes the letter n and \"
          // becomes a plain quote.
          builder.append(next);
          i++;
        }
        else {
          builder.append(c);
        }
      }
      else if (comment == 1) {
        if (c == '\n') {
          comment = 0;
        }
      }
      else if (comment == 2) {
        if (c == '*' && next == '/') {
          comment = 0;
          i++;
        }
      }
      else if (c == '"') {
        parsing = true;
        // A key left without a value at the end of the text is dropped.
        currentValue++;
      }
      else if (c == '/') {
        if (next == '/') {
          comment = 1;
        }
        else if (next == '*') {
          comment = 2;
        }
        // The character after any '/' is skipped, even when no comment starts.
        i++;
      }
    }

    result.trimToSize();
    return Collections.unmodifiableList(result);
  }
}
