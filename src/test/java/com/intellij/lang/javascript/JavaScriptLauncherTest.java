/*
 * Drives the launcher end to end for JavaScript work. Each call starts a separate JVM with a
 * config folder that already holds an accepted evaluation, and returns what it printed; the call
 * fails unless the launcher exits with 0. The commands used are open, fix, goto-symbol, usages,
 * declaration, complete, reformat, action and settings, and most of them take a file and a
 * character offset from the start of that file. Most tests write small scripts into new temporary
 * folders, so a folder's other files are only the ones the test puts there. The tests then check
 * the printed tree, the problems, declarations, completion lists or rewritten text.
 */
package com.intellij.lang.javascript;

import com.intellij.idea.LauncherProcess;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The JavaScript jobs from the launcher, behind the license check, as the plug-in descriptor joins
 * them to the stand-in host.
 */
public class JavaScriptLauncherTest {
  private File myConfig;

  @Before
  public void setUp() throws Exception {
    // Each test gets its own config folder with an evaluation already accepted, so the license
    // check at start passes.
    myConfig = LauncherProcess.configWithEvaluation();
  }

  private String launch(String... args) throws Exception {
    return LauncherProcess.output(myConfig, args);
  }

  @Test
  public void openingTheSampleShowsTreeAndHighlighting() throws Exception {
    String output = launch("open", "samples/js/app.js");
    // Each expected piece is looked for on its own, so the order of the output does not matter,
    // and a failure shows the whole output.
    for (String expected : new String[]{"File type: JavaScript", "FUNCTION_DECLARATION", "FOR_IN_STATEMENT", "CALL_EXPRESSION",
      "'function': [JS.KEYWORD]", "'\"Hello\"': [JS.STRING]", "line 5 'times' [JS.PARAMETER]", "line 6 'text' [JS.LOCAL_VARIABLE]",
      "line 28 'area' [JS.INSTANCE_MEMBER_FUNCTION]"}) {
      assertTrue(expected + " in\n" + output, output.contains(expected));
    }
  }

  @Test
  public void openingTheSampleShowsTheInspectionsAndJSLintProblemsWithTheirLines() throws Exception {
    String output = launch("open", "samples/js/app.js");
    // A problem prints as its line, the text it covers and its message. An inspection adds its
    // short name in brackets, and the lint checker's message carries that checker's prefix.
    for (String expected : new String[]{"line 6 ';': Unnecessary semicolon [JSUnnecessarySemicolon]",
      "line 16 'key': Possible iteration over unexpected", "line 22 'names': Contents of collection are updated, but never queried",
      "line 6 ';': JSLint:Unexpected ';'.", "line 38 '=': JSLint:Expected '===' and instead saw '=='."}) {
      assertTrue(expected + " in\n" + output, output.contains(expected));
    }
  }

  @Test
  public void spellCheckingReportsTyposInStringsAndCommentsAndChangesThem() throws Exception {
    File file = File.createTempFile("typo", ".js");
    java.nio.file.Files.write(file.toPath(), ("var message = \"recieve it\"; // the adress\n" +
                                              "function calculte(amout){ var recieved = amout; return recieved; }\n" +
                                              "var t = 'recieve \\'it\\' \\tthere';\n").getBytes());
    String output = launch("open", file.getPath());
    assertTrue(output, output.contains("TYPO (15,22) line 1 'recieve': Typo: In word 'recieve' [SpellCheckingInspection]") &&
                       output.contains("TYPO (35,41) line 1 'adress': Typo: In word 'adress'"));
    // the names of declarations (a function, a parameter, a variable), not their uses
    assertTrue(output, output.contains("TYPO (51,59) line 2 'calculte'") && output.contains("TYPO (60,65) line 2 'amout'") &&
                       output.contains("TYPO (72,80) line 2 'recieved'") && output.split("TYPO ").length == 7);
    // a single-quoted string's words, without its quotes and escapes
    assertTrue(output, output.contains("TYPO (118,125) line 3 'recieve'"));
    // Offset 16 lies in the word at 15 to 22, and 119 in the one at 118 to 125. The replacement
    // has the same length as the typo, so 119 still points into the word whether or not the first
    // fix wrote the file. The escaped quotes and the tab around it stay as they were.
    assertTrue(launch("fix", file.getPath(), "16", "receive").contains("var message = \"receive it\"; // the adress"));
    assertTrue(launch("fix", file.getPath(), "119", "receive").contains("var t = 'receive \\'it\\' \\tthere';"));
  }

  @Test
  public void gotoSymbolAndUsagesFindAFunction() throws Exception {
    assertTrue(launch("goto-symbol", "greet", "samples/js").contains("greet (app.js) -> app.js:5: function greet(name, times) {"));
    String usages = launch("usages", "samples/js/app.js", "94");
    assertTrue(usages, usages.contains("app.js:37: document.title = greet(\"world\", 2)"));
    // Usages prints a header with the declaration's text, then each use as file, line and text,
    // indented by two spaces.
    assertEquals("Usages of greeting = \"Hello\":\n  app.js:6: var text = greeting + \", \" + name, i;;\n", launch("usages", "samples/js/app.js", "129"));
  }

