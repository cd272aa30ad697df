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
    // The offsets go in the order of the expected lines below: Paw, Count, RED, total, n, slots,
    // seats, triple. Each call's output is appended in turn.
    for (String offset : new String[]{"200", "238", "221", "227", "248", "270", "179", "360"}) {
      output.append(LauncherProcess.output(myConfig, "declaration", "src/test/data/objc/names.cpp", offset));
    }
    assertEquals("Paw -> names.cpp:2: struct Paw { int toes; };\nCount -> names.cpp:3: typedef int Count;\n" +
                 "RED -> names.cpp:1: enum Color { RED, GREEN };\ntotal -> names.cpp:4: int total = 0;\n" +
                 "n -> names.cpp:9: int n = RED + total;\nslots -> names.cpp:5: namespace depot { int slots() { return 2; } }\n" +
                 "seats -> names.cpp:6: struct Vehicle { int seats(); };\n" +
                 "triple -> names.cpp:14: int viaPointer(int (*triple)(int)) { return triple(7); }\n", output.toString());
    // From main.m, twice resolves to its declaration in the header, not to its definition.
    assertEquals("twice -> Shape.h:9: double twice(double value);\n",
                 LauncherProcess.output(myConfig, "declaration", "samples/Figures/Shapes/main.m", "180"));
  }

  /**
   * C++ members in a copy of the vehicles project: a base class's member function through a derived class's pointer, reference or
   * object; a member of the class and of its base in an out-of-class member function's body, in a namespace block too; a field
   * through a local of a namespace's type in its blocks; a name of the namespace in a member function defined with the qualifier.
   */
  @Test
  public void cppMembersResolveThroughTheirClasses() throws Exception {
    // The offsets below are counted in this string, so they hold only while it is the whole text
    // of Vehicle.cpp.
    String source = "#include \"Vehicle.h\"\nint Vehicle::seats() { return 4; }\nint Car::wheels() const { return doors + this->doors; }\n" +
                    "int count(Vehicle *v, Car *p, Car &c, int k) { Car c2; return v->seats() + p->seats() + c.seats() + c2.seats(); }\n";
    String cpp = new File(OCLauncherTest.vehicles(OCLauncherTest.VEHICLE_CLASSES, source), "Vehicle.cpp").getPath();
    // The offset is the call's index plus the index of "seats" in it: +3 for "p->seats", +2 for
    // "c.seats", +3 for "c2.seats". Each therefore lands on the 's' of seats, not on the receiver.
    for (String call : new String[]{"p->seats", "c.seats", "c2.seats"}) {
      assertEquals("seats -> Vehicle.h:1: class Vehicle { public: virtual int wheels() const = 0; int seats(); };\n",
                   LauncherProcess.output(myConfig, "declaration", cpp, String.valueOf(source.indexOf(call) + call.indexOf("seats"))));
    }
    // "return doors" is the bare member in Car::wheels, and "this->doors" is the one reached
    // through this. The offsets land on the 'd' at +7 and +6.
    for (String doors : new String[]{"return doors", "this->doors"}) {
      assertEquals("doors -> Vehicle.h:2: class Car : public Vehicle { public: int wheels() const; int doors; };\n",
                   LauncherProcess.output(myConfig, "declaration", cpp, String.valueOf(source.indexOf(doors) + doors.indexOf("doors"))));
    }
    String box = "class Box { public: int w; int twice(); Box &grow(int n) { w += n; return *this; } };\n" +
                 "int Box::twice() { return w * 2 + this->w + grow(1).w; }\n";
    assertEquals("w -> Vehicle.cpp:1: " + box.substring(0, box.indexOf('\n') + 1), LauncherProcess.output(
      myConfig, "declaration", new File(OCLauncherTest.vehicles("", box), "Vehicle.cpp").getPath(), String.valueOf(box.indexOf("w * 2"))));
    // a class of a namespace, and its members, through its qualified name; an enum of a class
    String shop = "#include \"Vehicle.h\"\nint use(shop::Tool *t) { return t->weight() + shop::hours(); }\n" +
                  "int bays() { shop::Bay bay; return bay.number; }\n" +
                  "class Box { public: enum Mode { UP, DOWN }; Mode mode; };\nint f(Box *b, int k) { Box::Mode m = Box::UP; return m; }\n";
    cpp = new File(OCLauncherTest.vehicles(OCLauncherTest.SHOP, shop), "Vehicle.cpp").getPath();
    String namespace = "Vehicle.h:1: " + OCLauncherTest.SHOP.substring(0, OCLauncherTest.SHOP.indexOf('\n') + 1);
    StringBuilder output = new StringBuilder();
    // The order matches the expected string: Tool, weight, number, Mode, Mode.
    for (String name : new String[]{"Tool *t", "weight()", "number;", "Mode m", "Mode mode"}) {
      output.append(LauncherProcess.output(myConfig, "declaration", cpp, String.valueOf(shop.indexOf(name))));
    }
    String modes = "Vehicle.cpp:4: class Box { public: enum Mode { UP, DOWN }; Mode mode; };\n";
    assertEquals("Tool -> " + namespace + "weight -> " + namespace + "number -> " + namespace + "Mode -> " + modes + "Mode -> " + modes, output.toString());
    // in a namespace block reopened, a member of the class of a member function defined there; not a parameter of a function before it
    cpp = new File(OCLauncherTest.vehicles(OCLauncherTest.GEO, OCLauncherTest.GEO_SOURCE + "namespace geo { int f(int a) { return a; } int g() { return a; } }\n"),
                   "Vehicle.cpp").getPath();
    String geo = OCLauncherTest.GEO_SOURCE;
    assertEquals("size -> Vehicle.h:4: class Shape { public: int get(); virtual int area() const; Color color; Point origin; int size; };\n",
                 LauncherProcess.output(myConfig, "declaration", cpp, String.valueOf(geo.indexOf("size +"))));
    // The appended block starts at geo.length(). In "namespace geo { int f(int a) { return a; }
    // int g() { return a; } }" offset 60 is the 'a' in g's return, which must not resolve to f's
    // parameter.
    assertEquals("a -> unresolved\n", LauncherProcess.output(myConfig, "declaration", cpp, String.valueOf(geo.length() + 60)));
    // a field through a local of the namespace's type in its blocks; a name of the namespace in a member function defined out of them
    cpp = new File(OCLauncherTest.vehicles(OCLauncherTest.GEO, OCLauncherTest.GEO_LOCALS), "Vehicle.cpp").getPath();
    output = new StringBuilder();
    for (String name : new String[]{"x = 1", "y; }", "RED"}) {
      // The offsets are counted in GEO_LOCALS, which is the whole of Vehicle.cpp here.
      output.append(LauncherProcess.output(myConfig, "declaration", cpp, String.valueOf(OCLauncherTest.GEO_LOCALS.indexOf(name))));
    }
    String point = "Vehicle.h:3: struct Point { int x; int y; };\n";
    assertEquals("x -> " + point + "y -> " + point + "RED -> Vehicle.h:2: enum Color { RED, GREEN };\n", output.toString());
  }

  /** A struct or class named before its use, by a variable or a typedef of a pointer to it, stands for its definition there too. */
  @Test
  public void aStructNamedAtTheTopLevelStandsForItsDefinition() throws Exception {
    String use = "int len(struct point *pp) { return pp->x; }\n";
    for (String naming : new String[]{"struct point *gp;\n", "typedef struct point *PointRef;\n"}) {
      File greet = new File(OCAnnotatorTest.copyOfProject("HelloTool", "HelloTool/greet.h", "struct point { int x; int y; };\n",
                                                          "HelloTool/greet.c", naming + use), "HelloTool/greet.c");
      // The "pp->x" offset plus 4 is the x. It is taken from the file as written, not from the
      // string.
      String offset = String.valueOf(new String(java.nio.file.Files.readAllBytes(greet.toPath())).indexOf("pp->x") + 4);
      assertEquals("x -> greet.h:8: struct point { int x; int y; };\n", LauncherProcess.output(myConfig, "declaration", greet.getPath(), offset));
    }
    // "class Car *gc;" names the class before its use. The only "doors" in source is the one in
    // c->doors.
    String source = "#include \"Vehicle.h\"\nclass Car *gc;\nint f(Car *c, int k) { return c->doors; }\n";
    assertEquals("doors -> Vehicle.h:2: class Car : public Vehicle { public: int wheels() const; int doors; };\n", LauncherProcess.output(
      myConfig, "declaration", new File(OCLauncherTest.vehicles(OCLauncherTest.VEHICLE_CLASSES, source), "Vehicle.cpp").getPath(),
      String.valueOf(source.indexOf("doors"))));
  }

  /** On a selector's keyword (of a message, the second too) the method's usages, on its parameter's name the parameter's; a function's definition and calls, from its declaration and from a call. */
  @Test
  public void usagesOfAMethodFromAKeywordOfAParameterAndOfAFunction() throws Exception {
    // endsWith checks only that this call is the last usage listed.
    assertTrue(LauncherProcess.output(myConfig, "usages", "samples/Shapes/Shape.h", "181").endsWith(":\n  main.m:6: [shape scaleBy:2 times:3];\n"));
    // a message's second keyword names the method as its first does
    assertTrue(LauncherProcess.output(myConfig, "usages", "samples/Shapes/main.m", "147").endsWith("count;\n  main.m:6: [shape scaleBy:2 times:3];\n"));
    // Offset 147 of main.m is the message's second keyword, times, and it resolves to the same
    // method as the first keyword.
    assertEquals("times -> Shape.h:10: - (void)scaleBy:(double)factor times:(int)count;\n", LauncherProcess.output(myConfig, "declaration", "samples/Shapes/main.m", "147"));
    assertEquals("Usages of add:(int)amount:\n  scopes.m:16: _total = _total + amount + twice(amount);\n",
                 LauncherProcess.output(myConfig, "usages", "src/test/data/objc/scopes.m", "236"));
    // From the declaration the list holds the definition and the call. From a call, below, it also
    // names the declaration with "declared in".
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
    // The one-argument honk(2) is an overload and must not be listed.
    assertTrue(output, output.contains("  Garage.cpp:4: v->honk(1.5, 2);\n") && !output.contains("v->honk(2);"));
    output = LauncherProcess.output(myConfig, "usages", "src/test/data/garage/Vehicle.h", "385");
    assertTrue(output, output.contains("  Vehicle.cpp:7: Cog::Cog(int n) : size(n) {}\n  Vehicle.cpp:9: int spin() { Cog c(3); Cog *p = new Cog(4);"));
    // The destructor shares the class's name but is no usage of the constructor.
    assertFalse(output, output.contains("~Cog"));
    // a definition of a struct-typed parameter, a field named by a constructor's initializer, a member used in another block of its
    // class's namespace, a call through a parameter of a namespace's class
    String[][] cases = {{"Vehicle.cpp", "box_w", "Vehicle.cpp:3: int use_it(void) { struct Box x; x.w = 1; return box_w(&x); }"},
                        {"Vehicle.h", "m_value", "Vehicle.cpp:4: Counter::Counter(int start) : m_value(start) {}"},
                        {"Vehicle.h", "s_made", "Vehicle.cpp:13: Registry::Registry() { s_made++; } }"},
                        {"Vehicle.h", "use", "Vehicle.cpp:11: int apply(pen::Tool *t) { return t->use(); }"}};
    // Each row is a file under MEMBERS, the text whose offset is searched there, and a usage line
    // that must appear whole, between a newline with two spaces and a newline.
    for (String[] each : cases) {
      String file = OCLauncherTest.MEMBERS + each[0];
      output = LauncherProcess.output(myConfig, "usages", file, OCLauncherTest.offset(file, each[1]));
      assertTrue(output, output.contains("\n  " + each[2] + "\n"));
    }
  }
}
