/*
 * Runs the Objective-C and C++ generate actions in a launcher process and checks the chooser list
 * and the edited text it prints. Each launch passes "action", the action id, a file path and a
 * caret offset, then optional answers: comma-separated names to choose, an option such as "Show
 * non-virtual functions=true", or "cancel". In the printed list, chosen items carry an asterisk
 * and the others are indented without one; a "changed:" line appears only when text was written.
 * setUp makes a fresh config before each test, and launch passes it to every call. Tests that need
 * altered sources copy a sample into a temporary directory first, so the samples stay as they are.
 */
package com.jetbrains.cidr.actions.generate;

import com.intellij.idea.LauncherProcess;
import com.jetbrains.cidr.actions.XcodeProjectEditTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * Generate and Implement Methods from the launcher, behind the license check, as the plug-in
 * descriptor joins them to the stand-in host.
 */
public class OCGenerateLauncherTest {
  /**
   * Set by setUp before each test and handed to every launch, so no test reuses another's config.
   */
  private File myConfig;

  @Before
  public void setUp() throws Exception {
    myConfig = LauncherProcess.configWithEvaluation();
  }

  /**
   * Only forwards the arguments with this test's config; the returned text is the whole printed
   * output that the assertions search.
   */
  private String launch(String... args) throws Exception {
    return LauncherProcess.output(myConfig, args);
  }

  @Test
  public void implementMethodsWritesTheUndefinedMethodsOfTheInterface() throws Exception {
    // No names follow the offset, so the chooser keeps its default selection: both methods missing
    // from Shape are marked and both are written.
    String output = launch("action", "ImplementMethods", "samples/Shapes/Shape.m", "25");
    // The new empty bodies follow the existing area method and come before Shape's @end and the
    // next @implementation, which pins where they are inserted.
    String expected = "- (double)area {\n    return _sides * 2.5;\n}\n" +
                      "- (void)scaleBy:(double)factor times:(int)count {\n}\n\n+ (Shape *)unitShape {\n}\n\n@end\n\n@implementation Circle\n";
    assertTrue(output, output.contains("    * -scaleBy:times: (Shape)\n    * +unitShape (Shape)\n"));
    assertTrue(output, output.contains(expected));
    // a method that a category's implementation defines is not offered
    File copy = Files.createTempDirectory("figures").toFile();
    // The copy takes the appended category, so the Figures sample keeps its own text for other
    // runs.
    XcodeProjectEditTest.copy(new File("samples/Figures"), copy);
    // The category declares label and title, but the implementation appended next defines only
    // label.
    Files.writeString(copy.toPath().resolve("Shapes/Shape.h"), "@interface Shape (Naming)\n- (NSString *)label;\n- (NSString *)title;\n@end\n", StandardOpenOption.APPEND);
    Files.writeString(copy.toPath().resolve("Shapes/Shape.m"), "@implementation Shape (Naming)\n- (NSString *)label { return @\"x\"; }\n@end\n", StandardOpenOption.APPEND);
    output = launch("action", "ImplementMethods", new File(copy, "Shapes/Shape.m").getPath(), "40");
    // The list holds exactly -title between "List:" and "Buttons:", so label, defined in the
    // category's implementation, is not offered.
    assertTrue(output, output.contains("  List:\n    * -title (Shape)\n  Buttons:"));
  }

