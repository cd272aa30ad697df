/*
 * Runs the CSS support end to end through the command-line launcher and checks the text it prints.
 * Each test writes a file or uses a sample file, then runs a command such as open, complete,
 * reformat, goto-symbol, usages, declaration, action or fix. Every run goes through launch, which
 * uses the config directory set in setUp and fails the test on a nonzero exit code. Caret
 * positions are passed as character offsets into the file. Extra arguments pick an item from the
 * printed list or fill a dialog field. Several tests write into the project folder or the config
 * directory, so later runs in the same test see what an earlier fix or copy left there.
 */
package com.intellij.psi.css;

import com.intellij.idea.LauncherProcess;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The CSS jobs from the launcher, behind the license check, as the plug-in descriptor joins them
 * to the stand-in host.
 */
public class CssLauncherTest {
  /**
   * Config directory passed to every launcher run; it is set before each test, and the live
   * template tests copy a user templates file into it.
   */
  private File myConfig;

  @Before
  public void setUp() throws Exception {
    myConfig = LauncherProcess.configWithEvaluation();
  }

  /**
   * Runs the launcher with myConfig and the given arguments and returns its standard output; on a
   * nonzero exit code the test fails with stdout and stderr joined as the message.
   */
  private String launch(String... args) throws Exception {
    LauncherProcess process = LauncherProcess.run(myConfig, args);
    assertEquals(process.out + process.err, 0, process.exitCode);
    return process.out;
  }

  @Test
  public void openingTheSampleShowsTreeStructureFoldingAndProblems() throws Exception {
    // The sample stylesheet must give, in one run, the element type names, folding, inspection
    // messages, gutter colors and highlighting, each highlight shown as a (start,end) offset pair
    // with its text and attribute key.
    String output = launch("open", "samples/css/styles.css");
    for (String expected : new String[]{"File type: CSS", "CSS_RULESET", "CSS_DECLARATION", "CSS_TERM", "Folding regions:", "{...}",
      "    .title, h1", "Unknown CSS property 'colr'", "ERROR (", "'pixels': Invalid CSS property value", "CSS selector unused is never used",
      "Color can be written as #333333", "'yellow' gutter: color #ffff00",
      "(32,36) 'body': CSS.TAG_NAME", "(41,47) 'margin': CSS.PROPERTY_NAME", "(49,50) '0': CSS.NUMBER", "'/* Styles of the sample page */': CSS.COMMENT"}) {
      assertTrue(expected + " in\n" + output, output.contains(expected));
    }
    // index.html uses class title, so the unused-selector message must name 'unused' but not
    // 'title'.
    assertFalse(output, output.contains("CSS selector title is never used"));
  }

  @Test
  public void css21AndTheCss3ModulesOfItsPropertiesAreInTheTable() throws Exception {
    File file = new File(Files.createTempDirectory("table").toFile(), "a.css");
    Files.write(file.toPath(), (".row { display: flex; flex-direction: row; justify-content: space-between; align-items: center; flex: 1; flex-wrap: wrap; transform: rotate(45deg); gap: 10px; }\n" +
                                ".a { color: currentColor; grid-template-columns: 100px 1fr repeat(2, 1fr); grid-column: 1 / 3; }\n.b { flex-direction: up; }\n" +
                                ".c { overflow-x: auto; text-overflow: ellipsis; transition-duration: 2s; animation: spin 1s linear infinite; color: transparent; " +
                                "background-image: linear-gradient(#fff, #000); display: inline-grid; cursor: grab; width: fit-content; word-wrap: break-word; " +
                                "text-decoration: underline wavy red; font-variant: all-small-caps; azimuth: 30deg; -webkit-transition: none; background: foo(red); }\n" +
                                "@font-face { font-family: \"Open Sans\"; src: url(\"os.woff2\") format(\"woff2\"), local(\"Inter\"); }\n.d { font-family: Arial; }\n").getBytes());
    String output = launch("open", file.getPath());
    // only the vendor-prefixed name, only the values the table does not take, no generic family asked for in @font-face
    assertTrue(output, output.contains("'-webkit-transition': Unknown CSS property") && output.indexOf("Unknown CSS") == output.lastIndexOf("Unknown CSS"));
    // split gives three pieces when the phrase occurs exactly twice and the text does not end with
    // it, so 'up' and 'foo(red)' must be the only invalid values.
    assertTrue(output, output.contains("'up': Invalid CSS property value") && output.contains("'foo(red)': Invalid CSS property value") &&
                       output.split("Invalid CSS").length == 3);
    assertTrue(output, output.contains("'Arial': The font list has no generic") && output.indexOf("no generic") == output.lastIndexOf("no generic"));
  }

