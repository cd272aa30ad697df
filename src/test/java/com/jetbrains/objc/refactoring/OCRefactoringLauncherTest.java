package com.jetbrains.objc.refactoring;

import com.intellij.idea.LauncherProcess;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Objective-C refactorings from the launcher, behind the license check, as the plug-in
 * descriptor joins them to the stand-in host.
 */
public class OCRefactoringLauncherTest {
  /**
   * Relative to the working directory, like the other sample paths.
   */
  private static final String GARAGE = "src/test/data/garage/";
  private File myConfig;

  @Before
  public void setUp() throws Exception {
    // The same config for every launch within a test.
    myConfig = LauncherProcess.configWithEvaluation();
  }

  @Test
  public void introduceVariableDeclaresItBeforeTheStatement() throws Exception {
    // The last argument is the new name. The place is a character offset, or a "start-end" pair
    // that selects a range.
    String output = LauncherProcess.output(myConfig, "action", "OCIntroduceVariable", "samples/Shapes/main.m", "174", "area");
    assertTrue(output, output.contains("    [shape scaleBy:2 times:3];\n    double area = [shape area];\n    NSLog(@\"%f\", area * 4);\n"));
    // the selected expression; with the caret on a function's name, the call
    output = LauncherProcess.output(myConfig, "action", "OCIntroduceVariable", "samples/Shapes/main.m", "174-190", "x");
    assertTrue(output, output.contains("    double x = [shape area] * 4;\n    NSLog(@\"%f\", x);\n"));
    output = LauncherProcess.output(myConfig, "action", "OCIntroduceVariable", "samples/Figures/Shapes/main.m", "180", "r");
    assertTrue(output, output.contains("    double r = twice(1.5);\n    circle.radius = r;\n"));
    // with the caret on the class a message is sent to (no value), or on its selector, the message
    output = LauncherProcess.output(myConfig, "action", "OCIntroduceVariable", "samples/Shapes/main.m", "108", "s");
    // On the class the whole message is taken, since the class itself has no value. The existing
    // variable is then assigned the new one.
    assertTrue(output, output.contains("    Shape *s = [Shape unitShape];\n    Shape *shape = s;\n"));
    output = LauncherProcess.output(myConfig, "action", "OCIntroduceVariable", "samples/Shapes/main.m", "181", "s");
    assertTrue(output, output.contains("    double s = [shape area];\n    NSLog(@\"%f\", s * 4);\n"));
    // C++: the type as it is named from the place, a template's member's type of its instance
    Path garage = copyOf(GARAGE).resolve("Garage.cpp");
    // The C++ is appended to a copy, so the sample stays as it is. Garage.cpp's own text is read
    // first, so the offsets below count in the whole new file.
    String text = Files.readString(garage) + "namespace util { template <typename T> class Stack { public: T pop(); }; }\n" +
      "namespace draw { namespace geom { class Figure { public: int sides; }; } }\nint top() { util::Stack<int> stack; return stack.pop() + 1; }\n" +
      "namespace app { int first(draw::geom::Figure **figures) { return figures[0]->sides; } }\n";
    Files.writeString(garage, text);
    // Each type is written as named from the place: util::Stack<int> qualified, since top() is
    // outside util; int for T of Stack<int>; and Figure * for an element of Figure **.
    for (String[] each : new String[][]{{"stack.pop()", "int v = stack.pop();"}, {"stack", "util::Stack<int> v = stack;"},
                                        {"figures[0]", "draw::geom::Figure *v = figures[0];"}}) {
      // lastIndexOf keeps each match in the appended lines, not in Garage.cpp's own text. For
      // "stack" the last match is the use in stack.pop(), not the declaration.
      int at = text.lastIndexOf(each[0]);
      // For example, "stack.pop()" is 11 characters, so the range runs from at to at+11.
      output = LauncherProcess.output(myConfig, "action", "OCIntroduceVariable", garage.toString(), at + "-" + (at + each[0].length()), "v");
      assertTrue(output, output.contains(each[1]));
    }
    // C: used in a block and after it, the declaration goes in the block that holds them all
    Path greet = garage.resolveSibling("greet.c");
    text = Files.readString(greet) + "typedef struct { int count; } Item;\n" +
      "int add(Item *items, int slot, int count) {\n    if (slot >= 0) {\n        items[slot].count += count;\n    }\n    return items[slot].count;\n}\n";
    Files.writeString(greet, text);
    int at = text.indexOf("items[slot].count +=");
    // "items[slot]" is 11 characters, so at+11 selects it without ".count".
    output = LauncherProcess.output(myConfig, "action", "OCIntroduceVariable", greet.toString(), at + "-" + (at + 11), "it");
    // Used inside the if and in the return after it, the variable is declared before the if, in
    // the block that holds both.
    assertTrue(output, output.contains("    Item it = items[slot];\n    if (slot >= 0) {\n        it.count += count;\n    }\n    return it.count;\n"));
  }

