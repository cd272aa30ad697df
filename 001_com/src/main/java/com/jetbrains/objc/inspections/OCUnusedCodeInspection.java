package com.jetbrains.objc.inspections;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.cidr.actions.quickfixes.OCSafeDeleteIntentionAction;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.lexer.OCLexer;
import com.jetbrains.objc.psi.OCElement;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCSymbolDeclarator;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.OCSymbol;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports declarations whose symbol nobody uses: the name occurs nowhere else in the file and
 * the project's sources and headers. Each inspection says in its visitor which declarations it
 * checks.
 */
public abstract class OCUnusedCodeInspection extends OCInspection {
  @NotNull
  public abstract UnusedVisitor buildVisitor();

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    // The no-argument buildVisitor makes a new visitor on each call, so the holder and mode set
    // here belong to this run alone.
    UnusedVisitor visitor = buildVisitor();
    visitor.myHolder = holder;
    visitor.myOnTheFly = isOnTheFly;
    return visitor;
  }

  public abstract class UnusedVisitor extends OCVisitor {
    protected ProblemsHolder myHolder;
    protected boolean myOnTheFly;

    /**
     * Checks a symbol the batch run found elsewhere than in the file visited; the declarations of
     * the kinds the inspection checks override this.
     */
    public void checkFromBatchMode(@NotNull OCSymbol symbol, @NotNull PsiElement declarator) {
    }

    @Nullable
    protected OCSymbol getSymbol(@NotNull OCElement element) {
      // A declarator carries its own symbol. Any other element is looked up in its file's symbol
      // table, and a file without one gives null.
      if (element instanceof OCSymbolDeclarator) return ((OCSymbolDeclarator<?>)element).getSymbol();
      FileSymbolTable table = element.getContainingOCFile().getSymbolTable();
      return table == null ? null : table.findSymbol(element, OCSymbol.class);
    }

    protected void checkSymbolUsed(@Nullable PsiElement declaration, @Nullable OCSymbol symbol) {
      checkSymbolUsed(declaration, declaration, symbol);
    }

    /**
     * Reports the declaration when the symbol's name is used nowhere but at the definition.
     */
    protected void checkSymbolUsed(@Nullable PsiElement definition, @Nullable PsiElement declaration, @Nullable OCSymbol symbol) {
      // Nothing is reported when a part is missing, the symbol has no name, the name occurs
      // anywhere else, or the symbol is marked as used.
      if (definition == null || declaration == null || symbol == null || symbol.getName() == null || isUsed(definition, symbol) ||
          OCGlobalUnusedInspection.isMarkedAsUsed(symbol)) return;
      // The problem sits on the name identifier when the declaration has one, else on the whole
      // declaration.
      PsiElement name = declaration instanceof PsiNameIdentifierOwner ? ((PsiNameIdentifierOwner)declaration).getNameIdentifier() : null;
      String kind = symbol.getKind().getNameUppercase();
      myHolder.registerProblem(name != null ? name : declaration, kind + " '" + symbol.getName() + "' is never used",
                               ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                               new OCSafeDeleteIntentionAction(declaration, symbol.getKind().getNameLowercase() + " '" + symbol.getName() + "'"));
    }

    private boolean isUsed(@NotNull PsiElement definition, @NotNull OCSymbol symbol) {
      PsiFile file = definition.getContainingFile();
      // Insertion order keeps the visited file first, and a project file that is the visited file
      // is not added a second time. Only files of the visited file's type are searched.
      Set<VirtualFile> files = new LinkedHashSet<VirtualFile>();
      if (file.getVirtualFile() != null) files.add(file.getVirtualFile());
      for (VirtualFile each : XcodeMetaData.getInstance(file.getProject()).getProjectFiles()) {
        if (each.getFileType() == file.getFileType()) files.add(each);
      }
      // the declaration's own name (a pointer's declarator starts at its '*')
      PsiElement name = definition instanceof PsiNameIdentifierOwner ? ((PsiNameIdentifierOwner)definition).getNameIdentifier() : null;
      for (VirtualFile each : files) {
        CharSequence text;
        try {
          // The visited file is read from its tree, so edits not yet saved count. The others are
          // read from disk as UTF-8.
          text = each.equals(file.getVirtualFile()) ? file.getText() : new String(each.contentsToByteArray(), StandardCharsets.UTF_8);
        }
        catch (IOException e) {
          // An unreadable file is skipped and so counts as holding no use.
          continue;
        }
        // Only the visited file skips the declaration's own token. -1 matches no token start, so
        // in other files every occurrence is a use.
        int declarationOffset = !each.equals(file.getVirtualFile()) ? -1 : name != null ? name.getTextOffset() : symbol.getOffset();
        if (occursElsewhere(text, symbol.getName(), declarationOffset)) return true;
      }
      return false;
    }

    /**
     * True when the name is an identifier of the text at another place than the declaration's, and
     * not the name a class's interface, implementation or forward declaration gives.
     */
    private boolean occursElsewhere(CharSequence text, String name, int declarationOffset) {
      // Going by tokens keeps the name inside comments and strings from counting. Whole tokens are
      // compared, so "foo" does not match in "foobar".
      Lexer lexer = new OCLexer();
      lexer.start(text);
      IElementType previous = null;
      for (; lexer.getTokenType() != null; lexer.advance()) {
        IElementType type = lexer.getTokenType();
        // An identifier right after a class keyword names a class being declared, so it is not a
        // use.
        if (type == OCTokenTypes.IDENTIFIER && lexer.getTokenStart() != declarationOffset && !OCTokenTypes.CLASS_KEYWORDS.contains(previous) &&
            name.contentEquals(text.subSequence(lexer.getTokenStart(), lexer.getTokenEnd()))) {
          return true;
        }
        // White space and comments are passed over, so a class keyword, then a comment, then the
        // name still counts as a declaration.
        if (!OCTokenTypes.WHITE_SPACE_OR_COMMENT_BIT_SET.contains(type)) previous = type;
      }
      return false;
    }
  }
}