  @Test
  public void openListsTheTodoItemsOfTheComments() throws Exception {
    File file = File.createTempFile("todo", ".css");
    Files.write(file.toPath(), "/* TODO: darker */\np { color: red; } /* Todo: bigger\n   later */\n".getBytes());
    String output = launch("open", file.getPath());
    assertTrue(output, output.contains("TODO items: 2\n  line 1: TODO: darker\n  line 2: Todo: bigger\n"));
  }

  @Test
  public void completionOffersPropertiesAndColors() throws Exception {
    File file = File.createTempFile("complete", ".css");
    Files.write(file.toPath(), "p {\n  col\n}\nh1 {\n  color: \n}\n".getBytes());
    // Offset 9 is just after 'col' (p at 0, '{' at 2, newline at 3, two spaces, 'col' at 6..8), so
    // only property names starting with those letters come back, in this order.
    assertEquals("color\ncolumn-gap\n", launch("complete", file.getPath(), "9"));
    // Offset 27 starts the line holding h1's closing brace, after the empty value of 'color: ',
    // where values are offered and property names are not.
    String colors = launch("complete", file.getPath(), "27");
    assertTrue(colors, colors.contains("navy\n") && colors.contains("rgb(\n") && !colors.contains("margin"));
    // The file is 29 characters long, so 99999 prints this message while the run still exits with
    // 0, since launch would fail otherwise.
    assertEquals("Offset 99999 is past the end of " + file.getName() + " (29 characters)\n", launch("complete", file.getPath(), "99999"));
    // no values inside url(...), but after it
    Files.write(file.toPath(), ".a {\n  background: url(\"img/\") \n}\n".getBytes());
    // Offset 28 lies inside the url string just after 'img/'; offset 31 comes after the space that
    // follows the closing parenthesis.
    assertEquals("", launch("complete", file.getPath(), "28"));
    assertTrue(launch("complete", file.getPath(), "31").contains("navy\n"));
    // a class or id of a selector: the names of the file's selectors, the reference's variants
    Files.write(file.toPath(), ".nav { color: red; }\n.navbar { margin: 0; }\n#main { top: 0; }\n.na\n#m\n".getBytes());
    // Offset 65 ends '.na' and 68 ends '#m'; class candidates come from the file's class selectors
    // and id candidates from its ids.
    assertEquals("nav\nnavbar\n", launch("complete", file.getPath(), "65"));
    // A trailing item name chooses that entry, and the output shows the edited line with the caret
    // marker.
    assertEquals(".navbar<caret>\n", launch("complete", file.getPath(), "65", "navbar"));
    assertEquals("main\n", launch("complete", file.getPath(), "68"));
  }