  @Test
  public void reformatLaysOutStatementsBlocksAndSpaces() throws Exception {
    File file = File.createTempFile("reformat", ".js");
    java.nio.file.Files.write(file.toPath(), "function  f(a,b){\nvar x=a+b;if(x>1){return x*2;}\n   else {return -x}\n}\nvar o={a:1,b:[1,2]};\n".getBytes());
    // The default layout uses a four-space indent and spaces after commas and around binary
    // operators. It joins else to the closing brace, and writes a space after an object literal's
    // colon but none before it.
    assertEquals("function f(a, b) {\n    var x = a + b;\n    if (x > 1) {\n        return x * 2;\n    } else {\n        return -x\n    }\n}\n" +
                 "var o = {a: 1, b: [1, 2]};\n", launch("reformat", file.getPath()));
    // Options are passed as NAME=value. Here they add spaces inside the if parentheses and put
    // braces on the next line. For the method the brace is also shifted one indent, and the body
    // and closing brace sit at that same indent.
    assertEquals("function f(a, b)\n    {\n    var x = a + b;\n    if ( x > 1 )\n    {\n        return x * 2;\n    } else\n    {\n        return -x\n    }\n    }\n" +
                 "var o = {a: 1, b: [1, 2]};\n",
                 launch("reformat", file.getPath(), "SPACE_WITHIN_IF_PARENTHESES=true", "BRACE_STYLE=NEXT_LINE", "METHOD_BRACE_STYLE=NEXT_LINE_SHIFTED"));
    // Keep line breaks (on by default): after an operator or a comma the line goes on one continuation indent in
    java.nio.file.Files.write(file.toPath(), "var message = \"first part \" +\n\"second part\";\nvar sum = add(1,\n  2);\nlabel : for (;;) {\nbreak label;\n}\n".getBytes());
    // label : becomes label:, and the lines continued after + and after the comma are indented by
    // four spaces.
    assertEquals("var message = \"first part \" +\n    \"second part\";\nvar sum = add(1,\n    2);\nlabel: for (;;) {\n    break label;\n}\n",
                 launch("reformat", file.getPath()));
    // With KEEP_LINE_BREAKS=false the continued expressions are joined onto one line.
    assertTrue(launch("reformat", file.getPath(), "KEEP_LINE_BREAKS=false").startsWith("var message = \"first part \" + \"second part\";\nvar sum = add(1, 2);\n"));
  }

  @Test
  public void theProjectLanguageLevelDecidesWhatTheParserAccepts() throws Exception {
    File project = java.nio.file.Files.createTempDirectory("level").toFile();
    File script = new File(project, "a.js");
    java.nio.file.Files.write(script.toPath(), "let x = 1;\n".getBytes());
    // At the default level let is an ordinary name, so the parser expects a semicolon at offset 4,
    // just before x.
    assertTrue(launch("open", script.getPath()).contains("ERROR (4,4) line 1 '': ; expected"));
    new File(project, ".idea").mkdir();
    // A workspace.xml in the script folder's .idea folder sets the language level property to
    // JS_1_7. After that the same file parses as a let statement with no errors.
    java.nio.file.Files.write(new File(project, ".idea/workspace.xml").toPath(),
                              ("<project version=\"4\"><component name=\"PropertiesComponent\">" +
                               "<property name=\"JavaScriptLanguageLevel\" value=\"JS_1_7\"/></component></project>").getBytes());
    String output = launch("open", script.getPath());
    assertTrue(output, output.contains("LET_STATEMENT") && !output.contains("ERROR ("));
  }

  @Test
  public void aPageLoadingAMissingLibraryShowsTheUnresolvedLibraryUrl() throws Exception {
    String output = launch("open", "samples/js/index.html");
    assertTrue(output, output.contains("line 5 'http://code.jquery.com/jquery-1.4.2.js': Unresolved library URL [JSUnresolvedLibraryURL]"));
    // The page's remote script URL is reported as unresolved, while its local app.js, which exists
    // in the sample folder, is not.
    assertFalse(output, output.contains("'app.js': Unresolved library URL"));
  }

  /** The predefined libraries: the browser's document, and the EcmaScript standard's built-in objects (a number's members, Math's own, the error types). */
  @Test
  public void thePredefinedLibrariesDeclareDocumentAndTheStandardBuiltIns() throws Exception {
    String usages = launch("usages", "samples/js/app.js", "625");
    assertTrue(usages, usages.contains("declared in DHTML.js:12: var document = new HTMLDocument();"));
    // a library read from its text (.js2) keeps its file's name
    assertEquals("push -> ECMAScript.js2:24: Array.prototype.push = function (items) {};\n", launch("declaration", "samples/js/app.js", "202"));
    File script = new File(java.nio.file.Files.createTempDirectory("builtins").toFile(), "builtins.js");
    java.nio.file.Files.write(script.toPath(), ("var price = (9.5).toFixed(2);\nvar r = Math.round(2.5);\nthrow new Error(price);\nMath.c\nfunction size(s, word, list) " +
                                                "{ return s.length + word.toUpperCase().length + list.join(\"-\").length + String(s).length + \"a,b\".split(\",\").indexOf; }\n" +
                                                "all = all.concat(1).length;").getBytes());
    assertEquals("toFixed -> ECMAScript.js2:67: Number.prototype.toFixed = function (fractionDigits) { return \"\"; };\n", launch("declaration", script.getPath(), "20"));
    assertEquals("round -> ECMAScript.js2:93: Math.round = function (x) {};\n", launch("declaration", script.getPath(), "44"));
    assertEquals("Error -> ECMAScript.js2:152: function Error(message) {}\n", launch("declaration", script.getPath(), "66"));
    // an object's members and Math's own, not those the library gives Object itself (create)
    assertEquals("constructor\nceil\ncos\n", launch("complete", script.getPath(), "85"));
    // a call has the type its library function's result has; on a qualifier of unknown type each library member of the name
    for (String offset : new String[]{"158", "182", "201"}) {
      assertEquals("length -> ECMAScript.js2:34: String.prototype.length = 0;\n", launch("declaration", script.getPath(), offset));
    }
    // 130 is the length of s.length, where s is a parameter of unknown type, so each library's
    // length is listed: Function's, Array's and String's, in that order.
    assertEquals("length -> ECMAScript.js2:12: Function.prototype.length = 0;\nlength -> ECMAScript.js2:18: Array.prototype.length = 0;\n" +
                 "length -> ECMAScript.js2:34: String.prototype.length = 0;\n", launch("declaration", script.getPath(), "130"));
    // 228 is indexOf after split. Only the shape of the answer is checked: one
    // Array.prototype.indexOf line, from a .js or .js2 file of any name and at any line.
    assertTrue(launch("declaration", script.getPath(), "228").matches("indexOf -> \\w+\\.js2?:\\d+: Array\\.prototype\\.indexOf = [^\n]*\n"));
    // a value made from itself: its type is not known
    assertTrue(launch("declaration", script.getPath(), "256").contains("length -> ECMAScript.js2:18: Array.prototype.length = 0;\n"));
  }

