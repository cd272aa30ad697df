/*
 * Opens C, C++ and Objective-C files through the launcher and checks the annotations it prints:
 * severity, character range, line, the text covered and the message. Some tests then run "fix" at
 * a character offset, optionally with the start of a fix's name, and check either the offered
 * fixes or the changed file it prints. Files under src/test/data are read in place and only copied
 * before a fix; tests that change sources work on temporary copies made by copyOf, copyOfSample or
 * copyOfProject, with offsetOf finding the offset of a piece of text in such a copy.
 */
package com.jetbrains.objc;

import com.intellij.idea.LauncherProcess;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

import static com.jetbrains.objc.OCLauncherTest.assertContainsAll;
import static org.junit.Assert.*;

/**
 * The Objective-C annotator from the launcher: the names and messages it reports against the
 * project's tables, its fix, and the rules of where a name counts as declared.
 */
public class OCAnnotatorTest {
  /**
   * A path prefix shared with OCLauncherTest; file names are appended to it directly.
   */
  private static final String SOURCES = OCLauncherTest.SOURCES;
  /**
   * Launcher configuration from configWithEvaluation, passed to every launcher call.
   */
  private File myConfig;

  @Before
  public void setUp() throws Exception {
    myConfig = LauncherProcess.configWithEvaluation();
  }

  /** A copy of the sample project in a new folder, which a test may change. */
  private static File copyOfSample() throws Exception {
    return copyOf("samples/HelloApp", "HelloApp");
  }

  /** A copy of the sample folder in a new folder: its sources' folder of the name. */
  private static File copyOf(String folder, String sources) throws Exception {
    final Path from = new File(folder).toPath();
    // The target is a child of the new temporary folder that does not yet exist; the first walked
    // path is the root itself, whose relative path is empty, so its copy creates this folder.
    final Path to = Files.createTempDirectory("annotator").resolve(from.getFileName());
    // Files.walk lists a directory before its contents, so each folder is created by Files.copy
    // before its files are copied into it; try-with-resources closes the walk's open directories.
    try (Stream<Path> paths = Files.walk(from)) {
      // A for loop over the stream's iterator rather than forEach, so the checked IOException of
      // Files.copy can propagate out of the method.
      for (Path path : (Iterable<Path>)paths::iterator) Files.copy(path, to.resolve(from.relativize(path).toString()));
    }
    return new File(to.toFile(), sources);
  }

  @Test
  public void openReportsUndeclaredNamesAndMessagesAndNothingInAFileWithoutMistakes() throws Exception {
    // Greeter.m has three problems: an unknown type, a message no interface declares, and an
    // undeclared identifier.
    assertContainsAll(LauncherProcess.output(myConfig, "open", SOURCES + "Greeter.m"), "Annotations:\n",
                      "ERROR (114,122) line 9 'Farewell': Unknown type name 'Farewell'",
                      "WARNING (178,189) line 10 '[self wave]': Method 'wave' is not declared in any interface",
                      "ERROR (192,199) line 10 'missing': Undeclared identifier 'missing'");
    // Files without mistakes end right after the "Annotations:" heading, with no entries.
    for (String clean : new String[]{"Greeter.h", "main.m"}) {
      String output = LauncherProcess.output(myConfig, "open", SOURCES + clean);
      assertTrue(output, output.endsWith("Annotations:\n"));
    }
  }

  @Test
  public void aClassOfAnotherFileIsKnownUntilItsDeclarationIsRemoved() throws Exception {
    File sources = copyOfSample();
    String greeter = new File(sources, "Greeter.m").getPath();
    // Phrase is declared in Greeter.h, so Greeter.m knows it at first.
    assertFalse(LauncherProcess.output(myConfig, "open", greeter).contains("Unknown type name 'Phrase'"));
    File header = new File(sources, "Greeter.h");
    // Renaming the interface in the header leaves both uses of Phrase in Greeter.m unknown, so the
    // header is read again on the next open.
    Files.write(header.toPath(), new String(Files.readAllBytes(header.toPath())).replace("@interface Phrase", "@interface Sentence").getBytes());
    assertContainsAll(LauncherProcess.output(myConfig, "open", greeter), "ERROR (69,75) line 7 'Phrase': Unknown type name 'Phrase'",
                      "ERROR (90,96) line 8 'Phrase': Unknown type name 'Phrase'");
  }

