/*
 * All the work happens in start. It runs OCLexer over the range into raw lists, then walks them
 * once with a stack of Conditions and writes the tokens to report into myTypes and myRanges;
 * getTokenType and advance only read those lists at myIndex. Directives go through directive,
 * which updates the conditions and the shared InclusionContext. Identifiers go through macroUse,
 * which looks up definitions as they stand at that point of the walk, so a macro defined further
 * down is not expanded above its #define. Expansions are built from token lists by expandMacro and
 * rescan, while #if conditions are expanded as strings by expand and computed by Evaluator.
 */
package com.jetbrains.objc.preprocessor;

import com.intellij.lexer.LexerBase;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.lexer.OCLexer;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.symbols.OCMacroSymbol;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * The lexer of the language with the preprocessor run on the way: #define and #undef change the
 * inclusion context's macros, #include and #import bring in the macros and type names of the
 * included file, and the branches of #if, #ifdef, #ifndef, #elif and #else that are not compiled
 * come out as one CONDITIONALLY_NOT_COMPILED_COMMENT each. The directive lines themselves stay
 * tokens for the parser. A macro used in code stays in the tokens as written, as macro tokens,
 * and the tokens of its expansion follow it as foreign leaves, without text of the file.
 */
public class OCPreprocessingLexer extends LexerBase {
  /**
   * Limit on nested expansion. Beyond it, tokens are kept unexpanded in code, and names become 0
   * in conditions.
   */
  private static final int MAX_EXPANSION_DEPTH = 32;

  /**
   * Changed by start through define, undef and include, so what a later lexing sees depends on
   * what was lexed before it.
   */
  private final InclusionContext myContext;
  @Nullable private OCFile myFile;

  private CharSequence myBuffer = "";
  private int myBufferEnd;
  /**
   * Parallel lists of the reported tokens; each range is {start, end} in the buffer, and myIndex
   * is the current token.
   */
  private final List<IElementType> myTypes = new ArrayList<IElementType>();
  private final List<int[]> myRanges = new ArrayList<int[]>();
  private int myIndex;

  public OCPreprocessingLexer(InclusionContext context) {
    myContext = context;
  }

  public InclusionContext getContext() {
    return myContext;
  }

  /**
   * The file being lexed; its includes are found relative to it.
   */
  public void setFile(@Nullable OCFile file) {
    myFile = file;
  }

  /**
   * A branch of a conditional: whether the code around it is compiled, whether an earlier branch
   * was taken and whether this one is.
   */
  private static class Condition {
    final boolean myParentActive;
    /**
     * Stays true once any branch of the chain has been chosen, so the later #elif and #else
     * branches are off.
     */
    boolean myTaken;
    boolean myActive;

    Condition(boolean parentActive) {
      myParentActive = parentActive;
    }
  }

  /**
   * initialState is ignored and every call rebuilds the lists; getState always returns 0.
   */
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myBufferEnd = endOffset;
    myTypes.clear();
    myRanges.clear();
    myIndex = 0;

    List<IElementType> types = new ArrayList<IElementType>();
    List<int[]> ranges = new ArrayList<int[]>();
    OCLexer lexer = new OCLexer();
    // The whole range is lexed first, so macroUse can look ahead across tokens to collect a call's
    // arguments.
    lexer.start(buffer, startOffset, endOffset, 0);
    while (lexer.getTokenType() != null) {
      types.add(lexer.getTokenType());
      ranges.add(new int[]{lexer.getTokenStart(), lexer.getTokenEnd()});
      lexer.advance();
    }