  @Test
  public void charactersTypedIntoTheListGoThroughTheCssCharFilter() throws Exception {
    File file = File.createTempFile("type", ".css");
    Files.write(file.toPath(), ".a {\n  fo\n}\n".getBytes());
    // Offset 9 ends 'fo'; the --type text 'nt-' narrows the list to names that continue 'font-'.
    String narrowed = launch("complete", file.getPath(), "9", "--type", "nt-");
    assertTrue(narrowed, narrowed.startsWith("font-family\n") && narrowed.contains("font-size\n") && !narrowed.contains("color"));
    // A ':' typed after a full name closes the list and stays as typed; after the prefix 'nt-s' it
    // chooses the current item, font-size, which inserts ': ' and ';' around the caret.
    assertEquals("Closed with ':'\n  font-size:<caret>\n", launch("complete", file.getPath(), "9", "--type", "nt-size:"));
    assertEquals("Chosen with ':': font-size\n  font-size: <caret>;\n", launch("complete", file.getPath(), "9", "--type", "nt-s:"));
  }

  @Test
  public void chosenItemsWriteTheirTemplates() throws Exception {
    File file = File.createTempFile("templates", ".css");
    Files.write(file.toPath(), "@\n.a {\n  background-image: \n}\n.b { width: }\n".getBytes());
    // Offset 1 is just after the lone '@', 27 just after 'background-image: ' and 42 just before
    // '}' of the .b rule; the length item leaves '0' selected for replacing.
    assertEquals("@media <caret> {\n\n}\n", launch("complete", file.getPath(), "1", "@media"));
    // laid out by the formatter, as the template asks
    assertEquals("@font-face {\n    font-family: <caret>;\n    src: url();\n}\n\n", launch("complete", file.getPath(), "1", "@font-face"));
    assertEquals("  background-image: url(\"<caret>\")\n", launch("complete", file.getPath(), "27", "url"));
    assertEquals(".b { width: <selection>0</selection>px}\n", launch("complete", file.getPath(), "42", "length"));
  }

  @Test
  public void insertLiveTemplateOffersTheUserTemplatesOfTheCssContext() throws Exception {
    Files.createDirectories(new File(myConfig, "templates").toPath());
    Files.copy(new File("src/test/data/templates/user.xml").toPath(), new File(myConfig, "templates/user.xml").toPath());
    File file = new File(Files.createTempDirectory("template").toFile(), "a.css");
    Files.write(file.toPath(), ".a {\n  bg\n}\n".getBytes());
    // Offset 9 ends 'bg'; without a template name the action only lists the matching user
    // templates, and with 'bgi' it expands it and prints the changed file.
    String offered = launch("action", "InsertLiveTemplate", file.getPath(), "9");
    assertTrue(offered, offered.endsWith("Live templates:\n  bgi (background image)\n"));
    String output = launch("action", "InsertLiveTemplate", file.getPath(), "9", "bgi");
    assertTrue(output, output.endsWith("--- a.css changed:\n.a {\n  background-image: url(\"a.png\");\n}\n"));
  }

  @Test
  public void insertLiveTemplateOffersTheCssTemplatesInsideAStyleElement() throws Exception {
    Files.createDirectories(new File(myConfig, "templates").toPath());
    Files.copy(new File("src/test/data/templates/user.xml").toPath(), new File(myConfig, "templates/user.xml").toPath());
    File file = new File(Files.createTempDirectory("template").toFile(), "page.html");
    Files.write(file.toPath(), "<style>\n.a {\n  bg\n}\n</style>\n".getBytes());
    // Offset 17 ends 'bg' inside the style element, so the CSS templates apply there and the
    // expansion edits the HTML file.
    String output = launch("action", "InsertLiveTemplate", file.getPath(), "17", "bgi");
    assertTrue(output, output.endsWith("--- page.html changed:\n<style>\n.a {\n  background-image: url(\"a.png\");\n}\n</style>\n"));
  }

  @Test
  public void cssInsideAStyleElementIsCompletedAndShowsItsColors() throws Exception {
    File file = new File(Files.createTempDirectory("style").toFile(), "page.html");
    Files.write(file.toPath(), "<html><head><style>\np {\n  col\n}\nh1 { color: red; }\n</style></head></html>\n".getBytes());
    assertEquals("color\ncolumn-gap\n", launch("complete", file.getPath(), "29"));
    assertTrue(launch("open", file.getPath()).contains("(44,47) line 5 'red' gutter: color #ff0000"));
  }