  /** A user's class (in place of Circle.m of a copy of Figures): what Introduce takes and the type it writes. */
  @Test
  public void introduceLeavesAnAssignedTargetAndRefusesAVoidMessage() throws Exception {
    Path account = copyOfAccount();
    // indexOf of the whole phrase finds the right-hand side of the assignment, not its target.
    // "self.total" is 10 characters, hence the +10.
    String text = Files.readString(account), at = String.valueOf(text.indexOf("self.total - needed"));
    String output = LauncherProcess.output(myConfig, "action", "OCIntroduceVariable", account.toString(), at + "-" + (text.indexOf("self.total - needed") + 10), "current");
    // The assigned target stays self.total, and only the read is replaced.
    assertTrue(output, output.contains("    double current = self.total;\n    self.total = current - needed;\n"));
    output = LauncherProcess.output(myConfig, "action", "OCIntroduceParameter", account.toString(), at + "-" + (text.indexOf("self.total - needed") + 10), "balance");
    assertTrue(output, output.contains("    self.total = balance - needed;\n"));
    // a void message is refused; a message whose value is taken gives way to the declaration, its type as the code names it
    output = LauncherProcess.output(myConfig, "action", "OCIntroduceVariable", account.toString(), String.valueOf(text.indexOf("[acct deposit")), "x");
    // Both parts must hold, the refusal and no "changed:" line, so nothing was written.
    assertTrue(output, output.contains("Cannot perform refactoring.\nExpression has void type.") && !output.contains("changed:"));
    output = LauncherProcess.output(myConfig, "action", "OCIntroduceVariable", account.toString(), String.valueOf(text.indexOf("[acct withdraw")), "ok");
    // The variable is declared right after the statement before the message, and typed BOOL as the
    // method's return type is written.
    assertTrue(output, output.contains("    [acct deposit:count];\n    BOOL ok = [acct withdraw:30 fee:1.5];\n    NSLog("));
  }

  @Test
  public void introduceConstantDeclaresItAtTheTopLevel() throws Exception {
    String output = LauncherProcess.output(myConfig, "action", "OCIntroduceConstant", "samples/Shapes/Shape.m", "183", "SIDE_AREA");
    // The constant goes after the imports and before @implementation, with a blank line on each
    // side.
    assertTrue(output, output.contains("#import \"Shape.h\"\n\nstatic const double SIDE_AREA = 2.5;\n\n@implementation Shape\n"));
    assertTrue(output, output.contains("    return _sides * SIDE_AREA;\n"));
  }

  @Test
  public void aNameThatClashesIsRefused() throws Exception {
    String output = LauncherProcess.output(myConfig, "action", "OCIntroduceVariable", "samples/Shapes/main.m", "174", "shape");
    assertTrue(output, output.contains("Dialog: Introduce Variable: Duplicate declaration of 'shape'"));
    // No "changed:" line means no file was written.
    assertFalse(output, output.contains("changed:"));
  }

  @Test
  public void aPlaceThatIsNoExpressionIsRefused() throws Exception {
    String output = LauncherProcess.output(myConfig, "action", "OCIntroduceVariable", "samples/Shapes/main.m", "0", "x");
    // Offset 0 is the file's first character.
    assertTrue(output, output.contains("Cannot perform refactoring.\nCaret should be at the start of an expression."));
  }

  @Test
  public void introduceInstanceVariableDeclaresItInTheImplementation() throws Exception {
    String output = LauncherProcess.output(myConfig, "action", "OCIntroduceIvar", "samples/Shapes/Shape.m", "183", "_unit");
    assertTrue(output, output.contains("@implementation Shape {\n    double _unit;\n}\n- (id)init {\n"));
    assertTrue(output, output.contains("    _unit = 2.5;\n    return _sides * _unit;\n"));
    // refused outside an instance method: in a function, in a class method
    Path shape = copyOfShapes().resolve("Shape.m");
    // The class method goes before Circle's implementation, so it belongs to Shape.
    Files.writeString(shape, Files.readString(shape).replace("@end\n\n@implementation Circle", "+ (double)unit {\n    return 2.5;\n}\n@end\n\n@implementation Circle"));
    // Shape.m is read again after the write, so the offset of the last "2.5" is counted in the
    // edited text.
    for (String[] place : new String[][]{{"OCIntroduceIvar", "samples/Shapes/main.m", "189"}, {"OCIntroduceProperty", "samples/Shapes/main.m", "189"},
                                         {"OCIntroduceIvar", shape.toString(), String.valueOf(Files.readString(shape).lastIndexOf("2.5"))}}) {
      output = LauncherProcess.output(myConfig, "action", place[0], place[1], place[2], "_x");
      // The leading ": " and the trailing newline pin the whole message, not a part of another.
      assertTrue(output, output.contains(": Cannot perform refactoring.\nCaret should be inside an instance method.\n") && !output.contains("changed:"));
    }
  }

  @Test
  public void introducePropertyDeclaresItInTheInterfaceAndUsesSelf() throws Exception {
    String output = LauncherProcess.output(myConfig, "action", "OCIntroduceProperty", "samples/Shapes/Shape.m", "183", "unit");
    // The property goes into the interface, before its @end.
    assertTrue(output, output.contains("+ (Shape *)unitShape;\n@property (nonatomic) double unit;\n@end\n"));
    assertTrue(output, output.contains("    self.unit = 2.5;\n    return _sides * self.unit;\n"));
  }