    List<Condition> conditions = new ArrayList<Condition>();
    // skippedStart is the offset where the current run of skipped text began, or -1. skippedDepth
    // counts #if blocks opened inside that text, so their own #else and #endif do not end it.
    int skippedStart = -1;
    int skippedDepth = 0;
    int i = 0;
    while (i < types.size()) {
      IElementType type = types.get(i);
      // Outside any conditional, code is active.
      boolean active = conditions.isEmpty() || conditions.get(conditions.size() - 1).myActive;
      if (!active) {
        if (type == OCTokenTypes.IF_DIRECTIVE || type == OCTokenTypes.IFDEF_DIRECTIVE || type == OCTokenTypes.IFNDEF_DIRECTIVE) {
          skippedDepth++;
        }
        else if (skippedDepth > 0 && type == OCTokenTypes.ENDIF_DIRECTIVE) {
          skippedDepth--;
        }
        else if (skippedDepth == 0 &&
                 (type == OCTokenTypes.ELIF_DIRECTIVE || type == OCTokenTypes.ELSE_DIRECTIVE || type == OCTokenTypes.ENDIF_DIRECTIVE)) {
          if (skippedStart >= 0) {
            addToken(OCTokenTypes.CONDITIONALLY_NOT_COMPILED_COMMENT, skippedStart, ranges.get(i)[0]);
            skippedStart = -1;
          }
          i = directive(types, ranges, i, conditions);
          continue;
        }
        // Every other skipped token, nested directives included, joins one comment that runs from
        // the first skipped token to the closing directive.
        if (skippedStart < 0) skippedStart = ranges.get(i)[0];
        i++;
        continue;
      }
      if (OCTokenTypes.DIRECTIVES.contains(type)) {
        i = directive(types, ranges, i, conditions);
        continue;
      }
      if (type == OCTokenTypes.IDENTIFIER) {
        int next = macroUse(types, ranges, i);
        if (next > i) {
          i = next;
          continue;
        }
      }
      addToken(type, ranges.get(i)[0], ranges.get(i)[1]);
      i++;
    }
    // An unterminated conditional: the comment runs to the end of the range.
    if (skippedStart >= 0) {
      addToken(OCTokenTypes.CONDITIONALLY_NOT_COMPILED_COMMENT, skippedStart, endOffset);
    }
  }

  private void addToken(IElementType type, int start, int end) {
    // Zero-length tokens are dropped, so expansion tokens bypass this method.
    if (end <= start) return;
    myTypes.add(type);
    myRanges.add(new int[]{start, end});
  }

  /**
   * A token of a macro's expansion: its type and text, and, when it came from an argument of the
   * call, the argument's index and its range in the argument's text (-1 and null otherwise).
   */
  private static class ExpandedToken {
    final IElementType myType;
    final String myText;
    final int myArgumentIndex;
    final TextRange myRangeInArgument;

    ExpandedToken(IElementType type, String text, int argumentIndex, TextRange rangeInArgument) {
      myType = type;
      myText = text;
      myArgumentIndex = argumentIndex;
      myRangeInArgument = rangeInArgument;
    }
  }

  /**
   * A use of a macro in code: the call as written stays in the tokens as macro tokens (the name is
   * the root, the arguments are parameter tokens), and the tokens of the expansion follow it as
   * foreign leaves, macros inside it expanded too. Returns the index of the token after the call,
   * or the index itself when the name is no macro or a function-like macro is named without
   * arguments.
   */
  private int macroUse(List<IElementType> types, List<int[]> ranges, int index) {
    // The definition current at this point of the walk.
    String name = text(ranges.get(index));
    OCMacroSymbol macro = myContext.getDefinition(name);
    if (macro == null) return index;
    int end = index + 1;
    List<int[]> argumentRanges = new ArrayList<int[]>();
    // A function-like macro needs '(' after any white space or comments; "MAX" alone stays a plain
    // identifier.
    if (macro.isFunctionLike()) {
      int open = end;
      while (open < types.size() && isHidden(types.get(open))) open++;
      if (open >= types.size() || types.get(open) != OCTokenTypes.LPAR) return index;
      // level counts (, [ and { so that nested commas stay inside an argument. Argument ranges
      // hold token indexes. "F(a, (b, c))" gives two arguments, and "F()" gives one empty
      // argument.
      int level = 0;
      int argumentStart = open + 1;
      for (end = open + 1; end < types.size(); end++) {
        IElementType type = types.get(end);
        // A directive inside the argument list cancels the use, and the name stays a plain
        // identifier.
        if (OCTokenTypes.DIRECTIVES.contains(type)) return index;
        if (type == OCTokenTypes.LPAR || type == OCTokenTypes.LBRACKET || type == OCTokenTypes.LBRACE) level++;
        if ((type == OCTokenTypes.RPAR || type == OCTokenTypes.RBRACKET || type == OCTokenTypes.RBRACE) && level > 0) {
          level--;
          continue;
        }
        if (level == 0 && (type == OCTokenTypes.COMMA || type == OCTokenTypes.RPAR)) {
          argumentRanges.add(new int[]{argumentStart, end});
          argumentStart = end + 1;
          if (type == OCTokenTypes.RPAR) break;
        }
      }
      // There is no closing ')', so this is not a use.
      if (end >= types.size()) return index;
      end++;
    }

    // the call as written
    addToken(new MacroToken(OCTokenTypes.IDENTIFIER, name, false, 0, true), ranges.get(index)[0], ranges.get(index)[1]);
    // Every token from the name to ')' is kept with its file range, white space included. Only the
    // tokens inside an argument range are parameter tokens, so commas and parentheses are not.
    for (int k = index + 1; k < end; k++) {
      boolean param = false;
      for (int[] argument : argumentRanges) {
        if (k >= argument[0] && k < argument[1]) param = true;
      }
      addToken(new MacroToken(types.get(k), text(ranges.get(k)), param, 0, false), ranges.get(k)[0], ranges.get(k)[1]);
    }

    // the expansion, as zero-length tokens at the end of the call
    List<List<ExpandedToken>> arguments = new ArrayList<List<ExpandedToken>>();
    for (int a = 0; a < argumentRanges.size(); a++) {
      int[] argument = argumentRanges.get(a);
      List<ExpandedToken> tokens = new ArrayList<ExpandedToken>();
      // Argument ranges are made relative to the start of the argument's first token. An empty
      // argument has no tokens, so its offset is never used.
      int argumentOffset = argument[0] < argument[1] ? ranges.get(argument[0])[0] : 0;
      for (int k = argument[0]; k < argument[1]; k++) {
        if (isHidden(types.get(k))) continue;
        int[] range = ranges.get(k);
        tokens.add(new ExpandedToken(types.get(k), text(range), a, new TextRange(range[0] - argumentOffset, range[1] - argumentOffset)));
      }
      arguments.add(tokens);
    }
    // Names being expanded, which stops a macro from expanding itself again.
    Set<String> expanding = new HashSet<String>();
    // The expansion sits at the end of the call: after ')', or after the name for an object-like
    // macro.
    int offset = ranges.get(end - 1)[1];
    // The index of each token within this top-level expansion.
    int position = 0;
    for (ExpandedToken token : expandMacro(macro, arguments, expanding, 0)) {
      // Added directly because addToken would drop the zero-length ranges.
      myTypes.add(new OCMacroForeignLeafType(token.myType, token.myText, name, token.myArgumentIndex, token.myRangeInArgument, position++));
      myRanges.add(new int[]{offset, offset});
    }
    return end;
  }

  private static boolean isHidden(IElementType type) {
    return OCTokenTypes.WHITESPACES.contains(type) || OCTokenTypes.COMMENTS.contains(type) || type == OCTokenTypes.EOL_ESCAPE;
  }

  /**
   * The macro's body with the arguments put in for the parameters ("#p" makes a string of the
   * argument, "a ## b" joins two tokens into one), then scanned again for macros, except the ones
   * being expanded.
   */
  private List<ExpandedToken> expandMacro(OCMacroSymbol macro, List<List<ExpandedToken>> arguments, Set<String> expanding, int depth) {
    // The body is lexed again at each expansion.
    List<ExpandedToken> body = lexTokens(macro.getSubstitution());
    List<String> parameters = macro.getParameters();
    List<ExpandedToken> substituted = new ArrayList<ExpandedToken>();
    for (int i = 0; i < body.size(); i++) {
      ExpandedToken token = body.get(i);
      // An object-like macro has null parameters, so nothing is substituted.
      int parameter = parameters != null ? parameterIndex(parameters, macro.isVariadic(), token.myText) : -1;
      if (parameter < 0) {
        // "#p" becomes one string: the argument's tokens joined by single spaces, with backslashes
        // and quotes escaped. An argument a "b" gives the text "a \"b\"". The stringified token
        // has argument index -1.
        if (token.myType == OCTokenTypes.HASH && parameters != null && i + 1 < body.size() &&
            parameterIndex(parameters, macro.isVariadic(), body.get(i + 1).myText) >= 0) {
          int stringified = parameterIndex(parameters, macro.isVariadic(), body.get(++i).myText);
          StringBuilder text = new StringBuilder("\"");
          for (ExpandedToken each : argument(arguments, stringified, parameters.size(), macro.isVariadic())) {
            if (text.length() > 1) text.append(' ');
            text.append(each.myText.replace("\\", "\\\\").replace("\"", "\\\""));
          }
          substituted.add(new ExpandedToken(OCTokenTypes.STRING_LITERAL, text.append('"').toString(), -1, null));
        }
        else {
          substituted.add(token);
        }
        continue;
      }
      List<ExpandedToken> argument = argument(arguments, parameter, parameters.size(), macro.isVariadic());
      // Next to ##, an argument is used as written. Anywhere else it is fully expanded before it
      // is put in, unless the depth limit has been reached.
      boolean pasted = i > 0 && body.get(i - 1).myType == OCTokenTypes.HASHHASH || i + 1 < body.size() && body.get(i + 1).myType == OCTokenTypes.HASHHASH;
      substituted.addAll(pasted || depth >= MAX_EXPANSION_DEPTH ? argument : rescan(argument, expanding, depth + 1));
    }
    List<ExpandedToken> joined = new ArrayList<ExpandedToken>();
    // ## joins the token before it and the token after it, and the joined text is lexed again. "x
    // ## 1" gives the IDENTIFIER x1, and "+ ## +" lexes to one "++" token. A ## at the start or
    // end is left as it is.
    for (int i = 0; i < substituted.size(); i++) {
      ExpandedToken token = substituted.get(i);
      if (token.myType == OCTokenTypes.HASHHASH && !joined.isEmpty() && i + 1 < substituted.size()) {
        ExpandedToken left = joined.remove(joined.size() - 1);
        String text = left.myText + substituted.get(++i).myText;
        List<ExpandedToken> relexed = lexTokens(text);
        joined.add(new ExpandedToken(relexed.size() == 1 ? relexed.get(0).myType : OCTokenTypes.IDENTIFIER, text, -1, null));
      }
      else {
        joined.add(token);
      }
    }
    // The name is blocked only while its own result is rescanned, so "#define A A+1" gives "A +
    // 1", and the name is freed again for sibling uses.
    expanding.add(macro.getName());
    List<ExpandedToken> result = depth >= MAX_EXPANSION_DEPTH ? joined : rescan(joined, expanding, depth + 1);
    expanding.remove(macro.getName());
    return result;
  }

  private static List<ExpandedToken> argument(List<List<ExpandedToken>> arguments, int index, int parameterCount, boolean variadic) {
    // A variadic last parameter takes every remaining argument, joined with comma tokens. For (x,
    // ...) called with a, b, c it receives "b , c". A missing argument is empty.
    if (variadic && index == parameterCount - 1) {
      List<ExpandedToken> rest = new ArrayList<ExpandedToken>();
      for (int i = index; i < arguments.size(); i++) {
        if (i > index) rest.add(new ExpandedToken(OCTokenTypes.COMMA, ",", -1, null));
        rest.addAll(arguments.get(i));
      }
      return rest;
    }
    return index < arguments.size() ? arguments.get(index) : new ArrayList<ExpandedToken>();
  }

  private static int parameterIndex(List<String> parameters, boolean variadic, String name) {
    int index = parameters.indexOf(name);
    // When the macro is variadic, __VA_ARGS__ stands for the last parameter.
    if (index < 0 && variadic && "__VA_ARGS__".equals(name)) index = parameters.size() - 1;
    return index;
  }

  /**
   * Expands the macros used in the tokens.
   */
  private List<ExpandedToken> rescan(List<ExpandedToken> tokens, Set<String> expanding, int depth) {
    List<ExpandedToken> result = new ArrayList<ExpandedToken>();
    for (int i = 0; i < tokens.size(); i++) {
      ExpandedToken token = tokens.get(i);
      OCMacroSymbol macro = token.myType == OCTokenTypes.IDENTIFIER && !expanding.contains(token.myText) ? myContext.getDefinition(token.myText) : null;
      if (macro == null) {
        result.add(token);
        continue;
      }
      List<List<ExpandedToken>> arguments = new ArrayList<List<ExpandedToken>>();
      // A function-like name needs '(' as the very next token here, since hidden tokens are
      // already gone. Only parentheses are counted for nesting, and a call without a closing ')'
      // is kept as written.
      if (macro.isFunctionLike()) {
        if (i + 1 >= tokens.size() || tokens.get(i + 1).myType != OCTokenTypes.LPAR) {
          result.add(token);
          continue;
        }
        int level = 0;
        List<ExpandedToken> argument = new ArrayList<ExpandedToken>();
        int k;
        for (k = i + 2; k < tokens.size(); k++) {
          IElementType type = tokens.get(k).myType;
          if (type == OCTokenTypes.LPAR) level++;
          if (type == OCTokenTypes.RPAR && level-- == 0) break;
          if (type == OCTokenTypes.COMMA && level == 0) {
            arguments.add(argument);
            argument = new ArrayList<ExpandedToken>();
          }
          else {
            argument.add(tokens.get(k));
          }
        }
        if (k >= tokens.size()) {
          result.add(token);
          continue;
        }
        arguments.add(argument);
        // Continues after the closing ')'.
        i = k;
      }
      result.addAll(expandMacro(macro, arguments, expanding, depth));
    }
    return result;
  }

  /**
   * The tokens of a text that are neither white space nor comments.
   */
  private static List<ExpandedToken> lexTokens(String text) {
    List<ExpandedToken> result = new ArrayList<ExpandedToken>();
    OCLexer lexer = new OCLexer();
    lexer.start(text);
    while (lexer.getTokenType() != null) {
      if (!isHidden(lexer.getTokenType())) {
        result.add(new ExpandedToken(lexer.getTokenType(), lexer.getTokenText(), -1, null));
      }
      lexer.advance();
    }
    return result;
  }

  /**
   * Emits the directive's line and applies it; returns the index of the token after the line.
   */
  private int directive(List<IElementType> types, List<int[]> ranges, int start, List<Condition> conditions) {
    // The line runs up to and including the first content or END_OF_DIRECTIVE_CONTENT token, or to
    // the end. Its tokens are all emitted unchanged, including for #elif, #else and #endif reached
    // from a skipped branch.
    IElementType directive = types.get(start);
    int end = start + 1;
    while (end < types.size()) {
      IElementType type = types.get(end++);
      if (type == OCTokenTypes.END_OF_DIRECTIVE_CONTENT || type == OCTokenTypes.DIRECTIVE_CONTENT ||
          type == OCTokenTypes.INCLUDE_DIRECTIVE_CONTENT) {
        break;
      }
    }
    for (int k = start; k < end; k++) {
      addToken(types.get(k), ranges.get(k)[0], ranges.get(k)[1]);
    }
    // The texts of the line's significant tokens after the keyword; these feed #ifdef, #undef and
    // #if.
    List<String> line = new ArrayList<String>();
    for (int k = start + 1; k < end; k++) {
      IElementType type = types.get(k);
      if (OCTokenTypes.WHITESPACES.contains(type) || OCTokenTypes.COMMENTS.contains(type) || type == OCTokenTypes.EOL_ESCAPE ||
          type == OCTokenTypes.END_OF_DIRECTIVE_CONTENT) {
        continue;
      }
      line.add(text(ranges.get(k)));
    }
    // contentStart is the end of the directive keyword and contentEnd is the end of the line's
    // last token.
    int contentStart = ranges.get(start)[1];
    int contentEnd = ranges.get(end - 1)[1];
    boolean active = conditions.isEmpty() || conditions.get(conditions.size() - 1).myActive;

    if (directive == OCTokenTypes.IF_DIRECTIVE || directive == OCTokenTypes.IFDEF_DIRECTIVE || directive == OCTokenTypes.IFNDEF_DIRECTIVE) {
      Condition condition = new Condition(active);
      if (active) {
        boolean value;
        if (directive == OCTokenTypes.IF_DIRECTIVE) {
          value = evaluate(line);
        }
        else {
          // Tests the first word of the line. An empty #ifdef is false, so an empty #ifndef is
          // taken.
          value = !line.isEmpty() && myContext.defined(line.get(0));
          if (directive == OCTokenTypes.IFNDEF_DIRECTIVE) value = !value;
        }
        condition.myActive = condition.myTaken = value;
      }
      conditions.add(condition);
    }
    else if (directive == OCTokenTypes.ELIF_DIRECTIVE || directive == OCTokenTypes.ELSE_DIRECTIVE) {
      if (!conditions.isEmpty()) {
        Condition condition = conditions.get(conditions.size() - 1);
        // A branch is off when the surrounding code is off or an earlier branch was taken.
        // Otherwise #else is taken, and #elif is taken when its condition is true.
        if (!condition.myParentActive || condition.myTaken) {
          condition.myActive = false;
        }
        else {
          condition.myActive = directive == OCTokenTypes.ELSE_DIRECTIVE || evaluate(line);
          condition.myTaken = condition.myActive;
        }
      }
    }
    else if (directive == OCTokenTypes.ENDIF_DIRECTIVE) {
      // An #endif with no open conditional is ignored, and so are #elif and #else.
      if (!conditions.isEmpty()) conditions.remove(conditions.size() - 1);
    }
    else if (active && directive == OCTokenTypes.DEFINE_DIRECTIVE) {
      // The macro text runs from after "define" to the line's end, without the closing
      // END_OF_DIRECTIVE_CONTENT. nameOffset skips the leading white space: in "#define  X 1" the
      // name starts two characters after contentStart.
      String content = myBuffer.subSequence(contentStart, contentEnd).toString();
      if (types.get(end - 1) == OCTokenTypes.END_OF_DIRECTIVE_CONTENT) {
        content = myBuffer.subSequence(contentStart, ranges.get(end - 1)[0]).toString();
      }
      int nameOffset = contentStart + content.length() - content.replaceAll("^\\s+", "").length();
      OCMacroSymbol macro = OCMacroSymbol.parseFromDirectiveContent(content, myFile, nameOffset);
      // A #define that cannot be parsed is ignored.
      if (macro != null) myContext.define(macro);
    }
    else if (active && directive == OCTokenTypes.UNDEF_DIRECTIVE) {
      if (!line.isEmpty()) myContext.undef(line.get(0));
    }
    else if (active && (directive == OCTokenTypes.INCLUDE_DIRECTIVE || directive == OCTokenTypes.IMPORT_DIRECTIVE ||
                        directive == OCTokenTypes.INCLUDE_NEXT_DIRECTIVE)) {
      // Passes the raw text after the keyword. #include_next resolves through
      // resolveNextImportedFile, and #import is marked as included once.
      include(myBuffer.subSequence(contentStart, contentEnd), directive == OCTokenTypes.INCLUDE_NEXT_DIRECTIVE,
              directive == OCTokenTypes.IMPORT_DIRECTIVE);
    }
    return end;
  }

  /**
   * Brings the macros and type names of the included file into the context.
   */
  private void include(CharSequence content, boolean next, boolean once) {
    // Resolves against this file, or the context's base file when none was set; with neither,
    // nothing is included.
    PsiFile base = myFile != null ? myFile : myContext.getBaseFile();
    if (base == null) return;
    Project project = base.getProject();
    VirtualFile target = next ? myContext.resolveNextImportedFile(content, base) : myContext.resolveImportedFile(content, base);
    if (target == null || !target.isValid()) return;
    PsiFile included = PsiManager.getInstance(project).findFile(target);
    // Only OCFile targets are preprocessed, and a file that includes itself is skipped.
    if (included instanceof OCFile && !included.equals(myFile)) {
      myContext.preprocessInclude((OCFile)included, once);
    }
  }

  private String text(int[] range) {
    return myBuffer.subSequence(range[0], range[1]).toString();
  }

  /**
   * Any RuntimeException makes the condition false; for example "#if 09" fails in number because 9
   * is not an octal digit.
   */
  private boolean evaluate(List<String> tokens) {
    try {
      Evaluator evaluator = new Evaluator(expand(tokens, new HashSet<String>(), 0));
      return evaluator.conditional() != 0;
    }
    catch (RuntimeException e) {
      return false;
    }
  }

  /**
   * Replaces the macros in a condition by their values; "defined X" and "defined(X)" become 1 or
   * 0 first, and names that are not macros become 0.
   */
  private List<String> expand(List<String> tokens, Set<String> expanding, int depth) {
    // After "defined(X)" the index lands on ")" and after "defined X" on "X", so the loop's
    // increment moves past either form.
    List<String> result = new ArrayList<String>();
    for (int i = 0; i < tokens.size(); i++) {
      String token = tokens.get(i);
      if (token.equals("defined")) {
        String name;
        if (i + 1 < tokens.size() && tokens.get(i + 1).equals("(")) {
          name = i + 2 < tokens.size() ? tokens.get(i + 2) : "";
          i += 3;
        }
        else {
          name = i + 1 < tokens.size() ? tokens.get(i + 1) : "";
          i += 1;
        }
        result.add(myContext.defined(name) ? "1" : "0");
        continue;
      }
      // Numbers and operators pass through unchanged.
      if (!isIdentifier(token)) {
        result.add(token);
        continue;
      }
      // Beyond the depth limit, or for a name already being expanded, no definition is looked up,
      // so the name becomes 0.
      OCMacroSymbol macro = depth < MAX_EXPANSION_DEPTH && !expanding.contains(token) ? myContext.getDefinition(token) : null;
      List<List<String>> arguments = null;
      int next = i + 1;
      // A parenthesised list after an unknown name is collected too, so an unknown "F(1)" becomes
      // a single 0. An object-like macro never consumes a following '('.
      if (next < tokens.size() && tokens.get(next).equals("(") && (macro == null || macro.isFunctionLike())) {
        arguments = new ArrayList<List<String>>();
        List<String> argument = new ArrayList<String>();
        int level = 0;
        for (next = i + 2; next < tokens.size(); next++) {
          String each = tokens.get(next);
          if (each.equals("(")) level++;
          if (each.equals(")") && level-- == 0) break;
          if (each.equals(",") && level == 0) {
            arguments.add(argument);
            argument = new ArrayList<String>();
          }
          else {
            argument.add(each);
          }
        }
        // "F()" yields no arguments, and "F(a)" yields one.
        if (!argument.isEmpty() || !arguments.isEmpty()) arguments.add(argument);
      }
      if (macro == null || macro.isFunctionLike() && arguments == null) {
        result.add("0");
        // next is at the closing ")", and the loop's increment steps past it.
        if (arguments != null) i = next;
        continue;
      }
      List<String> body = tokenize(macro.getSubstitution());
      if (macro.isFunctionLike()) {
        List<String> parameters = macro.getParameters();
        List<String> substituted = new ArrayList<String>();
        for (String each : body) {
          int index = parameters.indexOf(each);
          // Parameters take the argument tokens as written, with no # or ## handling. A parameter
          // without an argument stays as its name and is later expanded like any other identifier,
          // which unless it is a macro makes it 0.
          if (index >= 0 && index < arguments.size()) {
            substituted.addAll(arguments.get(index));
          }
          else {
            substituted.add(each);
          }
        }
        body = substituted;
        i = next;
      }
      // Blocked during its own expansion, so "#define X X" evaluates to 0.
      expanding.add(token);
      result.addAll(expand(body, expanding, depth + 1));
      expanding.remove(token);
    }
    return result;
  }

  private static boolean isIdentifier(String token) {
    return !token.isEmpty() && Character.isJavaIdentifierStart(token.charAt(0));
  }

  private static List<String> tokenize(String text) {
    List<String> result = new ArrayList<String>();
    OCLexer lexer = new OCLexer();
    lexer.start(text);
    while (lexer.getTokenType() != null) {
      IElementType type = lexer.getTokenType();
      if (!OCTokenTypes.WHITESPACES.contains(type) && !OCTokenTypes.COMMENTS.contains(type) && type != OCTokenTypes.EOL_ESCAPE) {
        result.add(lexer.getTokenText());
      }
      lexer.advance();
    }
    return result;
  }

  /**
   * Integer arithmetic of #if conditions, as C evaluates it.
   */
  private static class Evaluator {
    /**
     * Precedence levels from lowest to highest. Each level parses its operands at the next level
     * and loops left to right, so "1 + 2 * 3" is 7 and "8 - 2 - 1" is 5.
     */
    private static final String[][] BINARY = {
      {"||"}, {"&&"}, {"|"}, {"^"}, {"&"}, {"==", "!="}, {"<", ">", "<=", ">="}, {"<<", ">>"}, {"+", "-"}, {"*", "/", "%"}
    };

    private final List<String> myTokens;
    private int myPos;

    Evaluator(List<String> tokens) {
      myTokens = tokens;
    }

    private String peek() {
      // Returns "" at the end, so parsing stops; a missing operand reads as number("") and becomes
      // 0.
      return myPos < myTokens.size() ? myTokens.get(myPos) : "";
    }

    /**
     * The ternary nests to the right, and a missing ':' is tolerated.
     */
    long conditional() {
      long condition = binary(0);
      if (peek().equals("?")) {
        myPos++;
        long positive = conditional();
        if (peek().equals(":")) myPos++;
        long negative = conditional();
        return condition != 0 ? positive : negative;
      }
      return condition;
    }

    private long binary(int level) {
      if (level == BINARY.length) return unary();
      long left = binary(level + 1);
      while (true) {
        String operator = peek();
        boolean found = false;
        for (String each : BINARY[level]) {
          if (each.equals(operator)) found = true;
        }
        if (!found) return left;
        myPos++;
        long right = binary(level + 1);
        left = apply(operator, left, right);
      }
    }

    /**
     * Comparisons and logical operators give 1 or 0, and both operands have already been
     * evaluated. Division or remainder by zero gives 0 instead of throwing.
     */
    private static long apply(String operator, long left, long right) {
      if (operator.equals("||")) return left != 0 || right != 0 ? 1 : 0;
      if (operator.equals("&&")) return left != 0 && right != 0 ? 1 : 0;
      if (operator.equals("|")) return left | right;
      if (operator.equals("^")) return left ^ right;
      if (operator.equals("&")) return left & right;
      if (operator.equals("==")) return left == right ? 1 : 0;
      if (operator.equals("!=")) return left != right ? 1 : 0;
      if (operator.equals("<")) return left < right ? 1 : 0;
      if (operator.equals(">")) return left > right ? 1 : 0;
      if (operator.equals("<=")) return left <= right ? 1 : 0;
      if (operator.equals(">=")) return left >= right ? 1 : 0;
      if (operator.equals("<<")) return left << right;
      if (operator.equals(">>")) return left >> right;
      if (operator.equals("+")) return left + right;
      if (operator.equals("-")) return left - right;
      if (operator.equals("*")) return left * right;
      if (right == 0) return 0;
      return operator.equals("/") ? left / right : left % right;
    }

    private long unary() {
      String token = peek();
      // The token is consumed before the test, so an operator is followed by its own operand. A
      // '(' without a matching ')' is tolerated.
      myPos++;
      if (token.equals("!")) return unary() == 0 ? 1 : 0;
      if (token.equals("-")) return -unary();
      if (token.equals("+")) return unary();
      if (token.equals("~")) return ~unary();
      if (token.equals("(")) {
        long value = conditional();
        if (peek().equals(")")) myPos++;
        return value;
      }
      return number(token);
    }

    private static long number(String token) {
      if (token.startsWith("'")) {
        // A character literal is the value of its first character: 'A' is 65, and '' is 0.
        return token.length() > 2 ? token.charAt(1) : 0;
      }
      // Integer suffixes are stripped, so "10UL" is 10. "0xFF" is 255 and "017" is octal 15.
      // longValue keeps the low 64 bits, so "0xFFFFFFFFFFFFFFFF" is -1.
      String digits = token.replaceAll("[uUlL]+$", "");
      if (digits.isEmpty() || !Character.isDigit(digits.charAt(0))) return 0;
      if (digits.startsWith("0x") || digits.startsWith("0X")) return new BigInteger(digits.substring(2), 16).longValue();
      if (digits.length() > 1 && digits.startsWith("0")) return new BigInteger(digits.substring(1), 8).longValue();
      return new BigInteger(digits).longValue();
    }
  }

  public int getState() {
    // All state is rebuilt in start, so there is no state to restart from.
    return 0;
  }

  public IElementType getTokenType() {
    return myIndex < myTypes.size() ? myTypes.get(myIndex) : null;
  }

  public int getTokenStart() {
    // Past the last token, both the start and the end report the buffer's end.
    return myIndex < myRanges.size() ? myRanges.get(myIndex)[0] : myBufferEnd;
  }

  public int getTokenEnd() {
    return myIndex < myRanges.size() ? myRanges.get(myIndex)[1] : myBufferEnd;
  }

  public void advance() {
    myIndex++;
  }

  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  public int getBufferEnd() {
    return myBufferEnd;
  }
}
