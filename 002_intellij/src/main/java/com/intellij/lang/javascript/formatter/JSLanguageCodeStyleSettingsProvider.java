/*
 * Supplies the JavaScript entry of the code style settings: the language it applies to, the sample
 * text the preview formats for each settings tab, the standard and custom options each tab shows,
 * and the default common settings. The settings UI calls getCodeSample and customizeSettings with
 * the same SettingsType, so the option arrays and the sample strings below pair up tab by tab:
 * spacing, blank lines, wrapping and braces, and indents. The entry's display priority depends on
 * whether the running IDE is WebStorm. The default settings start from fresh common settings for
 * this language and set a continuation indent of 4.
 */
package com.intellij.lang.javascript.formatter;

import com.intellij.application.options.IndentOptionsEditor;
import com.intellij.application.options.SmartIndentOptionsEditor;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.DisplayPriority;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import com.intellij.util.PlatformUtils;

import org.jetbrains.annotations.NotNull;

public class JSLanguageCodeStyleSettingsProvider extends LanguageCodeStyleSettingsProvider {

  @Override
  @NotNull
  public Language getLanguage() {
    // The language comes from the JAVASCRIPT loader entry, so this provider serves plain
    // JavaScript; getDefaultCommonSettings builds its settings for this same language through
    // getLanguage().
    return JavaScriptSupportLoader.JAVASCRIPT.getLanguage();
  }

  @Override
  public String getCodeSample(@NotNull SettingsType settingsType) {
    // Each of the four tabs gets its own sample. Any other type, such as a general or
    // language-specific tab, falls to GENERAL_CODE_SAMPLE, whose uneven spacing and indentation
    // give the formatter visible work in the preview.
    switch(settingsType) {
      case WRAPPING_AND_BRACES_SETTINGS:
        return WRAPPING_CODE_SAMPLE;
      case BLANK_LINES_SETTINGS:
        return BLANK_LINES_CODE_SAMPLE;
      case SPACING_SETTINGS:
        return SPACING_CODE_SAMPLE;
      case INDENT_SETTINGS:
        return INDENTS_CODE_SAMPLE;
      default:
        return GENERAL_CODE_SAMPLE;
    }
  }

  @Override
  public DisplayPriority getDisplayPriority() {
    // Inside WebStorm, JavaScript is ranked among the key languages; in every other IDE it is
    // ordered with the ordinary language settings.
    return PlatformUtils.isWebStorm() ? DisplayPriority.KEY_LANGUAGE_SETTINGS : DisplayPriority.LANGUAGE_SETTINGS;
  }

  @Override
  public void customizeSettings(@NotNull CodeStyleSettingsCustomizable consumer,
                                @NotNull SettingsType settingsType) {
    // Each branch handles one tab. INDENT_SETTINGS and any other type add no options here.
    if (settingsType == SettingsType.SPACING_SETTINGS) {
      consumer.showStandardOptions(STANDARD_SPACING_OPTIONS);
      // A custom option is identified by its field name in JSCodeStyleSettings, so the string must
      // match a field of that class exactly. Both property-colon options go into the SPACES_OTHER
      // group with text from JSBundle.
      consumer.showCustomOption(JSCodeStyleSettings.class, "SPACE_BEFORE_PROPERTY_COLON",
                                JSBundle.message("space.before.name.value.separator"), CodeStyleSettingsCustomizable.SPACES_OTHER);
      consumer.showCustomOption(JSCodeStyleSettings.class, "SPACE_AFTER_PROPERTY_COLON",
                                JSBundle.message("space.after.name.value.separator"), CodeStyleSettingsCustomizable.SPACES_OTHER);
    }
    else if (settingsType == SettingsType.BLANK_LINES_SETTINGS) {
      // The blank-lines tab shows a single standard option, the limit on blank lines kept in code,
      // which BLANK_LINES_CODE_SAMPLE is built to exercise.
      consumer.showStandardOptions(STANDARD_BLANK_LINES_OPTIONS);
    }
    else if (settingsType == SettingsType.WRAPPING_AND_BRACES_SETTINGS) {
      // Both names relabeled below are in STANDARD_WRAPPING_OPTIONS, so they are already on the
      // tab when their labels are replaced.
      consumer.showStandardOptions(STANDARD_WRAPPING_OPTIONS);
      // The standard labels speak of array initializer braces. For JavaScript they are replaced
      // with labels about the brackets of array literals, such as the ones in
      // WRAPPING_CODE_SAMPLE.
      consumer.renameStandardOption("ARRAY_INITIALIZER_LBRACE_ON_NEXT_LINE", JSBundle.message("js.array.new.line.after.left.bracket"));
      consumer.renameStandardOption("ARRAY_INITIALIZER_RBRACE_ON_NEXT_LINE", JSBundle.message("js.array.new.line.before.right.bracket"));
    }
  }

