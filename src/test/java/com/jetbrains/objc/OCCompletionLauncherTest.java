package com.jetbrains.objc;

import com.intellij.idea.LauncherProcess;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.stream.Stream;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Objective-C completion from the launcher, behind the license check, through the completion
 * contributors and the weigher the plug-in descriptor registers.
 */
public class OCCompletionLauncherTest {
  @Test
  public void completionOffersTheMethodsToImplementAndResourceNames() throws Exception {
    // Each test builds its own configuration and passes it to every launch. The numbers passed
    // after the file are character offsets into that file.
    File config = LauncherProcess.configWithEvaluation();
    // This is a fresh copy of samples/Figures holding Completing.m, so editing that resource moves
    // every offset below.
    String file = OCEditingLauncherTest.inProject("Completing.m").getPath();
    // "- (void)s" in the implementation: the instance methods its interface and superclass declare,
    // but not the implemented "side"
    assertEquals("setSide:\nsetName:\n", LauncherProcess.output(config, "complete", file, "245"));
    // "+ (Square *)u": the class method; after "moveBy:(double)dx t" the rest of the selector
    assertEquals("unit\n", LauncherProcess.output(config, "complete", file, "259"));
    assertEquals("times:\n", LauncherProcess.output(config, "complete", file, "287"));
    // [NSImage imageNamed:@"st": the image of the project (the NSImage and UIImage providers both
    // take the selector while the receiver's type is unknown)
    assertTrue(LauncherProcess.output(config, "complete", file, "230").startsWith("star\n"));
    // chosen, it replaces the prefix typed in the string (the word at the caret, when that is the name)
    assertTrue(LauncherProcess.output(config, "complete", file, "230", "star").endsWith("    return [NSImage imageNamed:@\"star<caret>\"];\n"));
    // The same choice is made here on the sample's own main.m, not a copy. With a fifth argument,
    // the output ends with the edited line, with <caret> where the caret lands.
    assertTrue(LauncherProcess.output(config, "complete", "samples/Figures/Shapes/main.m", "336", "star").endsWith("[NSImage imageNamed:@\"star<caret>\"];\n"));
    // the key of valueForKey:@"a": the variants of its key-value coding reference, the receiver's properties and getters, each once
    assertEquals("address\nage\n", LauncherProcess.output(config, "complete", "src/test/data/kvc/Person.m", "282"));
    // assertEquals means the whole output is that one edited line.
    assertEquals("    [person valueForKey:@\"age<caret>\"];\n", LauncherProcess.output(config, "complete", "src/test/data/kvc/Person.m", "282", "age"));
  }

  /** In Circle.m: "- " and "+ " offer each selector of the class, its superclasses and NSObject once; "_ra" in a method the instance variable. */
  @Test
  public void completionInAnImplementationOffersEachSelectorOnceAndTheInstanceVariables() throws Exception {
    File config = LauncherProcess.configWithEvaluation();
    // A copy is used because Circle.m is edited below.
    File copy = Files.createTempDirectory("figures").toFile();
    com.jetbrains.cidr.actions.XcodeProjectEditTest.copy(new File("samples/Figures"), copy);
    Path circle = new File(copy, "Shapes/Circle.m").toPath();
    // Both edits shift the text, so 141, 144 and 72 are offsets in the edited Circle.m.
    // String.replace inserts the two lines before every "@end" in the file.
    Files.writeString(circle, Files.readString(circle).replace("double r=self.radius;", "double r=_ra;").replace("@end", "- \n+ \n@end"));
    // assertEquals fixes both the variants and their order, so a selector listed twice fails it.
    assertEquals("radius\nsetRadius:\ndescribe\nname\nsetName:\ninit\ndealloc\nrelease\n", LauncherProcess.output(config, "complete", circle.toString(), "141"));
    assertEquals("alloc\nclass\n", LauncherProcess.output(config, "complete", circle.toString(), "144"));
    assertEquals("_radius\n", LauncherProcess.output(config, "complete", circle.toString(), "72"));
  }

  /** ".origin.x" and ".wi" in a designated initializer: the fields of the struct (a tag or a typedef) each names. */
  @Test
  public void designatedInitializerOffersTheFieldsOfItsStruct() throws Exception {
    File config = LauncherProcess.configWithEvaluation();
    // Designators.m takes the place of main.m, so 109 and 118 count from its own first character.
    String file = asMainOfProject("Designators.m");
    assertEquals("x\n", LauncherProcess.output(config, "complete", file, "109"));
    assertEquals("width\n", LauncherProcess.output(config, "complete", file, "118"));
  }

