/*
 * Supplies the Objective-C page of the IDE's color settings: the list of highlight keys the user
 * can recolor, a sample source text, and the highlighter that colors that sample. The sample
 * carries made-up tags such as <cls> and <sel>, and getAdditionalHighlightingTagToDescriptorMap
 * turns each tag name into a key from OCHighlightingKeys. That lets the preview show semantic
 * colors (variables, selectors, class references) that a token-by-token highlighter cannot tell
 * apart. Each getter returns static data or a fresh object, so the page keeps no mutable state
 * between calls.
 */
package com.jetbrains.objc.lang.colors;

import com.intellij.application.options.colors.InspectionColorSettingsPage;
import com.intellij.openapi.editor.SyntaxHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;
import com.jetbrains.objc.lang.OCLanguage;

import gnu.trove.THashMap;

import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Besides ColorSettingsPage, it implements InspectionColorSettingsPage, so the platform lists
 * inspection severity colors on this page next to the language's own keys.
 */
public class OCColorsSettingsPage implements ColorSettingsPage, InspectionColorSettingsPage {

  /**
   * Each entry pairs a label shown in the settings list with the key it edits; the blank lines
   * group lexical tokens, preprocessor items, C declarations, Objective-C members and type
   * references. The two escape-sequence entries reuse the platform's SyntaxHighlighterColors keys
   * instead of language-specific ones.
   */
  private static final AttributesDescriptor[] ATTRS = {
    new AttributesDescriptor("Keyword", OCHighlightingKeys.OC_KEYWORD),
    new AttributesDescriptor("C++ Keyword", OCHighlightingKeys.CPP_KEYWORD),
    new AttributesDescriptor("self/super/this keywords", OCHighlightingKeys.SELFSUPERTHIS),
    new AttributesDescriptor("Preprocessor directive", OCHighlightingKeys.OC_DIRECTIVE),
    new AttributesDescriptor("String literal", OCHighlightingKeys.OC_STRING),
    new AttributesDescriptor("Valid string literal escape sequence", SyntaxHighlighterColors.VALID_STRING_ESCAPE),
    new AttributesDescriptor("Invalid string literal escape sequence", SyntaxHighlighterColors.INVALID_STRING_ESCAPE),
    new AttributesDescriptor("Format string token", OCHighlightingKeys.OC_FORMAT_STRING_TOKEN),
    new AttributesDescriptor("Numeric literal", OCHighlightingKeys.OC_NUMBER),
    new AttributesDescriptor("End of line comment", OCHighlightingKeys.OC_LINE_COMMENT),
    new AttributesDescriptor("Block comment", OCHighlightingKeys.OC_BLOCK_COMMENT),
    new AttributesDescriptor("Operation token", OCHighlightingKeys.OC_OPERATION_SIGN),
    new AttributesDescriptor("Parenthesis", OCHighlightingKeys.OC_PARENTHS),
    new AttributesDescriptor("Braces", OCHighlightingKeys.OC_BRACES),
    new AttributesDescriptor("Brackets", OCHighlightingKeys.OC_BRACKETS),
    new AttributesDescriptor("Comma", OCHighlightingKeys.OC_COMMA),
    new AttributesDescriptor("Dot", OCHighlightingKeys.OC_DOT),
    new AttributesDescriptor("Semicolon", OCHighlightingKeys.OC_SEMICOLON),
    new AttributesDescriptor("Unexpected character", OCHighlightingKeys.OC_BAD_CHARACTER),

    new AttributesDescriptor("Conditionally non-compiled", OCHighlightingKeys.CONDITIONALLY_NOT_COMPILED),
    new AttributesDescriptor("Macro name", OCHighlightingKeys.MACRONAME),
    new AttributesDescriptor("Macro parameter", OCHighlightingKeys.MACRO_PARAMETER),

    new AttributesDescriptor("Global variable", OCHighlightingKeys.GLOBAL_VARIABLE),
    new AttributesDescriptor("Extern variable", OCHighlightingKeys.EXTERN_VARIABLE),
    new AttributesDescriptor("Local variable", OCHighlightingKeys.LOCAL_VARIABLE),
    new AttributesDescriptor("Parameter", OCHighlightingKeys.PARAMETER),
    new AttributesDescriptor("Struct/Union", OCHighlightingKeys.STRUCT_LIKE),
    new AttributesDescriptor("Struct field", OCHighlightingKeys.STRUCT_FIELD),
    new AttributesDescriptor("Enum const", OCHighlightingKeys.ENUM_CONST),
    new AttributesDescriptor("Function", OCHighlightingKeys.FUNCTION),
    new AttributesDescriptor("Overloaded operator", OCHighlightingKeys.OVERLOADED_OPERATOR),
    new AttributesDescriptor("Typedef", OCHighlightingKeys.TYPEDEF),
    new AttributesDescriptor("Label", OCHighlightingKeys.LABEL),

    new AttributesDescriptor("Instance variable", OCHighlightingKeys.INSTANCE_VARIABLE),
    new AttributesDescriptor("Message selector", OCHighlightingKeys.MESSAGE_ARGUMENT),
    new AttributesDescriptor("Property", OCHighlightingKeys.PROPERTY),
    new AttributesDescriptor("Property attribute", OCHighlightingKeys.PROPERTY_ATTRIBUTE),

    new AttributesDescriptor("Class reference", OCHighlightingKeys.CLASS_REFERENCE),
    new AttributesDescriptor("Protocol reference", OCHighlightingKeys.PROTOCOL_REFERENCE),
  };

