package com.jetbrains.cidr.actions.generate;

import com.intellij.idea.LauncherProcess;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * Generate and Implement Methods from the launcher, behind the license check, as the plug-in
 * descriptor joins them to the stand-in host.
 */
public class OCGenerateLauncherTest {
  private File myConfig;

  @Before
  public void setUp() throws Exception {
    myConfig = LauncherProcess.configWithEvaluation();
  }

  private String launch(String... args) throws Exception {
    return LauncherProcess.output(myConfig, args);
  }

  @Test
  public void implementMethodsWritesTheUndefinedMethodsOfTheInterface() throws Exception {
    String output = launch("action", "ImplementMethods", "samples/Shapes/Shape.m", "25");
    String expected = "- (double)area {\n    return _sides * 2.5;\n}\n" +
                      "- (void)scaleBy:(double)factor times:(int)count {\n}\n\n+ (Shape *)unitShape {\n}\n\n@end\n\n@implementation Circle\n";
    assertTrue(output, output.contains("    * -scaleBy:times: (Shape)\n    * +unitShape (Shape)\n"));
    assertTrue(output, output.contains(expected));
  }

  @Test
  public void generateInitializerAssignsTheChosenInstanceVariables() throws Exception {
    String output = launch("action", "OCGenerateConstructor", "samples/Shapes/Shape.m", "210");
    assertTrue(output, output.contains("    double _radius;\n}\n- (id)initWithRadius:(double)radius;\n@end\n"));
    assertTrue(output, output.contains("@implementation Circle\n- (id)initWithRadius:(double)radius {\n    self = [super init];\n" +
                                       "    if (self) {\n        _radius = radius;\n    }\n    return self;\n}\n@end\n"));
  }

  @Test
  public void aCancelledChooserChangesNothing() throws Exception {
    String output = launch("action", "OCGenerateProperties", "samples/Shapes/Shape.m", "25", "cancel");
    assertTrue(output, output.contains("Dialog: Select Instance Variables to Generate Properties\n  answered: cancel\n"));
    assertTrue(output, !output.contains("changed:"));
  }

  @Test
  public void anActionOutsideAClassIsNotAvailable() throws Exception {
    String output = launch("action", "ImplementMethods", "samples/Shapes/main.m", "60");
    assertTrue(output, output.contains("Action ImplementMethods (Implement Methods...) is not available at 60"));
  }

  @Test
  public void overrideMethodsWritesTheChosenMethodCallingSuper() throws Exception {
    String output = launch("action", "OverrideMethods", "samples/Shapes/Shape.m", "210", "dealloc");
    assertTrue(output, output.contains("      -init (Shape)\n    * -dealloc (Shape)\n      -area (Shape)\n"));
    assertTrue(output, output.contains("@implementation Circle\n- (void)dealloc {\n    [super dealloc];\n}\n\n@end\n"));
  }

  @Test
  public void implementFunctionsOfACppFileDefinesTheDeclaredAndThePureVirtualFunctions() throws Exception {
    String output = launch("action", "ImplementMethods", "samples/Solids/Solid.cpp", "58");
    assertTrue(output, output.contains("    * diagonal (Cube)\n    * volume (Solid)\n"));
    assertTrue(output, output.contains("}\n\ndouble Cube::diagonal() {\n    return 0;\n}\ndouble Cube::volume() const {\n    return 0;\n}\nint Solid::faces() {"));
    assertTrue(output, output.contains("    double diagonal();\n    double volume() const;\n};\n"));
    // the pure virtual function of a base class named with its namespace
    String shop = com.jetbrains.objc.OCLauncherTest.SHOP;
    String header = new java.io.File(com.jetbrains.objc.OCLauncherTest.vehicles(shop, ""), "Vehicle.h").getPath();
    output = launch("action", "ImplementMethods", header, String.valueOf(shop.indexOf("teeth")));
    assertTrue(output, output.contains("  List:\n    * weight (Tool)\n") && output.contains("int Saw::weight() {\n"));
  }

  @Test
  public void overrideFunctionsOfACppClassMakesTheChosenNonVirtualFunctionVirtual() throws Exception {
    String output = launch("action", "OverrideMethods", "samples/Solids/Solid.h", "170", "Show non-virtual functions=true", "faces");
    assertTrue(output, output.contains("      scale (Solid)\n    * faces (Solid)\n  [x] Show non-virtual functions\n"));
    assertTrue(output, output.contains("    virtual int faces();\n"));
    assertTrue(output, output.contains("    double diagonal();\n    int faces();\n};\nint Cube::faces() {\n    return 0;\n}\n"));
  }
}