  /**
   * Names of standard spacing options shown on the spacing tab. Each entry must match a standard
   * option name, because customizeSettings passes the array unchanged to showStandardOptions.
   */
  public static final String[] STANDARD_SPACING_OPTIONS = new String[]{
    "SPACE_AFTER_COLON", "SPACE_AFTER_COMMA", "SPACE_AFTER_QUEST",
    "SPACE_AROUND_ADDITIVE_OPERATORS", "SPACE_AROUND_ASSIGNMENT_OPERATORS", "SPACE_AROUND_BITWISE_OPERATORS",
    "SPACE_AROUND_BITWISE_OPERATORS", "SPACE_AROUND_EQUALITY_OPERATORS", "SPACE_AROUND_LOGICAL_OPERATORS",
    "SPACE_AROUND_MULTIPLICATIVE_OPERATORS", "SPACE_AROUND_RELATIONAL_OPERATORS",
    "SPACE_BEFORE_CATCH_LBRACE", "SPACE_BEFORE_COLON", "SPACE_BEFORE_COMMA", "SPACE_BEFORE_ELSE_LBRACE",
    "SPACE_BEFORE_FINALLY_LBRACE", "SPACE_BEFORE_FOR_LBRACE", "SPACE_BEFORE_FOR_PARENTHESES",
    "SPACE_BEFORE_IF_LBRACE", "SPACE_BEFORE_IF_PARENTHESES", "SPACE_BEFORE_METHOD_CALL_PARENTHESES",
    "SPACE_BEFORE_METHOD_LBRACE", "SPACE_BEFORE_METHOD_PARENTHESES", "SPACE_BEFORE_QUEST", "SPACE_BEFORE_SEMICOLON",
    "SPACE_BEFORE_SWITCH_LBRACE", "SPACE_BEFORE_SWITCH_PARENTHESES", "SPACE_BEFORE_TRY_LBRACE", "SPACE_BEFORE_TYPE",
    "SPACE_BEFORE_WHILE_LBRACE", "SPACE_BEFORE_WHILE_PARENTHESES",
    "SPACE_WITHIN_CATCH_PARENTHESES", "SPACE_WITHIN_FOR_PARENTHESES", "SPACE_WITHIN_IF_PARENTHESES",
    "SPACE_WITHIN_METHOD_CALL_PARENTHESES", "SPACE_WITHIN_METHOD_PARENTHESES", "SPACE_WITHIN_SWITCH_PARENTHESES",
    "SPACE_WITHIN_WHILE_PARENTHESES",
    "SPACE_BEFORE_CATCH_PARENTHESES", "SPACE_AROUND_SHIFT_OPERATORS", "SPACE_AROUND_UNARY_OPERATOR",
    "SPACE_BEFORE_DO_LBRACE", "SPACE_BEFORE_WHILE_KEYWORD","SPACE_BEFORE_ELSE_KEYWORD",
    "SPACE_BEFORE_CATCH_KEYWORD", "SPACE_BEFORE_FINALLY_KEYWORD"
  };

  /**
   * Only the limit on blank lines kept in code is exposed; no other standard blank-line option is
   * listed.
   */
  public static final String[] STANDARD_BLANK_LINES_OPTIONS = new String[]{"KEEP_BLANK_LINES_IN_CODE"};