  @Test
  public void renameAMethodFromACallChangesItsDeclarationDefinitionAndCalls() throws Exception {
    String output = LauncherProcess.output(myConfig, "action", "RenameElement", "samples/Shapes/main.m", "181", "surface");
    assertTrue(output, output.contains("- (double)surface;\n"));
    assertTrue(output, output.contains("- (double)surface {\n"));
    assertTrue(output, output.contains("NSLog(@\"%f\", [shape surface] * 4);\n"));
    // from a message's second keyword
    output = LauncherProcess.output(myConfig, "action", "RenameElement", "samples/Shapes/main.m", "147", "grow:by:");
    assertTrue(output, output.contains("- (void)grow:(double)factor by:(int)count;\n") && output.contains("    [shape grow:2 by:3];\n"));
    // from a @selector, which takes the new selector too
    output = LauncherProcess.output(myConfig, "action", "RenameElement", "src/test/data/objc/selector.m", "137", "shoot:");
    // The @selector takes the new selector too.
    assertTrue(output, output.contains("- (void)shoot:(id)sender;\n") && output.contains("  return @selector(shoot:);\n"));
    // called above its definition in the same file, a method of the interface or of the class extension
    Path shape = copyOfShapes().resolve("Shape.m");
    // Each replace must find its text, or the file stays as it was and the checks below test
    // nothing new. Together they make init call area and reset above their definitions.
    String text = Files.readString(shape).replace("#import \"Shape.h\"\n", "#import \"Shape.h\"\n\n@interface Shape ()\n- (void)reset;\n@end\n")
      .replace("    return [super init];", "    _sides = [self area];\n    [self reset];\n    return [super init];")
      .replace("@end\n\n@implementation Circle", "- (void)reset {\n    _sides = 0;\n}\n@end\n\n@implementation Circle");
    Files.writeString(shape, text);
    output = LauncherProcess.output(myConfig, "action", "RenameElement", shape.getParent().resolve("main.m").toString(), "181", "surface");
    // A rename started from main.m reaches the definition and the call in init.
    assertTrue(output, output.contains("- (double)surface {\n    return _sides * 2.5;\n") && output.contains("    _sides = [self surface];\n"));
    // "reset]" is the call [self reset], not the declaration "reset;" nor the definition "reset
    // {".
    output = LauncherProcess.output(myConfig, "action", "RenameElement", shape.toString(), String.valueOf(text.indexOf("reset]")), "clear");
    assertTrue(output, output.contains("- (void)clear;\n") && output.contains("    [self clear];\n") && output.contains("- (void)clear {\n"));
  }

  /** At a local's or a parameter's declaration, or at a use of it, in a method: the local or parameter, not the method; a use next to '-' too. */
  @Test
  public void renameALocalOrParameterInAMethodRenamesItNotTheMethod() throws Exception {
    Path shape = copyOfShapes().resolve("Shape.m");
    String text = Files.readString(shape).replace("@end\n\n@implementation Circle",
      "- (void)scaleBy:(double)factor times:(int)count {\n    double base = factor * count;\n    _sides = base-factor;\n}\n@end\n\n@implementation Circle");
    Files.writeString(shape, text);
    // The first and last "base" of the edited text are the declaration and the use in
    // "base-factor", written with no space before '-'.
    for (int offset : new int[]{text.indexOf("base"), text.lastIndexOf("base")}) {
      String output = LauncherProcess.output(myConfig, "action", "RenameElement", shape.toString(), String.valueOf(offset), "sum");
      assertTrue(output, output.contains("Rename 'base' to:") && output.contains("    double sum = factor * count;\n    _sides = sum-factor;\n"));
    }
    String output = LauncherProcess.output(myConfig, "action", "RenameElement", shape.toString(), String.valueOf(text.indexOf("factor")), "scale");
    assertTrue(output, output.contains("- (void)scaleBy:(double)scale times:(int)count {\n    double base = scale * count;\n    _sides = base-scale;\n"));
    // in the indentation of the body: no name there, so nothing, not the method
    output = LauncherProcess.output(myConfig, "action", "RenameElement", shape.toString(), String.valueOf(text.indexOf("    double base")), "sum");
    // The offset was the first of the four spaces that indent the line, where there is no name.
    assertTrue(output, output.contains("is not available at"));
  }

  @Test
  public void renameToASelectorInUseIsRefused() throws Exception {
    String output = LauncherProcess.output(myConfig, "action", "RenameElement", "samples/Shapes/Shape.h", "144", "unitShape");
    assertTrue(output, output.contains("Dialog: Rename: Selector 'unitShape' is already used"));
    assertFalse(output, output.contains("changed:"));
  }

  /** The language's registered names validator refuses a name that is no identifier, or a keyword; nothing is written. */
  @Test
  public void renameToANameThatIsNoIdentifierIsRefused() throws Exception {
    // "2x" starts with a digit, and "for" is a keyword.
    for (String name : new String[]{"2x", "for"}) {
      String output = LauncherProcess.output(myConfig, "action", "RenameElement", "samples/Shapes/Shape.h", "144", name);
      assertTrue(output, output.contains("Dialog: Rename: '" + name + "' is not a valid identifier"));
      assertFalse(output, output.contains("changed:"));
    }
  }

