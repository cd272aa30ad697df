package com.jetbrains.objc;

import com.intellij.idea.LauncherProcess;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * A @selector names the method of its selector: the declaration in the interface, before the
 * implementation's definition of the same method. A name of an expression, a type name and a
 * qualified name refer to what they stand for, which Find Usages finds through them.
 */
public class OCSelectorReferenceTest {
  private File myConfig;

  @Before
  public void setUp() throws Exception {
    myConfig = LauncherProcess.configWithEvaluation();
  }

  @Test
  public void aSelectorResolvesToTheMethodItsInterfaceDeclares() throws Exception {
    String output = LauncherProcess.output(myConfig, "declaration", "src/test/data/objc/selector.m", "134");
    assertEquals("fire: -> selector.m:2: - (void)fire:(id)sender;\n", output);
  }

  /** A struct tag, a typedef, an enum constant, a global, a local, a qualified name (of a definition too) and a call through a parameter. */
  @Test
  public void namesResolveToTheirDeclarations() throws Exception {
    StringBuilder output = new StringBuilder();
    for (String offset : new String[]{"200", "238", "221", "227", "248", "270", "179", "360"}) {
      output.append(LauncherProcess.output(myConfig, "declaration", "src/test/data/objc/names.cpp", offset));
    }
    assertEquals("Paw -> names.cpp:2: struct Paw { int toes; };\nCount -> names.cpp:3: typedef int Count;\n" +
                 "RED -> names.cpp:1: enum Color { RED, GREEN };\ntotal -> names.cpp:4: int total = 0;\n" +
                 "n -> names.cpp:9: int n = RED + total;\nslots -> names.cpp:5: namespace depot { int slots() { return 2; } }\n" +
                 "seats -> names.cpp:6: struct Vehicle { int seats(); };\n" +
                 "triple -> names.cpp:14: int viaPointer(int (*triple)(int)) { return triple(7); }\n", output.toString());
    assertEquals("twice -> Shape.h:9: double twice(double value);\n",
                 LauncherProcess.output(myConfig, "declaration", "samples/Figures/Shapes/main.m", "180"));
  }

  /** On a selector's keyword the method's usages, on its parameter's name the parameter's; a function's definition and calls, from its declaration and from a call. */
  @Test
  public void usagesOfAMethodFromAKeywordOfAParameterAndOfAFunction() throws Exception {
    assertTrue(LauncherProcess.output(myConfig, "usages", "samples/Shapes/Shape.h", "181").endsWith(":\n  main.m:6: [shape scaleBy:2 times:3];\n"));
    assertEquals("Usages of add:(int)amount:\n  scopes.m:16: _total = _total + amount + twice(amount);\n",
                 LauncherProcess.output(myConfig, "usages", "src/test/data/objc/scopes.m", "236"));
    assertEquals("Usages of twice(double value):\n  Shape.m:15: double twice(double value) {\n  main.m:7: circle.radius = twice(1.5);\n",
                 LauncherProcess.output(myConfig, "usages", "samples/Figures/Shapes/Shape.h", "160"));
    assertEquals("Usages of twice(double value):\n  declared in Shape.h:9: double twice(double value);\n" +
                 "  Shape.m:15: double twice(double value) {\n  main.m:7: circle.radius = twice(1.5);\n",
                 LauncherProcess.output(myConfig, "usages", "samples/Figures/Shapes/main.m", "180"));
  }

  /** From a member's definition out of its class, the member's usages, not its overload's; a constructor's where its class makes objects. */
  @Test
  public void usagesOfAMemberFromItsDefinitionAndOfAConstructor() throws Exception {
    String output = LauncherProcess.output(myConfig, "usages", "src/test/data/garage/Vehicle.cpp", "115");
    assertTrue(output, output.contains("  Garage.cpp:5: return v->wheels() + c->wheels() + v->seats();\n"));
    output = LauncherProcess.output(myConfig, "usages", "src/test/data/garage/Vehicle.cpp", "69");
    assertTrue(output, output.contains("  Garage.cpp:4: v->honk(1.5, 2);\n") && !output.contains("v->honk(2);"));
    output = LauncherProcess.output(myConfig, "usages", "src/test/data/garage/Vehicle.h", "385");
    assertTrue(output, output.contains("  Vehicle.cpp:7: Cog::Cog(int n) : size(n) {}\n  Vehicle.cpp:9: int spin() { Cog c(3); Cog *p = new Cog(4);"));
    assertFalse(output, output.contains("~Cog"));
  }
}
