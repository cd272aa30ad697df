/*
 * Names each JavaScript version a project can be set to, maps a stored id back to its level, and
 * gives each level a dialect whose option holder carries the features listed for that constant.
 * Each constant builds its anonymous dialect once in the constructor, so getDialect returns the
 * same object on every call. getSupportedBrowsers builds a fresh map per call from a switch on the
 * constant. ofId falls back to DEFAULT, which is JS_1_5, for an unknown or null id, because equals
 * on a stored id is false for both.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.ide.browsers.BrowsersConfiguration.BrowserFamily;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;

/**
 * The JavaScript version a project is written in (Settings | JavaScript), with the syntax each
 * version's dialect accepts.
 */
public enum JSLanguageLevel {
  /**
   * Declaration order sets values(), which ofId scans. JS_1_5 lists only CONST_DEFINITIONS, and
   * ES5 adds ACCESSORS but not FOR_EACH_IN.
   */
  JS_1_5("JS_1_5", "JavaScript 1.5", JSLanguageFeature.CONST_DEFINITIONS),
  ES5("ES5", "ECMAScript 5.1", JSLanguageFeature.CONST_DEFINITIONS, JSLanguageFeature.ACCESSORS),
  JS_1_6("JS_1_6", "JavaScript 1.6", JSLanguageFeature.CONST_DEFINITIONS, JSLanguageFeature.FOR_EACH_IN, JSLanguageFeature.ACCESSORS),
  JS_1_7("JS_1_7", "JavaScript 1.7", JSLanguageFeature.CONST_DEFINITIONS, JSLanguageFeature.FOR_EACH_IN, JSLanguageFeature.LET_DEFINITIONS,
         JSLanguageFeature.GENERATORS, JSLanguageFeature.ACCESSORS),
  /**
   * JS_1_8 and JS_1_8_5 carry the same features as JS_1_7, so their dialects accept the same
   * syntax; they differ in id, name, dialect object and browser versions.
   */
  JS_1_8("JS_1_8", "JavaScript 1.8", JSLanguageFeature.CONST_DEFINITIONS, JSLanguageFeature.FOR_EACH_IN, JSLanguageFeature.LET_DEFINITIONS,
         JSLanguageFeature.GENERATORS, JSLanguageFeature.ACCESSORS),
  JS_1_8_5("JS_1_8_5", "JavaScript 1.8.5", JSLanguageFeature.CONST_DEFINITIONS, JSLanguageFeature.FOR_EACH_IN, JSLanguageFeature.LET_DEFINITIONS,
           JSLanguageFeature.GENERATORS, JSLanguageFeature.ACCESSORS);

  public static final JSLanguageLevel DEFAULT = JS_1_5;

  private final String myId;
  private final String myName;
  private final JSLanguageDialect myDialect;

  /**
   * The name serves as both the dialect's name and the text toString returns.
   */
  JSLanguageLevel(String id, final String name, JSLanguageFeature... features) {
    myId = id;
    myName = name;
    // The anonymous dialect captures this holder, so every getOptionHolder call on one level
    // returns this one instance.
    final DialectOptionHolder holder = new DialectOptionHolder(false, features);
    myDialect = new JSLanguageDialect(name) {
      public String getFileExtension() {
        return "js";
      }

      public DialectOptionHolder getOptionHolder() {
        return holder;
      }
    };
  }

  public String getId() {
    return myId;
  }

  public JSLanguageDialect getDialect() {
    return myDialect;
  }

  /** The level of the id; the default one for an id no level has. */
  public static JSLanguageLevel ofId(String id) {
    // The match on the stored id is case-sensitive, so "es5" gives DEFAULT rather than ES5.
    for (JSLanguageLevel level : values()) {
      if (level.myId.equals(id)) return level;
    }
    return DEFAULT;
  }

  /** The levels from the one with the fewest features to the one with the most. */
  public static List<JSLanguageLevel> orderedByNewFeatures() {
    // This list is fixed rather than taken from values(), so a new constant appears here only if
    // it is added by hand. Arrays.asList gives a fixed-size list on which add and remove throw
    // UnsupportedOperationException.
    return Arrays.asList(JS_1_5, ES5, JS_1_6, JS_1_7, JS_1_8, JS_1_8_5);
  }

  /** The first version of each browser that runs the level's syntax; none for a level no browser runs whole. */
  public EnumMap<BrowserFamily, String> getSupportedBrowsers() {
    EnumMap<BrowserFamily, String> result = new EnumMap<BrowserFamily, String>(BrowserFamily.class);
    switch (this) {
      case JS_1_5:
        result.put(BrowserFamily.FIREFOX, "1.0");
        result.put(BrowserFamily.EXPLORER, "5.5");
        result.put(BrowserFamily.SAFARI, "3");
        result.put(BrowserFamily.CHROME, "1");
        result.put(BrowserFamily.OPERA, "6");
        break;
      case ES5:
        result.put(BrowserFamily.FIREFOX, "4");
        result.put(BrowserFamily.EXPLORER, "9");
        result.put(BrowserFamily.SAFARI, "5.1");
        result.put(BrowserFamily.CHROME, "7");
        result.put(BrowserFamily.OPERA, "11.6");
        break;
      default:
        // The default branch covers JS_1_6, JS_1_7, JS_1_8 and JS_1_8_5 and puts only FIREFOX. The
        // chain of == tests gives "1.5", "2" and "3", and JS_1_8_5 falls through to "4".
        result.put(BrowserFamily.FIREFOX, this == JS_1_6 ? "1.5" : this == JS_1_7 ? "2" : this == JS_1_8 ? "3" : "4");
    }
    return result;
  }

  public String toString() {
    return myName;
  }
}