  /**
   * Standard options shown on the wrapping and braces tab, covering brace placement, parameter and
   * call wrapping, loops, binary and ternary expressions, assignments and array literals. The two
   * ARRAY_INITIALIZER_*_ON_NEXT_LINE entries are the ones customizeSettings relabels.
   */
  public static final String[] STANDARD_WRAPPING_OPTIONS = new String[]{
    "KEEP_LINE_BREAKS", "KEEP_FIRST_COLUMN_COMMENT", "KEEP_SIMPLE_BLOCKS_IN_ONE_LINE", "KEEP_SIMPLE_METHODS_IN_ONE_LINE",
    "BRACE_STYLE", "METHOD_BRACE_STYLE",
    "METHOD_PARAMETERS_WRAP", "METHOD_PARAMETERS_LPAREN_ON_NEXT_LINE", "METHOD_PARAMETERS_RPAREN_ON_NEXT_LINE",
    "ALIGN_MULTILINE_PARAMETERS",
    "CALL_PARAMETERS_WRAP", "CALL_PARAMETERS_LPAREN_ON_NEXT_LINE", "CALL_PARAMETERS_RPAREN_ON_NEXT_LINE",
    "ALIGN_MULTILINE_PARAMETERS_IN_CALLS",
    "IF_BRACE_FORCE", "ELSE_ON_NEW_LINE",
    "FOR_STATEMENT_WRAP", "ALIGN_MULTILINE_FOR", "FOR_STATEMENT_LPAREN_ON_NEXT_LINE", "FOR_STATEMENT_RPAREN_ON_NEXT_LINE",
    "FOR_BRACE_FORCE",
    "WHILE_BRACE_FORCE", "DOWHILE_BRACE_FORCE", "WHILE_ON_NEW_LINE", "INDENT_CASE_FROM_SWITCH", "CATCH_ON_NEW_LINE",
    "BINARY_OPERATION_WRAP", "BINARY_OPERATION_SIGN_ON_NEXT_LINE", "ALIGN_MULTILINE_BINARY_OPERATION",
    "PARENTHESES_EXPRESSION_LPAREN_WRAP", "PARENTHESES_EXPRESSION_RPAREN_WRAP", "ASSIGNMENT_WRAP",
    "PLACE_ASSIGNMENT_SIGN_ON_NEXT_LINE",
    "ALIGN_MULTILINE_TERNARY_OPERATION", "TERNARY_OPERATION_WRAP", "TERNARY_OPERATION_SIGNS_ON_NEXT_LINE",
    "ALIGN_MULTILINE_ARRAY_INITIALIZER_EXPRESSION", "ARRAY_INITIALIZER_WRAP",
    "ARRAY_INITIALIZER_LBRACE_ON_NEXT_LINE", "ARRAY_INITIALIZER_RBRACE_ON_NEXT_LINE",
    "SPECIAL_ELSE_IF_TREATMENT", "FINALLY_ON_NEW_LINE"};

  /**
   * Fallback sample for tabs without a dedicated sample. It is deliberately unformatted, with
   * missing spaces, uneven indentation, two blank lines after the first call and one-line if,
   * while and for bodies, so most settings visibly change its output.
   */
  public static final String GENERAL_CODE_SAMPLE = "function foo(){\n" +
                                                   "  ct(a,b)\n" +
                                                   "\n" +
                                                   "\n" +
                                                   "  c0=c0+1\n" +
                                                   "   if (c0 >= 2)cl0.left=-100\n" +
                                                   "  TC=TC+1\n" +
                                                   "  if (Fm >= Fl){Fm=Fl}\n" +
                                                   "  while (TC != Bl){Bo+=1;x++}\n" +
                                                   "  if (Bo >= 1){\n" +
                                                   "   x=x-5\n" +
                                                   "   if (x >= 0){\n" +
                                                   "    if (s!=\"C\") return\n" +
                                                   "   }\n" +
                                                   "   if (x == 0){\n" +
                                                   "    if (x <= 0){\n" +
                                                   "     if (s!=\"C\"){\n" +
                                                   "      x=1\n" +
                                                   "     }else{\n" +
                                                   "      x=10\n" +
                                                   "     }\n" +
                                                   "    }\n" +
                                                   "   }\n" +
                                                   "   x=0\n" +
                                                   "   for (x1=0; x1<10; x1++) if (EX[x1] >= -50){x=1}\n" +
                                                   "   if (x == 0) B(\"a\",\"b\")\n" +
                                                   "  }\n" +
                                                   "}";