  @Test
  public void reformatLaysOutABadlyIndentedRule() throws Exception {
    File file = File.createTempFile("reformat", ".css");
    Files.write(file.toPath(), "a,b{color :red;\n      margin:0}".getBytes());
    // The formatter puts a space after the selector comma, drops the space before ':', adds one
    // after it and indents declarations by four spaces. A declaration that had no semicolon still
    // has none.
    assertEquals("a, b {\n    color: red;\n    margin: 0\n}", launch("reformat", file.getPath()));
    // comments in a block are indented as its declarations, and so is what follows them
    Files.write(file.toPath(), ".x {\n/* first */\ncolor: red; /* trailing */\n  margin: 0;\n}\n@media screen {\n/* phones */\n.a{top:0}\n}".getBytes());
    assertEquals(".x {\n    /* first */\n    color: red; /* trailing */\n    margin: 0;\n}\n\n@media screen {\n    /* phones */\n    .a {\n        top: 0\n    }\n}",
                 launch("reformat", file.getPath()));
    // a flex fraction keeps its unit
    Files.write(file.toPath(), ".g{grid-template-columns:repeat(3,1fr) 1fr 2fr;grid-auto-rows:minmax(100px,1fr)}".getBytes());
    assertEquals(".g {\n    grid-template-columns: repeat(3, 1fr) 1fr 2fr;\n    grid-auto-rows: minmax(100px, 1fr)\n}", launch("reformat", file.getPath()));
  }

  @Test
  public void gotoSymbolAndUsagesJoinTheStyleSheetAndThePage() throws Exception {
    // The first argument is the symbol and the second the folder searched; the output gives the
    // name's location and the line of its rule.
    String rule = launch("goto-symbol", ".title", "samples/css");
    assertTrue(rule, rule.contains("title (styles.css:") && rule.contains("styles.css:8: .title, h1 {"));
    String usages = launch("usages", "samples/css/styles.css", "117");
    assertTrue(usages, usages.contains("index.html:9: <h1 class=\"title\">Sample page</h1>"));
    // a link through "./" and a sheet the linked one imports
    File dir = Files.createTempDirectory("links").toFile();
    Files.write(new File(dir, "a.css").toPath(), "@import \"b.css\";\n.a { top: 0; }\n@media print {\n  .first { top: 0; }\n}\n".getBytes());
    Files.write(new File(dir, "b.css").toPath(), ".b { top: 0; }\n#first { top: 0; }\np.a { top: 1px; }\n".getBytes());
    Files.write(new File(dir, "p.html").toPath(), "<link rel=\"stylesheet\" href=\"./a.css\"><p class=\"a b c\">x</p>".getBytes());
    String page = launch("open", new File(dir, "p.html").getPath());
    // Classes a and b resolve through './a.css' and the @import of b.css inside it, so only 'c' is
    // reported.
    assertTrue(page, page.contains("'c': No CSS rule for this class") && !page.contains("'a': No") && !page.contains("'b': No"));
    // a class of two rules: each of them
    assertEquals("a -> a.css:2: .a { top: 0; }\na -> b.css:3: p.a { top: 1px; }\n", launch("declaration", new File(dir, "p.html").getPath(), "48"));
    assertTrue(launch("usages", new File(dir, "p.html").getPath(), "48").startsWith("Usages of .a:\n  declared in a.css:2: .a { top: 0; }\n  declared in b.css:3: p.a { top: 1px; }\n  p.html:1:"));
    // a class inside @media; ".name" finds classes only, "#name" ids only
    assertEquals("first (a.css:50) -> a.css:4: .first { top: 0; }\n", launch("goto-symbol", ".first", dir.getPath()));
    assertEquals("first (b.css:15) -> b.css:2: #first { top: 0; }\n", launch("goto-symbol", "#first", dir.getPath()));
    // a sheet in a subfolder of the project folder, the folder holding .idea, is used by the project's pages
    File sheets = new File(dir, "css");
    Files.createDirectories(new File(dir, ".idea").toPath());
    Files.createDirectories(sheets.toPath());
    Files.write(new File(sheets, "site.css").toPath(), ".nav { top: 0; }\n".getBytes());
    Files.write(new File(dir, "index.html").toPath(), "<link rel=\"stylesheet\" href=\"css/site.css\"><div class=\"nav\">x</div>".getBytes());
    // The .nav class used by index.html keeps site.css free of the unused-selector message.
    assertFalse(launch("open", new File(sheets, "site.css").getPath()).contains("never used"));
    // Offset 1 in site.css is on 'nav', and the link line of index.html is listed among its
    // usages.
    assertTrue(launch("usages", new File(sheets, "site.css").getPath(), "1").contains("index.html:1: <link"));
  }

