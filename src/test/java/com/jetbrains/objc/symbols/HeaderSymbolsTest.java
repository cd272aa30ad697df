/*
 * Drives Objective-C header text through OCPreprocessingLexer to check how conditionals, #define,
 * #undef and include paths are handled. Then it parses the same header with OCParser and walks the
 * tree with OCBuilderDriver to collect its symbols. The InclusionContext passed to the lexer
 * collects macro definitions, so the tests read it after lexing. The symbol test stands in a proxy
 * for the file and gathers symbols into a name-keyed map before checking their kinds and types.
 */
package com.jetbrains.objc.symbols;

import com.intellij.lang.ASTNode;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.psi.impl.source.tree.ASTStructure;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.Processor;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.preprocessor.InclusionContext;
import com.jetbrains.objc.preprocessor.OCPreprocessingLexer;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCLanguageKind;
import com.jetbrains.objc.psi.impl.OCParser;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The symbol table of a header: its text goes through the preprocessing lexer and the parser, and
 * the symbols are built from the tree, as when a project's files are indexed.
 */
public class HeaderSymbolsTest {
  /**
   * The header covers an include guard, an object-like macro, an #if joining a comparison with
   * defined(), one typedef in each branch, a struct typedef, a function prototype, a function-like
   * macro with ## pasting, and an interface with an instance variable, an instance method and a
   * class method.
   */
  private static final String HEADER =
    "#ifndef POINT_H\n" +
    "#define POINT_H\n" +
    "#define DIMENSIONS 2\n" +
    "#if DIMENSIONS > 1 && !defined(FLAT)\n" +
    "typedef unsigned long Count;\n" +
    "#else\n" +
    "typedef int Count;\n" +
    "#endif\n" +
    "typedef struct { double x, y; } Point;\n" +
    "int distance(Point a, Point b);\n" +
    "#define COUNTER(name) extern int name##Count;\n" +
    "COUNTER(shape)\n" +
    "@interface Shape : NSObject {\n" +
    "  int _sides;\n" +
    "}\n" +
    "- (int)move:(int)dx by:(int)dy;\n" +
    "+ (id)unitShape;\n" +
    "@end\n" +
    "#endif\n";

  /**
   * Returns each non-whitespace token as "TYPE:text" with its text trimmed. Macro definitions seen
   * while lexing stay in the given context.
   */
  private static List<String> lex(String text, InclusionContext context) {
    OCPreprocessingLexer lexer = new OCPreprocessingLexer(context);
    lexer.start(text);
    List<String> tokens = new ArrayList<String>();
    // Lexing ends when getTokenType gives null.
    for (IElementType type; (type = lexer.getTokenType()) != null; lexer.advance()) {
      if (!OCTokenTypes.WHITESPACES.contains(type)) {
        // Trimming lets a multi-line skipped-branch token be compared without its surrounding line
        // breaks.
        tokens.add(type + ":" + text.substring(lexer.getTokenStart(), lexer.getTokenEnd()).trim());
      }
    }
    return tokens;
  }

  @Test
  public void branchesNotCompiledBecomeOneComment() {
    InclusionContext context = InclusionContext.empty();
    List<String> tokens = lex(HEADER, context);
    // DIMENSIONS is 2 and FLAT is never defined, so the #if holds. The whole #else branch then
    // becomes a single CONDITIONALLY_NOT_COMPILED_COMMENT token, while "unsigned" from the
    // compiled branch stays a real token.
    assertTrue(tokens.contains("CONDITIONALLY_NOT_COMPILED_COMMENT:typedef int Count;"));
    assertTrue(tokens.contains("unsigned:unsigned"));
    assertEquals("2", context.getDefinition("DIMENSIONS").getSubstitution());
  }

  @Test
  public void nestedConditionalsAndUndef() {
    InclusionContext context = InclusionContext.empty();
    // A is defined and then undefined, so #ifdef A fails. Everything up to #elif, including the
    // nested #if 1 block and y, is skipped as one comment. Since 2 * 3 == 6 holds, z is compiled.
    List<String> tokens = lex("#define A\n#undef A\n#ifdef A\n#if 1\nx\n#endif\ny\n#elif 2 * 3 == 6\nz\n#endif\n", context);
    assertTrue(tokens.contains("CONDITIONALLY_NOT_COMPILED_COMMENT:#if 1\nx\n#endif\ny"));
    assertTrue(tokens.contains("IDENTIFIER:z"));
    // After #undef, the context holds no definition for A.
    assertEquals(null, context.getDefinition("A"));
  }