  /**
   * Wrapping sample with long lines for the wrap options to act on. For example, fOne's eight
   * parameters exercise METHOD_PARAMETERS_WRAP, the line with x shows BINARY_OPERATION_WRAP, the
   * line with z shows TERNARY_OPERATION_WRAP, and colors shows ARRAY_INITIALIZER_WRAP. Its
   * if/else, else if, while, do-while, switch and try/catch blocks exercise the brace and new-line
   * options.
   */
  public static final String WRAPPING_CODE_SAMPLE = "function buzz() {\n" +
                                                    "    return 0;\n" +
                                                    "}\n" +
                                                    "\n" +
                                                    "var foo = {\n" +
                                                    "\n" +
                                                    "    numbers:['one', 'two', 'three', 'four', 'five', 'six'],\n" +
                                                    "\n" +
                                                    "// fBar : function (x,y);\n" +
                                                    "    fOne:function(argA, argB, argC, argD, argE, argF, argG, argH) {\n" +
                                                    "        var x = argA + argB + argC + argD + argE + argF + argG + argH;\n" +
                                                    "        this.fTwo(argA, argB, argC, this.fThree(argD, argE, argF, argG, argH));\n" +
                                                    "        var z = argA == 'Some string' ? 'yes' : 'no';\n" +
                                                    "        var colors = ['red', 'green', 'blue', 'black', 'white', 'gray'];\n" +
                                                    "        for (var colorIndex = 0; colorIndex < colors.length; colorIndex++)\n" +
                                                    "             var colorString = this.numbers[colorIndex];\n" +
                                                    "    },\n" +
                                                    "\n" +
                                                    "    fTwo:function(strA, strB, strC, strD) {\n" +
                                                    "        if (true)\n" +
                                                    "            return strC;\n" +
                                                    "        if (strA == 'one' && (strB == 'two' || strC == 'three')) {\n" +
                                                    "            return strA + strB + strC;\n" +
                                                    "        } else return strD;\n" +
                                                    "        if (strA == 'one') {\n" +
                                                    "            return 1;\n" +
                                                    "        }\n" +
                                                    "        else if(strA == 'two') {\n" +
                                                    "            return 2;\n" +
                                                    "        }\n" +
                                                    "        var number = -10;\n" +
                                                    "        while (x < 0) {\n" +
                                                    "            number = number + 1;\n" +
                                                    "        }\n" +
                                                    "        do {\n" +
                                                    "            number = number + 1;\n" +
                                                    "        } while (number < 10);\n" +
                                                    "        return strD;\n" +
                                                    "    },\n" +
                                                    "\n" +
                                                    "    fThree:function(strA, strB, strC, strD, strE) {\n" +
                                                    "        var number = prompt(\"Enter a number:\", 0);\n" +
                                                    "        switch (number) {\n" +
                                                    "            case 0 :\n" +
                                                    "                alert(\"Zero\");\n" +
                                                    "                break;\n" +
                                                    "            case 1:\n" +
                                                    "                alert(\"One\");\n" +
                                                    "                break;\n" +
                                                    "        }\n" +
                                                    "        try {\n" +
                                                    "            a[2]= 10;\n" +
                                                    "        }\n" +
                                                    "        catch(e) {\n" +
                                                    "            alert(\"Failure: \" + e.message);\n" +
                                                    "        }\n" +
                                                    "        return strA + strB + strC + strD + strE;\n" +
                                                    "    }\n" +
                                                    "};";