  @Test
  public void generateInitializerAssignsTheChosenInstanceVariables() throws Exception {
    // Offset 210 falls in Circle, whose ivar _radius becomes the initializer's parameter; the
    // header gains the declaration and the source the definition calling [super init].
    String output = launch("action", "OCGenerateConstructor", "samples/Shapes/Shape.m", "210");
    assertTrue(output, output.contains("    double _radius;\n}\n- (id)initWithRadius:(double)radius;\n@end\n"));
    assertTrue(output, output.contains("@implementation Circle\n- (id)initWithRadius:(double)radius {\n    self = [super init];\n" +
                                       "    if (self) {\n        _radius = radius;\n    }\n    return self;\n}\n@end\n"));
    // an initializer the class declares and defines already is not written again
    File copy = Files.createTempDirectory("shapes").toFile();
    XcodeProjectEditTest.copy(new File("samples/Shapes"), copy);
    // Declares initWithRadius: right after Circle's ivar block, the same place the action itself
    // writes it.
    replace(new File(copy, "Shape.h"), "    double _radius;\n}\n", "    double _radius;\n}\n- (id)initWithRadius:(double)radius;\n");
    // Puts a definition at the start of Circle's implementation, so the initializer is both
    // declared and defined before the action runs.
    replace(new File(copy, "Shape.m"), "@implementation Circle\n", "@implementation Circle\n- (id)initWithRadius:(double)radius {\n    return self;\n}\n");
    output = launch("action", "OCGenerateConstructor", new File(copy, "Shape.m").getPath(), "210");
    // _radius is still listed, but no "changed:" line appears, meaning the existing initializer
    // kept the action from writing anything.
    assertTrue(output, output.contains("* _radius (Circle)") && !output.contains("changed:"));
  }

  /**
   * Rewrites the whole file with every occurrence replaced; if the text is absent the file is left
   * as it was, and the test fails later at its assertion.
   */
  private static void replace(File file, String text, String by) throws Exception {
    Files.writeString(file.toPath(), Files.readString(file.toPath()).replace(text, by));
  }

  /** Each object pointer gets retain (without ARC), a string copy, a number no attribute. */
  @Test
  public void generatePropertiesGivesEachObjectPointerItsMemoryAttribute() throws Exception {
    File copy = Files.createTempDirectory("shapes").toFile();
    XcodeProjectEditTest.copy(new File("samples/Shapes"), copy);
    File header = new File(copy, "Shape.h");
    // Adds three object pointers after _title: a library class, the sample's own class and id,
    // each expected to get retain.
    Files.writeString(header.toPath(), Files.readString(header.toPath()).replace("    NSString *_title;\n", "    NSString *_title;\n    NSDictionary *_info;\n    Shape *parent;\n    id delegate;\n"));
    String output = launch("action", "OCGenerateProperties", new File(copy, "Shape.m").getPath(), "25");
    // Names drop a leading underscore (_sides gives sides, _title gives title), while parent and
    // delegate, which have none, keep theirs.
    assertTrue(output, output.contains("@property (nonatomic) int sides;\n@property (nonatomic, copy) NSString *title;\n@property (nonatomic, retain) NSDictionary *info;\n" +
                                       "@property (nonatomic, retain) Shape *parent;\n@property (nonatomic, retain) id delegate;\n"));
  }

  @Test
  public void aCancelledChooserChangesNothing() throws Exception {
    // "cancel" answers the ivar chooser instead of a list of names.
    String output = launch("action", "OCGenerateProperties", "samples/Shapes/Shape.m", "25", "cancel");
    assertTrue(output, output.contains("Dialog: Select Instance Variables to Generate Properties\n  answered: cancel\n"));
    // With no "changed:" line, the file was left untouched.
    assertTrue(output, !output.contains("changed:"));
  }

  @Test
  public void anActionOutsideAClassIsNotAvailable() throws Exception {
    // Offset 60 in main.m is outside any class, so the action reports itself unavailable instead
    // of opening a chooser.
    String output = launch("action", "ImplementMethods", "samples/Shapes/main.m", "60");
    assertTrue(output, output.contains("Action ImplementMethods (Implement Methods...) is not available at 60"));
  }

  @Test
  public void overrideMethodsWritesTheChosenMethodCallingSuper() throws Exception {
    // Only dealloc is named, so the list marks it and leaves -init and -area unmarked.
    String output = launch("action", "OverrideMethods", "samples/Shapes/Shape.m", "210", "dealloc");
    assertTrue(output, output.contains("      -init (Shape)\n    * -dealloc (Shape)\n      -area (Shape)\n"));
    // The generated override's body calls super with the same selector.
    assertTrue(output, output.contains("@implementation Circle\n- (void)dealloc {\n    [super dealloc];\n}\n\n@end\n"));
    // a method the class overrides already is not offered
    File copy = Files.createTempDirectory("shapes").toFile();
    XcodeProjectEditTest.copy(new File("samples/Shapes"), copy);
    // Circle now defines area itself, so the second run must leave it out of the list.
    replace(new File(copy, "Shape.m"), "@implementation Circle\n", "@implementation Circle\n- (double)area {\n    return 1;\n}\n");
    output = launch("action", "OverrideMethods", new File(copy, "Shape.m").getPath(), "210", "dealloc");
    assertTrue(output, output.contains("    * -dealloc (Shape)\n") && !output.contains("-area"));
  }