  /** The platform's rename of a named element: the calls of a macro or function (its definition, a qualified one) refer to it, so they take its new name; a class or property refuses. */
  @Test
  public void renameAMacroOrFunctionChangesItsDefinitionAndCalls() throws Exception {
    String output = LauncherProcess.output(myConfig, "action", "RenameElement", "src/test/data/objc/forward.m", "8", "DOUBLE");
    assertTrue(output, output.contains("#define DOUBLE(x) ((x) * 2)\n") && output.contains("    return DOUBLE(_count, 1);\n"));
    output = LauncherProcess.output(myConfig, "action", "RenameElement", "samples/Figures/Shapes/Shape.h", "160", "thrice");
    assertTrue(output, output.contains("\ndouble thrice(double value);\n") && output.contains("\ndouble thrice(double value) {\n") &&
                       output.contains("    circle.radius = thrice(1.5);\n"));
    output = LauncherProcess.output(myConfig, "action", "RenameElement", "src/test/data/objc/names.cpp", "154", "wheels");
    assertTrue(output, output.contains("struct Vehicle { int wheels(); };\nint Vehicle::wheels() {\n"));
    // a function of a namespace defined in a block of it, from a call
    String real = com.jetbrains.objc.OCLauncherTest.REAL_SOURCE;
    String source = new File(com.jetbrains.objc.OCLauncherTest.vehicles(com.jetbrains.objc.OCLauncherTest.REAL, real), "Vehicle.cpp").getPath();
    output = LauncherProcess.output(myConfig, "action", "RenameElement", source, String.valueOf(real.indexOf("distance(p")), "gap");
    assertTrue(output, output.contains("\nreal gap(const Point &a, const Point &b);\n") && output.contains("\nreal gap(const Point &a, const Point &b) {") &&
                       output.contains("return geo::gap(p, p);"));
    // a C global's extern declaration and its definition, from either
    for (String place : new String[]{"greet.h 12", "greet.c 24"}) {
      // Each entry is "file offset", split on the space.
      output = LauncherProcess.output(myConfig, "action", "RenameElement", GARAGE + place.split(" ")[0], place.split(" ")[1], "count");
      assertTrue(output, output.contains("extern int count;\n") && output.contains("int count = 0;\nvoid greet() { count++; }\n") &&
                         output.contains("int main() { return count; }\n"));
    }
    assertTrue(LauncherProcess.output(myConfig, "action", "RenameElement", "src/test/data/objc/forward.m", "55", "Tally").contains("Cannot rename Counter"));
    // a property refuses it too, so its getter and setter messages are not left with the old name
    output = LauncherProcess.output(myConfig, "action", "RenameElement", "src/test/data/objc/forward.m", "77", "tally");
    // A property refuses as well, so its getter and setter messages keep matching it.
    assertTrue(output, output.contains("Cannot rename count") && !output.contains("changed:"));
    // the instance variable a @synthesize declares, from a use
    output = LauncherProcess.output(myConfig, "action", "RenameElement", "src/test/data/objc/forward.m", "233", "_tally");
    assertTrue(output, output.contains("@synthesize count = _tally, total;\n") && output.contains("    return TWICE(_tally, 1);\n"));
    // one a property generates, with a @synthesize of the property to the new name
    Path circle = copyOf("samples/Figures").resolve("Shapes/Circle.m");
    Files.writeString(circle, "#import \"Circle.h\"\n@implementation Circle\n- (double)area { return _radius * 2; }\n@end\n");
    // In the Circle.m just written, "#import \"Circle.h\"\n" is 19 characters and "@implementation
    // Circle\n" is 23. The third line therefore starts at 42, and offset 66 is the '_' of _radius.
    output = LauncherProcess.output(myConfig, "action", "RenameElement", circle.toString(), "66", "_size");
    // A variable the property generates keeps its link through a new @synthesize line.
    assertTrue(output, output.contains("@implementation Circle\n@synthesize radius = _size;\n- (double)area { return _size * 2; }\n"));
    // a base class's member function, called through derived classes too
    File vehicles = com.jetbrains.objc.OCLauncherTest.vehicles(com.jetbrains.objc.OCLauncherTest.VEHICLE_CLASSES, "#include \"Vehicle.h\"\n" +
      "int Vehicle::seats() { return 4; }\nint count(Vehicle *v, Car *p, Car &c, int k) { Car c2; return v->seats() + p->seats() + c.seats() + c2.seats(); }\n");
    output = LauncherProcess.output(myConfig, "action", "RenameElement", new File(vehicles, "Vehicle.h").getPath(), "62", "places");
    assertTrue(output, output.contains("int Vehicle::places() {") && output.contains("return v->places() + p->places() + c.places() + c2.places();"));
  }