  /**
   * Blank-lines sample containing runs of one, two and three blank lines, so
   * KEEP_BLANK_LINES_IN_CODE visibly matters. For example, with a limit of 1 the three blank lines
   * before b shrink to one, while the single blank lines are left as they are.
   */
  public static final String BLANK_LINES_CODE_SAMPLE = "var x = {\n" +
                                                       "    a:function() {\n" +
                                                       "\n" +
                                                       "\n" +
                                                       "        alert('A');\n" +
                                                       "\n" +
                                                       "    },\n" +
                                                       "\n" +
                                                       "\n" +
                                                       "\n" +
                                                       "    b:function() {\n" +
                                                       "        alert('B');\n" +
                                                       "    }\n" +
                                                       "\n" +
                                                       "}";

  /**
   * Spacing sample with constructs matching the listed spacing options: comma lists without spaces
   * such as bar(1,b), the object literal {0:"zero",1:"one"} for the property-colon options, unary
   * !, shift <<, bitwise &, a ternary, and if, for, switch, while, do, try, catch and finally
   * keywords with their parentheses and braces.
   */
  public static final String SPACING_CODE_SAMPLE = "function foo(x,y,z) {\n" +
                                                   "    bar(1,b);\n" +
                                                   "    var i = 0;\n" +
                                                   "    var x = {0:\"zero\",1:\"one\"};\n" +
                                                   "    if (!i > 10) {\n" +
                                                   "        for (var j = 0; j < 10; j++) {\n" +
                                                   "            switch (j) {\n" +
                                                   "                case 0:\n" +
                                                   "                    value = \"zero\";\n" +
                                                   "                    break;\n" +
                                                   "                case 1:\n" +
                                                   "                    value = \"one\";\n" +
                                                   "                    break;\n" +
                                                   "            }\n" +
                                                   "            var c = j > 5 ? \"GT 5\" : \"LE 5\";\n" +
                                                   "        }\n" +
                                                   "    } else {\n" +
                                                   "        var j = 0;\n" +
                                                   "        try {\n" +
                                                   "            while (j < 10) {\n" +
                                                   "                if (i == j || j > 5) {\n" +
                                                   "                    a[j] = i + j * 12;\n" +
                                                   "                }\n" +
                                                   "                i = (j << 2) & 4;\n" +
                                                   "                j++;\n" +
                                                   "            }\n" +
                                                   "            do {\n" +
                                                   "                j--;\n" +
                                                   "            } while (j > 0)\n" +
                                                   "        } catch (e) {\n" +
                                                   "            alert(\"Failure: \" + e.message);\n" +
                                                   "        } finally {\n" +
                                                   "            reset(a,i);\n" +
                                                   "        }\n" +
                                                   "    }\n" +
                                                   "}";


  /**
   * Indent sample made of one call whose arguments, an object literal and a function, sit on
   * continuation lines. Changing the continuation and normal indent sizes therefore shifts them
   * visibly.
   */
  public static final String INDENTS_CODE_SAMPLE = "foo(\n" +
                                                   "        \"demo\",\n" +
                                                   "        {\n" +
                                                   "            title:\"Demo\",\n" +
                                                   "            width:100\n" +
                                                   "        },\n" +
                                                   "        function() {\n" +
                                                   "            alert(\"test\");\n" +
                                                   "        }\n" +
                                                   ");";

  @Override
  public CommonCodeStyleSettings getDefaultCommonSettings() {
    // Fresh common settings are bound to the same language that getLanguage returns.
    CommonCodeStyleSettings settings = new CommonCodeStyleSettings(getLanguage());
    // initIndentOptions creates this settings object's indent options and returns them. The
    // continuation size is then set on the returned object, so 4 becomes part of the default
    // settings.
    CommonCodeStyleSettings.IndentOptions indentOptions = settings.initIndentOptions();
    indentOptions.CONTINUATION_INDENT_SIZE = 4;
    return settings;
  }

  @Override
  public boolean usesSharedPreview() {
    // Returning false gives JavaScript its own preview, formatted from the per-tab samples
    // returned by getCodeSample instead of a preview shared with other languages.
    return false;
  }

  @Override
  public IndentOptionsEditor getIndentOptionsEditor() {
    // A new SmartIndentOptionsEditor is returned on each call and replaces the base class's choice
    // of indent editor for this language.
    return new SmartIndentOptionsEditor();
  }
}
