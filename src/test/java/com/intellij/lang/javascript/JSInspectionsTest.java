/*
 * Runs the JavaScript inspections on small scripts and checks both what they leave alone and what
 * they report. Each script is written to a temporary .js file and turned into a PSI file. Its
 * problems are collected as strings and joined with newlines, so an empty string means nothing was
 * reported.
 */
package com.intellij.lang.javascript;

import com.intellij.idea.OpenFileCommand;
import com.intellij.idea.ProblemsReporter;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules of the inspections: what they leave alone as much as what they report.
 */
public class JSInspectionsTest {
  @BeforeClass
  public static void setUpApplication() {
    // Done once for the class, before any test builds a PSI file: an application with the device
    // manager component registered is installed as the current one.
    ApplicationImpl application = new ApplicationImpl();
    application.registerComponent(AMDeviceManager.class, new AMDeviceManager());
    ApplicationManager.setApplication(application);
  }

  private static String problems(String text) throws Exception {
    File file = File.createTempFile("inspected", ".js");
    Files.write(file.toPath(), text.getBytes());
    List<String> problems = new ProblemsReporter(System.out).collect(OpenFileCommand.findPsiFile(file));
    return String.join("\n", problems);
  }

  @Test
  public void aForInFilteredByHasOwnPropertyIsNotReported() throws Exception {
    assertEquals("", problems("function f(o) {\n  for (var k in o) {\n    if (o.hasOwnProperty(k)) g(k);\n  }\n}\n"));
    assertTrue(problems("function f(o) {\n  for (var k in o) {\n    g(k);\n  }\n}\n").contains("[JSUnfilteredForInLoop]"));
  }

  @Test
  public void aCollectionIsReportedOnlyWhenUpdatedAndQueriedDisagree() throws Exception {
    // The array is read through join in the first script and passed to g in the second, so neither
    // is reported. Only the array that is filled and never read is.
    assertEquals("", problems("function f(x) {\n  var a = [];\n  a.push(x);\n  return a.join(\",\");\n}\n"));
    assertEquals("", problems("function f(x) {\n  var a = [];\n  a.push(x);\n  g(a);\n}\n"));
    // an element assignment updates it
    assertEquals("", problems("function f(x) {\n  var a = [];\n  a[0] = x;\n  a[a.length] = 3;\n  return a[0];\n}\n"));
    assertTrue(problems("function f() {\n  var a = [1, 2];\n}\n").contains("Contents of collection are updated, but never queried"));
  }

  @Test
  public void aSemicolonEndingALoopOrIfIsNotUnnecessary() throws Exception {
    // Empty loop and if bodies need their semicolon. The doubled semicolon after var i = 0 is the
    // unnecessary one.
    assertEquals("", problems("var i = 0;\nwhile (i++ < 3);\nif (i);\n"));
    assertTrue(problems("var i = 0;;\n").contains("[JSUnnecessarySemicolon]"));
  }
}