  /**
   * A C++ virtual function with its family, from an override too: the functions overriding the same
   * base function, their definitions and calls; not an overload; a class with its constructors and destructor.
   */
  @Test
  public void renameACppMemberFunctionTakesItsOverridesNotItsOverloads() throws Exception {
    String output = LauncherProcess.output(myConfig, "action", "RenameElement", GARAGE + "Vehicle.cpp", "146", "tyres");
    // The overrides in Car, Bike and Truck are renamed with it, and the seats call stays.
    assertTrue(output, output.contains("    virtual int tyres() const = 0;\n") && output.contains("    return v->tyres() + c->tyres() + v->seats();\n"));
    assertTrue(output, output.contains("class Car : public Vehicle { public: int tyres() const; int doors; };\n" +
                                       "class Bike : public Vehicle { public: int tyres() const; };\n" +
                                       "class Truck : public Car { public: int tyres() const { return 6; } };\n"));
    assertTrue(output, output.contains("int Car::tyres() const { return 4; }\nint Bike::tyres() const { return 2; }\n"));
    output = LauncherProcess.output(myConfig, "action", "RenameElement", GARAGE + "Vehicle.h", "78", "beep");
    // Only the one-parameter honk becomes beep. The two-parameter overload keeps its name in its
    // declaration, definition and call.
    assertTrue(output, output.contains("    virtual void beep(int times);\n    virtual void honk(double pitch, int times);\n"));
    assertTrue(output, output.contains("void Vehicle::beep(int times) {}\nvoid Vehicle::honk(double pitch, int times) {}\n"));
    assertTrue(output, output.contains("    v->beep(2);\n    v->honk(1.5, 2);\n"));
    output = LauncherProcess.output(myConfig, "action", "RenameElement", GARAGE + "Vehicle.h", "372", "Gear");
    assertTrue(output, output.contains("class Gear { public: Gear(int n); ~Gear(); int size; };\n"));
    // A class rename reaches its constructor, its destructor and both ways of making an object.
    assertTrue(output, output.contains("Gear::Gear(int n) : size(n) {}\nGear::~Gear() {}\nint spin() { Gear c(3); Gear *p = new Gear(4);"));
    // of a namespace's class, with its definition in the namespace's block reopened and the override in the namespace
    File geo = new File(com.jetbrains.objc.OCLauncherTest.vehicles(com.jetbrains.objc.OCLauncherTest.GEO, com.jetbrains.objc.OCLauncherTest.GEO_SOURCE), "Vehicle.h");
    output = LauncherProcess.output(myConfig, "action", "RenameElement", geo.getPath(), String.valueOf(com.jetbrains.objc.OCLauncherTest.GEO.indexOf("area")), "surface");
    assertTrue(output, output.contains("namespace geo { int Shape::get() { color = RED; return size + surface() + origin.x; } " +
                                       "int Shape::surface() const { return size; } }\nint use(geo::Rect *r) { return r->surface(); }\n"));
    assertTrue(output, output.contains("virtual int surface() const;") && output.contains("class Rect : public Shape { public: int surface() const { return 1; } };"));
    // declared with the namespace's typedef, from an override's declaration or definition; a class renamed in its member's parameter
    File real = new File(com.jetbrains.objc.OCLauncherTest.vehicles(com.jetbrains.objc.OCLauncherTest.REAL, com.jetbrains.objc.OCLauncherTest.REAL_SOURCE), "Vehicle.h");
    String source = real.getParent() + "/Vehicle.cpp";
    // The two places are an override's declaration in the header and the first "area" of the
    // source. Both rename the whole family.
    for (String[] place : new String[][]{{real.getPath(), String.valueOf(com.jetbrains.objc.OCLauncherTest.REAL.indexOf("area() const; bool"))},
                                         {source, String.valueOf(com.jetbrains.objc.OCLauncherTest.REAL_SOURCE.indexOf("area"))}}) {
      output = LauncherProcess.output(myConfig, "action", "RenameElement", place[0], place[1], "surface");
      assertTrue(output, output.contains("virtual real surface() const = 0;") && output.contains("public: real r; real surface() const;") &&
                         output.contains("real Circle::surface() const {") && output.contains("real Rect::surface() const {"));
    }
    output = LauncherProcess.output(myConfig, "action", "RenameElement", real.getPath(), String.valueOf(com.jetbrains.objc.OCLauncherTest.REAL.indexOf("Rect")), "Box");
    assertTrue(output, output.contains("Box::Box(real w) : w(w) {}\nreal Box::area() const { return w; }\nbool Box::operator==(const Box &other) const {"));
  }

  @Test
  public void changeSignatureRewritesTheMethodAndItsCalls() throws Exception {
    // The "=2" after a new parameter is the value each call passes. It is not written into the
    // declaration.
    String output = LauncherProcess.output(myConfig, "action", "ChangeSignature", "samples/Shapes/Shape.h", "144", "(double)areaScaledBy:(double)scale=2");
    assertTrue(output, output.contains("- (double)areaScaledBy:(double)scale;\n"));
    assertTrue(output, output.contains("- (double)areaScaledBy:(double)scale {\n"));
    assertTrue(output, output.contains("NSLog(@\"%f\", [shape areaScaledBy:2] * 4);\n"));
    // an override calling super: its message is rewritten before the override
    Path shape = copyOfShapes().resolve("Shape.m");
    // Circle gets an override that calls super, and its [super area] must be rewritten as well.
    Files.writeString(shape, Files.readString(shape).replace("@implementation Circle\n", "@implementation Circle\n- (double)area {\n    return [super area];\n}\n"));
    output = LauncherProcess.output(myConfig, "action", "ChangeSignature", shape.getParent().resolve("Shape.h").toString(), "144", "(double)areaScaledBy:(double)scale=2");
    assertTrue(output, output.contains("- (double)areaScaledBy:(double)scale {\n    return [super areaScaledBy:2];\n}\n@end\n") &&
                       output.contains("NSLog(@\"%f\", [shape areaScaledBy:2] * 4);\n"));
    // reordered, an argument that is a macro keeps its text
    Path main = shape.getParent().resolve("main.m");
    // TWICE is defined as 2. After reordering, the argument keeps the name TWICE, not its value.
    Files.writeString(main, "#define TWICE 2\n" + Files.readString(main).replace("[shape scaleBy:2 times:3]", "[shape scaleBy:TWICE times:3]"));
    output = LauncherProcess.output(myConfig, "action", "ChangeSignature", shape.getParent().resolve("Shape.h").toString(), "158",
                                    "(void)times:(int)count scaleBy:(double)factor");
    assertTrue(output, output.contains("    [shape times:3 scaleBy:TWICE];\n"));
    // a @selector(...) of the method takes the new selector (from the @selector too), a one-part one as well
    output = LauncherProcess.output(myConfig, "action", "ChangeSignature", "src/test/data/objc/selector.m", "137", "(void)shoot:(id)sender at:(int)time=3");
    assertTrue(output, output.contains("- (void)shoot:(id)sender at:(int)time;\n") && output.contains("  return @selector(shoot:at:);\n"));
    Path timer = Files.createTempDirectory("selector").resolve("selector.m");
    // fire:(id)sender becomes fire and (fire:) becomes (fire), a one-part selector with no
    // argument. The copy is alone in its temporary directory.
    Files.writeString(timer, Files.readString(Path.of("src/test/data/objc/selector.m")).replace("fire:(id)sender", "fire").replace("(fire:)", "(fire)"));
    output = LauncherProcess.output(myConfig, "action", "ChangeSignature", timer.toString(), "29", "(void)fireAt:(int)time=3");
    assertTrue(output, output.contains("- (void)fireAt:(int)time;\n") && output.contains("  return @selector(fireAt:);\n"));
  }

