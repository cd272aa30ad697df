/*
 * Each test runs the launcher on a sample file and checks its printed text for substrings. "open"
 * prints the parse tree and the problems found, and "fix" takes a character offset: without an
 * intention name it lists what is offered there, and with a name it applies that intention and
 * prints the changed file. Every call passes the configuration that setUp creates afresh before
 * each test. The list and string helpers come from OCLauncherTest.
 */
package com.jetbrains.objc;

import com.intellij.idea.LauncherProcess;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules the Objective-C jobs rest on: preprocessor conditions, the unused-code checker's
 * branches, deleting one declarator of several, when parentheses are needed, and the data-flow
 * checker's branches and null case.
 */
public class OCRulesTest {
  /**
   * Launcher configuration with evaluation; replaced before every test, so no test sees another's
   * settings.
   */
  private File myConfig;

  @Before
  public void setUp() throws Exception {
    myConfig = LauncherProcess.configWithEvaluation();
  }

  @Test
  public void onlyTheBranchesThePreprocessorTakesAreParsed() throws Exception {
    String output = LauncherProcess.output(myConfig, "open", "src/test/data/objc/conditions.c");
    // Code the preprocessor takes becomes tree nodes, such as the identifier x at (30,31). Skipped
    // branches appear only as not-compiled comments, so y and z must never show up as identifiers.
    OCLauncherTest.assertContainsAll(output, "IDENTIFIER 'x' (30,31)", "CONDITIONALLY_NOT_COMPILED_COMMENT 'int y;",
                                     "CONDITIONALLY_NOT_COMPILED_COMMENT 'int z;");
    assertFalse(output, output.contains("IDENTIFIER 'y'") || output.contains("IDENTIFIER 'z'"));
  }

  @Test
  public void aMacroUsedInAnotherFileOfTheProjectIsNotReported() throws Exception {
    String output = LauncherProcess.output(myConfig, "open", OCLauncherTest.SOURCES + "AppDelegate.h");
    // The header must still parse a macro definition, so an absent UnusedMacro report means the
    // check ran and found the macro used, not that nothing was parsed.
    assertTrue(output, output.contains("MACRO_DEFINITION (") && !output.contains("[UnusedMacro]"));
  }

  @Test
  public void aPropertyUsedThroughSelfIsNotReported() throws Exception {
    String output = LauncherProcess.output(myConfig, "open", "src/test/data/objc/box.m");
    // The unused class Box and the unused property depth are both reported, while width, used
    // through self, is not.
    assertTrue(output, output.contains("WARNING (85,90) line 3 'depth': Property 'depth' is never used [UnusedProperty]"));
    assertTrue(output, output.contains("WARNING (11,14) line 1 'Box': Interface 'Box' is never used [UnusedClass]"));
    assertFalse(output, output.contains("'width' is never used"));
  }

  @Test
  public void deletingOneDeclaratorKeepsTheOthers() throws Exception {
    File file = File.createTempFile("ivars", ".m");
    // The ivar declaration starts at offset 15: two spaces, "int ", then _used at 21-25, a comma
    // and space, and _unused at 28-34, so offset 30 falls inside _unused.
    java.nio.file.Files.write(file.toPath(), "@interface A {\n  int _used, _unused;\n}\n- (int)f;\n@end\n@implementation A\n- (int)f { return _used; }\n@end\n".getBytes());
    String fixed = LauncherProcess.output(myConfig, "fix", file.getPath(), "30", "Safe delete");
    // Only _unused is removed, and the shared type and _used must stay as one declaration.
    assertTrue(fixed, fixed.contains("  int _used;\n"));
  }

  @Test
  public void parenthesesThatKeepTheGroupingAreNotOffered() throws Exception {
    // At offset 57 the parentheses change the grouping, so the intention must not be listed; at 68
    // they are redundant and it must be.
    String needed = LauncherProcess.output(myConfig, "fix", "src/test/data/objc/parentheses.c", "57");
    assertFalse(needed, needed.contains("Remove Unnecessary Parentheses"));
    String redundant = LauncherProcess.output(myConfig, "fix", "src/test/data/objc/parentheses.c", "68");
    assertTrue(redundant, redundant.contains("Remove Unnecessary Parentheses"));
  }