  @Test
  public void quickFixCreatesTheMissingRuleInTheChosenStyleSheet() throws Exception {
    String page = new String(Files.readAllBytes(new File("samples/css/index.html").toPath()));
    // The offset points just inside the quotes of the first "note" in the page, a class the
    // offered fix creates a rule for.
    String offset = String.valueOf(page.indexOf("\"note\"") + 1);
    String fixes = launch("fix", "samples/css/index.html", offset);
    assertTrue(fixes, fixes.contains("Create rule '.note' in styles.css"));
    // Naming a stylesheet applies the fix to it and prints the changed sheet, which ends with the
    // new empty rule.
    String fixed = launch("fix", "samples/css/index.html", offset, "styles.css");
    assertTrue(fixed, fixed.contains("--- styles.css after the fix:") && fixed.trim().endsWith(".note{}"));
    // a sheet without rules takes the rule on a line of its own after what it holds
    File dir = Files.createTempDirectory("norules").toFile();
    Files.write(new File(dir, "imp.css").toPath(), "@import \"one.css\";\n".getBytes());
    Files.write(new File(dir, "cm.css").toPath(), "/* empty */\n".getBytes());
    Files.write(new File(dir, "p.html").toPath(), "<html><link rel=\"stylesheet\" href=\"imp.css\"><link rel=\"stylesheet\" href=\"cm.css\"><p id=\"c\"></html>".getBytes());
    // Offset 88 is the id value 'c' in p.html, so the created rule uses '#'.
    assertTrue(launch("fix", new File(dir, "p.html").getPath(), "88", "imp.css").endsWith("--- imp.css after the fix:\n@import \"one.css\";\n#c{}"));
    assertTrue(launch("fix", new File(dir, "p.html").getPath(), "88", "cm.css").endsWith("--- cm.css after the fix:\n/* empty */\n#c{}"));
  }