  /**
   * Zero-length array: the page offers no plain color settings, only the text-attribute keys in
   * ATTRS.
   */
  private static final ColorDescriptor[] COLORS = new ColorDescriptor[0];
  /**
   * The angle-bracket tags are not Objective-C; the platform strips them before showing the text
   * and colors the enclosed range with the key mapped to that tag name. For example,
   * <sfield>code</sfield> shows "code" in the STRUCT_FIELD colors. Any tag name used here needs an
   * entry in getAdditionalHighlightingTagToDescriptorMap. In "<def>id</def><<prt>NSObject</prt>>"
   * the bare < and > are the sample's real protocol brackets. The Java escape \\n leaves a
   * backslash-n in the Objective-C string, so the preview shows a string escape sequence.
   */
  @NonNls private static final String DEMO = "#import \"MyDocument.h\"\n" +
                                             "\n" +
                                             "#define <macro>MIN</macro>(<macro_par>A</macro_par>, <macro_par>B</macro_par>) ( (<macro_par>A</macro_par>) > (<macro_par>B</macro_par>) ? (<macro_par>A</macro_par>) : (<macro_par>B</macro_par>) )\n" +
                                             "typedef struct tagErrorInfo {\n" +
                                             "    int <sfield>code</sfield>;\n" +
                                             "    char *<sfield>desc</sfield>;\n" +
                                             "} <def>ErrorInfo</def>;\n" +
                                             "\n" +
                                             "<def>ErrorInfo</def> <gvar>_lastError</gvar>;\n" +
                                             "int <fun>getLastErrorCode()</fun> {\n" +
                                             "    return <gvar>_lastError</gvar>.<sfield>code</sfield>;\n" +
                                             "}\n" +
                                             "\n" +
                                             "extern *<def>Logger</def> <evar>logger</evar>;\n" +
                                             "\n" +
                                             "@interface <cls>MyDocument</cls>\n" +
                                             "@property (<prop_attr>readonly</prop_attr>) int <prop>prop</prop>;\n" +
                                             "@end\n" +
                                             "\n" +
                                             "@implementation <cls>MyDocument</cls> {\n" +
                                             "    <def>id</def><<prt>NSObject</prt>> <ivar>ivar</ivar>;\n" +
                                             "}\n" +
                                             "\n" +
                                             "@synthesize <prop>content</prop>;\n" +
                                             "\n" +
                                             "- (<def>id</def>)init \n" +
                                             "{\n" +
                                             "    <kw>self</kw> = [<kw>super</kw> <sel>init</sel>];\n" +
                                             "    if (<kw>self</kw> != <macro>nil</macro>) {\n" +
                                             "        // initialization code\n" +
                                             "    }\n" +
                                             "#ifdef <macro>IPAD</macro>\n" +
                                             "    <ifdef>NSLog(@\"We have an iPad!\");</ifdef>\n" +
                                             "#endif\n" +
                                             "    NSLog(@\"Done initializing <fmt>%@</fmt>\\n\", <kw>self</kw>);\n" +
                                             "    return <kw>self</kw>;\n" +
                                             "}\n" +
                                             "\n" +
                                             "- (<cls>NSString</cls> *)<sel>windowNibName</sel> \n" +
                                             "{\n" +
                                             "    if ([@\"A\" <sel>compare:</sel> @\"B\"] == <enum>NSOrderedDescending</enum>) {\n" +
                                             "        // Wrong! \n" +
                                             "    }\n" +
                                             "    return @\"MyDocument\";\n" +
                                             "}\n" +
                                             "\n" +
                                             "- (void)<sel>windowControllerDidLoadNib</sel>:(<cls>NSWindowController</cls> *)<par>windowController</par> \n" +
                                             "{\n" +
                                             "<label>label</label>:\n" +
                                             "    [<kw>super</kw> <sel>windowControllerDidLoadNib:</sel><par>windowController</par>];\n" +
                                             "    // user interface preparation code\n" +
                                             "}\n" +
                                             "\n" +
                                             "@end";