  @Test
  public void includePaths() {
    // The extracted path keeps its delimiters and drops the trailing newline and any comment after
    // it.
    assertEquals("<Foundation/Foundation.h>", InclusionContext.extractPath("<Foundation/Foundation.h>\n").toString());
    assertEquals("\"AppDelegate.h\"", InclusionContext.extractPath("\"AppDelegate.h\" // the delegate\n").toString());
    // Empty angle brackets give the shared EMPTY path rather than "<>".
    assertEquals(OCIncludeSymbol.IncludePath.EMPTY, InclusionContext.extractPath("<>\n"));
  }

  @Test
  public void symbolsOfHeader() {
    final Project project = new ProjectImpl("test", null);
    // The proxy answers only project, language kind and original file, and it compares and hashes
    // by identity. Boolean methods get false and every other method gets null.
    OCFile file = (OCFile)Proxy.newProxyInstance(OCFile.class.getClassLoader(), new Class[]{OCFile.class}, (proxy, method, args) -> {
      switch (method.getName()) {
        case "getProject": return project;
        case "getKind": return OCLanguageKind.OBJ_C;
        case "getOriginalFile": return proxy;
        case "hashCode": return System.identityHashCode(proxy);
        case "equals": return proxy == args[0];
        default: return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
      }
    });
    InclusionContext context = InclusionContext.empty();
    context.setBaseLanguageKind(OCLanguageKind.OBJ_C);
    PsiBuilderImpl builder =
      new PsiBuilderImpl(project, OCTokenTypes.WHITESPACES, OCTokenTypes.COMMENTS, new OCPreprocessingLexer(context.derive()), HEADER);
    ASTNode root = new OCParser().parse(OCTokenTypes.OC_FILE, builder);

    final Map<String, OCSymbol> symbols = new HashMap<String, OCSymbol>();
    // The driver walks the parsed tree through ASTStructure and passes each symbol to the
    // processor. Returning true keeps the walk going, and a later symbol with the same name
    // replaces an earlier one in the map.
    new OCBuilderDriver<ASTNode>(file, context, HEADER, new ASTStructure(root), OCBuilderDriver.AST_NAMED_NODE_STRUCTURE,
                                 new Processor<OCSymbol>() {
                                   @Override
                                   public boolean process(OCSymbol symbol) {
                                     symbols.put(symbol.getName(), symbol);
                                     return true;
                                   }
                                 }).processDeclarationsList(root);

    assertEquals(OCSymbolKind.MACRO, symbols.get("DIMENSIONS").getKind());
    // Count has the type from the compiled branch only.
    assertEquals("unsigned long", symbols.get("Count").getType().getName());
    assertEquals(OCSymbolKind.TYPEDEF, symbols.get("Point").getKind());
    assertEquals(OCSymbolKind.FUNCTION_PREDECLARATION, symbols.get("distance").getKind());
    assertEquals("int (Point, Point)", symbols.get("distance").getType().getName());
    // shapeCount exists only through expanding COUNTER(shape), which pastes shape onto Count.
    assertEquals(OCSymbolKind.GLOBAL_VARIABLE_PREDEFINITION, symbols.get("shapeCount").getKind());

    OCInterfaceSymbol shape = (OCInterfaceSymbol)symbols.get("Shape");
    assertEquals("NSObject", shape.getSuperType().getName(null));
    final Map<String, OCMemberSymbol> members = new HashMap<String, OCMemberSymbol>();
    // With a null name, the test expects every member of Shape to reach the processor.
    shape.processMembers((String)null, new Processor<OCMemberSymbol>() {
      @Override
      public boolean process(OCMemberSymbol member) {
        members.put(member.getName(), member);
        return true;
      }
    });
    // Methods are keyed by their whole selector, so move:by: has two parts.
    OCMethodSymbol move = (OCMethodSymbol)members.get("move:by:");
    assertNotNull(move);
    // Selector index 1 is the by: part, and its parameter is dy.
    assertEquals("dy", move.getSelectors().get(1).getParameter().getName());
    // The + in the header makes unitShape a class method, which isStatic reports.
    assertTrue(((OCMethodSymbol)members.get("unitShape")).isStatic());
    assertEquals(OCSymbolKind.INSTANCE_VARIABLE, members.get("_sides").getKind());
  }
}