  /** A name that its file does not declare resolves to the top-level declaration another file of the folder makes. */
  @Test
  public void aFunctionOfAnotherFileIsItsCallsDeclarationAndIsRenamedThere() throws Exception {
    File project = java.nio.file.Files.createTempDirectory("files").toFile();
    File tint = new File(project, "tint.js"), board = new File(project, "board.js");
    java.nio.file.Files.write(tint.toPath(), "function tint(color, amount) { return color + amount; }\n".getBytes());
    java.nio.file.Files.write(board.toPath(), "var base = 10;\nvar shade = tint(base, 5);\n".getBytes());
    assertEquals("tint -> tint.js:1: function tint(color, amount) { return color + amount; }\n", launch("declaration", board.getPath(), "27"));
    // Offset 9 in tint.js is the declared name, right after function and its space. The use in
    // board.js is the last line listed.
    assertTrue(launch("usages", tint.getPath(), "9").endsWith("  board.js:2: var shade = tint(base, 5);\n"));
    // 29 comes right after ti, and the only variant offered is the other file's tint.
    assertEquals("tint\n", launch("complete", board.getPath(), "29"));
    String output = launch("action", "RenameElement", board.getPath(), "27", "blend");
    // The rename starts from the use and changes both files; the output ends with tint.js under
    // its new name.
    assertTrue(output, output.contains("var shade = blend(base, 5);\n") && output.endsWith("function blend(color, amount) { return color + amount; }\n"));
  }

  @Test
  public void aPrototypeMethodIsSearchedAndRenamedFromItsDefinitionAndFromACall() throws Exception {
    File script = new File(java.nio.file.Files.createTempDirectory("point").toFile(), "point.js");
    java.nio.file.Files.write(script.toPath(), ("function Point(x, y) { this.x = x; this.y = y; }\n" +
                                                "Point.prototype.move = function (dx, dy) { this.x += dx; this.y += dy; };\nvar p = new Point(0, 0);\np.move(1, 1);\n").getBytes());
    assertTrue(launch("usages", script.getPath(), "65").endsWith(":\n  point.js:4: p.move(1, 1);\n"));
    String moved = "Point.prototype.shift = function (dx, dy) { this.x += dx; this.y += dy; };\nvar p = new Point(0, 0);\np.shift(1, 1);\n";
    assertTrue(launch("action", "RenameElement", script.getPath(), "65", "shift").endsWith(moved));
    assertTrue(launch("action", "RenameElement", script.getPath(), "150", "shift").endsWith(moved));
    // a method of an object literal assigned to the prototype, from its definition
    File literal = new File(script.getParentFile(), "misc.js");
    java.nio.file.Files.write(literal.toPath(), "function Spot() {}\nSpot.prototype = { near: function (other) { return other; } };\nnew Spot().near(null);\n".getBytes());
    assertTrue(launch("usages", literal.getPath(), "38").endsWith(":\n  misc.js:3: new Spot().near(null);\n"));
    assertTrue(launch("action", "RenameElement", literal.getPath(), "38", "close").endsWith("Spot.prototype = { close: function (other) { return other; } };\nnew Spot().close(null);\n"));
  }

  /** X.prototype.m is the m of X's prototype, else the one X inherits: a rename changes it where it renames that function. */
  @Test
  public void aMemberOfAPrototypeByItsNameIsTheOneItsClassHasOrInherits() throws Exception {
    File script = new File(java.nio.file.Files.createTempDirectory("gift").toFile(), "cart.js");
    java.nio.file.Files.write(script.toPath(), ("function Cart() {}\nCart.prototype.sum = function () { return 1; };\n" +
                                                "function Gift() {}\nGift.prototype = new Cart();\nGift.prototype.sum = function () { return Cart.prototype.sum.call(this) + 5; };\n" +
                                                "function Box() {}\nBox.prototype = Object.create(Gift.prototype);\nBox.prototype.size = function () { return Box.prototype.sum.call(this); };\n").getBytes());
    String output = launch("action", "RenameElement", script.getPath(), "130", "subtotal");
    assertTrue(output, output.contains("Gift.prototype.subtotal = function () { return Cart.prototype.sum.call(this) + 5; };\n") &&
                       output.contains("return Box.prototype.subtotal.call(this); };\n"));
    assertEquals("sum -> cart.js:2: Cart.prototype.sum = function () { return 1; };\n", launch("declaration", script.getPath(), "172"));
  }

  /** A member a constructor sets on this (this.side = side) is a member of its class: declared there, listed by go to symbol. */
  @Test
  public void aMemberSetOnThisInTheConstructorIsDeclaredThere() throws Exception {
    assertEquals("side -> shapes.js:4: function Square(side) { this.side = side; }\n", launch("declaration", "samples/js/shapes.js", "197"));
    assertTrue(launch("goto-symbol", "side", "samples/js").contains("side (Square, shapes.js) -> shapes.js:4: function Square(side) { this.side = side; }\n"));
  }