  @Override
  @NotNull
  public String getDisplayName() {
    //noinspection ConstantConditions
    return OCLanguage.getInstance().getDisplayName();
  }

  /**
   * Returns null, so the page supplies no icon of its own.
   */
  public Icon getIcon() {
    return null;
  }

  /**
   * Hands out the shared static array itself rather than a copy, so any change a caller makes to
   * it would show up in every later call.
   */
  @Override
  @NotNull
  public AttributesDescriptor[] getAttributeDescriptors() {
    //noinspection ConstantConditions
    return ATTRS;
  }

  /**
   * Returns the shared empty array, so callers get the same instance each time.
   */
  @Override
  @NotNull
  public ColorDescriptor[] getColorDescriptors() {
    //noinspection ConstantConditions
    return COLORS;
  }

  /**
   * Builds a new highlighter on each call. It colors the sample token by token, while the tagged
   * ranges in DEMO get their keys from the tag map instead.
   */
  @Override
  @NotNull
  public SyntaxHighlighter getHighlighter() {
    //noinspection ConstantConditions
    return new OCFileHighlighter(true);
  }

  /**
   * Returns the sample with its tags still in place; the page does the tag stripping and range
   * coloring.
   */
  @Override
  @NotNull
  public String getDemoText() {
    //noinspection ConstantConditions
    return DEMO;
  }

  /**
   * Builds a new map on each call. Its keys are the tag names in DEMO without angle brackets. For
   * example, <sel>init</sel> looks up "sel" and gets MESSAGE_ARGUMENT, which ATTRS labels "Message
   * selector".
   */
  @Override
  public Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap() {
    Map<String, TextAttributesKey> answer = new THashMap<String, TextAttributesKey>();
    // "kw" maps to SELFSUPERTHIS rather than OC_KEYWORD, so the tagged self and super in the
    // sample take the self/super/this colors, while other keywords are left to the highlighter.
    answer.put("kw", OCHighlightingKeys.SELFSUPERTHIS);

    // Variables, parameters and functions are tagged by their kind of declaration, which a lexer
    // cannot tell from a plain identifier.
    answer.put("evar", OCHighlightingKeys.EXTERN_VARIABLE);
    answer.put("gvar", OCHighlightingKeys.GLOBAL_VARIABLE);
    answer.put("lvar", OCHighlightingKeys.LOCAL_VARIABLE);
    answer.put("par", OCHighlightingKeys.PARAMETER);
    answer.put("fun", OCHighlightingKeys.FUNCTION);

    answer.put("prop", OCHighlightingKeys.PROPERTY);
    answer.put("prop_attr", OCHighlightingKeys.PROPERTY_ATTRIBUTE);
    answer.put("sfield", OCHighlightingKeys.STRUCT_FIELD);
    answer.put("sel", OCHighlightingKeys.MESSAGE_ARGUMENT);

    // The sample tags the body of its #ifdef block, so that line previews as conditionally
    // non-compiled without the highlighter having to evaluate the condition.
    answer.put("ifdef", OCHighlightingKeys.CONDITIONALLY_NOT_COMPILED);
    answer.put("macro", OCHighlightingKeys.MACRONAME);
    answer.put("macro_par", OCHighlightingKeys.MACRO_PARAMETER);

    // Objective-C instance variables, class names and protocol names all look like plain
    // identifiers to the lexer, so each is tagged in the sample.
    answer.put("ivar", OCHighlightingKeys.INSTANCE_VARIABLE);
    answer.put("cls", OCHighlightingKeys.CLASS_REFERENCE);
    answer.put("prt", OCHighlightingKeys.PROTOCOL_REFERENCE);

    answer.put("enum", OCHighlightingKeys.ENUM_CONST);
    answer.put("label", OCHighlightingKeys.LABEL);
    // "def" marks type names such as ErrorInfo, Logger and id, all shown in the Typedef colors.
    answer.put("def", OCHighlightingKeys.TYPEDEF);

    // "fmt" marks the %@ inside the NSLog string, so one format token inside a string literal gets
    // its own color.
    answer.put("fmt", OCHighlightingKeys.OC_FORMAT_STRING_TOKEN);
    return answer;
  }
}
