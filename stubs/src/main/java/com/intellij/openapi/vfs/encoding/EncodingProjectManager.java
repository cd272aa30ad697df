// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Every project uses the system's default charset.
package com.intellij.openapi.vfs.encoding;

import com.intellij.openapi.project.Project;

import java.nio.charset.Charset;

public class EncodingProjectManager {
  private static final EncodingProjectManager ourInstance = new EncodingProjectManager();

  public static EncodingProjectManager getInstance(Project project) {
    return ourInstance;
  }

  public Charset getDefaultCharset() {
    return Charset.defaultCharset();
  }
}
