/*
 * Builds a file-based index whose keys are font family names found in CSS files and whose values
 * are empty. The indexer runs the CSS highlighter lexer over each accepted file's text. It tracks
 * two things: whether the last property name was "font" or "font-family", and whether the lexer is
 * between a colon and the next semicolon or closing brace. Each identifier or string token seen
 * while both hold is stored without quotes. The input filter limits indexing to CSS-typed files on
 * the local or temp file system.
 */
package com.intellij.psi.css.index;

import com.intellij.lang.Language;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.ex.temp.TempFileSystem;
import com.intellij.psi.css.CssFileType;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.CssHighlighterLexer;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.HashMap;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.indexing.ScalarIndexExtension;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CssFontFamilyIndex extends ScalarIndexExtension<String> {
  @NonNls public static final String FONT_PROPERTY = "font";

  /**
   * Exact, case-sensitive match, so "Font-Family" is not treated as a font property.
   */
  public static boolean isFontOrFontFamily(final String s) {
    return s.equals("font-family") || s.equals(FONT_PROPERTY);
  }

  @NonNls public static final ID<String, Void> INDEX_ID = ID.create("css.font.family.index");
  private final DataIndexer<String, Void, FileContent> myIndexer = new DataIndexer<String, Void, FileContent>() {
    @NotNull
    public Map<String, Void> map(final FileContent inputData) {
      final CharSequence input = inputData.getContentAsText();
      Language language = ((LanguageFileType) inputData.getFileType()).getLanguage();
      // Only files of the CSS language itself are lexed; any other language yields an empty map.
      if (language == CssFileType.INSTANCE.getLanguage()) {
        final Lexer lexer = new CssHighlighterLexer();
        lexer.start(input);
        final Map<String, Void> result = new HashMap<String, Void>();
        IElementType tokenType = lexer.getTokenType();
        // Set by each property name and kept until the next one, so every value after a matching
        // name is scanned until another property starts.
        boolean afterFontFamily = false;
        // Switched on by a colon and off by a semicolon or right brace, so identifiers in
        // selectors are not taken as font names.
        boolean insidePropertyValue = false;
        while (tokenType != null) {
          if (tokenType == CssElementTypes.CSS_PROPERTY_NAME) {
            String s = input.subSequence(lexer.getTokenStart(), lexer.getTokenEnd()).toString();
            // With the "font" shorthand every identifier in the value becomes a key, so a weight
            // keyword such as bold is stored along with the family names.
            afterFontFamily = isFontOrFontFamily(s);
          } else if (tokenType == CssElementTypes.CSS_COLON) {
            insidePropertyValue = true;
          } else if (tokenType == CssElementTypes.CSS_SEMICOLON || tokenType == CssElementTypes.CSS_RBRACE) {
            insidePropertyValue = false;
          } else if (afterFontFamily && insidePropertyValue &&
                     (tokenType == CssElementTypes.CSS_IDENT || tokenType == CssElementTypes.CSS_STRING_TOKEN)) {
            String fontFamily = input.subSequence(lexer.getTokenStart(), lexer.getTokenEnd()).toString();
            // A quoted family such as "Times New Roman" is stored without its quotes.
            fontFamily = StringUtil.unquoteString(fontFamily);
            // A quoted empty string is dropped; repeated names collapse into one map key.
            if (fontFamily.length() > 0) {
              result.put(fontFamily, null);
            }
          }
          lexer.advance();
          tokenType = lexer.getTokenType();
        }
        return result;
      }
      return Collections.emptyMap();
    }
  };

  public ID<String, Void> getName() {
    return INDEX_ID;
  }

  public DataIndexer<String, Void, FileContent> getIndexer() {
    return myIndexer;
  }

  public KeyDescriptor<String> getKeyDescriptor() {
    return new EnumeratorStringDescriptor();
  }

  /**
   * Files on other file systems, or of other file types, are never passed to the indexer.
   */
  private final FileBasedIndex.InputFilter myInputFilter = new FileBasedIndex.InputFilter() {
    public boolean acceptInput(final VirtualFile file) {
      return (file.getFileSystem() == LocalFileSystem.getInstance() || file.getFileSystem() instanceof TempFileSystem) &&
             file.getFileType() == CssFileType.INSTANCE;
    }
  };

  public FileBasedIndex.InputFilter getInputFilter() {
    return myInputFilter;
  }

  public boolean dependsOnFileContent() {
    return true;
  }

  /**
   * The platform rebuilds stored data for this index when this number changes, so it must be
   * raised whenever the lexing rules above change.
   */
  public int getVersion() {
    return 0;
  }
}
