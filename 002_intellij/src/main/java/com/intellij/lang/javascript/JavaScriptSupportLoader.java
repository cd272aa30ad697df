package com.intellij.lang.javascript;

import com.intellij.openapi.fileTypes.LanguageFileType;

/**
 * The JavaScript file type and the dialects built on the language.
 */
public class JavaScriptSupportLoader {
  public static final LanguageFileType JAVASCRIPT = JavaScriptFileType.INSTANCE;
  public static final JSLanguageDialect APPLE_JS = new AppleJSLanguageDialect();
  public static final JSLanguageDialect JS_IN_HTML_DIALECT = new JSInHtmlLanguageDialect();

  /** The Apple JS dialect: JavaScript with the option holder of its own lexer. */
  public static class AppleJSLanguageDialect extends JSLanguageDialect {
    public final DialectOptionHolder holder = new DialectOptionHolder(false);

    public AppleJSLanguageDialect() {
      super("AppleJS");
    }

    public String getFileExtension() {
      return "js";
    }

    public DialectOptionHolder getOptionHolder() {
      return holder;
    }
  }

  /** JavaScript inside the script tags and event attributes of an HTML page. */
  public static class JSInHtmlLanguageDialect extends JSLanguageDialect {
    public JSInHtmlLanguageDialect() {
      super("JavaScript in HTML");
    }

    public String getFileExtension() {
      return "js";
    }
  }
}