  /** "instancetype" is no unknown type: a message to a method returning it has the type of the receiving class. */
  @Test
  public void aMessageOfInstancetypeHasTheTypeOfItsReceiver() throws Exception {
    File sources = copyOf("samples/Figures", "Shapes");
    File header = new File(sources, "Shape.h");
    // Adds a class method returning instancetype after area's declaration in the copied Shape.h.
    Files.write(header.toPath(), new String(Files.readAllBytes(header.toPath())).replace("- (double)area;", "- (double)area;\n+ (instancetype)unit;").getBytes());
    File main = new File(sources, "main.m");
    // Appends a function that assigns [Circle unit] to an int, so the message's type, Circle *,
    // shows in the warning.
    Files.write(main.toPath(), (new String(Files.readAllBytes(main.toPath())) + "\nvoid made(void) {\n    int made = [Circle unit];\n}\n").getBytes());
    assertFalse(LauncherProcess.output(myConfig, "open", header.getPath()).contains("Unknown type name"));
    assertContainsAll(LauncherProcess.output(myConfig, "open", main.getPath()),
                      "'[Circle unit]': Incompatible pointer to integer conversion from 'Circle *' to 'int'");
  }

  @Test
  public void breakAndContinueOutsideALoopAndATryWithoutCatchOrFinallyAreReported() throws Exception {
    String output = LauncherProcess.output(myConfig, "open", "src/test/data/objc/statements.m");
    assertContainsAll(output, "ERROR (240,246) line 14 'break;': 'break' statement is outside of a loop or switch",
                      "ERROR (251,260) line 15 'continue;': 'continue' statement is outside of a loop",
                      "ERROR (265,292) line 16 '@try { n = 1; }': Missing @catch or @finally");
    // Exactly three errors: splitting on "  ERROR" gives one more piece than there are errors,
    // since each error is followed by its text.
    assertEquals(output, 3, output.split("  ERROR").length - 1);
  }

  @Test
  public void aForwardClassWithoutInterfaceAnUndeclaredSynthesizedPropertyAndAMacroCallOfTooManyArguments() throws Exception {
    String file = "src/test/data/objc/forward.m";
    assertContainsAll(LauncherProcess.output(myConfig, "open", file),
                      "WARNING (34,41) line 2 'Missing': Can't find interface 'Missing' in the project and external files",
                      "ERROR (175,180) line 10 'total': Property 'total' is not declared in interface 'Counter'",
                      "ERROR (227,243) line 12 'TWICE(_count, 1)': Too many arguments for a macro call, expected 1");
    // Offset 35 lies inside 'Missing' at (34,41); the fix lists both an interface and a protocol
    // to create.
    assertContainsAll(LauncherProcess.output(myConfig, "fix", file, "35"), "Create interface 'Missing'", "Create protocol 'Missing'");
  }

