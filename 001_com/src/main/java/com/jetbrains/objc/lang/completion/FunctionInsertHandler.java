/*
 * Completes functions in one of two modes, chosen by the context element. When it is a declarator,
 * the lookup becomes a definition header with typed parameters and an empty body, a missing return
 * type is prepended and the body is selected. Otherwise a call with <#...#> parameter placeholders
 * is built and handed to the base handler, after postInsertionHook fixes '.' versus '->' on a
 * qualified call. No call is inserted when the surrounding expression expects a compatible
 * function pointer.
 */
package com.jetbrains.objc.lang.completion;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.lang.OCExpectedTypesWithOverloadsUtil;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCFunctionDefinition;
import com.jetbrains.objc.psi.OCQualifiedExpression;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.psi.types.OCCppReferenceType;
import com.jetbrains.objc.psi.types.OCEllipsisType;
import com.jetbrains.objc.psi.types.OCFunctionType;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCVoidType;
import com.jetbrains.objc.symbols.OCDeclaratorSymbol;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCNonStaticOperatorType;

import java.util.Collection;
import java.util.List;

public class FunctionInsertHandler extends CallableInsertHandler<OCFunctionSymbol> {
  /**
   * Element where completion happened: a declarator selects declaration mode, a qualified
   * expression enables the qualifier fix, and the value may be null.
   */
  private PsiElement myContextExpression;

  FunctionInsertHandler(OCFunctionSymbol symbol, PsiElement contextExpression) {
    super(symbol);
    myContextExpression = contextExpression;
  }

  @Override
  protected void postInsertionHook(InsertionContext context, LookupElement item) {
    changeQualifyingTokenIfNeeded(context, myContextExpression);
  }

  public static void changeQualifyingTokenIfNeeded(InsertionContext context, PsiElement contextExpression) {
    if (contextExpression instanceof OCQualifiedExpression) {
      final OCQualifiedExpression qualifiedExpression = (OCQualifiedExpression)contextExpression;

      final ASTNode existingQualifier = qualifiedExpression.getQualifyingToken();
      final String existingQualifierText = existingQualifier.getText();

      // if this is a method call through a struct using a '->' operator
      // and the struct has its own '->' operator, that operator is the one causing this insert,
      // hence, keep the '->' as is
      OCType qualifierType = qualifiedExpression.getQualifier().getResolvedType();
      // References are unwrapped so that a reference to a struct or a pointer is judged by the
      // type it refers to.
      if (qualifierType instanceof OCCppReferenceType) qualifierType = ((OCCppReferenceType)qualifierType).getRefType();
      if (existingQualifierText.equals("->") && qualifierType instanceof OCStructType) {
        OCFile file = qualifiedExpression.getContainingOCFile();
        if (OCNonStaticOperatorType.resolveDerefOperator((OCStructType)qualifierType, file) != null) return;
      }

      // The guessed type decides: "p.foo" with p a pointer becomes "p->foo", and "s->foo" on a
      // struct without its own '->' operator becomes "s.foo".
      final String requiredQualifier = (qualifierType.getGuessedType() instanceof OCPointerType) ? "->" : ".";
      if (!existingQualifierText.equals(requiredQualifier)) {
        Document document = context.getDocument();
        // When this is called from postInsertionHook, the document has just been committed, so the
        // token's PSI range matches document offsets.
        final TextRange range = ((OCQualifiedExpression)contextExpression).getQualifyingToken().getTextRange();
        document.replaceString(range.getStartOffset(), range.getEndOffset(), requiredQualifier);
      }
    }
  }

