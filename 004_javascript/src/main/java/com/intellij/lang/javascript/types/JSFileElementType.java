/*
 * Supplies the stub file element type for JavaScript files: it decides which files get stubs by
 * asking the entry index's file filter, reports a fixed stub version, and returns a builder. The
 * builder makes the stub tree from the file's AST and uses the skip rules to avoid walking
 * children that cannot hold stubs.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.index.JSEntryIndex;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.StubBuilder;
import com.intellij.psi.stubs.DefaultStubBuilder;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IStubFileElementType;

import org.jetbrains.annotations.NotNull;

public class JSFileElementType extends IStubFileElementType {

  public static final int VERSION = 100;

  public JSFileElementType(Language language) {
    super(language);
  }

  @Override
  public String getExternalId() {
    // The id joins the language's string form and this type's string form, separated by a colon.
    return super.getLanguage() + ":" + this.toString();
  }

  @Override
  public boolean shouldBuildStubFor(final VirtualFile file) {
    return JSEntryIndex.ourIndexedFilesFilter.acceptInput(file);
  }

  @Override
  public int getStubVersion() {
    return VERSION;
  }

  @Override
  public StubBuilder getBuilder() {
    return new DefaultStubBuilder() {
      @Override
      public StubElement buildStubTree(@NotNull PsiFile file) {
        return buildStubTreeFor(file.getNode(), createStubForFile(file));
      }

      @Override
      public boolean skipChildProcessingWhenBuildingStubs(final ASTNode node, final IElementType childType) {
        // Whitespace and doc comments are skipped under every parent.
        if (childType == JSTokenTypes.WHITE_SPACE) return true;
        if (childType == JSTokenTypes.DOC_COMMENT) return true;
        IElementType type = node.getElementType();
        // At file level, top-level expression statements and comments are not walked.
        if (type instanceof JSFileElementType) {
          if (childType == JSElementTypes.EXPRESSION_STATEMENT) return true;
          if (JSTokenTypes.COMMENTS.contains(childType)) return true;
        } else if (type == JSElementTypes.FUNCTION_DECLARATION || type == JSElementTypes.FUNCTION_EXPRESSION  ) {
          // Inside a function only the parameter list and attribute list are walked, so the body
          // is never visited.
          return childType != JSElementTypes.PARAMETER_LIST && childType != JSElementTypes.ATTRIBUTE_LIST;
        } else if (type == JSElementTypes.VARIABLE) {
          return true;
        } else if (type == JSElementTypes.VAR_STATEMENT) {
          // Within a var statement only its variables and attribute list are walked, and each
          // variable is then skipped whole.
          return childType != JSElementTypes.VARIABLE && childType != JSElementTypes.ATTRIBUTE_LIST;
        }

        // Any other parent has all its children walked.
        return false;
      }
    };
  }
}