  /**
   * In a message the receiver's methods (an instance's, a class's; all of them before a letter is
   * typed), after an argument the rest of their selectors, at a name the functions seen there
   * (chosen, a call with its parameter to type over), after #import " the project's headers; Next
   * Parameter moves to the following placeholder.
   */
  @Test
  public void completionOffersMessagesFunctionsAndHeaders() throws Exception {
    File config = LauncherProcess.configWithEvaluation();
    String file = asMainOfProject("Messaging.m");
    assertEquals("area\n", LauncherProcess.output(config, "complete", file, "72"));
    // right after "[circle ", no letter typed yet: all its methods
    assertTrue(LauncherProcess.output(config, "complete", file, "70").startsWith("radius\nsetRadius:\narea\ndescribe\n"));
    assertEquals("alloc\n", LauncherProcess.output(config, "complete", file, "89"));
    // "[shape scaleBy:2 t": the next part of "scaleBy:times:"
    File shapes = Files.createTempDirectory("shapes").toFile();
    // A separate copy keeps the sample's main.m unedited. 148 is an offset in the edited text.
    com.jetbrains.cidr.actions.XcodeProjectEditTest.copy(new File("samples/Shapes"), shapes);
    Path main = new File(shapes, "main.m").toPath();
    Files.writeString(main, Files.readString(main).replace("[shape scaleBy:2 times:3]", "[shape scaleBy:2 t]"));
    assertEquals("times:\n", LauncherProcess.output(config, "complete", main.toString(), "148"));
    // the folder's and the project's headers first, then the SDK's frameworks
    assertTrue(LauncherProcess.output(config, "complete", file, "184").startsWith("Circle.h\nShape.h\nCocoa/\n"));
    // The fifth argument chooses "twice". The call goes in with its parameter placeholder
    // selected, shown between <selection> tags.
    assertEquals("    d = twice(<selection><#(double)value#></selection>);\n", LauncherProcess.output(config, "complete", file, "103", "twice"));
    // Next Parameter (the registered traversal policy): from one placeholder to the next
    assertTrue(LauncherProcess.output(config, "action", "NextParameter", file, "126")
                 .endsWith("    d = twice(<#(double)value#>) + twice(<selection><#(double)value#></selection>);\n"));
  }

