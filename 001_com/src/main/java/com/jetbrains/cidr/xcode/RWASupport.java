package com.jetbrains.cidr.xcode;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;

/**
 * Read/write access checks for the project model's collections: once a model is locked, reads
 * need read access and writes need write access of the application.
 */
public class RWASupport {
  public interface Checker {
    void checkRead();

    void checkWrite();
  }

  public static class NullChecker implements Checker {
    public void checkRead() {
    }

    public void checkWrite() {
    }
  }

  public static class SimpleChecker implements Checker {
    public void checkRead() {
      // With no application, as in code run outside the IDE, nothing is checked.
      Application app = ApplicationManager.getApplication();
      if (app != null) app.assertReadAccessAllowed();
    }

    public void checkWrite() {
      Application app = ApplicationManager.getApplication();
      if (app != null) app.assertWriteAccessAllowed();
    }
  }

  /**
   * Shared by every collection built from a copy; it allows any access.
   */
  static final Checker NULL_CHECKER = new NullChecker();
}