  /** A C function's new signature as a C declaration: its declaration, definition and calls change. */
  @Test
  public void changeSignatureOfAFunctionRewritesItsDeclarationsAndCalls() throws Exception {
    String output = LauncherProcess.output(myConfig, "action", "ChangeSignature", "samples/Figures/Shapes/Shape.m", "199", "int twice(int value, int factor=2)");
    assertTrue(output, output.contains("\nint twice(int value, int factor);\n"));
    assertTrue(output, output.contains("\nint twice(int value, int factor) {\n    return value * 2;\n"));
    assertTrue(output, output.contains("    circle.radius = twice(1.5, 2);\n"));
    // a parameter of a new name takes the place of the old one there: its uses are renamed
    output = LauncherProcess.output(myConfig, "action", "ChangeSignature", "samples/Figures/Shapes/Shape.h", "161", "double doubled(double x)");
    // The parameter renamed from value to x takes its uses in the body along.
    assertTrue(output, output.contains("\ndouble doubled(double x)\n{\n    return x * 2;\n") && output.contains("    circle.radius = doubled(1.5);\n"));
    // a call through a pointer parameter of the function's name is no call of it
    output = LauncherProcess.output(myConfig, "action", "ChangeSignature", "src/test/data/objc/names.cpp", "284", "int triple(int x, int y=3)");
    // triple(7) calls the pointer parameter, not the function, so it keeps one argument.
    assertTrue(output, output.contains("\nint triple(int x, int y) {") && output.contains("{ return triple(7); }\n"));
    // a new name with a new return type; the parameters kept as they are written
    output = LauncherProcess.output(myConfig, "action", "ChangeSignature", GARAGE + "Vehicle.h", "497", "long gap(const char *name, int *count, int &out)");
    assertTrue(output, output.contains("\nlong gap(const char *name, int *count, int &out);\n") &&
                       output.contains("\nlong gap(const char *name, int *count, int &out)\n{ return 0; }\n"));
  }

  /** A C++ member function: its calls through a pointer or an object, not an overload's; a const virtual one with its overrides. */
  @Test
  public void changeSignatureOfACppMemberFunctionRewritesItsCallsNotItsOverloads() throws Exception {
    String output = LauncherProcess.output(myConfig, "action", "ChangeSignature", GARAGE + "Vehicle.h", "112", "void honk(int times, double pitch)");
    assertTrue(output, output.contains("    virtual void honk(int times);\n    virtual void honk(int times, double pitch);\n"));
    assertTrue(output, output.contains("void Vehicle::honk(int times) {}\nvoid Vehicle::honk(int times, double pitch) {}\n"));
    // Only the two-argument call is rewritten, with its arguments swapped into the new order.
    assertTrue(output, output.contains("    v->honk(2);\n    v->honk(2, 1.5);\n"));
    output = LauncherProcess.output(myConfig, "action", "ChangeSignature", GARAGE + "Vehicle.h", "449", "int area(int scale, int extra=0)");
    // The new parameter's value 0 is passed, so s.area(2) becomes s.area(2, 0).
    assertTrue(output, output.contains("int area(int scale, int extra) {") && output.contains("int measure(Square s) { return s.area(2, 0); }\n"));
    // reordered, a parameter that a call leaves out takes its default value there
    Path garage = copyOf(GARAGE);
    Files.writeString(garage.resolve("Vehicle.h"), Files.readString(garage.resolve("Vehicle.h")).replace("int area(int scale)", "int area(int scale, int extra = 1)"));
    output = LauncherProcess.output(myConfig, "action", "ChangeSignature", garage.resolve("Vehicle.h").toString(), "449", "int area(int extra, int scale)");
    // With extra = 1 as its default and the order now (extra, scale), the call s.area(2) becomes
    // s.area(1, 2).
    assertTrue(output, output.contains("int measure(Square s) { return s.area(1, 2); }\n"));
    // a virtual function with its family, as Rename takes it: the overrides' declarations, definitions and calls
    output = LauncherProcess.output(myConfig, "action", "ChangeSignature", GARAGE + "Vehicle.h", "41", "int wheels(int axle=2) const");
    // The value 2 for axle is passed by every call of the family, through v and through c.
    assertTrue(output, output.contains("    virtual int wheels(int axle) const = 0;\n") && output.contains("    return v->wheels(2) + c->wheels(2) + v->seats();\n"));
    assertTrue(output, output.contains("class Bike : public Vehicle { public: int wheels(int axle) const; };\n" +
                                       "class Truck : public Car { public: int wheels(int axle) const { return 6; } };\n") &&
                       output.contains("int Car::wheels(int axle) const { return 4; }\nint Bike::wheels(int axle) const { return 2; }\n"));
  }