  /** A function setting members on this is a class of them: found from its objects, searched, renamed and completed there. */
  @Test
  public void theMembersAConstructorSetsOnThisAreItsObjects() throws Exception {
    File project = java.nio.file.Files.createTempDirectory("clock").toFile();
    File clock = new File(project, "clock.js"), page = new File(project, "page.js");
    java.nio.file.Files.write(clock.toPath(), "function Clock(element) {\n  var self = this;\n  this.element = element;\n  this.tick = function () { self.show(1); };\n  this.show = function (count) {};\n}\n".getBytes());
    java.nio.file.Files.write(page.toPath(), "var clock = new Clock(null);\nclock.tick();\n".getBytes());
    assertEquals("tick -> clock.js:4: this.tick = function () { self.show(1); };\n", launch("declaration", page.getPath(), "35"));
    assertEquals("show -> clock.js:5: this.show = function (count) {};\n", launch("declaration", clock.getPath(), "104"));
    assertTrue(launch("usages", clock.getPath(), "78").endsWith(":\n  page.js:2: clock.tick();\n"));
    assertTrue(launch("action", "RenameElement", clock.getPath(), "78", "beat").contains("clock.beat();\n"));
    // At 35 nothing of tick comes before the caret, so the prefix is empty. The three members
    // Clock sets are offered in the order it sets them.
    assertEquals("element\ntick\nshow\n", launch("complete", page.getPath(), "35"));
  }

  /** The value of a call of a function expression is what it returns: a module object's properties name its functions. */
  @Test
  public void theMembersOfAModuleObjectAreTheFunctionsItReturns() throws Exception {
    File project = java.nio.file.Files.createTempDirectory("module").toFile();
    File util = new File(project, "util.js"), shop = new File(project, "shop.js");
    java.nio.file.Files.write(util.toPath(), "var Util = (function () {\n  function price(amount) { return \"$\" + amount; }\n  return { price: price };\n}());\n".getBytes());
    java.nio.file.Files.write(shop.toPath(), "var shown = Util.price(3);\n".getBytes());
    // Offset 17 is the p of price in shop.js, after the 17 characters of var shown = Util. . Util
    // is the value its function returns, so price resolves to a property of the returned literal.
    assertEquals("price -> util.js:3: return { price: price };\n", launch("declaration", shop.getPath(), "17"));
    assertTrue(launch("usages", util.getPath(), "37").endsWith(":\n  shop.js:1: var shown = Util.price(3);\n  util.js:3: return { price: price };\n"));
    assertEquals("price\n", launch("complete", shop.getPath(), "17"));
    String output = launch("action", "RenameElement", util.getPath(), "37", "cost");
    // Renaming the function also renames the property key and the call through Util.
    assertTrue(output, output.contains("var shown = Util.cost(3);\n") && output.contains("return { cost: cost };\n"));
    // Adding sign with the default "$" appends that value to each call.
    assertTrue(launch("action", "ChangeSignature", shop.getPath(), "17", "Parameters=amount, sign=\"$\"").contains("var shown = Util.price(3, \"$\");\n"));
    // 60 is the opening quote of "$" inside price. Turning it into parameter sign gives the same
    // call as the signature change just above.
    assertTrue(launch("action", "IntroduceParameter", util.getPath(), "60", "sign").contains("var shown = Util.price(3, \"$\");\n"));
  }

  /** On a qualifier of unknown type (a parameter, a call) a member is each of the project's members of its name, else the libraries'. */
  @Test
  public void aMemberOnAQualifierOfUnknownTypeIsTheProjectsMemberOfItsName() throws Exception {
    File script = new File(java.nio.file.Files.createTempDirectory("cart").toFile(), "cart.js");
    java.nio.file.Files.write(script.toPath(), ("function Cart() { this.items = []; }\n" +
                                                "Cart.prototype.add = function (item) { this.items.push(item); return this; };\n" +
                                                "Cart.prototype.sum = function () { return this.items.length; };\n" +
                                                "function checkout(cart) { return cart.sum(); }\nnew Cart().add(1).add(2);\n" +
                                                "function Tray(count) { this.count = count; this.co; }\nTray.prototype.empty = function () {};\n" +
                                                "function pay(card, name) { try { card.em(name.toU); } catch (err) { return err.mes; } }\n").getBytes());
    assertEquals("sum -> cart.js:3: Cart.prototype.sum = function () { return this.items.length; };\n", launch("declaration", script.getPath(), "217"));
    // none of the project's: the libraries' members of the name (this.items is set to [] in the constructor, its type not known)
    assertEquals("push -> ECMAScript.js2:24: Array.prototype.push = function (items) {};\n", launch("declaration", script.getPath(), "88"));
    assertTrue(launch("usages", script.getPath(), "130").endsWith(":\n  cart.js:4: function checkout(cart) { return cart.sum(); }\n"));
    assertTrue(launch("action", "RenameElement", script.getPath(), "52", "append").contains("new Cart().append(1).append(2);\n"));
    // completion there offers the members declaration finds: this in a constructor, a parameter, a catch's
    assertEquals("count\nconstructor\nconcat\n", launch("complete", script.getPath(), "302"));
    assertEquals("empty\n", launch("complete", script.getPath(), "385"));
    // 394 comes after name.toU. No project member begins with toU, so the library's members are
    // offered.
    assertEquals("toUpperCase\ntoUTCString\n", launch("complete", script.getPath(), "394"));
    // 427 comes after err.mes in the catch block, and only message is offered.
    assertEquals("message\n", launch("complete", script.getPath(), "427"));
  }

  /** that of var that = this; in an object literal's method has the literal's properties, as this has. */
  @Test
  public void thatHoldingThisInAnObjectLiteralsMethodHasItsProperties() throws Exception {
    File script = new File(java.nio.file.Files.createTempDirectory("that").toFile(), "widget.js");
    java.nio.file.Files.write(script.toPath(), "var widget = { size: 1, grow: function () { var that = this; that.size += 1; return that.grow.length; } };\n".getBytes());
    // Offset 66 is the s of size in that.size. that holds this, so it resolves to the literal's
    // key size, which starts at 15.
    assertTrue(launch("declaration", script.getPath(), "66").startsWith("size -> widget.js:1: "));
    // 27 falls on the key grow, which covers 24 to 28. The rename also reaches that.grow in the
    // method's own body.
    assertTrue(launch("action", "RenameElement", script.getPath(), "27", "enlarge").endsWith(" enlarge: function () { var that = this; that.size += 1; return that.enlarge.length; } };\n"));
  }