  @Test
  public void implementFunctionsOfACppFileDefinesTheDeclaredAndThePureVirtualFunctions() throws Exception {
    // Offset 58 in Solid.cpp selects Cube's undefined diagonal and the volume that Solid leaves
    // pure virtual.
    String output = launch("action", "ImplementMethods", "samples/Solids/Solid.cpp", "58");
    assertTrue(output, output.contains("    * diagonal (Cube)\n    * volume (Solid)\n"));
    // Both definitions come after the preceding closing brace and before Solid::faces; functions
    // returning a value get "return 0;".
    assertTrue(output, output.contains("}\n\ndouble Cube::diagonal() {\n    return 0;\n}\ndouble Cube::volume() const {\n    return 0;\n}\nint Solid::faces() {"));
    assertTrue(output, output.contains("    double diagonal();\n    double volume() const;\n};\n"));
    // the caret at the end of a line: the definitions start a line of their own
    output = launch("action", "ImplementMethods", "samples/Solids/Solid.cpp", "56");
    assertTrue(output, output.contains("void Solid::scale(double factor) {\n}\n\ndouble Cube::diagonal() {\n"));
    // the pure virtual function of a base class named with its namespace
    String shop = com.jetbrains.objc.OCLauncherTest.SHOP;
    String header = new java.io.File(com.jetbrains.objc.OCLauncherTest.vehicles(shop, ""), "Vehicle.h").getPath();
    // The caret goes at the first "teeth" in the SHOP header text, which places it in the class
    // that must implement Tool's weight.
    output = launch("action", "ImplementMethods", header, String.valueOf(shop.indexOf("teeth")));
    // weight is listed as Tool's and defined with the deriving class's name, Saw::weight.
    assertTrue(output, output.contains("  List:\n    * weight (Tool)\n") && output.contains("int Saw::weight() {\n"));
    // a constructor defined out of its class (Cog::Cog) is not offered: nothing to implement
    output = launch("action", "ImplementMethods", "src/test/data/garage/Vehicle.cpp", "0");
    // The action runs at offset 0 of Vehicle.cpp but opens no chooser, since the out-of-class
    // Cog::Cog leaves nothing to implement.
    assertTrue(output, output.contains("Action: Implement Methods... at Vehicle.cpp:0") && !output.contains("Choose Functions to Implement"));
  }

  /** A class in a namespace: what a block of it defines is not offered; the definitions go into the block at the caret around their classes, else qualified. */
  @Test
  public void implementAndOverrideFunctionsOfAClassInANamespace() throws Exception {
    // bank::Account declares a constructor, destructor and deposit; zoo::Dog derives from Animal,
    // whose legs is virtual.
    String header = "namespace bank { class Account { public: Account(); ~Account(); int deposit(int); }; }\n" +
                    "namespace zoo { class Animal { public: virtual int legs() const; }; class Dog : public Animal { int bark(); }; }\n";
    // Only the constructor is defined, inside a bank block, so it is not offered.
    String source = "#include \"Vehicle.h\"\nnamespace bank {\nAccount::Account() {}\n}\n";
    File dir = com.jetbrains.objc.OCLauncherTest.vehicles(header, source);
    String cpp = new File(dir, "Vehicle.cpp").getPath(), h = new File(dir, "Vehicle.h").getPath();
    // The caret at source.length() is past the bank block, so both definitions go after it,
    // qualified with bank::.
    String output = launch("action", "ImplementMethods", cpp, String.valueOf(source.length()), "~Account,deposit");
    // The constructor is missing from the list, and legs from the other namespace is offered
    // unmarked.
    assertTrue(output, output.contains("  List:\n    * ~Account (Account)\n    * deposit (Account)\n      legs (Animal)\n"));
    assertTrue(output, output.contains("}\nbank::Account::~Account() {\n}\nint bank::Account::deposit(int) {\n    return 0;\n}\n"));
    // With the caret inside the bank block, deposit is written inside it, unqualified and before
    // the existing constructor.
    output = launch("action", "ImplementMethods", cpp, String.valueOf(source.indexOf("Account::")), "deposit");
    assertTrue(output, output.contains("namespace bank {\nint Account::deposit(int) {\n    return 0;\n}\nAccount::Account() {}\n}\n"));
    // a class of another namespace among them: before the block
    output = launch("action", "ImplementMethods", cpp, String.valueOf(source.indexOf("Account::")), "deposit,legs");
    assertTrue(output, output.contains("return 0;\n}\nint zoo::Animal::legs() const {\n    return 0;\n}\nnamespace bank {\nAccount::Account() {}\n}\n"));
    // In the header the caret is at Dog's bark, so the override's declaration follows bark in Dog
    // and its definition follows the namespaces, qualified.
    output = launch("action", "OverrideMethods", h, String.valueOf(header.indexOf("int bark")), "legs");
    assertTrue(output, output.contains("int bark();     int legs() const;\n}; }\nint zoo::Dog::legs() const {\n    return 0;\n}\n"));
  }

