/*
 * Describes every option the lint checker accepts, giving each a lowercase option name, a value
 * type, a short label and a longer explanation, and resolves option names back to constants. The
 * constructor derives each option name from the constant's own name. After all constants exist,
 * the static block indexes them by that name for findByName. The nested Type turns raw option text
 * into a typed value with createObject and uses isDefault to report whether a parsed value equals
 * that type's default.
 */
package com.intellij.lang.javascript.linter.jslint;

import com.google.common.collect.ImmutableMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum JSLintOption {
  /**
   * Arguments are the value type, the short label kept as the description, and the full
   * explanation kept as the meaning; the option name is not passed but derived, so ADSAFE is
   * looked up as adsafe.
   */
  ADSAFE(Type.BOOLEAN, "Verify ADsafe", "true if ADsafe rules should be enforced. See http://www.ADsafe.org/. adsafe is used with the option object, but not with the /*jslint */ comment."),
  BITWISE(Type.BOOLEAN, "Tolerate bitwise operators", "true if bitwise operators should be allowed."),
  BROWSER(Type.BOOLEAN, "Assume a browser", "true if the standard browser globals should be predefined."),
  CAP(Type.BOOLEAN, "Tolerate HTML case", "true if uppercase HTML should be allowed."),
  CONTINUE(Type.BOOLEAN, "Tolerate continue", "true if the continue statement should be allowed."),
  CSS(Type.BOOLEAN, "Tolerate CSS workarounds", "true if CSS workarounds should be tolerated."),
  DEBUG(Type.BOOLEAN, "Tolerate debugger statements", "true if debugger statements should be allowed. Set this option to false before going into production."),
  DEVEL(Type.BOOLEAN, "Assume console, alert, ...", "true if browser globals that are useful in development should be predefined."),
  EQEQ(Type.BOOLEAN, "Tolerate == and !=", "true if the == and != operators should be tolerated."),
  ES5(Type.BOOLEAN, "Tolerate ES5 syntax", "true if ES5 syntax should be allowed. It is likely that programs using this option will produce syntax errors on ES3 systems."),
  EVIL(Type.BOOLEAN, "Tolerate eval", "true if eval should be allowed."),
  FORIN(Type.BOOLEAN, "Tolerate unfiltered for in", "true if unfiltered for in statements should be allowed."),
  FRAGMENT(Type.BOOLEAN, "Tolerate HTML fragments", "true if HTML fragments should be allowed."),
  /**
   * INTEGER options never count as default, so a parsed indent, error limit or line length always
   * reads as explicitly set.
   */
  INDENT(Type.INTEGER, "Indentation", "The number of spaces used for indentation."),
  MAXERR(Type.INTEGER, "Maximum number of errors", "The maximum number of warnings reported."),
  MAXLEN(Type.INTEGER, "Maximum line length", "The maximum number of characters in a line."),
  NEWCAP(Type.BOOLEAN, "Tolerate uncapitalized constructors", "true if Initial Caps with constructor functions is optional."),
  NODE(Type.BOOLEAN, "Assume Node.js", "true if Node.js globals should be predefined."),
  NOMEN(Type.BOOLEAN, "Tolerate dangling _ in identifiers", "true if names should not be checked for initial or trailing underbars."),
  ON(Type.BOOLEAN, "Tolerate HTML event handlers", "true if HTML event handlers should be allowed."),
  PASSFAIL(Type.BOOLEAN, "Stop on first error", "true if the scan should stop on first error."),
  PLUSPLUS(Type.BOOLEAN, "Tolerate ++ and --", "true if ++ and -- should be allowed."),
  /**
   * Although the explanation speaks of an array or object, this option is typed STRING, so its
   * value stays the raw text as entered.
   */
  PREDEF(Type.STRING, "Predefined ( , separated)", "An array of strings, the names of predefined global variables, or an object whose keys are global variable names, and whose values are booleans that determine if each variable is assignable (also see global). predef is used with the option object, but not with the /*jslint */ comment. You can also use the var statement to declare global variables in a script file."),
  REGEXP(Type.BOOLEAN, "Tolerate . and [^...]. in /RegExp/", "true if . and [^...] should be allowed in RegExp literals. They match more material than might be expected, allowing attackers to confuse applications. These forms should not be used when validating in secure applications."),
  RHINO(Type.BOOLEAN, "Assume Rhino", "true if the Rhino environment globals should be predefined."),
  SAFE(Type.BOOLEAN, "Safe Subset", "true if the safe subset rules are enforced. These rules are used by ADsafe. It enforces the safe subset rules but not the widget structure rules. safe is used with the option object, but not with the /*jslint */ comment."),
  SLOPPY(Type.BOOLEAN, "Tolerate missing 'use strict' pragma", "true if the ES5 'use strict'; pragma is not required. Do not use this pragma unless you know what you are doing."),
  SUB(Type.BOOLEAN, "Tolerate inefficient subscripting", "true if subscript notation may be used for expressions better expressed in dot notation."),
  UNDEF(Type.BOOLEAN, "Tolerate misordered definitions", "true if variables and functions need not be declared before used."),
  UNPARAM(Type.BOOLEAN, "Tolerate unused parameters", "true if warnings should not be given for unused parameters."),
  VARS(Type.BOOLEAN, "Tolerate many var statements per function", "true if multiple var statement per function should be allowed."),
  WHITE(Type.BOOLEAN, "Tolerate messy white space", "true if strict whitespace rules should be ignored."),
  WIDGET(Type.BOOLEAN, "Assume a Yahoo Widget", "true if the Yahoo Widgets globals should be predefined."),
  WINDOWS(Type.BOOLEAN, "Assume Windows", "true if the Windows globals should be predefined."),
  ;

  public enum Type {
    BOOLEAN(Boolean.class) {
      // parseBoolean yields true only for "true" in any letter case; any other text, such as
      // "yes", "1" or "", gives false.
      public Boolean createObject(@NotNull final String valueStr) {
        return Boolean.parseBoolean(valueStr);
      }

      public boolean isDefault(@NotNull final Object value) {
        // This compares references, not values. The primitive result of createObject is autoboxed
        // to the shared Boolean.FALSE instance, so a false parsed here is reported as default.
        return Boolean.FALSE == value;
      }
    },
    STRING(String.class) {
      public String createObject(@NotNull final String valueStr) {
        return valueStr;
      }

      public boolean isDefault(@NotNull final Object value) {
        // Only the empty string counts as default; calling equals on the literal works for any
        // non-string value too, which simply gives false.
        return "".equals(value);
      }
    },
    INTEGER(Integer.class) {
      @Nullable
      public Integer createObject(@NotNull final String valueStr) {
        // unparsable values yield no option value
        try {
          // Accepts an optional sign, so "-4" gives -4, while "4.0", "" or a number outside the
          // int range throws and is mapped to null below.
          return Integer.parseInt(valueStr);
        } catch (Exception e) {
          return null;
        }
      }

      public boolean isDefault(@NotNull final Object value) {
        // No integer value is ever treated as the default.
        return false;
      }
    };
    /**
     * The class that createObject's results belong to, exposed through getOptionValueClass.
     */
    private final Class<?> myClass;

    private Type(final Class<?> aClass) {
      myClass = aClass;
    }

    @Nullable
    public abstract Object createObject(@NotNull final String valueStr);

    public abstract boolean isDefault(@NotNull final Object value);

    public Class<?> getOptionValueClass() {
      return myClass;
    }
  }

  private final String myOptionName;
  private final Type myType;
  private final String myDescription;
  private final String myMeaning;

  private JSLintOption(@NotNull final Type type, @NotNull final String description, @NotNull final String meaning) {
    // Option names are the constant names in lower case, for example PLUSPLUS becomes plusplus;
    // the keys of OPTION_BY_NAME_MAP and lookups through findByName depend on this exact form.
    myOptionName = name().toLowerCase();
    myType = type;
    myDescription = description;
    myMeaning = meaning;
  }


  @NotNull
  public Type getType() {
    return myType;
  }

  @NotNull
  public Class<?> getOptionValueClass() {
    // Delegates to the option's Type, so every option of one type reports the same value class.
    return myType.getOptionValueClass();
  }

  @NotNull
  public String getOptionName() {
    return myOptionName;
  }


  @NotNull
  public String getDescription() {
    return myDescription;
  }

  @NotNull
  public String getMeaning() {
    return myMeaning;
  }

  /**
   * Maps each lowercase option name to its constant; it is filled once, in the static block, and
   * never changes afterwards.
   */
  private static final ImmutableMap<String, JSLintOption> OPTION_BY_NAME_MAP;

  static {
    // The builder rejects duplicate keys when build is called; the constant names are distinct
    // here, so their lowercase forms are distinct as well.
    ImmutableMap.Builder<String, JSLintOption> builder = ImmutableMap.builder();
    for (JSLintOption option : JSLintOption.values()) {
      builder.put(option.getOptionName(), option);
    }
    OPTION_BY_NAME_MAP = builder.build();
  }

  @Nullable
  public static JSLintOption findByName(@NotNull final String optionName) {
    return OPTION_BY_NAME_MAP.get(optionName);
  }

}