  /** The platform takes the element whose name is at the caret, or what the reference there resolves to; at an unresolved name, not the function around it. */
  @Test
  public void anOffsetOnNoNameOrOnAnUnresolvedNameActsOnNothing() throws Exception {
    File script = new File(java.nio.file.Files.createTempDirectory("caret").toFile(), "cart.js");
    java.nio.file.Files.write(script.toPath(), ("function report() {\n    var n = 2;\n    return n;\n}\nreport();\n" +
                                                "function checkout(cart) {\n    return cart.sum();\n}\n").getBytes());
    assertEquals("Action RenameElement (Rename...) is not available at 22\n", launch("action", "RenameElement", script.getPath(), "22", "foo"));
    assertEquals("No named element at 22\n", launch("usages", script.getPath(), "22"));
    String output = launch("action", "ChangeSignature", script.getPath(), "104", "Name=sum2");
    assertTrue(output, output.contains("Caret should be inside a function.") && !output.contains("changed"));
  }

  @Test
  public void aCatchParameterAndAFunctionExpressionsOwnNameAreDeclaredAndRenamedWithTheirUses() throws Exception {
    File script = new File(java.nio.file.Files.createTempDirectory("names").toFile(), "names.js");
    java.nio.file.Files.write(script.toPath(), ("function safe() {\n  try { grow(1); } catch (err) { return err.message; }\n}\n" +
                                                "var fact = function self(n) { return n ? n * self(n-1) : 1; };\n").getBytes());
    assertTrue(launch("declaration", script.getPath(), "58").startsWith("err -> " + script.getName() + ":2: "));
    assertTrue(launch("declaration", script.getPath(), "120").startsWith("self -> " + script.getName() + ":4: "));
    // 44 is the catch parameter itself, and its use in the block is renamed with it.
    assertTrue(launch("action", "RenameElement", script.getPath(), "44", "problem").contains("catch (problem) { return problem.message; }"));
    // Renaming from the recursive call also changes the name after function.
    assertTrue(launch("action", "RenameElement", script.getPath(), "120", "me").contains("var fact = function me(n) { return n ? n * me(n-1) : 1; };"));
    // a use next to '-'
    assertTrue(launch("action", "RenameElement", script.getPath(), "100", "k").contains("var fact = function self(k) { return k ? k * self(k-1) : 1; };"));
  }

  @Test
  public void theSettingsDialogShowsTheJavaScriptPages() throws Exception {
    // The settings command prints each page of the dialog with its fields. A * marks the chosen
    // item of a list.
    String output = launch("settings", "Settings.JavaScript", "samples/js");
    for (String expected : new String[]{"Dialog: Settings | JavaScript", "    * JavaScript 1.5", "Dialog: Settings | JavaScript Libraries",
      "DHTML | DHTML.js", "Dialog: Settings | Code Quality Tools", "Tolerate eval", "  Identation:\n  2\n"}) {
      assertTrue(expected + " in\n" + output, output.contains(expected));
    }
    // the JSLint page's answers go into the project's inspection profile
    File dir = java.nio.file.Files.createTempDirectory("jslint").toFile();
    // Answers are given as field label=value. Applying them writes the options into the default
    // inspection profile under the folder's .idea.
    output = launch("settings", "Settings.JavaScript", dir.getPath(), "Assume a browser=false", "Tolerate eval=true");
    assertTrue(output, output.contains("Applied: Code Quality Tools\n"));
    String profile = new String(java.nio.file.Files.readAllBytes(new File(dir, ".idea/inspectionProfiles/Project_Default.xml").toPath()));
    assertTrue(profile, profile.contains("<option name=\"tolerateEval\" value=\"true\" />") && profile.contains("<option name=\"assumeBrowser\" value=\"false\" />"));
  }

  @Test
  public void theLanguageVersionChosenIsKeptForTheProjectAndUsedByOpen() throws Exception {
    File dir = java.nio.file.Files.createTempDirectory("js").toFile();
    java.nio.file.Files.write(new File(dir, "let.js").toPath(), "let limit = 10;\n".getBytes());
    String output = launch("settings", "Settings.JavaScript", dir.getPath(), "JavaScript language version=JavaScript 1.7");
    assertTrue(output, output.contains("    * JavaScript 1.7\n") && output.contains("Applied: JavaScript\n"));
    // The chosen version is stored for the folder, so a later open parses let. The statement
    // covers all 15 characters of its line, without the newline.
    output = launch("open", new File(dir, "let.js").getPath());
    assertTrue(output, output.contains("  LET_STATEMENT (0,15)\n"));
    java.nio.file.Files.write(new File(dir, "box.js").toPath(), "var box = { w: 2, get area() { return this.w * this.w; }, set area(v) { this.w = v; } };\n".getBytes());
    assertTrue(launch("settings", "Settings.JavaScript", dir.getPath(), "JavaScript language version=ECMAScript 5.1").contains("    * ECMAScript 5.1\n"));
    output = launch("open", new File(dir, "box.js").getPath());
    // After switching to ECMAScript 5.1 the getter keyword parses at 18 to 21, with no errors.
    assertTrue(output, output.contains("          GET_KEYWORD 'get' (18,21)\n") && !output.contains("ERROR ("));
  }