  @Test
  public void quickFixAddsACustomPropertyToTheProjectProfile() throws Exception {
    File file = new File(Files.createTempDirectory("custom").toFile(), "a.css");
    Files.write(file.toPath(), "p { colr: red; }\n".getBytes());
    // Offset 5 lies in 'colr', and the third argument picks among the offered fixes by its text.
    String fixed = launch("fix", file.getPath(), "5", "Add");
    assertTrue(fixed, fixed.contains("Applied: Add 'colr' to custom CSS properties\n--- Project_Default.xml after the fix:\n") && fixed.contains("itemvalue=\"colr\""));
    // The project profile is looked up under .idea in the file's own folder.
    File profile = new File(file.getParentFile(), ".idea/inspectionProfiles/Project_Default.xml");
    assertTrue(new String(Files.readAllBytes(profile.toPath())).contains("itemvalue=\"colr\""));
    assertFalse(launch("open", file.getPath()).contains("Unknown CSS property 'colr'"));
    // the profile as each later fix leaves it; with vendor-specific properties ignored, their values stay valid too
    Files.write(file.toPath(), ("p { colr: red; -webkit-border-radius: 4px; backgroud-color: #fff; background: -webkit-linear-gradient(top, #fff, #ddd); " +
                                "background: -webkit-gradient(linear, left top, left bottom, from(#fff), to(#ddd)); display: -webkit-box; display: -ms-flexbox; " +
                                "width: -moz-calc(100% - 20px); }\n").getBytes());
    // Offset 17 lies in '-webkit-border-radius'; its fix turns on the vendor-specific ignore
    // option in the profile.
    fixed = launch("fix", file.getPath(), "17", "Add to custom");
    assertTrue(fixed, fixed.contains("<option name=\"myIgnoreVendorSpecificProperties\" value=\"true\" />"));
    // Offset 45 lies in 'backgroud-color'; the printed profile must match the file on disk and
    // still hold 'colr' from the first fix.
    fixed = launch("fix", file.getPath(), "45", "backgroud");
    assertTrue(fixed, fixed.endsWith(new String(Files.readAllBytes(profile.toPath()))) && fixed.contains("itemvalue=\"backgroud-color\"") && fixed.contains("itemvalue=\"colr\""));
    String opened = launch("open", file.getPath());
    // With both names custom and vendor properties ignored, the prefixed gradient, box, flexbox
    // and calc values no longer count as invalid either.
    assertFalse(opened, opened.contains("Unknown CSS") || opened.contains("Invalid CSS"));
  }

  @Test
  public void quickFixCreatesTheMissingRuleInANewStyleSheetNamedInItsDialog() throws Exception {
    File dir = Files.createTempDirectory("css").toFile();
    for (String each : new String[]{"index.html", "styles.css"}) Files.copy(new File("samples/css", each).toPath(), new File(dir, each).toPath());
    // a name that exists: the error is printed and the dialog stays
    String fixed = launch("fix", new File(dir, "index.html").getPath(), "254", "New CSS", "File name=styles.css");
    assertTrue(fixed, fixed.contains("Message: Error: The file styles.css already exists") && !fixed.contains("after the fix"));
    fixed = launch("fix", new File(dir, "index.html").getPath(), "254", "New CSS", "File name=a/b.css");
    assertTrue(fixed, fixed.contains("Message: Error: The file name is not valid\n") && !fixed.contains("after the fix"));
    fixed = launch("fix", new File(dir, "index.html").getPath(), "254", "New CSS", "File name=notes.css");
    // A valid name shows the dialog, adds a link element to the page and creates the sheet holding
    // the new rule.
    for (String expected : new String[]{"Dialog: Create New CSS File\n", "  File name:\n  notes.css\n", "<link rel=\"stylesheet\" type=\"text/css\" href=\"notes.css\"/>",
      "--- notes.css after the fix:\n.note{}"}) {
      assertTrue(expected + " in\n" + fixed, fixed.contains(expected));
    }
    // a page without a head gets one holding the link; an empty head takes the link inside
    Files.write(new File(dir, "nohead.html").toPath(), "<html><body><p class=\"k\">x</p></body></html>".getBytes());
    // Offset 22 is the class value 'k'; in empty.html, offset 38 is just after the class value
    // 'e'.
    fixed = launch("fix", new File(dir, "nohead.html").getPath(), "22", "New CSS", "File name=k.css");
    assertTrue(fixed, fixed.contains("<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"k.css\"/></head><body>") &&
                      fixed.contains("--- k.css after the fix:\n.k{}"));
    Files.write(new File(dir, "empty.html").toPath(), "<html>\n<head></head>\n<body><p class=\"e\">x</p></body>\n</html>".getBytes());
    fixed = launch("fix", new File(dir, "empty.html").getPath(), "38", "New CSS", "File name=e.css");
    assertTrue(fixed, fixed.contains("<head><link rel=\"stylesheet\" type=\"text/css\" href=\"e.css\"/></head>\n"));
  }
}
