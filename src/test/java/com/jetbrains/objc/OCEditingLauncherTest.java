package com.jetbrains.objc;

import com.intellij.idea.LauncherProcess;
import com.jetbrains.cidr.actions.XcodeProjectEditTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Editing Objective-C from the launcher, behind the license check, as the plug-in
 * descriptor joins the searchers, contributors and the formatter to the stand-in host.
 */
public class OCEditingLauncherTest {
  /**
   * This is shared by every test of the class and set once in setUp.
   */
  private static File ourConfig;

  @BeforeClass
  public static void setUp() throws Exception {
    ourConfig = LauncherProcess.configWithEvaluation();
  }

  static String launch(String... args) throws Exception {
    LauncherProcess process = LauncherProcess.run(ourConfig, args);
    // A nonzero exit fails the test, with standard output and error as the message. Only standard
    // output is returned, so the assertions never see the error text.
    assertEquals(process.out + process.err, 0, process.exitCode);
    return process.out;
  }

  /** A copy of the sample project holding the test file. */
  static File inProject(String testFile) throws Exception {
    // Each call makes a new temporary folder, so two calls never share edits, even within one
    // test.
    Path dir = Files.createTempDirectory("project");
    Path source = new File("samples/Figures").toPath();
    try (Stream<Path> paths = Files.walk(source)) {
      for (Path path : (Iterable<Path>)paths::iterator) {
        // The walk's first entry is the source folder, which resolves to dir, already created.
        // REPLACE_EXISTING keeps that copy from throwing, and folders come before their files.
        Files.copy(path, dir.resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
      }
    }
    Path target = dir.resolve("Shapes").resolve(testFile);
    // There is no REPLACE_EXISTING here, so the copy throws if Shapes already holds a file of this
    // name.
    Files.copy(new File("src/test/resources/objc/" + testFile).toPath(), target);
    // the file joins the project's group, so that it is in the project's scope
    Path pbxproj = dir.resolve("Shapes.xcodeproj/project.pbxproj");
    // This is main.m's entry in the project file. The first replace puts a file reference with a
    // new id before that entry, and the second adds the id after main.m's reference wherever it is
    // followed by a comma. If the text is not found, neither replace changes anything and the file
    // stays outside the project scope.
    String reference = "2D0000000000000000000001 /* main.m */";
    Files.writeString(pbxproj, Files.readString(pbxproj)
      .replace(reference + " = {", "2D0000000000000000000099 = {isa = PBXFileReference; path = " + testFile + "; sourceTree = \"<group>\"; };\n" + reference + " = {")
      .replace(reference + ",", reference + ", 2D0000000000000000000099,"));
    return target.toFile();
  }

  @Test
  public void quickDefinitionShowsAFunctionPredeclarationUpToItsSemicolon() throws Exception {
    // Each hit prints a "--- file:line" header followed by its text, here the predeclaration up to
    // its ";".
    assertTrue(launch("action", "QuickImplementations", "src/test/data/objc/predeclaration.m", "5").endsWith("--- predeclaration.m:1\nint twice(int x)\n;\n"));
    // on a call, the declaration its name refers to and the definition
    assertTrue(launch("action", "QuickImplementations", "samples/Figures/Shapes/main.m", "180")
                 .endsWith("--- Shape.h:9\ndouble twice(double value);\n--- Shape.m:15\ndouble twice(double value) {\n    return value * 2;\n}\n"));
  }

  @Test
  public void reformatIndentsABadlyIndentedFile() throws Exception {
    // The whole printed file is compared, so any added or missing blank line fails.
    assertEquals("#import \"Messy.h\"\n\n@implementation Messy\n- (int)sum:(int)a with:(int)b\n{\n    int s = a + b;\n" +
                 "    if (s > 10) {\n        return s;\n    }\n    for (int i = 0; i < b; i++)\n        s += i;\n    return s;\n}\n@end\n\n" +
                 "int twice(int x)\n{\n    return x * 2;\n}\n", launch("reformat", inProject("Messy.m").getPath()));
  }

  /** C++'s catch, which lexes as an identifier, takes the space before its parentheses as the code style asks. */
  @Test
  public void reformatPutsTheSpaceBeforeTheParenthesesOfACppCatch() throws Exception {
    assertTrue(launch("reformat", "src/test/data/objc/catch.cpp").contains("    } catch (int e) {\n"));
    // A NAME=value argument overrides that code style setting for this run.
    assertTrue(launch("reformat", "src/test/data/objc/catch.cpp", "SPACE_BEFORE_CATCH_PARENTHESES=false").contains("    } catch(int e) {\n"));
  }

  /** What a fix writes is laid out by the code style: a predeclaration has no space before its semicolon. */
  @Test
  public void aFixWritesAFunctionPredeclarationAsTheCodeStyleAsks() throws Exception {
    Path file = Files.createTempDirectory("predefine").resolve("halve.c");
    Files.writeString(file, "int more(void) { return halve(4); }\nint halve(int k) { return k / 2; }\n");
    // 24 is the length of "int more(void) { return ", the start of the call to halve, which has no
    // declaration before it.
    assertTrue(launch("fix", file.toString(), "24", "Predefine").contains("int halve(int k);\n\nint more(void)"));
  }

  /** Brace placement of classes, methods and statements, member and case indents, spaces around operators and in declarations. */
  @Test
  public void reformatAppliesTheCodeStyleRules() throws Exception {
    assertEquals("#import \"Shape.h\"\n" +
                 "#import \"Circle.h\"\n" +
                 "\n" +
                 "@interface Square : Shape {\n" +
                 "  @private\n" +
                 "    int side;\n" +
                 "}\n" +
                 "@property (nonatomic) double edge;\n" +
                 "\n" +
                 "- (void)grow:(int)by times:(int)n;\n" +
                 "@end\n" +
                 "\n" +
                 "@implementation Square\n" +
                 "- (void)grow:(int)by times:(int)n\n" +
                 "{\n" +
                 "    switch (n) {\n" +
                 "        case 0:\n" +
                 "            return;\n" +
                 "        default:\n" +
                 "            side = side + by * n;\n" +
                 "    }\n" +
                 "    while (side > 100) {\n" +
                 "        side--;\n" +
                 "    }\n" +
                 "    [self setEdge:side];\n" +
                 "}\n" +
                 "@end\n",
                 launch("reformat", inProject("Rules.m").getPath()));
  }

  @Test
  public void navigationFindsClassesSymbolsFilesAndTheRelatedHeader() throws Exception {
    // Each hit prints as "name container -> file:line: text", and assertEquals allows no other
    // hits.
    assertEquals("twice Shape.h -> Shape.h:9: double twice(double value);\ntwice Shape.m -> Shape.m:15: double twice(double value) {\n",
                 launch("goto-symbol", "twice", "samples/Figures"));
    String methods = launch("goto-symbol", "area", "samples/Figures");
    // contains is used here, so other hits for area are allowed.
    assertTrue(methods, methods.contains("-area Circle -> Circle.m:4: - (double)area {\n") && methods.contains("-area Shape -> Shape.h:5: - (double)area;\n"));
    // the getter a property generates stands at the property
    assertEquals("-name Shape -> Shape.h:4: @property (nonatomic, copy) NSString *name;\nname Shape -> Shape.h:4: @property (nonatomic, copy) NSString *name;\n",
                 launch("goto-symbol", "name", "samples/Figures"));
    assertEquals("Circle Circle.m -> Circle.m:3: @implementation Circle\n", launch("goto-class", "Cir", "samples/Figures"));
    String files = launch("goto-file", "Sha", "samples/Figures");
    // The file search for "Sha" must not match Circle's files.
    assertTrue(files, files.contains("Shape.h -> ") && files.contains("Shape.m -> ") && !files.contains("Circle"));
    assertTrue(launch("related", "samples/Figures/Shapes/Circle.m").endsWith("Shapes/Circle.h\n"));
    assertTrue(launch("related", "samples/Figures/Shapes/Shape.h").endsWith("Shapes/Shape.m\n"));
    // an enum constant once, in C and in C++
    String colors = "enum Color { RED, GREEN };\n";
    // The full output is compared, so the constant is listed exactly once.
    assertEquals("RED greet.h -> greet.h:8: " + colors, launch("goto-symbol", "RED", OCAnnotatorTest.copyOfProject("HelloTool", "HelloTool/greet.h", colors).getPath()));
    assertEquals("RED Vehicle.h -> Vehicle.h:1: " + colors, launch("goto-symbol", "RED", OCLauncherTest.vehicles(colors, "").getPath()));
  }

  @Test
  public void definitionsOfAClassAndAMethodListTheSubclasses() throws Exception {
    // 46 is on the class name and 118 on area in the sample's Shape.h. The same offsets recur
    // below, so editing that header moves them.
    assertEquals("Definitions of Shape:\n  Shape (Shape.m) -> Shape.m:3: @implementation Shape\n" +
                 "  Circle (Circle.m) -> Circle.m:3: @implementation Circle\n",
                 launch("definitions", "samples/Figures/Shapes/Shape.h", "46"));
    assertEquals("Definitions of area:\n  area (Shape.m) -> Shape.m:5: - (double)area {\n  area (Circle.m) -> Circle.m:4: - (double)area {\n",
                 launch("definitions", "samples/Figures/Shapes/Shape.h", "118"));
    // a protocol's method: the methods defining it, not its own declaration
    File copy = Files.createTempDirectory("figures").toFile();
    XcodeProjectEditTest.copy(new File("samples/Figures"), copy);
    Path shapes = new File(copy, "Shapes").toPath();
    replace(shapes.resolve("Shape.h"), "@interface Shape : NSObject\n", "@protocol Drawable\n- (void)draw;\n@end\n@interface Shape : NSObject <Drawable>\n");
    replace(shapes.resolve("Shape.m"), "@end", "- (void)draw {\n}\n@end");
    replace(shapes.resolve("Circle.m"), "@end", "- (void)draw {\n}\n@end");
    String draw = launch("definitions", shapes.resolve("Shape.h").toString(), "63");
    // Three lines means the heading and the two implementations, so the protocol's own declaration
    // must not appear.
    assertTrue(draw, draw.startsWith("Definitions of draw:\n") && draw.split("\n").length == 3 &&
                     draw.contains("  draw (Shape.m) -> Shape.m:13: - (void)draw {\n") && draw.contains("  draw (Circle.m) -> Circle.m:11: - (void)draw {\n"));
  }

  /** In C++ the structs deriving from the class (OCStructInheritorsSearch), a member's definition and the functions overriding it (OCFunctionInheritorsSearch). */
  @Test
  public void definitionsOfACppClassAndAPureVirtualFunctionListTheInheritors() throws Exception {
    Path dir = Files.createTempDirectory("solids"), source = new File("samples/Solids").toPath();
    try (Stream<Path> paths = Files.walk(source)) {
      // As in inProject, REPLACE_EXISTING is needed for the walk's first entry, dir itself.
      for (Path path : (Iterable<Path>)paths::iterator) Files.copy(path, dir.resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
    }
    // The leading newline adds a blank line before the definition, and the expected Solid.cpp:10
    // counts it.
    Files.writeString(dir.resolve("Solid.cpp"), "\ndouble Cube::volume() const {\n    return side * side * side;\n}\n", StandardOpenOption.APPEND);
    String header = dir.resolve("Solid.h").toString();
    // 7, 42 and 80 are on Solid, volume and scale in the sample's Solid.h.
    assertEquals("Definitions of Solid:\n  Cube (Solid.h) -> Solid.h:8: class Cube : public Solid {\n", launch("definitions", header, "7"));
    assertEquals("Definitions of volume:\n  volume (Solid.cpp) -> Solid.cpp:10: double Cube::volume() const {\n", launch("definitions", header, "42"));
    assertEquals("Definitions of scale:\n  scale (Solid.cpp) -> Solid.cpp:3: void Solid::scale(double factor) {\n", launch("definitions", header, "80"));
  }

  @Test
  public void usagesOfAMethodListTheMessagesSendingIt() throws Exception {
    // from its declaration, and from a message: the method it sends
    for (String[] place : new String[][]{{"samples/Figures/Shapes/Shape.h", "118"}, {"samples/Figures/Shapes/main.m", "220"}}) {
      // Both places, the declaration and a message, must give the same list.
      String usages = launch("usages", place[0], place[1]);
      assertTrue(usages, usages.startsWith("Usages of - (double)area;:\n"));
      assertTrue(usages, usages.contains("  Shape.m:10: return [NSString stringWithFormat:@\"%@ of area %f\", self.name, [self area]];\n"));
      assertTrue(usages, usages.contains("  main.m:8: NSLog(@\"%f %@\", [circle area], [circle describe]);\n"));
    }
  }

  /**
   * In a method a name resolves to an instance variable of its class's interface (the declared one,
   * not the one a property of the matching name would generate, which @synthesize names too); a
   * message to the method the receiver's class, superclass or protocol declares (id<P> too), though
   * a subclass overrides it without declaring it again.
   */
  @Test
  public void namesAndMessagesInMethodsResolveToTheInstanceVariablesAndMethodsTheClassesDeclare() throws Exception {
    File copy = Files.createTempDirectory("figures").toFile();
    XcodeProjectEditTest.copy(new File("samples/Figures"), copy);
    Path shapes = new File(copy, "Shapes").toPath();
    // These edits shift the text, so the offsets and the Shape.h lines below refer to the edited
    // files.
    replace(shapes.resolve("Shape.h"), "@interface Shape : NSObject\n",
            "@protocol Drawable\n- (void)draw;\n@end\n@interface Shape : NSObject <Drawable> {\n    int _sides;\n    double _scale;\n}\n@property double scale;\n");
    replace(shapes.resolve("Shape.m"), "    return 0;\n}\n", "    return _scale * 2.5 + _sides;\n}\n- (void)draw {\n}\n@synthesize scale = _scale;\n");
    replace(shapes.resolve("Circle.m"), "@end", "- (void)draw {\n    [super draw];\n}\n@end\nvoid render(id<Drawable> d) {\n    [d draw];\n}");
    String shape = shapes.resolve("Shape.m").toString(), circle = shapes.resolve("Circle.m").toString();
    // _scale resolves to the declared instance variable, not to the one the property would
    // generate, although @synthesize names it.
    assertEquals("_scale -> Shape.h:8: double _scale;\n", launch("declaration", shape, "71"));
    assertEquals("_sides -> Shape.h:7: int _sides;\n", launch("declaration", shape, "86"));
    assertEquals("Usages of _scale:\n  Shape.m:6: return _scale * 2.5 + _sides;\n  Shape.m:10: @synthesize scale = _scale;\n",
                 launch("usages", shapes.resolve("Shape.h").toString(), "142"));
    assertEquals("area -> Shape.h:12: - (double)area;\n", launch("declaration", shapes.resolve("main.m").toString(), "220"));
    // Both appended messages resolve to the protocol's method: [super draw] in Circle's draw, and
    // [d draw] on an id<Drawable>. Circle declares no draw of its own.
    assertEquals("draw -> Shape.h:4: - (void)draw;\n", launch("declaration", circle, "174"));
    assertEquals("draw -> Shape.h:4: - (void)draw;\n", launch("declaration", circle, "225"));
  }

  /**
   * String.replace changes every occurrence and does nothing when the text is missing, so a
   * mismatched edit leaves the file as it was.
   */
  private static void replace(Path file, String text, String by) throws Exception {
    Files.writeString(file, Files.readString(file).replace(text, by));
  }

  /** The project scope is the files of the Xcode project (the registered scope builder's): a file of its folder that it does not hold is left out. */
  @Test
  public void usagesLeaveOutAFileOfTheFolderThatTheProjectDoesNotHold() throws Exception {
    File copy = Files.createTempDirectory("figures").toFile();
    XcodeProjectEditTest.copy(new File("samples/Figures"), copy);
    // Stray.m holds the same message as main.m but is not in the project file, so it must be left
    // out.
    Files.copy(new File(copy, "Shapes/main.m").toPath(), new File(copy, "Shapes/Stray.m").toPath());
    String usages = launch("usages", new File(copy, "Shapes/Shape.h").getPath(), "118");
    assertTrue(usages, usages.contains("  main.m:8: NSLog(@\"%f %@\", [circle area], [circle describe]);\n"));
    assertFalse(usages, usages.contains("Stray.m"));
  }

  /** Uses in a macro's body and in code not compiled (OCElementInMacroAndNonCompiledCodeReferencesSearch), marked as such. */
  @Test
  public void usagesInMacrosAndNonCompiledCodeAreListedAndMarked() throws Exception {
    File macros = inProject("Macros.m");
    // Shape.h sits beside Macros.m in the copy, and 118 is on area there.
    String usages = launch("usages", new File(macros.getParentFile(), "Shape.h").getPath(), "118");
    assertTrue(usages, usages.contains("  Macros.m:3: #define AREA_OF(s) [s area] [Usage in macro]\n"));
    assertTrue(usages, usages.contains("  Macros.m:8: NSLog(@\"%f\", [shape area]); [Usage in non-compiled code]\n"));
    // The last usage listed must be the one in TWICE_AREA's body, marked as in a macro.
    assertTrue(launch("usages", macros.getPath(), "28").endsWith(":\n  Macros.m:4: #define TWICE_AREA(s) (2 * AREA_OF(s)) [Usage in macro]\n"));
  }

  /** Dot syntax is a member access whose name refers to the property of the qualifier's class. */
  @Test
  public void usagesOfAPropertyListItsDotSyntaxUses() throws Exception {
    assertEquals("Usages of radius:\n  Circle.m:5: double r=self.radius;\n  main.m:7: circle.radius = twice(1.5);\n",
                 launch("usages", "samples/Figures/Shapes/Circle.h", "74"));
  }

  /** The names in @synthesize and a macro call refer to the property, the instance variable and the macro; a generated instance variable's uses to it. */
  @Test
  public void usagesOfAPropertyAndAMacroListSynthesizeAndMacroCalls() throws Exception {
    assertEquals("Usages of count:\n  forward.m:10: @synthesize count = _count, total;\n", launch("usages", "src/test/data/objc/forward.m", "77"));
    assertTrue(launch("usages", "src/test/data/objc/forward.m", "8").endsWith(":\n  forward.m:12: return TWICE(_count, 1);\n"));
    assertEquals("_count -> forward.m:10: @synthesize count = _count, total;\n", launch("declaration", "src/test/data/objc/forward.m", "167"));
    assertEquals("Usages of _count:\n  forward.m:10: @synthesize count = _count, total;\n  forward.m:12: return TWICE(_count, 1);\n",
                 launch("usages", "src/test/data/objc/forward.m", "233"));
    // the instance variable a property generates, declared at the property
    File circle = new File(inProject("Messaging.m").getParentFile(), "Circle.m");
    // Circle.m is overwritten. 66 is 19 + 23 + 24, the two first lines plus "- (double)area {
    // return ", so it is the start of _radius.
    Files.writeString(circle.toPath(), "#import \"Circle.h\"\n@implementation Circle\n- (double)area { return _radius * 2; }\n@end\n");
    assertEquals("_radius -> Circle.h:4: @property (nonatomic) double radius;\n", launch("declaration", circle.getPath(), "66"));
    // The generated variable's declaration at the property comes first, marked "declared in".
    assertEquals("Usages of _radius:\n  declared in Circle.h:4: @property (nonatomic) double radius;\n  Circle.m:3: - (double)area { return _radius * 2; }\n",
                 launch("usages", circle.getPath(), "66"));
  }

  /**
   * The name of a forward declaration refers to the class's interface, and so does a class's name
   * where a category, an implementation or a forward declaration of it is seen too.
   */
  @Test
  public void aForwardClassNameAndAClassNameResolveToTheInterface() throws Exception {
    File circle = new File(inProject("Messaging.m").getParentFile(), "Circle.h");
    Files.write(circle.toPath(), "\n@class Shape;\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);
    assertEquals("Shape -> Shape.h:3: @interface Shape : NSObject\n", launch("declaration", circle.getPath(), "95"));
    assertTrue(launch("usages", new File(circle.getParentFile(), "Shape.h").getPath(), "46").endsWith("\n  Circle.h:7: @class Shape;\n"));
    File shape = new File(circle.getParentFile(), "Shape.h");
    Files.write(shape.toPath(), "@interface Shape (Naming)\n@end\n".getBytes(), StandardOpenOption.APPEND);
    assertEquals("Shape -> Shape.h:3: @interface Shape : NSObject\n", launch("declaration", circle.getPath(), "39"));
    // a category's class name, in its interface and its implementation, refers to the class and is among its usages
    assertEquals("Shape -> Shape.h:3: @interface Shape : NSObject\n",
                 launch("declaration", shape.getPath(), String.valueOf(Files.readString(shape.toPath()).indexOf("Shape (Naming)"))));
    // The category's implementation goes into Shape.m, and its usage is matched without a line
    // number.
    Files.write(new File(circle.getParentFile(), "Shape.m").toPath(), "@implementation Shape (Naming)\n@end\n".getBytes(), StandardOpenOption.APPEND);
    String usages = launch("usages", shape.getPath(), "46");
    assertTrue(usages, usages.contains("\n  Shape.h:10: @interface Shape (Naming)\n") && usages.contains(": @implementation Shape (Naming)\n"));
    // a category the tables give first
    Files.write(circle.toPath(), "@interface Shape (Format)\n@end\n".getBytes(), StandardOpenOption.APPEND);
    assertEquals("Shape -> Shape.h:3: @interface Shape : NSObject\n", launch("declaration", circle.getPath(), "95"));
    File implementation = new File(circle.getParentFile(), "Circle.m");
    Files.write(implementation.toPath(), "\n@class Circle;\nvoid make(void) {\n    Circle *c = [Circle new];\n}\n".getBytes(), StandardOpenOption.APPEND);
    // These are two of the Circle names appended to Circle.m, and each must resolve to the
    // interface.
    for (String offset : new String[]{"191", "204"}) {
      assertEquals("Circle -> Circle.h:3: @interface Circle : Shape\n", launch("declaration", implementation.getPath(), offset));
    }
  }

  /** The qualifier of a C++ name refers to its class or namespace, among whose members the name is found. */
  @Test
  public void aNamespaceQualifierResolvesToTheClassOrNamespace() throws Exception {
    assertFalse(launch("open", "src/test/data/objc/qualifiers.cpp").contains("Undeclared identifier"));
    assertEquals("g -> qualifiers.cpp:2: struct g { static double area() { return 2; } };\n",
                 launch("declaration", "src/test/data/objc/qualifiers.cpp", "115"));
    assertEquals("geo -> qualifiers.cpp:1: namespace geo { double area() { return 1; } }\n",
                 launch("declaration", "src/test/data/objc/qualifiers.cpp", "127"));
  }

  /** The path of an #import refers to the header, of the project or of the SDK. */
  @Test
  public void anImportedPathResolvesToTheHeader() throws Exception {
    // Only the end of the path is pinned, since the folder before it varies.
    assertTrue(launch("declaration", "samples/Figures/Shapes/Circle.h", "10").matches("Shape\\.h -> .*/Shapes/Shape\\.h\n"));
    assertTrue(launch("declaration", "samples/Figures/Shapes/main.m", "12").matches("Foundation/Foundation\\.h -> .*/Foundation\\.framework/Headers/Foundation\\.h\n"));
  }

  @Test
  public void anImageResourceNameResolvesToTheImage() throws Exception {
    // 335 is inside @"star" in the sample's main.m, and the completion test uses 336 there.
    assertTrue(launch("declaration", "samples/Figures/Shapes/main.m", "335").matches("@\"star\" -> .*/Shapes/star\\.png\n"));
  }

  /** A localized string's key, in NSLocalizedString or sent to the main bundle, refers to its line of Localizable.strings. */
  @Test
  public void localizedStringKeysResolveToTheirStringsLineAndAreFoundAndCompleted() throws Exception {
    Path from = new File("samples/HelloApp").toPath();
    Path project = Files.createTempDirectory("strings").resolve("HelloApp");
    try (Stream<Path> paths = Files.walk(from)) {
      // There is no REPLACE_EXISTING here because project does not exist yet, and the walk's first
      // entry creates it.
      for (Path path : (Iterable<Path>)paths::iterator) Files.copy(path, project.resolve(from.relativize(path).toString()));
    }
    Path source = project.resolve("HelloApp/AppDelegate.m");
    Files.write(source, ("\nvoid sign(void) {\n    NSString *a = NSLocalizedString(@\"farewell\", nil);\n" +
                         "    NSString *b = [[NSBundle mainBundle] localizedStringForKey:@\"farewell\" value:@\"\" table:nil];\n}\n").getBytes(),
                java.nio.file.StandardOpenOption.APPEND);
    String text = new String(Files.readAllBytes(source));
    // macro is the key's first character: the call's index plus the length of
    // NSLocalizedString(@".
    int macro = text.indexOf("NSLocalizedString(@\"farewell") + "NSLocalizedString(@\"".length();
    String line = "Localizable.strings:3: \"farewell\" = \"Goodbye\";\n";
    // Adding 2 puts the caret inside the key.
    assertEquals("\"farewell\" -> " + line, launch("declaration", source.toString(), String.valueOf(macro + 2)));
    // Key:@" is 6 characters, so adding 7 lands one character into farewell. The name shown keeps
    // its @.
    assertEquals("@\"farewell\" -> " + line, launch("declaration", source.toString(), String.valueOf(text.indexOf("Key:@\"farewell") + 7)));
    // 74 is on the farewell line of the copy's Localizable.strings. The expected AppDelegate.m
    // lines follow from the sample's length and the appended text.
    String usages = launch("usages", project.resolve("HelloApp/en.lproj/Localizable.strings").toString(), "74");
    assertTrue(usages, usages.contains("  AppDelegate.m:24: NSString *a = NSLocalizedString(@\"farewell\", nil);\n"));
    assertTrue(usages, usages.contains("  AppDelegate.m:25: NSString *b = [[NSBundle mainBundle] localizedStringForKey:@\"farewell\" value:@\"\" table:nil];\n"));
    // At the key's first character nothing is typed yet, so both keys come back.
    assertEquals("greeting\nfarewell\n", launch("complete", source.toString(), String.valueOf(macro)));
  }

  @Test
  public void structureViewShowsMacrosClassesCategoriesAndMembers() throws Exception {
    // open prints more than the Structure view, hence contains.
    String output = launch("open", "src/test/data/structure/Shapes.m");
    assertTrue(output, output.contains("Structure view:\n  Shapes.m\n    SIDES\n    AREA(w, h)\n    Color\n"));
    assertTrue(output, output.contains("    Shape\n      _sides\n      area\n    Shape + Naming\n      name\n    Shape\n      area\n      draw\n"));
  }

  /** A destructor by its name with its "~", an anonymous enum by its constants. */
  @Test
  public void structureViewShowsACppNamespaceWithItsDeclarationsAndAUnion() throws Exception {
    String output = launch("open", "src/test/data/structure/Geometry.cpp");
    assertTrue(output, output.contains("Structure view:\n  Geometry.cpp\n    geo\n      Point\n        x : int\n        y : int\n      area(int, int) : int\n    Value\n      i : int\n      d : double\n" +
                                       "    Prism\n      Prism\n      ~Prism\n    enum {LOW, HIGH}\n      LOW\n      HIGH\n"));
  }

  @Test
  public void keyValueCodingKeysResolveToTheReceiversProperties() throws Exception {
    // 282 is the key of valueForKey: in Person.m, the same place the completion test uses.
    String key = launch("declaration", "src/test/data/kvc/Person.m", "282");
    assertTrue(key, key.contains("age -> Person.m:12: @property int age;"));
    // A key path: each segment against the class of the one before it.
    String path = launch("declaration", "src/test/data/kvc/Person.m", "327");
    assertTrue(path, path.contains("zip -> Person.m:7: @property int zip;"));
  }

  @Test
  public void declareMembersDeclaresTheChosenMethodsInTheInterface() throws Exception {
    // outside a project and in a file of an Xcode project
    File copy = Files.createTempDirectory("figures").toFile();
    XcodeProjectEditTest.copy(new File("samples/Figures"), copy);
    File main = new File(copy, "Shapes/main.m");
    // main.m is overwritten with Counter.m, so the same text is tried outside a project and as a
    // file of the Xcode project.
    Files.copy(new File("src/test/data/generate/Counter.m").toPath(), main.toPath(), StandardCopyOption.REPLACE_EXISTING);
    for (String path : new String[]{"src/test/data/generate/Counter.m", main.getPath()}) {
      // 100 is the place and "twice:" the chosen member, which the listing marks with "*".
      String output = launch("action", "OCDeclareMembers", path, "100", "twice:");
      assertTrue(output, output.contains("      -reset (Counter)\n    * -twice: (Counter)\n"));
      assertTrue(output, output.contains("@interface Counter\n- (int)count;\n- (int)twice:(int)value;\n@end\n"));
    }
  }

  @Test
  public void synthesizePropertiesSynthesizesTheChosenPropertiesAndReleasesThem() throws Exception {
    String output = launch("action", "OCSynthesizeProperties", "src/test/data/generate/Person.m", "120", "name,age", "ok", "yes");
    // "age" has no instance variable yet: it is declared in the implementation, as the answer says;
    // without ARC the retained "name" is released in a new -dealloc; what went in is laid out by the code style
    assertTrue(output, output.contains("@implementation Person {\n  @private\n    int age;\n}\n\n@synthesize name;\n@synthesize age;\n\n- (void)greet {\n}\n"
                                       + "- (void)dealloc {\n    [name release];\n    [super dealloc];\n}\n@end\n"));
  }

  @Test
  public void extractCategoryAndProtocolMoveTheChosenMethodIntoNewFiles() throws Exception {
    // Each extraction gets its own copy, so the protocol run does not see the category's edits.
    File category = shapesCopy();
    // The output is the edited Shape.h, and the new files are written beside it.
    String output = launch("action", "OCExtractCategory", new File(category, "Shape.h").getPath(), "60", "area", "Geometry");
    assertTrue(output, output.contains("- (void)dealloc;\n\n- (void)scaleBy:(double)factor times:(int)count;\n"));
    assertTrue(output, output.contains("    [super dealloc];\n}\n\n\n@end\n"));
    assertTrue(read(category, "Shape+Geometry.h"), read(category, "Shape+Geometry.h").contains("#import \"Shape.h\"\n\n@interface Shape (Geometry)\n- (double)area;\n@end\n"));
    assertTrue(read(category, "Shape+Geometry.m"), read(category, "Shape+Geometry.m").contains("@implementation Shape (Geometry)\n- (double)area {\n    return _sides * 2.5;\n}\n@end\n"));
    // A protocol: the class adopts it, and its header is imported.
    File protocol = shapesCopy();
    output = launch("action", "OCExtractProtocol", new File(protocol, "Shape.h").getPath(), "60", "area", "Measurable");
    assertTrue(output, output.contains("#import \"Measurable.h\"\n\n@interface Shape : NSObject <Measurable>{\n"));
    assertTrue(output, output.contains("- (void)dealloc;\n\n- (void)scaleBy:(double)factor times:(int)count;\n"));
    assertTrue(read(protocol, "Measurable.h"), read(protocol, "Measurable.h").contains("@protocol Measurable <NSObject>\n- (double)area;\n@end\n"));
  }

  private static File shapesCopy() throws Exception {
    File copy = Files.createTempDirectory("shapes").toFile();
    XcodeProjectEditTest.copy(new File("samples/Shapes"), copy);
    return copy;
  }

  private static String read(File dir, String name) throws Exception {
    return new String(Files.readAllBytes(new File(dir, name).toPath()));
  }
}