  @Test
  public void theCodeStylePageSetsTheProjectsCodeStyleThatReformatFollows() throws Exception {
    File dir = java.nio.file.Files.createTempDirectory("js").toFile();
    java.nio.file.Files.write(new File(dir, "o.js").toPath(), "var o = {a:1};\nfunction f() {\nreturn o;\n}\n".getBytes());
    // Listed with no arguments, the pages include the JavaScript code style page, shown as needing
    // a project folder.
    assertTrue(launch("settings").contains("\nCodeStyle.JavaScript  (Code Style | JavaScript, with a project folder DIR)\n"));
    // Fields are named by their labels as the page shows them, and a combo box is set by the text
    // of its option.
    String output = launch("settings", "CodeStyle.JavaScript", dir.getPath(), "Before property name-value separator ':'=true", "Indent=2", "Method brace style=Next line");
    for (String expected : new String[]{"Dialog: Settings | Code Style | JavaScript\n  Tabs and Indents\n  Indent:\n  2\n  Continuation indent:\n  4\n  foo(\n",
      "  [ ] Space before method parentheses\n", "  [x] Before property name-value separator ':'\n", "  [ ] New line after '['\n",
      "  Method brace style:\n  Combo box:\n      End of line\n      Next line if wrapped\n    * Next line\n",
      "  Keep blank lines in code:\n  2\n", "Applied: Code Style | JavaScript\n"}) {
      assertTrue(expected + " in\n" + output, output.contains(expected));
    }
    // The reformat follows the saved style: a two-space indent, a space on both sides of the
    // colon, and the function's brace on the next line.
    assertEquals("var o = {a : 1};\nfunction f()\n{\n  return o;\n}\n", launch("reformat", new File(dir, "o.js").getPath()));
  }

  @Test
  public void completionOffersNamesInScopeAndTheMembersOfTheQualifiersType() throws Exception {
    // in a folder of its own: the top-level names of the folder's other files are variants too
    File file = new File(java.nio.file.Files.createTempDirectory("complete").toFile(), "complete.js");
    java.nio.file.Files.write(file.toPath(), "var greeting = 1;\nfunction f(gap) {\n  var items = [];\n  items.pu\n  return gr\n}\nvar gap;\nf(g".getBytes());
    assertEquals("pop\npush\n", launch("complete", file.getPath(), "63"));
    assertEquals("gap\ngreeting\n", launch("complete", file.getPath(), "75"));
    // as f's argument, the global named as its parameter comes before greeting, declared first
    assertEquals("gap\ngreeting\n", launch("complete", file.getPath(), "91"));
    // a prefix that is a keyword completes as any other
    java.nio.file.Files.write(file.toPath(), "var done = 1, format2 = 2, newest = 3;\nvar a = for;\nvar c = new;\nfunction f() {\n  var inner = 1, index = 2;\n  return in;\n}\n".getBytes());
    assertEquals("format2\n", launch("complete", file.getPath(), "50"));
    assertEquals("newest\n", launch("complete", file.getPath(), "63"));
    assertEquals("inner\nindex\nInfinity\n", launch("complete", file.getPath(), "119"));
  }

  @Test
  public void introduceParameterAddsItToTheFunctionAndItsValueToTheCalls() throws Exception {
    File project = java.nio.file.Files.createTempDirectory("introduce").toFile();
    File script = new File(project, "shape.js");
    java.nio.file.Files.write(script.toPath(), "function area(w) {\n  return w * 3;\n}\nvar a = area(2);\n".getBytes());
    String output = launch("action", "IntroduceParameter", script.getPath(), "32", "h");
    assertTrue(output, output.endsWith("--- shape.js changed:\nfunction area(w, h) {\n  return w * h;\n}\nvar a = area(2, 3);\n"));
    // the selected expression is the value; the parameters it reads take what each call passes
    File price = new File(project, "price.js");
    java.nio.file.Files.write(price.toPath(), ("function price(amount) {\n  return amount + amount * 0.2;\n}\nvar p = price(5) + price(a + 1);\n" +
                                               "var scale = function (v) { return v * 2; };\nvar big = scale(4);\nvar none = price();\n").getBytes());
    output = launch("action", "IntroduceParameter", price.getPath(), "130", "k");
    assertTrue(output, output.contains("var scale = function (v, k) { return v * k; };\nvar big = scale(4, 2);\n"));
    output = launch("action", "IntroduceParameter", price.getPath(), "43-55", "part");
    // The scale line comes out unchanged here, so the earlier run did not leave its change in the
    // file.
    assertTrue(output, output.endsWith("--- price.js changed:\nfunction price(amount, part) {\n  return amount + part;\n}\n" +
                                       "var p = price(5, 5 * 0.2) + price(a + 1, (a + 1) * 0.2);\n" +
                                       "var scale = function (v) { return v * 2; };\nvar big = scale(4);\n" +
                                       // a call passing fewer arguments: each missing one is undefined, the value in the new parameter's place
                                       "var none = price(undefined, undefined * 0.2);\n"));
  }

  @Test
  public void introduceParameterOutsideEveryFunctionChangesNothing() throws Exception {
    File project = java.nio.file.Files.createTempDirectory("introduce").toFile();
    File script = new File(project, "top.js");
    java.nio.file.Files.write(script.toPath(), "var a = 3;\n".getBytes());
    // 8 is the 3 in var a = 3;, outside any function. No input is asked for and no file is
    // reported as changed.
    String output = launch("action", "IntroduceParameter", script.getPath(), "8", "h");
    assertFalse(output, output.contains("Input:") || output.contains("changed:"));
  }

  /** Introduce Parameter and Rename refuse a name that is no identifier (the registered names validator) and a name the function holds. */
  @Test
  public void aNameThatIsNoIdentifierOrIsInUseIsRefused() throws Exception {
    File script = new File(java.nio.file.Files.createTempDirectory("names").toFile(), "stats.js");
    java.nio.file.Files.write(script.toPath(), "function area(width, height){ var scale = 2; return width * height * scale; }\n".getBytes());
    // 42 is the literal 2 in var scale = 2. height is already a parameter of area, so the dialog
    // refuses it.
    String output = launch("action", "IntroduceParameter", script.getPath(), "42", "height");
    assertTrue(output, output.contains("Dialog: Introduce Parameter: The function already declares or uses 'height'") && !output.contains("changed:"));
    // 2x begins with a digit, so it is not an identifier.
    output = launch("action", "IntroduceParameter", script.getPath(), "42", "2x");
    assertTrue(output, output.contains("Dialog: Introduce Parameter: '2x' is not a valid identifier") && !output.contains("changed:"));
    // 35 is inside the local scale, and a name containing a space is refused in the same way.
    output = launch("action", "RenameElement", script.getPath(), "35", "my var");
    assertTrue(output, output.contains("Dialog: Rename: 'my var' is not a valid identifier") && !output.contains("changed:"));
  }

