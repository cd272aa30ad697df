/*
 * Base class for the Objective-C PSI elements. Each element wraps an AST node and gets language,
 * debug text, icon and presentation from here. Icon and presentation come from the element's
 * declared symbol when it has one. Visitor calls are dispatched twice, so subclasses only override
 * accept(OCVisitor). String literals in macro-call arguments get references from the resource
 * providers. The use scope is the enclosing callable, or else the project scope or the all scope,
 * depending on Xcode membership. The helpers find identifier children, checking keyword tokens
 * unless the code is plain C.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.lang.OCCodeInsightUtil;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.lang.OCLanguage;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.lang.references.OCResourceCompletionProvider;
import com.jetbrains.objc.lang.references.OCResourceReference;
import com.jetbrains.objc.lang.references.OCResourceReferenceContributor;
import com.jetbrains.objc.psi.OCCallable;
import com.jetbrains.objc.psi.OCDefineDirective;
import com.jetbrains.objc.psi.OCElement;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCMacroCall;
import com.jetbrains.objc.psi.OCMacroCallArgument;
import com.jetbrains.objc.psi.OCMethodSelectorPart;
import com.jetbrains.objc.psi.OCSymbolDeclarator;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;
import com.jetbrains.objc.symbols.OCSymbolOffsetUtil;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCElementBase extends ASTWrapperPsiElement implements OCElement {
  /**
   * Suffix cut from the class's simple name to build the debug text in toString.
   */
  @NonNls private static final String IMPL = "Impl";

  public OCElementBase(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public Language getLanguage() {
    final OCLanguage lang = OCLanguage.getInstance();
    return lang;
  }

  public String toString() {
    final String className = getClass().getSimpleName();
    // For example "OCEnumImpl" becomes "OCEnum", and a name without the suffix is kept whole.
    // Named elements then add their name, as in "OCEnum(Color)".
    final String presentableName = className.endsWith(IMPL) ? className.substring(0, className.length() - IMPL.length()) : className;
    if (this instanceof PsiNamedElement) {
      return presentableName + "(" + getName() + ")";
    }
    return presentableName;
  }

  @Override
  public OCFile getContainingOCFile() {
    // The cast fails with a ClassCastException if the containing file is not an OCFile.
    return (OCFile)super.getContainingFile();
  }

  @Nullable
  @Override
  public Icon getIcon(int flags) {
    // Only a declarator that has a symbol uses the symbol's icon. Any other element gets the
    // default icon.
    if (this instanceof OCSymbolDeclarator) {
      OCSymbol symbol = ((OCSymbolDeclarator)this).getSymbol();
      if (symbol != null) {
        return symbol.getIcon();
      }
    }

    return super.getIcon(flags);
  }

  @Override
  public ItemPresentation getPresentation() {
    if (this instanceof OCSymbolDeclarator) {
      OCSymbol symbol = ((OCSymbolDeclarator)this).getSymbol();
      if (symbol != null) {
        return symbol.getPresentation();
      }
    }

    return super.getPresentation();
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // An OCVisitor is routed to the typed overload that subclasses override. Any other visitor
    // sees a generic element.
    if (visitor instanceof OCVisitor) {
      accept((OCVisitor)visitor);
    }
    else {
      visitor.visitElement(this);
    }
  }

  /**
   * Used by subclasses that do not override it, such as OCStructLikeImpl-based types that do not
   * define their own.
   */
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitOCElement(this);
  }

  public String getTextWithMacros() {
    return OCElementUtil.getTextWithMacros(this);
  }

  public TextRange getRangeWithMacros() {
    return OCElementUtil.getRangeWithMacros(this);
  }

  @Override
  public boolean isEmpty() {
    return OCElementUtil.isElementEmpty(this);
  }

  @Nullable
  public PsiReference findReferenceAt(int offset) {
    final PsiElement ownElement = findElementAt(offset);
    // Only string-literal tokens get special handling. Any other token gets the default reference
    // lookup.
    if (ownElement != null && OCElementUtil.getElementType(ownElement) == OCTokenTypes.STRING_LITERAL) {
      final OCMacroCallArgument parent =
        PsiTreeUtil.getParentOfType(ownElement, OCMacroCallArgument.class);
      if (parent == null) {
        return super.findReferenceAt(offset);
      }
      // The argument's direct parent must be the macro call itself for the providers to be asked.
      final PsiElement macroCall = parent.getParent();
      if (macroCall instanceof OCMacroCall) {
        final Ref<PsiReference> result = Ref.create(null);
        // Providers are asked in turn. The first one to return a reference stores it and returns
        // false, which ends the walk.
        OCResourceReferenceContributor.processReferenceProviders(new Processor<OCResourceCompletionProvider>() {
          public boolean process(OCResourceCompletionProvider p) {
            OCResourceReference ref = p.getReferenceByCall((OCMacroCall)macroCall, ownElement);
            if (ref != null) {
              result.set(ref);
              return false;
            }
            return true;
          }
        });
        if (!result.isNull()) {
          return result.get();
        }
      }
      return super.findReferenceAt(offset);
    }
    return super.findReferenceAt(offset);
  }

  @NotNull
  @Override
  public SearchScope getUseScope() {
    // Define directives never take the local scope and always fall through to the file-based
    // scope.
    if (!(this instanceof OCDefineDirective)) {
      final PsiElement contextCallable = PsiTreeUtil.getContextOfType(this, OCCallable.class);
      // selector parts stay local to their callable even when it is their direct context
      if (contextCallable != null &&
          (contextCallable != getContext() || this instanceof OCMethodSelectorPart))
      {
        // The scope element from getScopeAndKind is used when it is non-null, otherwise the
        // enclosing callable. This applies to elements nested below the callable's direct level,
        // and to selector parts.
        final Pair<OCElement, OCSymbolKind> scopeAndKind = OCCodeInsightUtil.getScopeAndKind(this);

        LocalSearchScope scope = new LocalSearchScope((scopeAndKind.getFirst() != null ? scopeAndKind.getFirst() : contextCallable));
        if (scope != null) {
          return scope;
        }
      }
    }

    // Uses the original file, so that non-physical copies of a file resolve to the real virtual
    // file and project.
    PsiFile file = getContainingFile().getOriginalFile();
    VirtualFile virtualFile = file.getVirtualFile();
    Project project = file.getProject();
    XcodeMetaData xcodeProjectManager = XcodeMetaData.getInstance(project);

    // Files that are part of the Xcode project search only project content. All other files get
    // the all scope, which also covers libraries.
    if (xcodeProjectManager.isInProject(virtualFile)) {
      GlobalSearchScope scope = ProjectScope.getProjectScope(project);

      if (scope != null) {
        return scope;
      }
    }
    else {
      GlobalSearchScope scope = ProjectScope.getAllScope(project);
      if (scope != null) {
        return scope;
      }
    }
    throw new IllegalStateException("@NotNull method com/jetbrains/objc/psi/impl/OCElementBase.getUseScope must not return null");
  }

  @Nullable
  protected PsiElement findChildCppIdent() {
    // Outside plain C, an identifier token whose text maps to another token type is skipped as a
    // keyword. In plain C the first identifier child wins.
    boolean cpp = !OCCodeInsightUtil.isInPlainOldC(this);
    for (final PsiElement e : findChildrenByType(OCTokenTypes.IDENTIFIER)) {
      if (cpp && OCTokenTypes.TokenHelper.getToken(e.getText()) != OCTokenTypes.IDENTIFIER) {
        continue;
      }
      return e;
    }

    return null;
  }

  @Nullable
  protected PsiElement findChildCppToken(TokenSet tokens) {
    // Here the check is reversed: in plain C the first identifier child is returned as is.
    // Otherwise an identifier matches only when its text maps to a token in the set. The result is
    // null when nothing matches.
    boolean cOnly = OCCodeInsightUtil.isInPlainOldC(this);
    for (final PsiElement e : findChildrenByType(OCTokenTypes.IDENTIFIER))
    {
      if (cOnly || tokens.contains(OCTokenTypes.TokenHelper.getToken(e.getText()))) {
        return e;
      }
    }

    return null;
  }

  @Nullable
  protected PsiElement findChildCppToken(IElementType token) {
    // Same search as the TokenSet overload, but against a single token type.
    boolean cOnly = OCCodeInsightUtil.isInPlainOldC(this);
    for (final PsiElement e : findChildrenByType(OCTokenTypes.IDENTIFIER)) {
      if (cOnly || token == OCTokenTypes.TokenHelper.getToken(e.getText())) {
        return e;
      }
    }

    return null;
  }

  @Override
  public void deleteChildInternal(@NotNull ASTNode child) {
    // Removal of a child goes through OCChangeUtil on its PSI element instead of plain AST
    // removal.
    OCChangeUtil.delete(child.getPsi());
  }       

  public int getComplexOffset() {
    // The offset comes from OCSymbolOffsetUtil for this element.
    return OCSymbolOffsetUtil.getComplexOffset(this);
  }
}