  /**
   * Functions declared with a typedef of their namespace: one the class declares is no override to offer; the definitions name the
   * typedef with the namespace out of its blocks, and in a header closed by its include guard's "#endif" go before it.
   */
  @Test
  public void implementAndOverrideFunctionsDeclaredWithATypedefOfTheirNamespace() throws Exception {
    String header = com.jetbrains.objc.OCLauncherTest.REAL;
    File dir = com.jetbrains.objc.OCLauncherTest.vehicles(header, "#include \"Vehicle.h\"\nint sides() { return 3; }\n");
    // Offset 25 falls in the source; perimeter is chosen by name.
    String output = launch("action", "ImplementMethods", new File(dir, "Vehicle.cpp").getPath(), "25", "perimeter");
    // Outside the namespace blocks, the typedef return type is written as geo::real along with the
    // qualified class name.
    assertTrue(output, output.contains("}\ngeo::real geo::Triangle::perimeter() const {\n    return 0;\n}\nint sides()"));
    output = launch("action", "OverrideMethods", new File(dir, "Vehicle.h").getPath(), String.valueOf(header.indexOf("real perimeter() const; };\n}")));
    // Only area is offered, and "[ ]" shows the non-virtual option left unchecked.
    assertTrue(output, output.contains("  List:\n    * area (Shape)\n  [ ]"));
    // The definition goes before the header's closing #endif, not after it.
    assertTrue(output, output.contains("public: real perimeter() const;     real area() const;\n};\n}\ngeo::real geo::Triangle::area() const {\n    return 0;\n}\n#endif\n"));
  }

  @Test
  public void overrideFunctionsOfACppClassMakesTheChosenNonVirtualFunctionVirtual() throws Exception {
    // The option answer turns on non-virtual functions before faces is chosen from the list.
    String output = launch("action", "OverrideMethods", "samples/Solids/Solid.h", "170", "Show non-virtual functions=true", "faces");
    assertTrue(output, output.contains("      scale (Solid)\n    * faces (Solid)\n  [x] Show non-virtual functions\n"));
    // The base declaration of faces gains virtual, so the override can be one.
    assertTrue(output, output.contains("    virtual int faces();\n"));
    // Cube gains a declaration after diagonal and a definition returning 0 after the class.
    assertTrue(output, output.contains("    double diagonal();\n    int faces();\n};\nint Cube::faces() {\n    return 0;\n}\n"));
  }

  /** A function overriding a virtual one is virtual: offered without the option. */
  @Test
  public void overrideFunctionsOfACppClassOffersAnOverrideOfAVirtualFunction() throws Exception {
    // "cancel" leaves the file alone; only the offered list and the option state are checked.
    String output = launch("action", "OverrideMethods", "src/test/data/garage/Garage.cpp", "227", "cancel");
    assertTrue(output, output.contains("    * wheels (Car)\n") && output.contains("  [ ] Show non-virtual functions\n"));
  }
}