  @Test
  public void aNilReadIsReportedOnlyWhenNoBranchOrLoopAssignsAValueFirst() throws Exception {
    String output = LauncherProcess.output(myConfig, "open", "src/test/data/objc/branches.m");
    OCLauncherTest.assertContainsAll(output, "WARNING (343,355) line 18 'bothBranches': Local variable 'bothBranches' is always nil here",
                                     "WARNING (559,567) line 29 'returned': Local variable 'returned' is always nil here");
    // A variable assigned in only one branch, or assigned later, is not always nil, so no warning
    // is expected for oneBranch or later.
    assertFalse(output, output.contains("'oneBranch' is always nil") || output.contains("'later' is always nil"));
  }

  @Test
  public void aVariableIsAlwaysNilOnlyUntilAValueIsAssignedOrItsAddressTaken() throws Exception {
    String output = LauncherProcess.output(myConfig, "open", "src/test/data/objc/nulls.m");
    assertTrue(output, output.contains("WARNING (236,245) line 13 'readFirst': Local variable 'readFirst' is always nil here"));
    // Each of these locals is assigned, has its address taken or is otherwise given a value before
    // its read, so none may be reported.
    for (String name : new String[]{"declared", "assigned", "addressTaken", "item", "number"}) {
      assertFalse(output, output.contains("'" + name + "' is always nil"));
    }
  }

  @Test
  public void aMethodIsDeclaredOnlyWhereNoInterfaceDeclaresItYet() throws Exception {
    // At 130 an interface already declares the method, so no "Declare method" intention is
    // offered; at 149 the method is added to the private category.
    String declared = LauncherProcess.output(myConfig, "fix", "src/test/data/objc/category.m", "130");
    assertFalse(declared, declared.contains("Declare method"));
    String fixed = LauncherProcess.output(myConfig, "fix", "src/test/data/objc/category.m", "149", "Declare method in private category");
    assertTrue(fixed, fixed.contains("@interface Greeter ()\n- (void)greet;\n@end"));
  }

  @Test
  public void aLoopIsReportedOnlyWhenItsBodyUsesNoVariableOfItsCondition() throws Exception {
    String output = LauncherProcess.output(myConfig, "open", "src/test/data/objc/loops.c");
    OCLauncherTest.assertContainsAll(output, "WARNING (49,54) line 3 'i < n': Loop doesn't use condition variable",
                                     "WARNING (97,102) line 6 'k < n': Loop doesn't use condition variable");
    // Splitting on the message gives one more piece than it has occurrences: two warnings give
    // three pieces, so a third loop warning fails the test.
    assertEquals(output, 2, output.split("Loop doesn't use condition variable").length - 1);
  }

  @Test
  public void aReadonlyPropertyIsRedeclaredReadwriteInTheClassExtension() throws Exception {
    String fixed = LauncherProcess.output(myConfig, "fix", "src/test/data/objc/category.m", "45", "readwrite");
    // The public interface keeps the readonly attribute, and the class extension redeclares the
    // property readwrite.
    assertTrue(fixed, fixed.contains("@property (readonly) int count;\n- (void)wave;") &&
                      fixed.contains("@interface Greeter ()\n@property (readwrite) int count;\n@end"));
  }

  @Test
  public void onlyAnIvarNeverReleasedAndAShownStringNotLocalizedAreReported() throws Exception {
    String output = LauncherProcess.output(myConfig, "open", "src/test/data/objc/checks.m");
    OCLauncherTest.assertContainsAll(output, "WARNING (54,60) line 5 '_title': Instance variable '_title' is not released [NotReleasedIvar]",
                                     "WARNING (143,148) line 10 '@\"OK\"': String @\"OK\" is not localized [NotLocalizedString]");
    // Only _title and @"OK" are reported. The other ivars and strings in checks.m must produce no
    // warning.
    assertFalse(output, output.contains("'_button' is not released") || output.contains("'_count' is not released") ||
                        output.contains("@\"ok\" is not localized") || output.contains("@\"title\" is not localized"));
  }
}
