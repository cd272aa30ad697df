package com.jetbrains.objc;

import com.intellij.idea.LauncherProcess;
import com.jetbrains.cidr.actions.XcodeProjectEditTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The Objective-C, C and C++ jobs from the launcher, behind the license check, as the plug-in
 * descriptor joins them to the stand-in host: file types, parsing and highlighting, the symbol
 * tables at project open, inspections, quick fixes and intentions, .strings files.
 */
public class OCLauncherTest {
  /**
   * The trailing slash is needed because file names are appended directly.
   */
  static final String SOURCES = "samples/HelloApp/HelloApp/";
  private File myConfig;

  @Before
  public void setUp() throws Exception {
    // Obtained again before every test.
    myConfig = LauncherProcess.configWithEvaluation();
  }

  private String launch(String... args) throws Exception {
    return LauncherProcess.output(myConfig, args);
  }

  static void assertContainsAll(String output, String... expected) {
    // The message carries the whole output, so a failure shows what was printed.
    for (String each : expected) assertTrue(each + " in\n" + output, output.contains(each));
  }

  /** A copy of the file in a new folder of its own, which a fix may change. */
  static File copy(String path) throws Exception {
    // Each copy gets its own new folder, so a fix changes only this copy. The name is kept because
    // the output names the file, e.g. "AppDelegate.m after the fix".
    File copy = new File(Files.createTempDirectory("objc").toFile(), new File(path).getName());
    Files.copy(new File(path).toPath(), copy.toPath());
    return copy;
  }

  /** The classes of the vehicles project's copies: a derived class's derived class, each overriding the pure virtual function. */
  public static final String VEHICLE_CLASSES = "class Vehicle { public: virtual int wheels() const = 0; int seats(); };\n" +
                                               "class Car : public Vehicle { public: int wheels() const; int doors; };\n" +
                                               "class Truck : public Car { public: int wheels() const { return 6; } };\n";

  /** A namespace holding a pure virtual function's class, and classes deriving from it outside the namespace. */
  public static final String SHOP = "namespace shop { class Tool { public: virtual int weight() = 0; }; int hours() { return 10; } " +
                                    "struct Bay { int number; }; int opened; }\n" +
                                    "class Drill : public shop::Tool { public: int weight() { return 3; } };\n" +
                                    "class Saw : public shop::Tool { public: int teeth; };\n";

  /** A namespace holding types, a class using them and a class deriving from it, and the block reopened to define the class's members. */
  public static final String GEO = "namespace geo {\nenum Color { RED, GREEN };\nstruct Point { int x; int y; };\n" +
                                   "class Shape { public: int get(); virtual int area() const; Color color; Point origin; int size; };\n" +
                                   "class Rect : public Shape { public: int area() const { return 1; } };\nColor pick();\n}\n";
  /**
   * The source includes Vehicle.h because vehicles() writes the header under that name.
   */
  public static final String GEO_SOURCE = "#include \"Vehicle.h\"\nnamespace geo { int Shape::get() { color = RED; return size + area() + origin.x; } " +
                                          "int Shape::area() const { return size; } }\nint use(geo::Rect *r) { return r->area(); }\n";
  /** Locals of the namespace's type named without its qualifier in its blocks, and a member function defined with the qualifier out of them. */
  public static final String GEO_LOCALS = "#include \"Vehicle.h\"\nnamespace geo { int f() { Point p; p.x = 1; return p.x; } " +
                                          "int Shape::area() const { Point q; return q.y; } }\nint geo::Shape::get() { color = RED; return size; }\n";

  /** A header of a namespace whose functions are declared with its typedef, in an include guard, and a block of the namespace defining them. */
  public static final String REAL = "#ifndef GEO_H\n#define GEO_H\nnamespace geo {\ntypedef double real;\nstruct Point { real x; real y; };\n" +
                                    "real distance(const Point &a, const Point &b);\n" +
                                    "class Shape { public: virtual real area() const = 0; virtual real perimeter() const; };\n" +
                                    "class Circle : public Shape { public: real r; real area() const; real perimeter() const; };\n" +
                                    "class Rect : public Shape { public: Rect(real w); real w; real area() const; bool operator==(const Rect &other) const; };\n" +
                                    "class Triangle : public Shape { public: real perimeter() const; };\n}\n#endif\n";
  public static final String REAL_SOURCE = "#include \"Vehicle.h\"\nnamespace geo {\nreal distance(const Point &a, const Point &b) { return a.x - b.x; }\n" +
                                           "real Circle::area() const { return r * r; }\nRect::Rect(real w) : w(w) {}\nreal Rect::area() const { return w; }\n" +
                                           "bool Rect::operator==(const Rect &other) const { return w == other.w; }\n}\n" +
                                           "double use(geo::Point p) { return geo::distance(p, p); }\n";

