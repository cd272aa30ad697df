// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.util.io;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {
  public static byte[] loadFromStream(InputStream stream) throws IOException {
    return stream.readAllBytes();
  }
}