  @Test
  public void excessElementsOfABracedInitializerAreReportedAndRemovedByTheFix() throws Exception {
    String file = "src/test/data/objc/initializers.c";
    String output = LauncherProcess.output(myConfig, "open", file);
    // Besides the excess-element warnings, a string longer than its char array is reported.
    assertContainsAll(output, "WARNING (21,22) line 1 '4': Excess elements in initializer",
                      "ERROR (38,44) line 2 '{1, 2}': Excess elements in scalar initializer",
                      "WARNING (112,113) line 5 '3': Excess elements in initializer",
                      "WARNING (213,219) line 8 '\"abcd\"': Initializer string is too long for array of chars");
    assertFalse(output, output.contains("must be const") || output.contains("'{1, 2, 3}'") || output.contains("line 6"));
    // The fix writes to the file, so it runs on a temporary copy and the test data stays as it is.
    File copy = File.createTempFile("initializers", ".c");
    Files.copy(new File(file).toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    // Offset 21 is the excess element '4' at (21,22); removing it leaves the declaration int
    // pair[2] = {1, 2};.
    assertContainsAll(LauncherProcess.output(myConfig, "fix", copy.getPath(), "21", "Remove"), "int pair[2] = {1, 2};\n");
  }

  /** Protocols that adopt each other, and a number subscripted in a function: the file is annotated to its end. */
  @Test
  public void protocolsAdoptingEachOtherAndASubscriptedNumberAreReported() throws Exception {
    String output = LauncherProcess.output(myConfig, "open", "src/test/data/objc/cycle.m");
    // Both missing methods are reported on the class name Both, and the file is annotated to its
    // last line.
    assertTrue(output, output.endsWith("Annotations:\n" +
                                       "  WARNING (129,133) line 9 'Both': Method 'left' from protocol 'Left' is not implemented\n" +
                                       "  WARNING (129,133) line 9 'Both': Method 'right' from protocol 'Right' is not implemented\n" +
                                       "  ERROR (188,194) line 13 'number': Subscripted value is not an array\n"));
  }

  @Test
  public void theCastFixPutsASumInParentheses() throws Exception {
    File copy = File.createTempFile("format", ".c");
    Files.copy(new File("src/test/data/objc/format.c").toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    // The cast goes around the whole sum, (char *)(a + b), not around a alone.
    assertContainsAll(LauncherProcess.output(myConfig, "fix", copy.getPath(), "124", "Insert cast"), "    printf(\"%s\", (char *)(a + b));\n");
  }

  @Test
  public void fixDeclaresTheMethodInTheInterface() throws Exception {
    String greeter = new File(copyOfSample(), "Greeter.m").getPath();
    // Offset 180 lies inside '[self wave]' at (178,189); without a fix name the offered fixes are
    // listed.
    assertContainsAll(LauncherProcess.output(myConfig, "fix", greeter, "180"), "Declare method 'wave' in interface 'Greeter'");
    // With a fix name the fix is applied, and the changed header Greeter.h is printed though the
    // fix was run in Greeter.m.
    assertContainsAll(LauncherProcess.output(myConfig, "fix", greeter, "180", "Declare method"), "--- Greeter.h after the fix:",
                      "@interface Greeter\n- (Phrase *)greet;\n- (int)wave;\n@end\n");
  }

  @Test
  public void importFixIncludesTheHeaderThatDeclaresAnUnknownName() throws Exception {
    File header = new File(copyOfSample(), "Owner.h");
    // A fresh header that uses AppDelegate without importing the header that declares it.
    Files.write(header.toPath(), "@interface Owner\n- (AppDelegate *)delegate;\n@end\n".getBytes());
    // Offset 25 falls inside the name AppDelegate, which begins at offset 20 of this text.
    assertContainsAll(LauncherProcess.output(myConfig, "fix", header.getPath(), "25"), "Import 'AppDelegate.h'");
    // The import is placed at the top of the file, before the interface.
    assertContainsAll(LauncherProcess.output(myConfig, "fix", header.getPath(), "25", "Import"), "--- Owner.h after the fix:\n#import \"AppDelegate.h\"\n@interface Owner\n");
  }

  @Test
  public void localsParametersAndInstanceVariablesOfTheClassOrItsSuperclassCountAsDeclared() throws Exception {
    String output = LauncherProcess.output(myConfig, "open", "src/test/data/objc/scopes.m");
    assertContainsAll(output, "ERROR (136,141) line 9 'later': Undeclared identifier 'later'");
    // Splitting with limit -1 keeps trailing empty pieces, so the count of pieces minus one is the
    // exact number of matches: one, for 'later'.
    assertEquals(output, 1, output.split("Undeclared identifier|Unknown type name|is not declared in any interface", -1).length - 1);
  }

  @Test
  public void aFileWithAnIncludeNotFoundHasNothingReported() throws Exception {
    // An include that cannot be found stops all reporting for the file, not just for the names it
    // would declare.
    String output = LauncherProcess.output(myConfig, "open", "src/test/data/objc/unknownInclude.m");
    assertTrue(output, output.endsWith("Annotations:\n"));
  }

  @Test
  public void aValueOfAnIncompatibleTypeIsReportedWhereItIsAssigned() throws Exception {
    String output = LauncherProcess.output(myConfig, "open", "src/test/data/objc/types.m");
    assertContainsAll(output, "WARNING (12,18) line 1 '\"many\"': Incompatible pointer to integer conversion from 'char *' to 'int'",
                      "WARNING (67,73) line 5 '\"more\"': Incompatible pointer to integer conversion from 'char *' to 'int'");
    // Exactly the two assignments of string literals to ints are reported.
    assertEquals(output, 2, output.split("Incompatible", -1).length - 1);
  }

  /** A message has the return type of the method the receiver's class answers it with; a cast, its type. */
  @Test
  public void aMessageOrCastOfAnObjectGivenToAnIntIsReported() throws Exception {
    String output = LauncherProcess.output(myConfig, "open", "src/test/data/objc/messageTypes.m");
    assertContainsAll(output, "WARNING (132,147) line 8 '[disc describe]': Incompatible pointer to integer conversion from 'Disc *' to 'int'",
                      "WARNING (199,210) line 10 '[Disc unit]': Incompatible pointer to integer conversion from 'Disc *' to 'int'",
                      "WARNING (227,240) line 11 '(Disc *)sizes': Incompatible pointer to integer conversion from 'Disc *' to 'int'",
                      "WARNING (300,307) line 13 '@(size)': Incompatible pointer to integer conversion from 'id' to 'int'");
    // Exactly four incompatible conversions, one each for a message, a class message, a cast and a
    // boxed expression, whose type is id.
    assertEquals(output, 4, output.split("Incompatible", -1).length - 1);
  }

  @Test
  public void numbersCallsAndOperatorsHaveTheirCTypesSoAPointerFromANumberIsReported() throws Exception {
    String output = LauncherProcess.output(myConfig, "open", "src/test/data/objc/operatorTypes.c");
    // Every literal, call and operator result is given its C type: an int sum, a double argument,
    // a char literal, a shifted int.
    assertContainsAll(output, "WARNING (77,82) line 4 '5 + 1': Incompatible integer to pointer conversion from 'int' to 'int *'",
                      "ERROR (98,108) line 5 'twice(2.0)': 'double' is not compatible with 'char *'",
                      "line 8 ''a'': Incompatible integer to pointer conversion from 'char' to 'char *'",
                      "line 10 '-sizes[0] << 2': Incompatible integer to pointer conversion from 'int' to 'long *'",
                      "line 11 '(d = 2.0)': 'double' is not compatible with 'float *'",
                      "line 14 '2147483648': Incompatible integer to pointer conversion from 'long' to 'long *'",
                      "line 15 '0x80000000u + (*q)++': Incompatible integer to pointer conversion from 'unsigned int' to 'int *'",
                      "line 16 '1.5f': 'float' is not compatible with 'double *'");
    // Counts every annotation line, of either severity: eight, one per expected message.
    assertEquals(output, 8, output.split("\n  (ERROR|WARNING) \\(").length - 1);
  }

  /** A template's parameters are declared for its body: T is a type there, and a's type depends on it. */
  @Test
  public void theTemplateParametersAreKnownInTheTemplate() throws Exception {
    String output = LauncherProcess.output(myConfig, "open", "src/test/data/objc/templates.cpp");
    assertTrue(output, output.endsWith("Annotations:\n"));
  }

  /** A reference keeps its "&": one without an initializer or constructor arguments is reported, a global one binds to any object. */
  @Test
  public void aReferenceNeedsAnInitializerThatNeedNotBeConst() throws Exception {
    String output = LauncherProcess.output(myConfig, "open", "src/test/data/objc/references.cpp");
    // Only the two references without an initializer are reported; the whole list is compared to
    // the end of the output.
    assertTrue(output, output.endsWith("Annotations:\n  ERROR (23,25) line 3 '&b': Declaration of reference variable requires the initializer\n" +
                                       "  ERROR (46,48) line 5 '&c': Declaration of reference variable requires the initializer\n"));
  }

  @Test
  public void optimizeImportsDropsTheImportOfAFileThatDeclaresNothingTheFileUses() throws Exception {
    File file = new File(copyOfSample(), "Unused.m");
    // The file uses Greeter but nothing from AppDelegate.h.
    Files.write(file.toPath(), "#import \"Greeter.h\"\n#import \"AppDelegate.h\"\n\nGreeter *makeGreeter() {\n    return 0;\n}\n".getBytes());
    // Only the AppDelegate.h import is dropped; the Greeter.h import and the blank line after it
    // stay.
    assertContainsAll(LauncherProcess.output(myConfig, "action", "OptimizeImports", file.getPath(), "0"),
                      "--- HelloApp/Unused.m changed:\n#import \"Greeter.h\"\n\nGreeter *makeGreeter() {\n");
  }

  /**
   * In C++ this and the members of the class (and of its bases) in a member function's body, defined in the class or out of it;
   * the names of a namespace after "using namespace"; an enum of a class, a class of a namespace, by their qualified names;
   * in a namespace block its types (of its locals too) and, in a block reopened, the members of its class in a member function defined
   * there; the names of the namespace around the class in a member function defined with the qualifier out of its blocks.
   */
  @Test
  public void cppNamesOfTheClassesAndNamespacesAroundAreDeclared() throws Exception {
    String box = "class Box { public: int w; int twice(); Box &grow(int n) { w += n; return *this; } };\n" +
                 "int Box::twice() { return w * 2 + this->w + grow(1).w; }\n";
    String cars = "#include \"Vehicle.h\"\nint Vehicle::seats() { return 4; }\nint Car::wheels() const { return doors + this->doors + 4; }\n";
    String fleet = "namespace fleet { const int LIMIT = 8; int room() { return LIMIT; } }\nusing namespace fleet;\nint f() { return room() + LIMIT; }\n";
    String modes = "class Box { public: enum Mode { UP, DOWN }; Mode mode; };\n" +
                   "int f(Box *b, int k) { Box::Mode m = Box::UP; return m == Box::DOWN || b->mode == Box::UP; }\n";
    String shop = "#include \"Vehicle.h\"\nint use(shop::Tool *t) { return t->weight() + shop::hours(); }\n" +
                  "int bays() { shop::Bay bay; return bay.number; }\n";
    File geo = OCLauncherTest.vehicles(OCLauncherTest.GEO, OCLauncherTest.GEO_SOURCE);
    // Each pair is the text given to OCLauncherTest.vehicles as header and source; the Vehicle.cpp
    // in the folder it returns must have no annotations.
    for (String[] files : new String[][]{{"", box}, {OCLauncherTest.VEHICLE_CLASSES, cars}, {"", fleet}, {"", modes}, {OCLauncherTest.SHOP, shop},
                                         {OCLauncherTest.GEO, OCLauncherTest.GEO_LOCALS}}) {
      String output = LauncherProcess.output(myConfig, "open", new File(OCLauncherTest.vehicles(files[0], files[1]), "Vehicle.cpp").getPath());
      assertTrue(output, output.endsWith("Annotations:\n"));
    }
    // geo was built once before the loop; both its header and its source must be free of
    // annotations.
    for (String file : new String[]{"Vehicle.h", "Vehicle.cpp"}) {
      String output = LauncherProcess.output(myConfig, "open", new File(geo, file).getPath());
      assertTrue(output, output.endsWith("Annotations:\n"));
    }
    // a namespace's types in its blocks and after "using namespace", members defined in another block: no problem at all
    for (String file : new String[]{"Vehicle.h", "Vehicle.cpp"}) {
      String output = LauncherProcess.output(myConfig, "open", OCLauncherTest.MEMBERS + file);
      // These two files must also have an empty Problems section, not just an empty annotation
      // list.
      assertTrue(output, output.endsWith("Problems:\n\nAnnotations:\n"));
    }
    // not a parameter of a function before it in a namespace block
    String parameter = "namespace geo { int f(int a) { return a; } int g() { return a; } }\n";
    assertTrue(LauncherProcess.output(myConfig, "open", new File(OCLauncherTest.vehicles("", parameter), "Vehicle.cpp").getPath())
                 .endsWith("Annotations:\n  ERROR (60,61) line 1 'a': Undeclared identifier 'a'\n"));
  }

  /** A copy of the sample project samples/NAME in a new folder, with TEXT appended to each FILE of it given as FILE, TEXT. */
  static File copyOfProject(String name, String... appended) throws Exception {
    final Path from = new File("samples/" + name).toPath();
    final Path to = Files.createTempDirectory("annotator").resolve(name);
    try (Stream<Path> paths = Files.walk(from)) {
      for (Path path : (Iterable<Path>)paths::iterator) Files.copy(path, to.resolve(from.relativize(path).toString()));
    }
    for (int i = 0; i < appended.length; i += 2) {
      Files.write(to.resolve(appended[i]), appended[i + 1].getBytes(), java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
    }
    return to.toFile();
  }

  private static String offsetOf(File file, String text) throws Exception {
    return String.valueOf(new String(Files.readAllBytes(file.toPath())).indexOf(text));
  }

  @Test
  public void aCppMemberHasTheVisibilityOfItsAccessSectionAndATagDefinitionIsNotUseless() throws Exception {
    // Text appended to Solid.cpp of a copy of Solids: a struct's members are public by default, a
    // class's private, and access sections set visibility for members after them.
    File solid = new File(copyOfProject("Solids", "Solid.cpp", "struct P { int x; }; int fx(P p) { return p.x; }\n" +
                                                              "class Q { int y; }; int fq(Q q) { return q.y; }\n" +
                                                              "template<typename T> struct W { int w; };\n" +
                                                              "class A { public: A(int w); int get(); private: int w; };\n" +
                                                              "A::A(int w) : w(w) {}\nint A::get() { return w; }\n" +
                                                              "class A2 { protected: int p; };\n" +
                                                              "class B : public A2 { public: int get(); int in() { return p; } };\n" +
                                                              "int B::get() { return p; }\n"), "Solid.cpp");
    String output = LauncherProcess.output(myConfig, "open", solid.getPath());
    // Q's y is private, since class members default to private, so q.y in a free function is
    // reported.
    assertContainsAll(output, "line 10 'q.y': PRIVATE 'Q::y' is inaccessible");
    // Not reported: p.x of a struct, the template struct as a useless type name, A's private w in
    // its own constructor and member, or A2's protected p in a subclass.
    assertFalse(output, output.contains("'p.x'") || output.contains("Useless type name") || output.contains("'A::w' is inaccessible") ||
                        output.contains("'A2::p' is inaccessible"));
    // The fix adds a public section for y and a private section after it, so members that follow
    // keep their visibility.
    assertContainsAll(LauncherProcess.output(myConfig, "fix", solid.getPath(), offsetOf(solid, "q.y"), "Make field 'y' public"),
                      "class Q {\npublic:\n    int y;\nprivate:\n}; int fq");
  }

  /**
   * What a compiler takes has nothing reported: in C a typedef of its tag's name, an anonymous enum,
   * a pointer to const as a field that is assigned, a cast to void, a size_t (of a system header) as an integer;
   * in C++ a class of the file as the type of each parameter, a destructor, an operator the class
   * declares, a call of a function template (its type the argument given or deduced), a pointer to
   * a derived class given to one to its base, a friend function (no member, seeing the private ones),
   * a pointer to pointer to a class as a parameter after the definition of the class's constructor,
   * a free operator of a namespace that "using namespace" brings in.
   */
  @Test
  public void ordinaryCAndCppCodeHasNothingReported() throws Exception {
    // C code appended to greet.c of a copy of HelloTool, covering each of the C cases listed
    // above.
    File greet = new File(copyOfProject("HelloTool", "HelloTool/greet.c", "typedef struct Node { int value; struct Node *next; } Node;\n" +
                                                                        "int f(Node *n) { Node m = {1, 0}; return n->value + m.value; }\nenum { LOW, HIGH };\n" +
                                                                        "struct G { const char *name; int n; };\nvoid label(struct G g) { g.name = \"world\"; }\n" +
                                                                        "typedef int (*NodeFilter)(const Node *n);\nint count(NodeFilter f);\nint leaf(const Node *n) { return !n->next; }\n" +
                                                                        "NodeFilter first = leaf;\nint run(void) { return count(leaf) + first(0); }\n" +
                                                                        "#include <string.h>\nint copy(const char *arg, const char *text) { char w[8]; (void)arg;\n" +
                                                                        "  size_t len = strlen(text); if (len >= sizeof(w)) return 1; w[len] = '\\0'; return 0; }\n"),
                           "HelloTool/greet.c");
    String output = LauncherProcess.output(myConfig, "open", greet.getPath());
    assertTrue(output, output.endsWith("Annotations:\n"));
    // C++ code appended to Solid.cpp, covering each C++ case listed above; Cube and Solid are
    // taken as declared by the sample, with Cube convertible to Solid.
    File solid = new File(copyOfProject("Solids", "Solid.cpp", "class Box { public: ~Box() {} int w; Box &operator+=(int n) { w += n; return *this; }\n" +
                                                              "  Box &operator-=(int n); };\nBox &Box::operator-=(int n) { w -= n; return *this; }\n" +
                                                              "int area(Box *p) { return p->w; }\nint side(Box &b) { b += 2; b -= 1; return b.w; }\n" +
                                                              "template<typename T> T biggest(T a, T b) { return a > b ? a : b; }\n" +
                                                              "int pick() { return biggest<int>(4, 3) + biggest(1, 2); }\n" +
                                                              "double base(Cube *c) { Solid *s = c; return s->volume(); }\n" +
                                                              "class Pair { friend int sum(const Pair &p); int a, b; public: Pair() : a(1), b(2) {} };\n" +
                                                              "int sum(const Pair &p) { return p.a + p.b; }\n" +
                                                              "class Tile { public: Tile(int id); };\nTile::Tile(int id) {\n}\n" +
                                                              "int total(Tile **tiles, int count) { return 0; }\nint one(Tile **t) { return 0; }\n" +
                                                              "class Tank { public: int level(int k); };\nint level(int k) { return k; }\nint Tank::level(int k) { return k + 1; }\n" +
                                                              "namespace geo { struct Point { double x; }; Point operator+(const Point &a, const Point &b); }\n" +
                                                              "using namespace geo;\nPoint moved(Point origin, Point offset) { return origin + offset; }\n"), "Solid.cpp");
    output = LauncherProcess.output(myConfig, "open", solid.getPath());
    // The Problems section must be empty as well as the annotation list.
    assertTrue(output, output.endsWith("Problems:\n\nAnnotations:\n"));
  }

  /**
   * A protocol's property is the adopting class's (and id<P>'s), a readonly one is assignable where
   * a class extension redeclares it readwrite, an instance variable has its section's visibility and
   * resolves by its name in its class's methods, and super in a category is the class's superclass.
   */
  @Test
  public void objectiveCMembersOfProtocolsExtensionsSectionsAndCategoriesAreFoundAsTheCompilerFindsThem() throws Exception {
    // Two appends to a copy of Figures: declarations to Shapes/Circle.h and implementations to
    // Shapes/Circle.m, which the open below reads.
    File figures = copyOfProject("Figures", "Shapes/Circle.h",
      "@protocol Dimmer\n@property (nonatomic) int level;\n@end\n@interface Lamp : NSObject <Dimmer>\n" +
      "@property (nonatomic, readonly) int watts;\n@end\n@interface Plug : NSObject {\n@public\n    int serial;\n@protected\n" +
      "    double _scale;\n}\n@end\n@interface Circle (Extra)\n- (double)bigger;\n@end\n",
      "Shapes/Circle.m",
      "@interface Lamp ()\n@property (nonatomic, readwrite) int watts;\n@end\n@implementation Lamp\n@synthesize level = _level;\n" +
      "- (void)dim {\n    self.level = self.level - 1;\n    self.watts = 40;\n}\n@end\n" +
      "void dimAll(id<Dimmer> d) {\n    d.level = 2;\n}\n@implementation Plug\n- (void)check {\n    char *p = _scale;\n}\n@end\n" +
      "int serialOf(Plug *plug) {\n    plug->serial = 3;\n    return plug->serial + (int)plug->_scale;\n}\n" +
      "@implementation Circle (Extra)\n- (double)bigger {\n    return [super area] * 2;\n}\n@end\n");
    String output = LauncherProcess.output(myConfig, "open", new File(figures, "Shapes/Circle.m").getPath());
    // Only the annotation part is compared, in full, so the list must be exactly the two errors
    // below.
    String annotations = output.substring(output.indexOf("Annotations:\n"));
    // _scale, a double, is assigned to a char pointer inside Plug's method; outside the class, the
    // @protected _scale is inaccessible while the @public serial is not.
    assertEquals(output, "Annotations:\n  ERROR (442,448) line 27 '_scale': 'double' is not compatible with 'char *'\n" +
                         "  ERROR (537,549) line 32 'plug->_scale': PROTECTED 'Plug._scale' is inaccessible\n", annotations);
  }

  @Test
  public void aMemberFunctionThatNoFileDefinesIsReportedAndItsFixDefinesItInTheCppFile() throws Exception {
    String header = new File(copyOfProject("Solids"), "Solid.h").getPath();
    String output = LauncherProcess.output(myConfig, "open", header);
    // Offset 187 in the fix below lies inside 'diagonal()' at (185,195).
    assertTrue(output, output.endsWith("Annotations:\n  WARNING (185,195) line 11 'diagonal()': Function 'diagonal' is not implemented\n"));
    // The definition is added to Solid.cpp, after its existing code, with a return of 0.
    assertContainsAll(LauncherProcess.output(myConfig, "fix", header, "187", "Implement the function"),
                      "--- Solid.cpp after the fix:", "    return 6;\n}\n\ndouble Cube::diagonal()\n{\n    return 0;\n}");
  }

  @Test
  public void theMissingSwitchCasesOrDefaultAreAddedToTheSwitch() throws Exception {
    // The first switch lacks GREEN and BLUE; the second, on c + 1, has no cases at all.
    File greet = new File(copyOfProject("HelloTool", "HelloTool/greet.c",
                                        "enum Color { RED, GREEN, BLUE };\nint pick(enum Color c) {\n  switch (c) {\n    case RED: return 1;\n  }\n" +
                                        "  switch (c + 1) {\n  }\n  return 0;\n}\n"), "HelloTool/greet.c");
    // offsetOf finds "switch (c)" only at the first switch, since the second reads "switch (c +
    // 1)".
    assertContainsAll(LauncherProcess.output(myConfig, "fix", greet.getPath(), offsetOf(greet, "switch (c)"), "Create the missing switch cases"),
                      "    case RED: return 1;\n      case GREEN:\n          break;\n      case BLUE:\n          break;\n  }\n");
    // A switch on an expression that is not of the enum type gets only a default case.
    assertContainsAll(LauncherProcess.output(myConfig, "fix", greet.getPath(), offsetOf(greet, "switch (c + 1)"), "Create the missing default case"),
                      "  switch (c + 1) {\n      default:\n          break;\n  }\n");
    // in C++ a compared boolean is 1 or 0; '\n' is no 'n'
    File solid = new File(copyOfProject("Solids", "Solid.cpp", "int pick(int x) {\n  switch (x) {\n    case 1: return 1;\n" +
                                                              "    case (true == true): return 2;\n    case '\\n': case 'n': return 3;\n  }\n  return 0;\n}\n"), "Solid.cpp");
    String output = LauncherProcess.output(myConfig, "open", solid.getPath());
    // (true == true) equals 1 and duplicates case 1, while '\n' and 'n' differ, so 'n' is not
    // reported.
    assertTrue(output, output.contains("'case (true == true):': Duplicate case value") && !output.contains("'case 'n':'"));
  }

  @Test
  public void aCallOfAFunctionDefinedLaterInTheFileIsAnImplicitDeclarationAndOneOfAnIncludedFileIsNot() throws Exception {
    // util.h defines twice, and main.c includes it and calls later before later's definition.
    File project = copyOfProject("HelloTool", "HelloTool/util.h", "int twice(int x) { return 2 * x; }\n",
                                 "HelloTool/main.c", "#include \"util.h\"\nint more(void) { return twice(21) + later(1); }\nint later(int y) { return y; }\n");
    File main = new File(project, "HelloTool/main.c");
    String output = LauncherProcess.output(myConfig, "open", main.getPath());
    assertContainsAll(output, "'later': Implicit declaration of function 'later'");
    // twice comes from an included file, so it is not an implicit declaration.
    assertFalse(output, output.contains("function 'twice'"));
    // Two fixes are offered for later: declare it ahead, or move its definition above the call.
    assertContainsAll(LauncherProcess.output(myConfig, "fix", main.getPath(), offsetOf(main, "later(1)")), "Predefine function 'later'", "Move function 'later' above");
  }

  @Test
  public void theFixRemovesTheInitializerOfAnExternVariableWithItsEqualsSign() throws Exception {
    File greet = new File(copyOfProject("HelloTool", "HelloTool/greet.c", "extern int limit = 5;\n"), "HelloTool/greet.c");
    // The offset of the initializer value, which is where the problem is reported.
    String offset = offsetOf(greet, "5;");
    assertContainsAll(LauncherProcess.output(myConfig, "open", greet.getPath()), "'5': Extern variable can't have an initializer");
    // The fix removes "= 5" with its equals sign; the "}" before is the end of the sample's
    // existing code.
    assertContainsAll(LauncherProcess.output(myConfig, "fix", greet.getPath(), offset, "Remove the initializer"), "}\nextern int limit;\n");
  }

  @Test
  public void theInterfaceMethodsTheImplementationLacksAreAddedBeforeItsEnd() throws Exception {
    // Appended to Shape.m of a copy of Shapes: Lamp adopts a protocol with one required and one
    // optional method and implements neither.
    File lamp = new File(copyOfProject("Shapes", "Shape.m", "@protocol Dimmable\n- (void)dim;\n@optional\n- (void)flicker;\n@end\n" +
                                                            "@interface Lamp : NSObject <Dimmable>\n@end\n@implementation Lamp\n@end\n"), "Shape.m");
    String output = LauncherProcess.output(myConfig, "open", lamp.getPath());
    assertContainsAll(output, "'Lamp': Method 'dim' from protocol 'Dimmable' is not implemented");
    // An @optional method is not reported.
    assertFalse(output, output.contains("'flicker' from"));
    // "Lamp\n@end" first occurs in the implementation, so the fix runs at its name.
    assertContainsAll(LauncherProcess.output(myConfig, "fix", lamp.getPath(), offsetOf(lamp, "Lamp\n@end"), "Implement required"),
                      "@implementation Lamp\n- (void)dim {\n}\n\n@end\n");
    String shape = lamp.getPath();
    // A second fix on the same file, at the Shape class of the sample, adds its missing instance
    // and class methods before its @end.
    assertContainsAll(LauncherProcess.output(myConfig, "fix", shape, "36", "Implement required methods of interface 'Shape'"),
                      "--- Shape.m after the fix:", "    return _sides * 2.5;\n}\n- (void)scaleBy:(double)factor times:(int)count {\n}\n\n" +
                                                    "+ (Shape *)unitShape {\n}\n\n@end\n");
  }

  @Test
  public void aCallThroughAParameterOrLocalPointerToAFunctionIsCheckedAsTheFunctionsCall() throws Exception {
    // h is a local function pointer with one int parameter, so h(v, v) has one argument too many.
    File main = new File(copyOfProject("Figures", "Shapes/main.m", "int apply(int (*f)(int), int v) { int (*h)(int) = f; return f(v) + h(v, v); }\n"),
                         "Shapes/main.m");
    String output = LauncherProcess.output(myConfig, "open", main.getPath());
    assertContainsAll(output, "'h(v, v)': Too many arguments, expected 1");
    // Calls through f and h count as calls of functions.
    assertFalse(output, output.contains("Called object is not a function"));
  }
}