  @Override
  protected String getInsertion(InsertionContext context, final LookupElement item) {
    boolean first = true;
    StringBuilder insertion = new StringBuilder();
    insertion.append(mySymbol.getName());
    boolean addEmptyBody = true;
    // completeBeforeLPar checks the character at the tail as it stands before any tail move below.
    if (context.getCompletionChar() == '\t') {
      final CharSequence chars = context.getDocument().getCharsSequence();
      boolean completeBeforeLPar = chars.length() > context.getTailOffset() && chars.charAt(context.getTailOffset()) == '(';
      if (isInDeclarationContext()) {
        final CaretModel caretModel = context.getEditor().getCaretModel();
        final String defaultInsertion = item.getLookupString();
        // Steps back from the caret by the lookup string length to reach the element where the
        // completed name starts.
        final int caretOffset = caretModel.getOffset() - defaultInsertion.length();

        final OCDeclaration method =
          PsiTreeUtil.getParentOfType(context.getFile().findElementAt(caretOffset), OCDeclaration.class, false);
        if (method instanceof OCFunctionDefinition) {
          // For an existing definition, the tail is pushed to the body's start, so the old header
          // up to the body is replaced and no second body is added.
          context.setTailOffset(((OCFunctionDefinition)method).getBody().getTextRange().getStartOffset());
          addEmptyBody = false;
        }
      }
      if (completeBeforeLPar) {
        // When a '(' already follows the name, the existing argument list is kept and only the
        // name is inserted.
        return insertion.toString();
      }
    }
    insertion.append('(');
    List<OCDeclaratorSymbol> params = mySymbol.getParameterSymbols();
    for (final OCDeclaratorSymbol param : params) {
      final OCType type = param.getType();
      // Void and ellipsis parameters are skipped, so f(void) gives "f()" and f(int a, ...) lists
      // only a.
      if (type instanceof OCVoidType || type instanceof OCEllipsisType) {
        continue;
      }
      if (first) {
        first = false;
      }
      else {
        insertion.append(", ");
      }

      if (!isInDeclarationContext()) {
        // Call mode emits one placeholder per parameter, such as "<#(int)count#>", or "<#(int)#>"
        // for an unnamed one, which the base handler then selects.
        insertion.append("<#(").append(type.getName(param.locateDefinition())).append(')');
        if (!param.isUnnamed()) {
          insertion.append(param.getName());
        }
        insertion.append("#>");
      }
      else {
        String name = "";
        if (!param.isUnnamed()) {
          name = param.getName();
        }

        // Declaration mode writes type, space and name, as in "int count"; an unnamed parameter
        // leaves only the type and a space.
        insertion.append(type.getBestNameInContext(param.locateDefinition()))
          .append(" ")
          .append(name);

      }
    }
    insertion.append(')');
    // A full declaration result looks like "foo(int a) const { }"; the body is left out when the
    // tab branch reused an existing one.
    if (isInDeclarationContext()) {
      if (mySymbol.getType().isConstFunction()) {
        insertion.append(" const ");
      }
      if (addEmptyBody) {
        insertion.append("{ }");
      }
    }
    return insertion.toString();
  }

  @Override
  public void handleInsert(final InsertionContext context, LookupElement item) {
    if (isInDeclarationContext()) {
      // All documents are committed first so that the PSI looked up after the replacement reflects
      // earlier edits.
      PsiDocumentManager.getInstance(context.getProject()).commitAllDocuments();

      Document document = context.getDocument();

      String insertion = getInsertion(context, item);
      document.replaceString(context.getStartOffset(), context.getTailOffset(), insertion);

      PsiDocumentManager pdm = PsiDocumentManager.getInstance(context.getProject());
      pdm.commitDocument(document);

      final CaretModel caretModel = context.getEditor().getCaretModel();
      final String defaultInsertion = item.getLookupString();
      final int caretOffset = caretModel.getOffset() - defaultInsertion.length();

      final OCDeclaration method =
        PsiTreeUtil.getParentOfType(context.getFile().findElementAt(caretOffset), OCDeclaration.class, false);
      boolean hasType = false;
      if (method != null) {
        final OCTypeElement typeElement = method.getTypeElement();
        // The return type counts as present only if the declaration has a non-empty type element
        // and exactly one declarator whose name matches the symbol.
        if (typeElement != null && !OCElementUtil.isElementEmpty(typeElement) && method.getDeclarators().size() == 1) {
          final OCDeclarator declarator = method.getDeclarators().get(0);
          hasType = mySymbol.getName().equals(declarator.getName());
        }

        // Otherwise, except for constructors, the effective return type and a space are inserted
        // before the type element, or before the declaration when it has none, so "foo(){ }"
        // becomes "int foo(){ }".
        if (!hasType && !mySymbol.getKind().isConstructor()) {
          final PsiElement before = typeElement != null ? typeElement : method;
          document.insertString(
            before.getTextRange().getStartOffset(),
            mySymbol.getEffectiveType().getBestNameInContext(method) + " ");
        }
      }
      // Selects the new body through the base helper, which also runs the import fix.
      moveCaretToCallableBody(context, item);
      // don't add the completion char if the text already has it
      if (context.getCompletionChar() == '{' && insertion.endsWith("}")) {
        context.setAddCompletionChar(false);
      }
      OCChangeUtil.reformatTextIfNotInjected(context.getFile(), context.getStartOffset(), context.getStartOffset() + insertion.length());
    }
    else {
      if (myContextExpression != null) {
        final PsiElement parent = myContextExpression.getParent();
        if (parent instanceof OCExpression) {
          // If the parent expects a function pointer whose type accepts this symbol, as when a
          // function name is passed as a callback, the handler returns and the bare name stays
          // with no parentheses.
          final Collection<OCType> types = OCExpectedTypesWithOverloadsUtil.getExpectedTypes((OCExpression)parent);
          for (OCType type : types) {
            if (type instanceof OCPointerType && ((OCPointerType)type).getRefType() instanceof OCFunctionType) {
              OCFunctionType ft = (OCFunctionType)((OCPointerType)type).getRefType();
              if (ft.checkCompatible(mySymbol.getResolvedType(), myContextExpression).getState() == OCType.TypeCheckState.OK) {
                return;
              }
            }
          }
        }
      }
      super.handleInsert(context, item);
    }
  }

  /**
   * Declaration mode holds exactly when the context element is a declarator; a null context counts
   * as call mode.
   */
  private boolean isInDeclarationContext() {
    return myContextExpression instanceof OCDeclarator;
  }
}
