// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtil {
  public static boolean createIfDoesntExist(File file) {
    if (file.exists()) return true;
    try {
      File parent = file.getParentFile();
      if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
      return file.createNewFile();
    }
    catch (IOException e) {
      return false;
    }
  }

  public static String loadFile(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()));
  }
}