  /** After "->" on a C++ object (not a pointer) its member function goes in as a call, the "->" made a "."; after "->" on a pointer its field, or all its members and its base class's. */
  @Test
  public void memberCompletionSwitchesTheQualifyingTokenToTheQualifiersType() throws Exception {
    File config = LauncherProcess.configWithEvaluation();
    Path dir = Files.createTempDirectory("solids"), source = new File("samples/Solids").toPath();
    try (Stream<Path> paths = Files.walk(source)) {
      // Files.walk yields the source folder itself first, and it resolves to dir, which
      // createTempDirectory already made. REPLACE_EXISTING keeps that copy from throwing
      // FileAlreadyExistsException. A folder is walked before its files, so it exists before they
      // are copied.
      for (Path path : (Iterable<Path>)paths::iterator) Files.copy(path, dir.resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
    }
    // The appended code begins with a newline, and 157, 167 and 169 count the sample's own
    // Solid.cpp text too. cube is passed by value, other by pointer.
    Files.writeString(dir.resolve("Solid.cpp"), "\ndouble measure(Cube cube, Cube *other) {\n    return cube->dia + other->si;\n}\n",
                      StandardOpenOption.APPEND);
    String file = dir.resolve("Solid.cpp").toString();
    // Choosing "diagonal" after cube->dia writes cube.diagonal() with the caret after the
    // parentheses, while other->si stays as typed.
    assertEquals("    return cube.diagonal()<caret> + other->si;\n", LauncherProcess.output(config, "complete", file, "157", "diagonal"));
    assertEquals("side\n", LauncherProcess.output(config, "complete", file, "169"));
    // right after "->", no letter typed yet: all the members, the base class's member functions too
    assertEquals("side\ndiagonal\nvolume\nscale\nfaces\n", LauncherProcess.output(config, "complete", file, "167"));
  }

  /** After "." on a template's specialization its members, not the template's. */
  @Test
  public void memberCompletionOffersTheSpecializationsMembers() throws Exception {
    File config = LauncherProcess.configWithEvaluation();
    Path dir = Files.createTempDirectory("solids"), source = new File("samples/Solids").toPath();
    try (Stream<Path> paths = Files.walk(source)) {
      // As above, REPLACE_EXISTING covers the walk's first entry, which is dir itself.
      for (Path path : (Iterable<Path>)paths::iterator) Files.copy(path, dir.resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
    }
    Files.writeString(dir.resolve("Solid.cpp"), "\ntemplate<int N> struct Grid { int size; };\ntemplate<> struct Grid<1> { int s; };\n" +
                      "Grid<1> one;\nint f() { return one.s; }\nint g() { Grid<1> mine; return mine.s; }\n", StandardOpenOption.APPEND);
    // One offset is on the global one in f, the other on the local mine in g. Both must give the
    // specialization's s, not the template's size.
    assertEquals("s\n", LauncherProcess.output(config, "complete", dir.resolve("Solid.cpp").toString(), "212"));
    assertEquals("s\n", LauncherProcess.output(config, "complete", dir.resolve("Solid.cpp").toString(), "253"));
  }

  /**
   * In C++ (a copy of the vehicles project): after "." the member functions of the base classes too; after "A::" the members of the
   * namespace (its nested namespaces, not a class's member function its block defines) or class; the names of structs, classes and enums; in a member function the members of its class and of its base, which
   * are not offered elsewhere. In C after "->" the fields of a struct that a global pointer names before, after "struct" the tags.
   */
  @Test
  public void cAndCppCompletionOffersTheNamesVisibleThere() throws Exception {
    File config = LauncherProcess.configWithEvaluation();
    // Offsets are found in this string but passed for Vehicle.cpp, so they are right only while
    // that file begins with source.
    String source = "#include \"Vehicle.h\"\nnamespace shop { int opened; int hours() { return 10; } struct Bay { int number; int size(); }; " +
                    "namespace inner { int x; } int Bay::size() { return 1; } }\n" +
                    "struct Spot { static int count(); };\nclass Lane { public: int width; };\nenum Color { RED, GREEN };\n" +
                    "int Vehicle::seats() { return 4; }\nint Car::wheels() const { return ; }\nint helper(int q) { return ; }\n" +
                    "int more(int k) { Car c2; return c2.se + shop::; }\nint most() { return shop::h + Spot::co + shop::in; }\n" +
                    "int d(La *l, int k) { Sp s; Ca x; return 0; }\nCol gc;\n";
    String cpp = new File(OCLauncherTest.vehicles(OCLauncherTest.VEHICLE_CLASSES, source), "Vehicle.cpp").getPath();
    StringBuilder output = new StringBuilder();
    for (String typed : new String[]{"c2.se", "shop::", "shop::h", "shop::in", "Spot::co", "La *", "Sp s", "Ca x", "Col gc"}) {
      // The typed text ends at its first space. "Sp s" gives the index of "Sp" plus 2, just after
      // "Sp", and "c2.se" ends after "se". indexOf takes the first match, so "shop::" must keep
      // occurring before "shop::h".
      String offset = String.valueOf(source.indexOf(typed) + typed.replaceAll(" .*", "").length());
      // Newlines become spaces so each query's variants fit on one line, which is why each
      // expected line ends with a space.
      output.append(typed).append(": ").append(LauncherProcess.output(config, "complete", cpp, offset).replace('\n', ' ')).append('\n');
    }
    assertEquals("c2.se: seats \nshop::: Bay hours opened inner \nshop::h: hours \nshop::in: inner \nSpot::co: count \nLa *: Lane \nSp s: Spot \nCa x: Car \n" +
                 "Col gc: Color \n", output.toString());
    // 7 is the length of "return ", so the caret sits before the ";" of Car::wheels, a member
    // function.
    String member = LauncherProcess.output(config, "complete", cpp, String.valueOf(source.indexOf("return ; }\nint helper")+ 7));
    // This is the same place in helper, a free function.
    String global = LauncherProcess.output(config, "complete", cpp, String.valueOf(source.indexOf("return ; }\nint more") + 7));
    assertTrue(member, member.contains("\ndoors\n") && member.contains("\nwheels\n") && member.contains("\nseats\n"));
    assertTrue(global, global.contains("\nq\n") && !global.contains("doors") && !global.contains("wheels") && !global.contains("seats"));
    // in a member function defined in a namespace block reopened
    String geo = new File(OCLauncherTest.vehicles(OCLauncherTest.GEO, OCLauncherTest.GEO_SOURCE), "Vehicle.cpp").getPath();
    // The offset is one character into the first "origin" of GEO_SOURCE, which again must begin
    // Vehicle.cpp.
    assertEquals("origin\n", LauncherProcess.output(config, "complete", geo, String.valueOf(OCLauncherTest.GEO_SOURCE.indexOf("origin") + 1)));
    File greet = new File(OCAnnotatorTest.copyOfProject("HelloTool", "HelloTool/greet.h", "struct point { int x; int y; };\ntypedef struct point Point;\n",
                                                        "HelloTool/greet.c", "struct point *gp;\nint len(struct point *pp) { struct po *p; return pp->x; }\n"),
                          "HelloTool/greet.c");
    // These offsets come from the file as written, not from the inserted strings.
    String text = new String(Files.readAllBytes(greet.toPath()));
    // Adding 4 skips "pp->", putting the caret at "x". 9 is the length of "struct po", putting the
    // caret right after "po".
    assertEquals("x\ny\n", LauncherProcess.output(config, "complete", greet.getPath(), String.valueOf(text.indexOf("pp->x") + 4)));
    assertEquals("point\n", LauncherProcess.output(config, "complete", greet.getPath(), String.valueOf(text.indexOf("struct po ") + 9)));
  }

  /** A local of a block before the place is out of scope there. */
  @Test
  public void aLocalOfABlockIsNotOfferedAfterTheBlock() throws Exception {
    assertEquals("hide\n", LauncherProcess.output(LauncherProcess.configWithEvaluation(), "complete", "src/test/data/objc/blockLocals.m", "103"));
  }

  /** The test file as main.m of a copy of samples/Figures, a source the project's symbol tables hold. */
  private static String asMainOfProject(String testFile) throws Exception {
    File test = OCEditingLauncherTest.inProject(testFile);
    // REPLACE_EXISTING overwrites the copy's main.m. The reference inProject added for testFile
    // then names a file that is no longer there.
    return Files.move(test.toPath(), test.toPath().resolveSibling("main.m"), StandardCopyOption.REPLACE_EXISTING).toString();
  }
}