  /**
   * A function of a struct-typed parameter with its definition, a base class's constructor called by initializers, a member
   * defined in another block of its class's namespace; Rename of a field its constructor's initializer names, of a static member
   * used in another block of its namespace.
   */
  @Test
  public void changeSignatureAndRenameReachInitializersAndNamespaceBlocks() throws Exception {
    String header = com.jetbrains.objc.OCLauncherTest.MEMBERS + "Vehicle.h";
    // Each row is an action, the text whose offset in the header is taken, a new signature or
    // name, and then fragments that must all appear.
    String[][] cases = {{"ChangeSignature", "box_w", "int box_w(struct Box *b, int k=0)",
                         "int box_w(struct Box *b, int k);", "int box_w(struct Box *b, int k) {", "return box_w(&x, 0); }"},
                        {"ChangeSignature", "Animal(int", "Animal(int legs, int tail=1)", "Dog::Dog() : Animal(4, 1) {}", "Kitten() : Animal(4, 1) {}"},
                        {"ChangeSignature", "sound", "int sound(int volume=3) const", "int Dog::sound(int volume) const {"},
                        {"RenameElement", "m_value", "total", "private: int total; };", "Counter::Counter(int start) : total(start) {}"},
                        {"RenameElement", "s_made", "s_count", "int Registry::s_count = 0;", "Registry::Registry() { s_count++; } }"}};
    for (String[] each : cases) {
      String output = LauncherProcess.output(myConfig, "action", each[0], header, com.jetbrains.objc.OCLauncherTest.offset(header, each[1]), each[2]);
      // The fragments start at index 3.
      for (int i = 3; i < each.length; i++) assertTrue(output, output.contains(each[i]));
    }
    // a function of a namespace whose parameter is a class of it: the parameters read in the namespace's block
    Path source = copyOf(com.jetbrains.objc.OCLauncherTest.MEMBERS).resolve("Vehicle.cpp");
    String output = LauncherProcess.output(myConfig, "action", "ChangeSignature", source.toString(),
                                           com.jetbrains.objc.OCLauncherTest.offset(source.toString(), "one("), "int first(Nib **pack, int size)");
    // Inside the namespace's block the parameter type reads Nib, without pen::.
    assertTrue(output, output.contains("namespace pen { int first(Nib **pack, int size)\n{ return size; } }\n"));
  }

  /** At a call or a message, the function or method it calls, not the one around it; at a call of none of the project's, none. */
  @Test
  public void changeSignatureAtACallChangesTheFunctionOrMethodCalled() throws Exception {
    String main = "samples/Figures/Shapes/main.m";
    String output = LauncherProcess.output(myConfig, "action", "ChangeSignature", main, com.jetbrains.objc.OCLauncherTest.offset(main, "twice(1.5)"),
                                           "double twice(double value, double factor=2)");
    assertTrue(output, output.contains("\ndouble twice(double value, double factor);\n") && output.contains("    circle.radius = twice(1.5, 2);\n"));
    output = LauncherProcess.output(myConfig, "action", "ChangeSignature", "samples/Shapes/main.m",
                                    com.jetbrains.objc.OCLauncherTest.offset("samples/Shapes/main.m", "times:3"), "(void)times:(int)count scaleBy:(double)factor");
    assertTrue(output, output.contains("- (void)times:(int)count scaleBy:(double)factor;\n") && output.contains("    [shape times:3 scaleBy:2];\n"));
    output = LauncherProcess.output(myConfig, "action", "ChangeSignature", main, com.jetbrains.objc.OCLauncherTest.offset(main, "NSLog"), "void NSLog(int x)");
    // NSLog is no function of the project, so the refactoring is refused and nothing is written.
    assertTrue(output, output.contains("Dialog: Change Signature: Cannot perform refactoring.") && !output.contains("changed:"));
  }

  @Test
  public void changeSignatureOfABlockRewritesItsParameters() throws Exception {
    String output = LauncherProcess.output(myConfig, "action", "ChangeSignature", "src/test/data/objc/block.m", "57", "int ^(int value, int factor)");
    // The block literal takes the new parameter, and its body stays.
    assertTrue(output, output.contains("    run(^int(int value, int factor) {\n        return value * 2;\n    });\n"));
  }

  @Test
  public void aNewParameterWithoutAValueIsRefused() throws Exception {
    String output = LauncherProcess.output(myConfig, "action", "ChangeSignature", "samples/Shapes/Shape.h", "144", "(double)areaBy:(double)scale");
    assertTrue(output, output.contains("Dialog: Change Signature: The new parameter 'scale' needs a value for the calls"));
  }

  /**
   * A function's new signature that does not read as a declaration (a comma missing, a name that is no identifier, no return
   * type): nothing is written; a constructor's has no return type.
   */
  @Test
  public void aSignatureThatIsNoDeclarationIsRefused() throws Exception {
    for (String signature : new String[]{"int twice(int value int factor)", "int 2x(int value)", "twice(int value)"}) {
      String output = LauncherProcess.output(myConfig, "action", "ChangeSignature", "samples/Figures/Shapes/Shape.m", "199", signature);
      // The three signatures lack a comma, use a name that is no identifier, and have no return
      // type.
      assertTrue(output, output.contains("Dialog: Change Signature: Cannot read the signature '" + signature + "'") && !output.contains("changed:"));
    }
    String output = LauncherProcess.output(myConfig, "action", "ChangeSignature", GARAGE + "Vehicle.h", "385", "Cog(int n, int m=1)");
    // A constructor's signature without a return type is accepted, unlike twice(int value) above.
    assertTrue(output, output.contains("Cog::Cog(int n, int m) : size(n) {}\n") && output.contains("class Cog { public: Cog(int n, int m); ~Cog();"));
  }

