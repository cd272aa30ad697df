/*
 * Reports invalid CSS as problems through a visitor that routes CSS strings, declarations and some
 * CSS tokens to two checks. processDeclaration validates each term of a declaration's value
 * against its property descriptor. processElement reports hard references that resolve to nothing.
 * Both checks stay silent where template-language fragments appear in or around the element.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.daemon.EmptyResolveMessageProvider;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssString;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.CssTreeElementFactory;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.css.impl.util.references.CssIdentifierReference;
import com.intellij.psi.css.impl.util.references.CssReference;
import com.intellij.psi.css.impl.util.table.CssElementDescriptorFactory;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlToken;

import java.text.MessageFormat;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CssInvalidElementInspection extends CssBaseInspection {

  @Nls
  @NotNull
  public String getDisplayName() {
    return CssBundle.message("css.inspections.invalid.element");
  }

  @NonNls
  @NotNull
  public String getShortName() {
    return "CssInvalidElementInspection";
  }

  @NotNull
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.ERROR;
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    final CssElementVisitor visitor = new CssElementVisitor() {

      public void visitCssString(final CssString cssString) {
        if (!isSuitableElement(cssString)) return;
        processElement(cssString, holder);
      }

      public void visitCssDeclaration(final CssDeclaration declaration) {
        if (!isSuitableElement(declaration)) return;
        super.visitCssDeclaration(declaration);
        processDeclaration(declaration, holder);
      }

      public void visitXmlToken(XmlToken token) {
        if (token instanceof CssTreeElementFactory.CssTokenImpl) {
          if (!isSuitableElement(token)) return;
          // Tokens inside a declaration are left to the term check, except url tokens, whose
          // references are checked here as well.
          if (CssUtil.getDeclaration(token) == null || CssElementTypes.CSS_URL == token.getTokenType()) {
            processElement(token, holder);
          }
        }
      }
    };

    return visitor;
  }

  protected static void processDeclaration(@NotNull final CssDeclaration declaration, ProblemsHolder holder) {
    final CssTermList termList = PsiTreeUtil.getChildOfType(declaration, CssTermList.class);
    if (termList != null) {
      final PsiElement[] children = termList.getChildren();
      // Only CssTerm children are validated; other children of the term list are skipped.
      for (int i = 0; i < children.length; i++) {
        PsiElement child = children[i];
        if (child instanceof CssTerm) {
          processTerm((CssTerm)child, holder);
        }
      }
    }

  }

  private static void processTerm(@NotNull CssTerm term, ProblemsHolder holder) {
    // A term outside any declaration has no property to validate against, so it is ignored.
    final CssDeclaration declaration = CssUtil.getDeclaration(term);
    if (declaration != null) {
      // ignore ie expression extension
      PsiElement first = term.getFirstChild();
      if (first != null) {
        ASTNode child = first.getNode();
        if (child != null && CssElementTypes.CSS_EXPRESSION == child.getElementType()) return;
      }
      // With no descriptor the property is unknown, and no value check is made here.
      final CssPropertyDescriptor descriptor = declaration.getDescriptor();
      if (descriptor != null) {
        if (!descriptor.isValidValue(term)) {
          // An invalid value is still not reported when the term contains a template fragment, or
          // when the file's context element has one as a direct child.
          if (PsiTreeUtil.findChildOfType(term, OuterLanguageElement.class) != null) return;
          PsiElement context = term.getContainingFile().getContext();
          if (context != null) {
            if (PsiTreeUtil.getChildOfType(context, OuterLanguageElement.class) != null) return;
          }
          // Reported on the whole term with no quick fixes.
          holder.registerProblem(
            term,
            CssBundle.message("invalid.css.property.value.message"),
            ProblemHighlightType.LIKE_UNKNOWN_SYMBOL,
            new LocalQuickFix[0]);
        }
      }
    }
  }

  /**
   * Resolves each hard reference of the element and reports those that resolve to nothing, using a
   * message taken from the reference; a reference that offers no message is not reported.
   */
  private static void processElement(@NotNull final PsiElement element, ProblemsHolder holder) {
    if (!element.isValid()) return;
    // When a parse error follows the element and the preceding leaf holds a template fragment, the
    // element is skipped.
    if (element.getNextSibling() instanceof PsiErrorElement) {
      PsiElement prev = PsiTreeUtil.prevLeaf(element);
      if (prev != null) {
        if (PsiTreeUtil.getChildOfType(prev, OuterLanguageElement.class) != null) return;
      }
    }
    String elementText = element.getText();
    if (elementText != null && CssElementDescriptorFactory.isVendorSpecificElement(elementText)) {
      return;
    }
    // Elements that CssUnknownPropertyInspection matches, and values of such elements, are left to
    // it, except strings inside a CSS function, which are still checked here.
    if (CssUnknownPropertyInspection.isMatchingElement(element) || CssUnknownPropertyInspection.isValueForMatchingElement(element)) {
      if (!(element instanceof CssString && PsiTreeUtil.getParentOfType(element, CssFunction.class) != null)) return;
    }
    if (!element.isValid()) return;
    PsiReference[] references = element.getReferences();

    final boolean functionParameter = PsiTreeUtil.getParentOfType(element, CssFunction.class) != null;
    for (PsiReference reference : references) {
      // A soft reference that fails to resolve is not an error by its contract, so it is skipped.
      if (reference.isSoft()) {
        continue;
      }

      if (functionParameter && reference instanceof FileReference) continue; // do not check filerefs in css functions

      // multiResolve becomes true when the reference is unresolved: a poly-variant reference with
      // no results, or a plain one resolving to null.
      boolean multiResolve = false;
      if (reference instanceof PsiPolyVariantReference) {
        ResolveResult[] _results = ((PsiPolyVariantReference)reference).multiResolve(false);
        if (_results.length == 0) {
          multiResolve = true;
        }
      }
      else if (reference.resolve() == null) {
        multiResolve = true;
      }

      if (multiResolve) {
        String unresolvedMessage = null;
        if (reference instanceof CssReference) {
          unresolvedMessage = ((CssReference)reference).getUnresolvedMessage();
        }
        else if (reference instanceof EmptyResolveMessageProvider) {
          // The canonical text fills argument {0}, so "Cannot resolve {0}" with text "foo" gives
          // "Cannot resolve foo"; a pattern that MessageFormat rejects is used unformatted.
          String unresolvedMessagePattern = ((EmptyResolveMessageProvider)reference).getUnresolvedMessagePattern();
          try {
            unresolvedMessage = MessageFormat.format(unresolvedMessagePattern, new Object[]{reference.getCanonicalText()});
          }
          catch (IllegalArgumentException ex) {
            unresolvedMessage = unresolvedMessagePattern;
          }
        }
        if (unresolvedMessage != null) {
          // References to non-standard properties are shown at the inspection's configured level
          // instead of as unknown symbols.
          boolean isWarningOnly = reference instanceof CssIdentifierReference &&
            ((CssIdentifierReference)reference).isNonStandardPropertyReference();
          holder.registerProblem(
            reference,
            unresolvedMessage,
            isWarningOnly ? ProblemHighlightType.GENERIC_ERROR_OR_WARNING : ProblemHighlightType.LIKE_UNKNOWN_SYMBOL
          );
        }
      }
    }
  }

}