  /**
   * A struct-typed parameter, constructor initializers (a field's, a base class's), a namespace's types in a block of it and
   * through "using namespace", members defined in another block of their class's namespace.
   */
  public static final String MEMBERS = "src/test/data/members/";

  /** The offset of the text's first occurrence in the file. */
  public static String offset(String file, String text) throws Exception {
    // indexOf gives the character index, not the byte index, of the first match only. If the text
    // is absent the result is "-1", which is passed on as an offset.
    return String.valueOf(Files.readString(Path.of(file)).indexOf(text));
  }

  /** A copy of the project src/test/data/vehicles in a new folder, its Vehicle.h and Vehicle.cpp holding the texts given. */
  public static File vehicles(String header, String source) throws Exception {
    Path from = new File("src/test/data/vehicles").toPath(), to = Files.createTempDirectory("vehicles");
    try (Stream<Path> paths = Files.walk(from)) {
      // Files.walk yields the root first, which maps to the new folder that already exists;
      // without REPLACE_EXISTING that first copy throws. Parents come before their children, so
      // each folder exists before files are copied into it.
      for (Path path : (Iterable<Path>)paths::iterator) Files.copy(path, to.resolve(from.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
    }
    // Written after the copy so these texts replace the project's own Vehicle.h and Vehicle.cpp.
    Files.writeString(to.resolve("Vehicle.h"), header);
    Files.writeString(to.resolve("Vehicle.cpp"), source);
    return to.toFile();
  }

  @Test
  public void openingASourceShowsItsTypeTreeAndHighlighting() throws Exception {
    String output = launch("open", SOURCES + "AppDelegate.m");
    assertContainsAll(output, "File type: ObjectiveC", "IMPLEMENTATION (", "METHOD (", "MESSAGE_EXPRESSION (", "ASSIGNMENT_EXPRESSION (",
                      "RETURN_STATEMENT (", "'@implementation': OC.KEYWORD", "'\"greeting\"': OC.STRING", "'[': OC.BRACKETS");
    assertContainsAll(launch("open", SOURCES + "AppDelegate.h"), "File type: ObjectiveC", "INTERFACE (", "PROPERTY (");
    assertContainsAll(launch("open", "src/test/data/objc/parentheses.c"), "File type: ObjectiveC", "FUNCTION_DEFINITION (", "PAREN_EXPRESSION (");
    assertContainsAll(launch("open", SOURCES + "Info.plist"), "File type: plist (Property List files)");
  }

  @Test
  public void inspectionsReportTheUnusedMacroAndInstanceVariableOnly() throws Exception {
    String output = launch("open", SOURCES + "AppDelegate.m");
    assertContainsAll(output, "WARNING (66,78) line 4 'FAREWELL_KEY': Macro 'FAREWELL_KEY' is never used [UnusedMacro]",
                      "WARNING (137,149) line 7 '_launchCount': Instance variable '_launchCount' is never used [UnusedInstanceVariable]");
    // Both of these are used in the file, so neither may be reported.
    assertFalse(output, output.contains("GREETING_KEY' is never used") || output.contains("_lastGreeting' is never used"));
    String clean = launch("open", SOURCES + "main.m");
    // Only the Problems section is checked. Both headings must be present and in this order,
    // otherwise substring throws.
    assertFalse(clean, clean.substring(clean.indexOf("Problems:"), clean.indexOf("Annotations:")).contains("WARNING"));
    // pointers as the others
    assertContainsAll(launch("open", "src/test/data/objc/unused.m"), "'plainCount' is never used", "'unusedTitle' is never used",
                      "'unusedPointer' is never used", "'_hits' is never used", "'_caption' is never used", "'_cursor' is never used");
  }

  @Test
  public void spellCheckingReportsAMisspeltCommentWordButNotAStructUseOrPropertyAttributes() throws Exception {
    String output = launch("open", "src/test/data/objc/typo.m");
    assertContainsAll(output, "TYPO (6,13) line 1 'recieve': Typo: In word 'recieve' [SpellCheckingInspection]",
                      "TYPO (29,35) line 2 'Pointt': Typo: In word 'Pointt'");
    assertFalse(output, output.contains("(55,61) line 3 'Pointt'") || output.contains("'nonatomic': Typo") || output.contains("'readonly': Typo"));
  }

  @Test
  public void dataFlowReportsAVariableThatIsAlwaysNilWhereUsed() throws Exception {
    assertContainsAll(launch("open", SOURCES + "AppDelegate.m"),
                      "WARNING (569,583) line 17 'previousWindow': Local variable 'previousWindow' is always nil here [AlwaysNullVariable]");
  }

  @Test
  public void safeDeleteFixRemovesTheUnusedInstanceVariable() throws Exception {
    File file = copy(SOURCES + "AppDelegate.m");
    // Offset 140 lies inside '_launchCount', which the warning reports at (137,149).
    assertContainsAll(launch("fix", file.getPath(), "140"), "Safe delete the instance variable '_launchCount'");
    String fixed = launch("fix", file.getPath(), "140", "Safe delete");
    // The deleted declaration leaves its indented line empty rather than removing it.
    assertContainsAll(fixed, "--- AppDelegate.m after the fix:", "@implementation AppDelegate {\n    \n    NSString *_lastGreeting;");
    // Only the text after the fix is checked, because the fix's own name above it mentions
    // _launchCount.
    assertFalse(fixed, fixed.substring(fixed.indexOf("after the fix:")).contains("_launchCount"));
  }

  @Test
  public void safeDeleteFixRemovesTheWholeUnusedProperty() throws Exception {
    String fixed = launch("fix", copy("src/test/data/objc/box.m").getPath(), "85", "Safe delete");
    assertContainsAll(fixed, "Applied: Safe delete the property 'depth'", "@property (nonatomic) int width;\n\n- (int)area;");
  }

  @Test
  public void intentionRemovesUnnecessaryParentheses() throws Exception {
    File file = copy("src/test/data/objc/parentheses.c");
    assertContainsAll(launch("fix", file.getPath(), "32"), "Remove Unnecessary Parentheses");
    assertContainsAll(launch("fix", file.getPath(), "32", "Parentheses"), "  int c = a + b;\n");
  }

  @Test
  public void intentionDeclaresTheMethodInTheInterfaceOfItsHeader() throws Exception {
    String fixed = launch("fix", SOURCES + "AppDelegate.m", "300", "Declare method in interface");
    assertContainsAll(fixed, "--- AppDelegate.h after the fix:", "UIWindow *window;\n" +
                      "- (BOOL)application:(UIApplication *)application didFinishLaunchingWithOptions:(NSDictionary *)launchOptions;\n@end");
  }

  @Test
  public void stringsFileOpensWithItsPairsAndHighlighting() throws Exception {
    String output = launch("open", SOURCES + "en.lproj/Localizable.strings");
    assertContainsAll(output, "File type: Strings", "LOCALIZED_STRING (41,70)", "STRING_LITERAL '\"greeting\"'",
                      "'\"Hello, world!\"': OC.STRING", "': OC.BLOCK_COMMENT");
  }

  @Test
  public void openingTheProjectBuildsItsTablesAndListsEveryFile() throws Exception {
    LauncherProcess process = LauncherProcess.run(myConfig, "open", "samples/HelloApp");
    // The cache build is reported on the error stream, not the output.
    assertTrue(process.err, process.err.contains("Caches build in"));
    // File names are matched only from the project view on. indexOf gives -1 if the heading is
    // missing, and substring then throws.
    String files = process.out.substring(process.out.indexOf("Project view (Files):"));
    assertContainsAll(files, "Localizable.strings", "AppDelegate.m", "Info.plist", "App.xcconfig");
  }

  /** Go to implementation of a pure virtual function, from its declaration and from a call: the overriding functions defined out of their class and in it. */
  @Test
  public void definitionsOfAVirtualFunctionListTheOverridesDefinedInTheirClassToo() throws Exception {
    File copy = Files.createTempDirectory("vehicles").toFile();
    XcodeProjectEditTest.copy(new File("src/test/data/vehicles"), copy);
    File source = new File(copy, "Vehicle.cpp");
    // The appended call goes through a base pointer, so the lookup from the call must still list
    // the overrides.
    Files.writeString(source.toPath(), "int count(Vehicle *v) { return v->wheels(); }\n", StandardOpenOption.APPEND);
    // One lookup starts from the declaration in the original header, the other from the call
    // appended to the copy.
    for (String output : new String[]{launch("definitions", "src/test/data/vehicles/Vehicle.h", "32"), launch("definitions", source.getPath(), "96")}) {
      // The heading plus exactly two overrides: Car's, defined out of its class, and Truck's,
      // defined in it.
      assertEquals(output, 3, output.split("\n").length);
      assertTrue(output, output.startsWith("Definitions of wheels:\n"));
      assertTrue(output, output.contains("\n  wheels (Vehicle.cpp) -> Vehicle.cpp:2: int Car::wheels() const { return 4; }\n"));
      assertTrue(output, output.contains("\n  wheels (Vehicle.h) -> Vehicle.h:3: struct Truck : Car { int wheels() const { return 6; } };\n"));
    }
    // of a class in a namespace, derived from through its qualified name
    File shop = new File(vehicles(SHOP, ""), "Vehicle.h");
    // The offset is the first "weight", in Tool's pure virtual declaration. Only Drill is expected
    // because Saw does not override it.
    assertEquals("Definitions of weight:\n  weight (Vehicle.h) -> Vehicle.h:2: class Drill : public shop::Tool { public: int weight() { return 3; } };\n",
                 launch("definitions", shop.getPath(), String.valueOf(SHOP.indexOf("weight"))));
    // of a class in a namespace, derived from in the namespace, defined in the namespace's block reopened
    File geo = new File(vehicles(GEO, GEO_SOURCE), "Vehicle.h");
    // Vehicle.cpp:2 is GEO_SOURCE's second line (index 1), where the reopened namespace block
    // defines Shape::area. GEO.indexOf("area") lands on Shape's declaration, the first occurrence.
    assertEquals("Definitions of area:\n  area (Vehicle.cpp) -> Vehicle.cpp:2: " + GEO_SOURCE.split("\n")[1] + "\n" +
                 "  area (Vehicle.h) -> Vehicle.h:5: class Rect : public Shape { public: int area() const { return 1; } };\n",
                 launch("definitions", geo.getPath(), String.valueOf(GEO.indexOf("area"))));
    // defined in another block of the namespace than its class
    assertEquals("Definitions of sound:\n  sound (Vehicle.cpp) -> Vehicle.cpp:7: int Dog::sound() const { return m_legs; } }\n",
                 launch("definitions", MEMBERS + "Vehicle.h", offset(MEMBERS + "Vehicle.h", "sound")));
  }

  /**
   * A function declared and defined in blocks of its namespace, with its typedef: its declaration and definition refer to each other;
   * in a member defined in a block of the namespace, its class's name is the class, not its constructor.
   */
  @Test
  public void aFunctionOfANamespaceIsOneWithItsDefinitionInABlockOfIt() throws Exception {
    File dir = vehicles(REAL, REAL_SOURCE);
    String h = new File(dir, "Vehicle.h").getPath(), cpp = new File(dir, "Vehicle.cpp").getPath();
    assertEquals("distance -> Vehicle.h:6: real distance(const Point &a, const Point &b);\n",
                 launch("declaration", cpp, String.valueOf(REAL_SOURCE.indexOf("distance"))));
    assertEquals("distance -> Vehicle.cpp:3: real distance(const Point &a, const Point &b) { return a.x - b.x; }\n",
                 launch("declaration", h, String.valueOf(REAL.indexOf("distance"))));
    assertEquals("Usages of distance(const Point &a, const Point &b):\n" +
                 "  Vehicle.cpp:3: real distance(const Point &a, const Point &b) { return a.x - b.x; }\n" +
                 "  Vehicle.cpp:9: double use(geo::Point p) { return geo::distance(p, p); }\n",
                 launch("usages", h, String.valueOf(REAL.indexOf("distance"))));
    // "Rect &other" first occurs in the operator== parameter. REAL's index 8 is its ninth line,
    // the class Rect, not the constructor Rect::Rect defined in Vehicle.cpp.
    assertEquals("Rect -> Vehicle.h:9: " + REAL.split("\n")[8] + "\n", launch("declaration", cpp, String.valueOf(REAL_SOURCE.indexOf("Rect &other"))));
  }
}