  @Test
  public void introduceParameterAddsItToTheMethodAndItsCalls() throws Exception {
    String output = LauncherProcess.output(myConfig, "action", "OCIntroduceParameter", "samples/Shapes/Shape.m", "183", "unit");
    assertTrue(output, output.contains("- (double)area:(double)unit {\n    return _sides * unit;\n"));
    assertTrue(output, output.contains("NSLog(@\"%f\", [shape area:2.5] * 4);\n"));
    // an expression of self: a call passes its receiver's
    output = LauncherProcess.output(myConfig, "action", "OCIntroduceParameter", "samples/Figures/Shapes/Shape.m", "157-166", "title");
    // describe read self's name. A call passes its receiver's instead, here circle.name.
    assertTrue(output, output.contains("- (NSString *)describe:(NSString *)title {\n") && output.contains("[circle area], [circle describe:circle.name]);\n"));
    // in a C function: a new last parameter of its declaration, definition and calls
    output = LauncherProcess.output(myConfig, "action", "OCIntroduceParameter", "samples/Figures/Shapes/Shape.m", "239", "factor");
    assertTrue(output, output.contains("double twice(double value, int factor);\n") && output.contains("double twice(double value, int factor) {\n    return value * factor;\n") &&
                       output.contains("    circle.radius = twice(1.5, 2);\n"));
    // a receiver of a cast or a conditional, in parentheses
    Path account = copyOfAccount();
    int at = Files.readString(account).indexOf("self.owner");
    output = LauncherProcess.output(myConfig, "action", "OCIntroduceParameter", account.toString(), at + "-" + (at + 10), "name");
    // The receivers are parenthesized. Without that, "(Account *)acct.owner" would cast
    // acct.owner, and "count ? acct : nil.owner" would take .owner of nil alone.
    assertTrue(output, output.contains("[(Account *)acct summary:((Account *)acct).owner], [count ? acct : nil summary:(count ? acct : nil).owner]);\n"));
  }

  @Test
  public void aMessageToAMethodsParameterHasTheReturnTypeOfTheMethodItResolvesTo() throws Exception {
    Path shape = copyOfShapes().resolve("Shape.m");
    String text = new String(Files.readAllBytes(shape)).replace("@end\n\n@implementation Circle",
      "- (double)twice:(Shape *)other {\n    double sum = [other area] * 2;\n    return sum;\n}\n@end\n\n@implementation Circle");
    Files.write(shape, text.getBytes());
    String offset = String.valueOf(text.indexOf("[other area]"));
    String output = LauncherProcess.output(myConfig, "action", "OCIntroduceVariable", shape.toString(), offset, "paws");
    // Typed double, as area returns in the Shape that other resolves to.
    assertTrue(output, output.contains("    double paws = [other area];\n    double sum = paws * 2;\n"));
  }

  /** Circle.m of a copy of Figures, holding the implementation of src/test/data/account/Account.h (put beside it). */
  private static Path copyOfAccount() throws Exception {
    Path shapes = copyOf("samples/Figures").resolve("Shapes");
    // Account.h is copied without REPLACE_EXISTING, so it must not already be in the copy.
    // Account.m then overwrites Circle.m.
    Files.copy(Path.of("src/test/data/account/Account.h"), shapes.resolve("Account.h"));
    return Files.copy(Path.of("src/test/data/account/Account.m"), shapes.resolve("Circle.m"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
  }

  private static Path copyOfShapes() throws Exception {
    return copyOf("samples/Shapes");
  }

  private static Path copyOf(String folder) throws Exception {
    Path from = new File(folder).toPath();
    // The target folder is not created here. The first path Files.walk yields, the root itself,
    // creates it when copied.
    Path to = Files.createTempDirectory("sample").resolve(from.getFileName());
    try (Stream<Path> paths = Files.walk(from)) {
      // Files.walk yields each folder before its entries, so a folder is copied as an empty one
      // before its files. The root relativizes to an empty path, which resolves to the target
      // itself.
      for (Path path : (Iterable<Path>)paths::iterator) Files.copy(path, to.resolve(from.relativize(path).toString()));
    }
    return to;
  }

  @Test
  public void moveTakesAFileIntoTheChosenGroupAndItsFolder() throws Exception {
    Path to = copyOfShapes();
    String project = new File(to.toFile(), "Shapes.xcodeproj").getPath();
    // The group has to exist before Move can name it.
    LauncherProcess.output(myConfig, "action", "OCNewGroup", project, "Shapes", "Name=Models");
    String output = LauncherProcess.output(myConfig, "action", "Move", project, "Shapes/Shape.h", "To group=Models");
    // Deleted and then Created: the file moves on disk into the group's folder, not only in the
    // project tree.
    assertTrue(output, output.contains("Deleted: Shape.h\nCreated: Models/Shape.h\n"));
    assertTrue(output, output.contains("      Models\n        Shape.h\n"));
    assertTrue(new File(to.toFile(), "Models/Shape.h").exists());
  }

  /** Two calls of the function in one file: each takes the new argument. */
  @Test
  public void changeSignatureOfAFunctionRewritesTwoCallsInOneFile() throws Exception {
    Path to = copyOf("samples/Figures");
    Path main = to.resolve("Shapes/main.m");
    // Two calls on one line, both rewritten by a single change.
    Files.writeString(main, Files.readString(main).replace("twice(1.5)", "twice(1.5) + twice(0.5)"));
    String output = LauncherProcess.output(myConfig, "action", "ChangeSignature", to.resolve("Shapes/Shape.m").toString(), "199", "int twice(int value, int factor=2)");
    assertTrue(output, output.contains("    circle.radius = twice(1.5, 2) + twice(0.5, 2);\n"));
  }
}
