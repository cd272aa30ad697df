package com.intellij.lang.javascript;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;

/**
 * The JavaScript file type and the dialects built on the language.
 */
public class JavaScriptSupportLoader {
  public static final LanguageFileType JAVASCRIPT = JavaScriptFileType.INSTANCE;
  public static final JSLanguageDialect APPLE_JS = new AppleJSLanguageDialect();
  public static final JSLanguageDialect JS_IN_HTML_DIALECT = new JSInHtmlLanguageDialect();
  public static final JSLanguageDialect ECMA_SCRIPT_L4 = new ECMAL4LanguageDialect();

  /** Whether the element is in a Bindows application file: XML whose root tag is Application. */
  public static boolean isBindowsFile(PsiElement element) {
    PsiFile file = element.getContainingFile();
    // Files that are not XML, and XML files without a document, are never Bindows files.
    if (!(file instanceof XmlFile) || ((XmlFile)file).getDocument() == null) return false;
    XmlTag root = ((XmlFile)file).getDocument().getRootTag();
    // A null root tag counts as no Bindows file. The name comparison is case-sensitive, so
    // "application" does not match.
    return root != null && "Application".equals(root.getName());
  }

  /** The dialect of the file's extension, or null for plain JavaScript. */
  public static JSLanguageDialect getLanguageDialect(VirtualFile file) {
    // Only the exact extension "as" selects ECMAScript 4. A null file, a file with no extension,
    // any other extension and "AS" all give null.
    return file != null && ActionScriptFileType.INSTANCE.getDefaultExtension().equals(file.getExtension()) ? ECMA_SCRIPT_L4 : null;
  }

  /** The Apple JS dialect: JavaScript with the option holder of its own lexer. */
  public static class AppleJSLanguageDialect extends JSLanguageDialect {
    /**
     * Neither ECMAScript 4 nor any extra feature, unlike plain JavaScript's holder, which allows
     * const definitions.
     */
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

  /** ECMAScript 4, the language of ActionScript: classes, packages and typed declarations. */
  public static class ECMAL4LanguageDialect extends JSLanguageDialect {
    /**
     * The only holder shown here with the ECMAScript 4 level set; it enables no extra features.
     */
    private final DialectOptionHolder myHolder = new DialectOptionHolder(true);

    public ECMAL4LanguageDialect() {
      super("ECMA Script Level 4");
    }

    public String getFileExtension() {
      // Taken from the file type, so this extension and the lookup in getLanguageDialect always
      // agree.
      return ActionScriptFileType.INSTANCE.getDefaultExtension();
    }

    public DialectOptionHolder getOptionHolder() {
      return myHolder;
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