  @Test
  public void theMethodHierarchyListsTheMethodAndTheClassesOverridingIt() throws Exception {
    File project = java.nio.file.Files.createTempDirectory("hierarchy").toFile();
    File script = new File(project, "shapes.js");
    java.nio.file.Files.write(script.toPath(), ("function Shape() {}\nShape.prototype.area = function () { return 0; };\n" +
                                                "function Square() {}\nSquare.prototype = new Shape();\nSquare.prototype.area = function () { return 4; };\n" +
                                                "function Circle() {}\nCircle.prototype = Object.create(Shape.prototype);\n").getBytes());
    assertTrue(launch("action", "MethodHierarchy", script.getPath(), "37").endsWith(
      "Method Hierarchy:\n  * Shape.area (shapes.js:2)\n    Circle (no area)\n    Square.area (shapes.js:5)\n"));
    assertTrue(launch("action", "MethodHierarchy", script.getPath(), "141").endsWith(
      "Method Hierarchy:\n  Shape.area (shapes.js:2)\n    * Square.area (shapes.js:5)\n"));
  }

  /** this in a function assigned to X.prototype.m is an X: its members resolve, are renamed and completed. */
  @Test
  public void thisInAPrototypeMethodHasItsClassesMembers() throws Exception {
    File script = new File(java.nio.file.Files.createTempDirectory("prototype").toFile(), "gadget.js");
    java.nio.file.Files.write(script.toPath(), ("function Gadget() {}\nGadget.prototype.start = function () { return this.stop(); };\n" +
                                                "Gadget.prototype.stop = function () { return 0; };\nGadget.prototype.reset = function () { this. };\n").getBytes());
    assertTrue(launch("declaration", script.getPath(), "72").startsWith("stop -> " + script.getName() + ":3: Gadget.prototype.stop = "));
    assertEquals("start\nstop\nreset\n", launch("complete", script.getPath(), "178"));
    String output = launch("action", "ChangeSignature", script.getPath(), "100", "Name=halt");
    assertTrue(output, output.contains("Gadget.prototype.start = function () { return this.halt(); };\nGadget.prototype.halt = "));
  }

  @Test
  public void changeSignatureRenamesAndReordersTheParametersAndUpdatesTheCalls() throws Exception {
    File project = java.nio.file.Files.createTempDirectory("signature").toFile();
    File script = new File(project, "shape.js");
    java.nio.file.Files.write(script.toPath(), "function area(w, h) {\n  return w * h;\n}\nvar a = area(2, 3) + area(4, 5);\n".getBytes());
    // 10 is inside area. Parameters gives the new order by name; a name=value entry adds a
    // parameter and passes that value at every call. The function body keeps its text.
    String output = launch("action", "ChangeSignature", script.getPath(), "10", "Name=surface", "Parameters=h, w, scale=2");
    assertTrue(output, output.endsWith("--- shape.js changed:\nfunction surface(h, w, scale) {\n  return w * h;\n}\n" +
                                       "var a = surface(3, 2, 2) + surface(5, 4, 2);\n"));
    // a function assigned to a variable or a property: the calls through it change
    File values = new File(project, "values.js");
    java.nio.file.Files.write(values.toPath(), ("var scale = function (v) { return v * 2; };\nvar big = scale(4) + scale(5);\n" +
                                                "var obj = { helper: function (x) { return x; } };\nvar r = obj.helper(3);\n").getBytes());
    output = launch("action", "ChangeSignature", values.getPath(), "12", "Name=times", "Parameters=v, k=3");
    assertTrue(output, output.endsWith("--- values.js changed:\nvar times = function (v, k) { return v * 2; };\n" +
                                       "var big = times(4, 3) + times(5, 3);\nvar obj = { helper: function (x) { return x; } };\nvar r = obj.helper(3);\n"));
    output = launch("action", "ChangeSignature", values.getPath(), "96", "Parameters=x, y=1");
    assertTrue(output, output.endsWith("var obj = { helper: function (x, y) { return x; } };\nvar r = obj.helper(3, 1);\n"));
  }

  /** The function around the caret (on return), an object literal's method at its name and at its call store.open(). */
  @Test
  public void changeSignatureTakesTheFunctionAroundTheCaretOrTheOneItsNameOrCallIsOf() throws Exception {
    File script = new File(java.nio.file.Files.createTempDirectory("signature").toFile(), "store.js");
    java.nio.file.Files.write(script.toPath(), ("function total(price, count) {\n    return price * count;\n}\ntotal(1, 2);\n" +
                                                "var store = {\n  open: function (name) { return name; }\n};\nstore.open(\"a\");\n").getBytes());
    String output = launch("action", "ChangeSignature", script.getPath(), "35", "Parameters=count, price");
    assertTrue(output, output.contains("function total(count, price) {\n    return price * count;\n}\ntotal(2, 1);\n"));
    for (String offset : new String[]{"88", "136"}) {
      output = launch("action", "ChangeSignature", script.getPath(), offset, "Parameters=name, n=1");
      assertTrue(output, output.contains("  open: function (name, n) { return name; }\n};\nstore.open(\"a\", 1);\n"));
    }
  }

  /** Only what the command inserted is laid out; the lines around keep their indentation. */
  @Test
  public void extractFunctionMakesAFunctionOfTheStatementsAndCallsItWithTheVariablesTheyRead() throws Exception {
    File project = java.nio.file.Files.createTempDirectory("extract").toFile();
    File script = new File(project, "calc.js");
    java.nio.file.Files.write(script.toPath(), ("function total(prices, tax) {\n  var sum = 0;\n  for (var i = 0; i < prices.length; i++) {\n" +
                                                "    sum += prices[i];\n  }\n  return sum * (1 + tax);\n}\n").getBytes());
    String sumOf = "function sumOf(prices) {\n    var sum = 0;\n    for (var i = 0; i < prices.length; i++) {\n" +
                   "        sum += prices[i];\n    }\n    return sum;\n}\nfunction total(prices, tax) {\n  var sum = sumOf(prices);\n" +
                   "  return sum * (1 + tax);\n}\n";
    String output = launch("action", "ExtractMethod", script.getPath(), "30-115", "Name=sumOf");
    assertTrue(output, output.contains("Signature: function sumOf(prices)") && output.endsWith("--- calc.js changed:\n" + sumOf));
    // the statements selected exactly, without the white space before them
    output = launch("action", "ExtractMethod", script.getPath(), "32-115", "Name=sumOf");
    assertTrue(output, output.endsWith("--- calc.js changed:\n" + sumOf));
    // sum += ... writes sum, read after the loop: it is returned
    output = launch("action", "ExtractMethod", script.getPath(), "47-114", "Name=add");
    // 47-114 is the for statement alone, from for at 47 to its brace at 113. sum is declared
    // before it, so it goes in as an argument and comes back by assignment.
    assertTrue(output, output.endsWith("    return sum;\n}\nfunction total(prices, tax) {\n  var sum = 0;\n  sum = add(prices, sum);\n" +
                                       "  return sum * (1 + tax);\n}\n"));
    // two variables read after them are returned in an object
    File two = new File(project, "two.js");
    java.nio.file.Files.write(two.toPath(), "function f(a) {\n  var b = a + 1;\n  var c = a * 2;\n  return b + c;\n}\n".getBytes());
    // 18-49 covers both var statements, from var at 18 to the semicolon at 48. b and c are both
    // read later, so they come back as properties of one object and are unpacked into the two
    // variables.
    output = launch("action", "ExtractMethod", two.getPath(), "18-49", "Name=both");
    assertTrue(output, output.endsWith("    return {b: b, c: c};\n}\nfunction f(a) {\n    var __ret = both(a);\n    var b = __ret.b;\n" +
                                       "    var c = __ret.c;\n    return b + c;\n}\n"));
    output = launch("action", "ExtractMethod", script.getPath(), "131-138", "Name=rate");
    assertTrue(output, output.endsWith("--- calc.js changed:\nfunction rate(tax) {\n    return 1 + tax;\n}\nfunction total(prices, tax) {\n" +
                                       "  var sum = 0;\n  for (var i = 0; i < prices.length; i++) {\n    sum += prices[i];\n  }\n" +
                                       "  return sum * (rate(tax));\n}\n"));
  }

  /** A part of an expression (height * sc, or height * scale of width * height * scale) is refused as a part of a statement is. */
  @Test
  public void extractFunctionRefusesAPartOfAnExpression() throws Exception {
    File script = new File(java.nio.file.Files.createTempDirectory("extract").toFile(), "stats.js");
    java.nio.file.Files.write(script.toPath(), "function area(width, height){ var scale = 2; var result = width * height * scale; return result; }\n".getBytes());
    // 66-77 ends inside scale. 66-80 is height * scale, which is not one operand of width * height
    // * scale, because * groups from the left. Both selections are refused and nothing changes.
    for (String selection : new String[]{"66-77", "66-80"}) {
      String output = launch("action", "ExtractMethod", script.getPath(), selection, "Name=bad");
      assertTrue(output, output.contains("Cannot perform refactoring: the selection is not a set of statements or an expression.") && !output.contains("changed:"));
    }
  }

  /** In an object literal's method: the new property and a comma, or a function declaration ending its line; a whole try or switch statement. */
  @Test
  public void extractFunctionInAnObjectLiteralsMethodAndOfATryStatement() throws Exception {
    File project = java.nio.file.Files.createTempDirectory("extract").toFile();
    File script = new File(project, "p.js");
    java.nio.file.Files.write(script.toPath(), "var p = {\n  n: 0,\n  print: function (t) {\n    var s = t.trim();\n    this.n += 1;\n    return s;\n  }\n};\n".getBytes());
    String output = launch("action", "ExtractMethod", script.getPath(), "68-80", "Name=count");
    assertTrue(output, output.contains("  n: 0,\n    count: function () {\n        this.n += 1;\n    },\n  print: function (t) {\n"));
    output = launch("action", "ExtractMethod", script.getPath(), "54-62", "Name=trimmed", "Function expression=false");
    assertTrue(output, output.contains("          return t.trim();\n      }\n    var s = trimmed(t);\n"));
    File report = new File(project, "t.js");
    java.nio.file.Files.write(report.toPath(), ("function report(rows) {\n  var out = \"\";\n  try {\n    out = rows.join();\n  } catch (err) {\n" +
                                                "    out = err.message;\n  }\n  return out;\n}\n").getBytes());
    output = launch("action", "ExtractMethod", report.getPath(), "42-115", "Name=joined");
    assertTrue(output, output.contains("function joined(out, rows) {\n    try {\n") && output.contains("  out = joined(out, rows);\n  return out;\n"));
    // the break of a case leaves the switch, which is selected
    File day = new File(project, "d.js");
    java.nio.file.Files.write(day.toPath(), ("function dayName(day) {\n  var name;\n  switch (day) {\n    case 0:\n      name = \"Sunday\";\n" +
                                             "      break;\n    default:\n      name = \"Other\";\n  }\n  return name;\n}\n").getBytes());
    output = launch("action", "ExtractMethod", day.getPath(), "38-139", "Name=pick");
    assertTrue(output, output.contains("function pick(day, name) {\n    switch (day) {\n") && output.contains("  name = pick(day, name);\n  return name;\n"));
  }
}
