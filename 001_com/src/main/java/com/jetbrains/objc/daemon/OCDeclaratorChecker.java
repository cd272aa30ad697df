/*
 * Reports errors and warnings, each with quick fixes, for declarators and for references in C, C++
 * and Objective-C code. checkDeclarator is the entry point for a declaration: it runs
 * checkDuplicates first and stops when that reports a clash. It then checks names, types,
 * redefinitions, ARC attributes, properties, array lengths and initializers in a fixed order,
 * returning early where one fails. checkReferenceElement handles a use of a resolved symbol: it
 * marks the symbol used and checks ARC, implicit functions, struct keywords, visibility and static
 * or const access. A shared operators checker, fed the same holder, does the ARC pointer,
 * visibility and const-fix work.
 */
package com.jetbrains.objc.daemon;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.jetbrains.cidr.OCCompilerSettings;
import com.jetbrains.cidr.actions.quickfixes.OCAddInitializerIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCAddTypeModifierIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCChangeARCAttributeIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCChangeElementIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCChangeMethodStaticnessIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCChangePropertyAttributeIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCChangeTextIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCChangeTypeIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCCppImplementFunctionIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCCreateFunctionPredefinitionIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCImportSymbolFix;
import com.jetbrains.cidr.actions.quickfixes.OCMigrateToARCIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCMoveDefinitionIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCQuickFix;
import com.jetbrains.cidr.actions.quickfixes.OCRemoveDeclarationButInitializerIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCRemoveDeclarationIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCRemoveElementsIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCRemoveExtraInitializersIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCRemoveTypeModifierIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCRenameSymbolIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCReuseDeclarationIntentionAction;
import com.jetbrains.objc.inspections.OCInspections;
import com.jetbrains.objc.lang.OCCodeInsightUtil;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.lang.OCExpressionEvaluator;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCCallable;
import com.jetbrains.objc.psi.OCCompoundInitializer;
import com.jetbrains.objc.psi.OCCompoundInitializerMember;
import com.jetbrains.objc.psi.OCCppUsingStatement;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCDesignatedInitializer;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCFunctionDefinition;
import com.jetbrains.objc.psi.OCFunctionPredefinition;
import com.jetbrains.objc.psi.OCInstanceVariablesList;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.OCParameterDeclaration;
import com.jetbrains.objc.psi.OCParameterList;
import com.jetbrains.objc.psi.OCProperty;
import com.jetbrains.objc.psi.OCReference;
import com.jetbrains.objc.psi.OCReferenceElement;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.psi.OCStructLike;
import com.jetbrains.objc.psi.OCSymbolDeclarator;
import com.jetbrains.objc.psi.OCSynthesizeProperty;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.psi.OCUnaryExpression;
import com.jetbrains.objc.psi.resolve.OCResolveUtil;
import com.jetbrains.objc.psi.types.ARCAttribute;
import com.jetbrains.objc.psi.types.OCArrayType;
import com.jetbrains.objc.psi.types.OCBlockPointerType;
import com.jetbrains.objc.psi.types.OCCppReferenceType;
import com.jetbrains.objc.psi.types.OCEllipsisType;
import com.jetbrains.objc.psi.types.OCFunctionType;
import com.jetbrains.objc.psi.types.OCIntType;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCVoidType;
import com.jetbrains.objc.psi.types.visitors.OCArrayToPointerChanger;
import com.jetbrains.objc.psi.types.visitors.OCTypeEqualityVisitor;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCDeclaratorSymbol;
import com.jetbrains.objc.symbols.OCFieldVisibility;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCImplementationSymbol;
import com.jetbrains.objc.symbols.OCInstanceVariableSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCPropertySymbol;
import com.jetbrains.objc.symbols.OCPropertySymbol.PropertyAttribute;
import com.jetbrains.objc.symbols.OCQualifiedName;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;
import com.jetbrains.objc.symbols.OCSymbolOffsetUtil;
import com.jetbrains.objc.symbols.OCSymbolReference;
import com.jetbrains.objc.symbols.OCSymbolWithQualifiedName;
import com.jetbrains.objc.symbols.OCTemplateSymbol;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.objc.symbols.OCPropertySymbol.PropertyAttribute.*;

/**
 * The annotation, quick-fix and checkAssignment helpers used below are inherited, and they write
 * to the holder set through setHolder.
 */
public class OCDeclaratorChecker extends OCAnnotator {
  /**
   * Helper that checks ARC pointer types and field visibility and builds const-changing fixes; it
   * holds its own holder, so setHolder must update it along with this checker.
   */
  private OCOperatorsChecker myOperatorsChecker = new OCOperatorsChecker();

  /**
   * Passes the holder and annotating element both to the base annotator and to the operators
   * checker, so annotations from both end up together.
   */
  public void setHolder(AnnotationHolder holder, PsiElement annotatingElement) {
    super.setHolder(holder, annotatingElement);
    myOperatorsChecker.setHolder(holder, annotatingElement);
  }

  /**
   * Convenience form that uses the element's own name, with its name identifier as the only place
   * to highlight.
   */
  public boolean checkDuplicates(@NotNull final PsiNameIdentifierOwner element) {
    return checkDuplicates(element.getName(), element, Collections.singletonList(element.getNameIdentifier()));
  }

  /**
   * Passes no symbol, so the full form looks up the element's own symbol by offset.
   */
  public boolean checkDuplicates(final String name, final PsiElement element, List<? extends PsiElement> navigationElements) {
    return checkDuplicates(name, null, element, navigationElements);
  }

  /**
   * Returns false only when a clashing symbol produced annotations, which tells checkDeclarator to
   * skip its other checks. True means no name, no own symbol found, an #undef of the name met
   * first, or no clash. Each other symbol with the name is classified as a true duplicate (tag
   * kind, definition, type or const mismatch) or as a hiding or overriding declarator, method,
   * property, accessor or ivar, and then gets the fitting annotation and fixes.
   */
  public boolean checkDuplicates(final String name, OCSymbol declaratorSymbol, final PsiElement element, List<? extends PsiElement> navigationElements) {
    if (name == null) return true;
    final PsiFile file = element.getContainingFile();
    // Every symbol this name resolves to from the element's position, within the element's file;
    // the three flags are passed as they stand.
    List<OCSymbol> result = OCSymbolReference.getLocalReference(name, element).resolveToSymbols(true, false, false, file);
    // Sorts by complex offset, highest first: for offsets 10 and 30, compare(10, 30) gives 30 - 10
    // = 20 > 0, so 30 comes first. Since the loop stops at the first clash annotated, that clash
    // is the one with the highest offset.
    Collections.sort(result, new Comparator<OCSymbol>() {
      public int compare(OCSymbol symbol, OCSymbol symbol1) {
        return symbol1.getComplexOffset() - symbol.getComplexOffset();
      }
    });
    // With no symbol given, the element's own symbol is the resolved one at the element's virtual
    // complex offset in the same virtual file; a symbol at that offset in another file does not
    // count.
    if (declaratorSymbol == null) {
      for (OCSymbol symbol : result) {
        if (symbol.getComplexOffset() == OCSymbolOffsetUtil.getVirtualComplexOffset(element) &&
            Comparing.equal(symbol.getContainingFile(), element.getContainingFile().getVirtualFile())) {
          declaratorSymbol = symbol;
          break;
        }
      }
    }
    // There is nothing to compare against without the element's own symbol.
    if (declaratorSymbol == null) return true;
    OCType declaratorType = declaratorSymbol.getType();
    for (OCSymbol symbol : result) {
      List<IntentionAction> quickFixes;
      // Skips the element's own symbol, and pairs where only one side is a struct-like tag, since
      // C tags and ordinary names do not clash.
      if (symbol.equals(declaratorSymbol)) continue;
      if (symbol.getKind().isStructLike() != declaratorSymbol.getKind().isStructLike()) continue;
      // An #undef of the name ends the whole check with true, even if other symbols remain in the
      // list.
      if (symbol.getKind() == OCSymbolKind.UNDEF_MACRO) return true;
      // annotations stays null unless a branch below reports something; the fixes further down are
      // registered against it either way, and only a non-null value ends the loop.
      List<Annotation> annotations = null;
      quickFixes = Collections.emptyList();
      // Passed to the removal fixes; it is cleared only for a type mismatch with an implicit ivar.
      boolean deleteUsages = true;
      if (OCResolveUtil.isDuplicate(symbol, declaratorSymbol)) {
        // The same tag used for two kinds, as in 'struct S' and 'union S'.
        if (symbol.getKind().isStructLike() && declaratorSymbol.getKind().isStructLike() && symbol.getKind() != declaratorSymbol.getKind()) {
          @NonNls String message = "Duplicate declaration of tag '" + OCSymbol.getTagOfStructLike(declaratorSymbol) + "' with different type";
          annotations = addErrorAnnotations(navigationElements, OCInspections.DuplicateDeclarations.class, message);
        }
        else if (isDefinition(declaratorSymbol) && isDefinition(symbol)) {
          // Both sides are definitions in the sense of isDefinition; pairs where either is only a
          // declaration fall to the last else branch.
          boolean declaratorIsTypedef = declaratorSymbol.getKind() == OCSymbolKind.TYPEDEF;
          boolean symbolIsTypedef = symbol.getKind() == OCSymbolKind.TYPEDEF;
          // A typedef against a typedef, or a typedef against a tag, is allowed when both typedefs
          // resolve to the same canonical name, or when one typedef's resolved canonical name
          // equals the other symbol's name; anything else is a redefinition with different types.
          if (declaratorIsTypedef && symbolIsTypedef || declaratorIsTypedef && symbol.getKind().isStructLike() ||
              symbolIsTypedef && declaratorSymbol.getKind().isStructLike()) {
            if (!declaratorIsTypedef || !symbolIsTypedef ||
                !declaratorSymbol.getResolvedType().getCanonicalName(true, element).equals(symbol.getResolvedType().getCanonicalName(true, element))) {
              if (!(declaratorIsTypedef && declaratorSymbol.getResolvedType().getCanonicalName(true, element).equals(symbol.getName())) &&
                  !(symbolIsTypedef && symbol.getResolvedType().getCanonicalName(true, element).equals(declaratorSymbol.getName()))) {
                annotations = addErrorAnnotations(navigationElements, OCInspections.DuplicateDeclarations.class,
                                                  "Typedef redefinition with different types");
              }
            }
          }
          else {
            // Any other pair of definitions is a plain duplicate; struct symbols are named by
            // their tag.
            String nameWithKind;
            if (declaratorSymbol instanceof OCStructSymbol) {
              nameWithKind = "tag '" + OCSymbol.getTagOfStructLike(declaratorSymbol) + "'";
            }
            else {
              nameWithKind = declaratorSymbol.getNameWithKindLowercase();
            }
            @NonNls String message = "Duplicate declaration of " + nameWithKind;
            // Adds the other file's name when the earlier symbol lives in a different virtual
            // file.
            VirtualFile symbolFile = symbol.getContainingFile();
            if (symbolFile != null && !symbolFile.equals(element.getContainingFile().getVirtualFile())) {
              message += "; previous one was in '" + symbolFile.getName() + "'";
            }
            // A clash of class symbols carrying a category name is only a warning with no
            // inspection class; the rest are errors.
            if (symbol instanceof OCClassSymbol &&
                ((OCClassSymbol)symbol).getCategoryName() != null) {
              annotations = addWarningAnnotations(navigationElements, null, message);
            }
            else {
              annotations = addErrorAnnotations(navigationElements, OCInspections.DuplicateDeclarations.class, message);
            }
          }
        }
        else {
          // Neither side is a definition: the earlier symbol's type, resolved in its own file, is
          // compared with this declaration's type.
          OCType type = symbol.getType().resolve(symbol.getContainingOCFile());
          String subject = "all declarations of '" + declaratorSymbol.getName() + "'";
          if (!declaratorType.equalsAfterResolving(type, declaratorSymbol.getContainingOCFile())) {
            String message =
              declaratorSymbol.getNameWithKindUppercase() + " was redeclared with different type '" + declaratorType.getName(element) +
              "'; previous was '" + type.getName(element) + "'";
            annotations = addErrorAnnotations(navigationElements, OCInspections.DuplicateDeclarations.class, message);
            if (declaratorSymbol instanceof OCSymbolWithQualifiedName && symbol instanceof OCSymbolWithQualifiedName) {
              // Both fixes change the type of all declarations through this symbol, the first to
              // the earlier type and the second to this declaration's type. Only symbols with
              // qualified names get them.
              quickFixes = Arrays.<IntentionAction>asList(
                new OCChangeTypeIntentionAction(declaratorSymbol, symbol.getType(), subject),
                new OCChangeTypeIntentionAction(declaratorSymbol, declaratorType, subject)
              );
            }
          }
          else if (declaratorSymbol instanceof OCDeclaratorSymbol && symbol instanceof OCDeclaratorSymbol) {
            boolean declIsConst = ((OCDeclaratorSymbol)declaratorSymbol).isConst();
            boolean symbolIsConst = ((OCDeclaratorSymbol)symbol).isConst();
            // The types agree but const does not; e.g. 'extern const int n;' then 'extern int n;'
            // gives declIsConst false and symbolIsConst true.
            if (declIsConst != symbolIsConst) {
              String message = declaratorSymbol.getNameWithKindUppercase() +
                               " is " + (declIsConst ? "const" : "non-const") +
                               "; the previous declaration is " + (symbolIsConst ? "const" : "non-const");
              annotations = addErrorAnnotations(navigationElements, OCInspections.DuplicateDeclarations.class, message);
              // The fixes either add const to the non-const one or remove it from the const one,
              // so either choice makes the two agree.
              OCDeclaratorSymbol constSymbol = (OCDeclaratorSymbol)(declIsConst ? declaratorSymbol : symbol);
              OCDeclaratorSymbol nonConstSymbol = (OCDeclaratorSymbol)(declIsConst ? symbol : declaratorSymbol);
              quickFixes = Arrays.<IntentionAction>asList(
                new OCAddTypeModifierIntentionAction(nonConstSymbol, OCTokenTypes.CONST_KEYWORD, subject),
                new OCRemoveTypeModifierIntentionAction(constSymbol, OCTokenTypes.CONST_KEYWORD, subject)
              );
            }
          }
        }
      }
      else if (declaratorSymbol instanceof OCDeclaratorSymbol) {
        // Not a duplicate: a variable-like declarator may hide an outer declarator or an ivar.
        annotations = checkDeclaratorAlias(navigationElements, declaratorSymbol, symbol, element);
      }
      else if (element instanceof OCMethod && declaratorSymbol instanceof OCMethodSymbol && symbol instanceof OCMethodSymbol) {
        // Same-named methods that are not duplicates are override candidates, so their signatures
        // are compared.
        checkMethodAlias((OCMethod)element, (OCMethodSymbol)declaratorSymbol, (OCMethodSymbol)symbol);
      }
      else if (declaratorSymbol instanceof OCPropertySymbol && symbol instanceof OCPropertySymbol &&
               ((OCPropertySymbol)declaratorSymbol).getParent() != ((OCPropertySymbol)symbol).getParent()) {
        // Properties in different classes or categories: the override is compared against the base
        // property.
        checkPropertyAlias((OCDeclaration)element.getParent(), (OCPropertySymbol)declaratorSymbol, (OCPropertySymbol)symbol);
      }
      else if (declaratorSymbol instanceof OCPropertySymbol && symbol instanceof OCMethodSymbol &&
               ((OCMethodSymbol)symbol).getGeneratedFromProperty() == null) {
        // A property meeting a hand-written method of the same name: the accessor generated from
        // this property under that name is found in the property's class, and the method's
        // definition is compared against it as an override.
        PsiElement definition = symbol.locateDefinition();
        final OCPropertySymbol property = (OCPropertySymbol)declaratorSymbol;
        CommonProcessors.FindFirstProcessor<OCMethodSymbol> finder = new CommonProcessors.FindFirstProcessor<OCMethodSymbol>() {
          @Override
          protected boolean accept(OCMethodSymbol accessor) {
            return accessor.getGeneratedFromProperty() == property;
          }
        };
        // processMembers feeds the members of the property's class with that name to the finder,
        // which keeps the first accessor generated from this property.
        property.getParent().processMembers(symbol.getName(), OCMethodSymbol.class, finder);
        if (definition instanceof OCMethod && finder.isFound()) {
          checkMethodAlias((OCMethod)definition, (OCMethodSymbol)symbol, finder.getFoundValue());
        }
      }
      else if (declaratorSymbol instanceof OCInstanceVariableSymbol && symbol instanceof OCInstanceVariableSymbol) {
        OCInstanceVariableSymbol ivar = (OCInstanceVariableSymbol)symbol;
        OCInstanceVariableSymbol declaratorIvar = (OCInstanceVariableSymbol)declaratorSymbol;
        // An implicit ivar clashes only on type. The fix changes this ivar's type to the implicit
        // one, and deleteUsages is cleared so the removal fixes keep usages.
        if (ivar.isClang4ImplicitIvar()) {
          if (!ivar.getType().equalsAfterResolving(declaratorIvar.getType(), file)) {
            String message = declaratorIvar.getNameWithKindUppercase() + " was implicitly defined with type '" + ivar.getType().getName(element) + "'";
            annotations = addErrorAnnotations(navigationElements, OCInspections.DuplicateDeclarations.class, message);
            registerQuickFixes(annotations, new OCChangeTypeIntentionAction(declaratorIvar, ivar.getType()));
            deleteUsages = false;
          }
        }
        else if (!ivar.equals(declaratorIvar.getAssociatedSymbol()) && ivar.getVisibility() != OCFieldVisibility.PRIVATE) {
          // Otherwise an inherited, non-private ivar that is not this ivar's associated symbol is
          // reported as overridden.
          String message = declaratorIvar.getNameWithKindUppercase() +
                           " overrides the " + ivar.getNameWithKindLowercase() +
                           " in inherited " + ivar.getParent().getNameWithKindLowercase();
          annotations = addErrorAnnotations(navigationElements, OCInspections.HidesUpperScope.class, message);
        }
      }
      // Fixes go on in a fixed order: the kind-specific ones, then reuse or removal of this
      // declaration, then removal of the earlier one.
      for (IntentionAction quickFix : quickFixes) {
        registerQuickFixes(annotations, quickFix);
      }
      // A local variable is offered reuse of the earlier declaration instead of removal.
      if (declaratorSymbol.getKind() == OCSymbolKind.LOCAL_VARIABLE) {
        registerQuickFixes(annotations, new OCReuseDeclarationIntentionAction(declaratorSymbol, "Reuse the previous declaration of " + symbol.getNameWithKindLowercase()));
      }
      else {
        registerQuickFixes(annotations, new OCRemoveDeclarationIntentionAction(declaratorSymbol, deleteUsages));
        registerQuickFixes(annotations, new OCRemoveDeclarationButInitializerIntentionAction(declaratorSymbol, deleteUsages));
      }
      
      // Parameters are never offered for removal as the previous declaration.
      if (symbol.getKind() != OCSymbolKind.PARAMETER) {
        registerQuickFixes(annotations, new OCRemoveDeclarationIntentionAction("previous declaration", symbol));
        registerQuickFixes(annotations, new OCRemoveDeclarationButInitializerIntentionAction("previous declaration", symbol));
      }

      // Stops at the first symbol that produced annotations; symbols with lower offsets are not
      // examined.
      if (annotations != null) return false;
    }
    return true;
  }

  /**
   * Counts as a definition: anything that is not a predefinition, any method, and a non-friend
   * function or a declarator whose parent is a struct. So two member declarations such as 'int x;'
   * twice in one struct clash as definitions.
   */
  private static boolean isDefinition(OCSymbol symbol) {
    return !symbol.isPredefinition() || symbol instanceof OCMethodSymbol ||
           ((symbol instanceof OCFunctionSymbol && !((OCFunctionSymbol)symbol).isFriendFunction() ||
             symbol instanceof OCDeclaratorSymbol) &&
            ((OCSymbolWithQualifiedName)symbol).getParent() instanceof OCStructSymbol);
  }

  /**
   * Returns the annotations for a declarator that hides another name, or null. A rename fix is
   * registered on the result before returning, except where an early return gives null.
   */
  @Nullable
  private List<Annotation> checkDeclaratorAlias(List<? extends PsiElement> navigationElements,
                                                OCSymbol declaratorSymbol, OCSymbol symbol, PsiElement element) {
    List<Annotation> annotations = null;
    // A declarator hides another declarator (struct fields excepted) when the other's scope
    // contains this one's; e.g. an outer scope 0..100 contains an inner 20..40.
    if (symbol instanceof OCDeclaratorSymbol && declaratorSymbol.getKind() != OCSymbolKind.STRUCT_FIELD) {
      TextRange declaratorScope = declaratorSymbol.getScope();
      TextRange duplicateScope = symbol.getScope();
      if (declaratorScope != null && duplicateScope != null && duplicateScope.contains(declaratorScope)) {
        annotations = addWarningAnnotations(navigationElements, OCInspections.HidesUpperScope.class,
                                            declaratorSymbol.getNameWithKindUppercase() +
                                            " hides the previous declaration in upper scope");
      }
    }
    else if (symbol instanceof OCInstanceVariableSymbol) {
      OCInstanceVariableSymbol ivar = (OCInstanceVariableSymbol)symbol;
      // Ivar hiding only matters inside an instance method of an implementation; in any other
      // place the result is null.
      OCMethod containingMethod = (OCMethod)PsiTreeUtil.getContextOfType(element, OCMethod.class);
      if (containingMethod == null) return null;
      OCMethodSymbol method = containingMethod.getSymbol();
      String suffixMessage = "";
      if (method == null || method.isStatic() || !(method.getParent() instanceof OCImplementationSymbol)) return null;
      OCInterfaceSymbol methodParent = method.getParent().getInterface();
      OCInterfaceSymbol ivarParent = ivar.getParent().getInterface();
      // The ivar belongs to a different interface, such as an inherited one: it is named in the
      // message, and a private ivar there is skipped.
      if (!Comparing.equal(methodParent, ivarParent)) {
        suffixMessage = " declared in " + ivarParent.getNameWithKindLowercase();
        if (ivar.getVisibility() == OCFieldVisibility.PRIVATE) return null;
      }
      annotations = addWarningAnnotations(navigationElements, OCInspections.HidesClassScope.class,
                                          declaratorSymbol.getNameWithKindUppercase() +
                                          " hides the " + symbol.getKind().getNameLowercase() +
                                          " with the same name" + suffixMessage);
    }
    registerQuickFixes(annotations, new OCRenameSymbolIntentionAction(declaratorSymbol));
    return annotations;
  }

  /**
   * Compares an overriding method with its base. The base return type must be a supertype of the
   * override's, while each override parameter type must be a supertype of the base's. A base that
   * is this method's associated symbol, or a staticness mismatch, ends the check silently. When
   * the base was generated from a property, the messages and fixes speak of the getter or setter
   * and the property type.
   */
  private void checkMethodAlias(OCMethod method, OCMethodSymbol declaratorMethod, OCMethodSymbol baseMethod) {
    if (baseMethod.equals(declaratorMethod.getAssociatedSymbol())) return;
    if (declaratorMethod.isStatic() != baseMethod.isStatic()) return;
    OCPropertySymbol property = baseMethod.getGeneratedFromProperty();
    String messageSuffix = "";
    // The suffix naming the base's class is added only when the two methods have different
    // parents.
    if (!Comparing.equal(declaratorMethod.getParent(), baseMethod.getParent())) {
      messageSuffix = "; " + (property != null ? "property" : "base method") + " was declared in " + baseMethod.getParent().getNameWithKindLowercase();
    }
    OCType declReturnType = declaratorMethod.getReturnType();
    OCType baseReturnType = baseMethod.getReturnType();
    if (!baseReturnType.isSuperType(declReturnType, method.getContainingFile())) {
      String message;
      // Getter: the fixes change the getter's return type to the property's type, or the
      // property's type to the return type.
      if (property != null && OCCodeInsightUtil.isGetter(declaratorMethod.getName())) {
        message =
          "Return type (" + declReturnType.getName(method) + ") of getter method for " +
          property.getNameWithKindLowercase() + " doesn't match the type (" + property.getType().getName(method) + ") of property" + 
          messageSuffix;
        Annotation annotation = addWarningAnnotation(method.getTypeElement(), OCInspections.AssociatedTypeMismatch.class, message);
        registerQuickFix(annotation, new OCChangeTypeIntentionAction(declaratorMethod, property.getType()));
        registerQuickFix(annotation, new OCChangeTypeIntentionAction(property, declReturnType));
      }
      else if (property != null && OCCodeInsightUtil.isSetter(declaratorMethod.getName())) {
        // A setter whose base return type is not a supertype of its own; the fix makes it void.
        message = "Return type of setter method must be 'void'";
        Annotation annotation = addWarningAnnotation(method.getTypeElement(), OCInspections.AssociatedTypeMismatch.class, message);
        registerQuickFix(annotation, new OCChangeTypeIntentionAction(declaratorMethod, OCVoidType.INSTANCE));
      }
      else {
        // Plain override: the fixes change either the override's or the base's return type to
        // match the other.
        message = "Return type (" + declReturnType.getName(method) + ") of overridden method doesn't match the return type (" +
                  baseReturnType.getName(method) + ") of base method";
        Annotation annotation = addWarningAnnotation(method.getTypeElement(), OCInspections.OverriddenTypeMismatch.class, message);
        registerQuickFix(annotation, new OCChangeTypeIntentionAction(declaratorMethod, baseReturnType, "overridden " + declaratorMethod.getNameWithKindLowercase()));
        registerQuickFix(annotation, new OCChangeTypeIntentionAction(baseMethod, declReturnType, "base " + baseMethod.getNameWithKindLowercase()));
      }
    }
    // Pairs parameters by selector index, reading the same index from the base's selectors and
    // from this method's parameter list.
    for (int i = 0; i < declaratorMethod.getSelectors().size(); i++) {
      OCDeclaratorSymbol declParameter = declaratorMethod.getSelectors().get(i).getParameter();
      OCDeclaratorSymbol baseParameter = baseMethod.getSelectors().get(i).getParameter();
      // Selector parts without a parameter on either side are skipped.
      if (declParameter == null || baseParameter == null) continue;
      OCType declParamType = declParameter.getType();
      OCType baseParamType = baseParameter.getType();
      // The direction is reversed from the return type check: here the override's parameter type
      // is the one that must be the supertype.
      if (!declParamType.isSuperType(baseParamType, method.getContainingFile())) {
        OCTypeElement typeElement = method.getParameters().get(i).getTypeElement();
        String message;
        // With a property behind the base, a parameter mismatch is phrased for a setter, and the
        // fixes change the parameter or the property type.
        if (property != null) {
          message =
            "Parameter type (" + declParamType.getName(method) + ") of setter method for " +
            property.getNameWithKindLowercase() + " doesn't match the type (" + property.getType().getName(method) + ") of property" +
            messageSuffix;
          Annotation annotation = addWarningAnnotation(typeElement, OCInspections.AssociatedTypeMismatch.class, message);
          registerQuickFix(annotation, new OCChangeTypeIntentionAction(declParameter, property.getType()));
          registerQuickFix(annotation, new OCChangeTypeIntentionAction(property, declParamType));
        }
        else {
          message = "Parameter type (" + declParamType.getName(method) + ") of overridden method doesn't match the parameter type (" +
                    baseParamType.getName(method) + ") of base method";
          Annotation annotation = addWarningAnnotation(typeElement, OCInspections.OverriddenTypeMismatch.class, message);
          registerQuickFix(annotation, new OCChangeTypeIntentionAction(declParameter, baseParamType, "overridden " + declParameter.getNameWithKindLowercase()));
          registerQuickFix(annotation, new OCChangeTypeIntentionAction(baseParameter, declParamType, "base " + baseParameter.getNameWithKindLowercase()));
        }
      }
    }
  }

  /**
   * Compares an overriding property with its base: resolved type first, then the atomic, readwrite
   * and memory-semantics groups. Each incompatible group gets its own annotation on the attribute
   * list, and the last such annotation also gets a fix that removes the overriding declaration.
   */
  private void checkPropertyAlias(OCDeclaration property, OCPropertySymbol declaratorProperty, OCPropertySymbol baseProperty) {
    if (!declaratorProperty.getResolvedType().equalsAfterResolving(baseProperty.getResolvedType(), property.getContainingOCFile())) {
      String message = "The type of overridden property doesn't match the type (" + baseProperty.getType().getName(property) +") of base property";
      Annotation annotation = addWarningAnnotation(property.getTypeElement(), OCInspections.OverriddenTypeMismatch.class, message);
      registerQuickFix(annotation, new OCChangeTypeIntentionAction(declaratorProperty, baseProperty.getType(), "overridden " + declaratorProperty.getNameWithKindLowercase()));
      registerQuickFix(annotation, new OCChangeTypeIntentionAction(baseProperty, declaratorProperty.getType(), "base " + baseProperty.getNameWithKindLowercase()));
    }

    // One member stands for each group; getAttributeOfGroup gives the property's value within that
    // group.
    PropertyAttribute[] attrGroups = new PropertyAttribute[] {ATOMIC, READWRITE, STRONG};
    OCClassSymbol declParent = declaratorProperty.getParent();
    OCClassSymbol baseParent = baseProperty.getParent();
    // Highlights the attribute list when there is one, otherwise the property declaration;
    // property.getParent() is taken to be an OCProperty.
    PsiElement attributesHighlightElement = property.getParent();
    Annotation annotation = null;
    
    if (((OCProperty)attributesHighlightElement).getPropertyAttributesList() != null) {
      attributesHighlightElement = ((OCProperty) attributesHighlightElement).getPropertyAttributesList();
    }

    for (PropertyAttribute attrGroup : attrGroups) {
      PropertyAttribute declValue = declaratorProperty.getAttributeOfGroup(attrGroup);
      PropertyAttribute baseValue = baseProperty.getAttributeOfGroup(attrGroup);
      boolean incompatibility = false;
      boolean isError = false;
      // The default message and fixes swap the two values; the readwrite case in a private
      // category replaces both.
      String message = "Overridden property is " + declValue.toString().toLowerCase() + "; the base property is " + baseValue.toString().toLowerCase();
      List<? extends OCQuickFix> quickFixes = Arrays.asList(
        new OCChangePropertyAttributeIntentionAction(declaratorProperty, declValue, baseValue, null, "overridden property"),
        new OCChangePropertyAttributeIntentionAction(baseProperty, baseValue, declValue, null, "base property"));
      if (attrGroup == ATOMIC) {
        incompatibility = declValue != baseValue;
      }
      else if (attrGroup == READWRITE) {
        // Category name "" with a base from the main interface of a class of the same name. The
        // rules are that the interface copy is readonly and the category copy readwrite; e.g.
        // readwrite in the interface gives an error with a fix making it readonly.
        if ("".equals(declParent.getCategoryName()) && baseParent.getCategoryName() == null && declParent.getName().equals(baseParent.getName())) {
          if (!baseProperty.isReadonly()) {
            quickFixes = Arrays.asList(new OCChangePropertyAttributeIntentionAction(baseProperty, READWRITE, READONLY, null, "base property"));
            message = "Overridden properties must be 'readonly' in the interface";
            isError = true;
            incompatibility = true;
          }
          else if (declaratorProperty.isReadonly()) {
            quickFixes = Arrays.asList(new OCChangePropertyAttributeIntentionAction(declaratorProperty, READONLY, READWRITE, null, "category property"));
            message = "Overridden properties must be 'readwrite' in the private category";
            isError = true;
            incompatibility = true;
          }
        }
        else {
          // Elsewhere only narrowing a readwrite base to readonly is reported.
          incompatibility = declaratorProperty.isReadonly() && !baseProperty.isReadonly();
        }
      }
      else if (attrGroup == STRONG) {
        // Memory attributes clash only across semantics groups, so values in one group count as
        // equal.
        incompatibility = declValue.getSemanticsGroup() != baseValue.getSemanticsGroup();
      }
      if (incompatibility) {
        // The private-category cases are errors; every other mismatch is a warning.
        annotation = isError ? addErrorAnnotation(attributesHighlightElement, OCInspections.OverriddenAttributeMismatch.class, message) :
                     addWarningAnnotation(attributesHighlightElement, OCInspections.OverriddenAttributeMismatch.class, message);
        for (OCQuickFix quickFix : quickFixes) {
          registerQuickFix(annotation, quickFix);
        }
      }
    }
    // annotation holds the last incompatible group's annotation, so the removal fix is attached
    // only there.
    if (annotation != null) {
      registerQuickFix(annotation, new OCRemoveDeclarationIntentionAction("overridden part", declaratorProperty));
    }
  }

  /**
   * Runs the declaration checks in order and returns early where one fails: duplicates, self/super
   * names, missing type or symbol, unknown struct, unknown type, instanceability, redefinitions,
   * ARC struct fields and pointers, properties or ivars, array lengths, initializer, and
   * constructor visibility. lType and declarator may be null; every step after the name check
   * needs a type and symbol, and the last steps need a declarator.
   */
  public void checkDeclarator(@Nullable final OCType lType, @NotNull final PsiNameIdentifierOwner element,
                              @Nullable OCDeclarator declarator, final OCSymbol symbol) {
    String name = element.getName();
    if (!checkDuplicates(element)) {
      return;
    }

    // A name for which getSelfSuperToken finds a token cannot be declared here; the fixes remove
    // the declaration or keep only its initializer.
    if (OCElementUtil.getSelfSuperToken(name, element) != null) {
      final Annotation annotation = addErrorAnnotation(element, "Can't create the variable with name '" + name +"' inside the method");
      registerQuickFix(annotation, new OCRemoveDeclarationIntentionAction(symbol));
      registerQuickFix(annotation, new OCRemoveDeclarationButInitializerIntentionAction(symbol));
      return;
    }
    
    // Without a type or symbol none of the type checks can run.
    if (lType == null || symbol == null) return;
    OCFile file = (OCFile)element.getContainingFile();
    // Resolved once in the containing file; the later checks use this resolved type.
    OCType type = lType.resolve(file);
    // An unknown structure has already been reported, and unknown or magic types end the checks.
    if (checkUnknownStructure(type, declarator, symbol) || type.isUnknownOrMagic()) return;

    // A C++ reference declared with neither '= init' nor '(args)'. Locals and globals need an
    // initializer; an ivar cannot be a reference and is offered the referred type; other kinds,
    // such as fields, get nothing here.
    if (declarator != null && type instanceof OCCppReferenceType && declarator.getInitializer() == null && declarator.getArgumentList() == null) {
      switch (symbol.getKind()) {
        case LOCAL_VARIABLE:
        case GLOBAL_VARIABLE:
        case GLOBAL_VARIABLE_PREDEFINITION:
          Annotation annotation = addErrorAnnotation(element, "Declaration of reference variable requires the initializer");
          registerQuickFix(annotation, new OCAddInitializerIntentionAction(declarator, symbol));
          break;
        case INSTANCE_VARIABLE:
          Annotation ivarAnnotation = addErrorAnnotation(element, "Instance variables can't have the reference type");
          registerQuickFix(ivarAnnotation, new OCChangeTypeIntentionAction(symbol, ((OCCppReferenceType)type).getRefType()));
          break;
      }
    }

    // C only: an unnamed parameter in a function definition with a body is an error, except '...'
    // and a sole void parameter as in 'int f(void) { }'.
    if (!file.isCpp() && element.getNameIdentifier() == null && element.getParent() instanceof OCParameterDeclaration &&
        element.getParent().getParent() instanceof OCParameterList) {
      OCParameterList paramsList = (OCParameterList)element.getParent().getParent();
      // The function element sits two levels above the parameter list.
      PsiElement function = paramsList.getParent().getParent();
      if (function instanceof OCFunctionDefinition && ((OCFunctionDefinition)function).getBody() != null &&
          !(type instanceof OCEllipsisType) && !(type instanceof OCVoidType && paramsList.getParameterDeclarations().size() == 1)) {
        addErrorAnnotation(element.getParent(), "Parameter name is omitted");
      }
    }

    // Function types are checked through their return type, which is skipped when it is void.
    if (!(type instanceof OCFunctionType)) {
      if (!checkInstanceable(type, element, symbol)) return;
    }
    else {
      OCType returnType = ((OCFunctionType)type).getReturnType();
      if (!returnType.isVoid()) {
        if (!checkInstanceable(returnType, element, symbol)) return;
      }
    }
    
    // Looks for an earlier definition of the same function or variable; the later one is flagged
    // as redefined.
    if (symbol.getKind() == OCSymbolKind.FUNCTION_DECLARATION || symbol instanceof OCDeclaratorSymbol) {
      symbol.processSameSymbols(new Processor<OCSymbol>() {
        public boolean process(OCSymbol _symbol) {
          // Predefinitions never clash, and a definition counts only if it comes before this
          // symbol.
          if (!_symbol.isPredefinition()) {
            if (symbol.equals(_symbol) || OCResolveUtil.isEarlierInCode(symbol, _symbol)) {
              return true;
            }
            // Two variables clash only when both have initializers, so 'int x;' followed by 'int x
            // = 1;' passes.
            if (symbol instanceof OCDeclaratorSymbol && _symbol instanceof OCDeclaratorSymbol) {
              if (!((OCDeclaratorSymbol)symbol).hasInitializer() || !((OCDeclaratorSymbol)_symbol).hasInitializer()) {
                return true;
              }
            }
            // of one owner and one qualifier: "Tank::level" is not the free function "level"
            if (!Comparing.equal(((OCSymbolWithQualifiedName)symbol).getResolvedOwner(), ((OCSymbolWithQualifiedName)_symbol).getResolvedOwner()) ||
                !Comparing.equal(((OCSymbolWithQualifiedName)symbol).getQualifier(), ((OCSymbolWithQualifiedName)_symbol).getQualifier())) {
              return true;
            }
            // Functions whose resolved types the equality visitor finds different are separate
            // overloads, not redefinitions.
            if (symbol instanceof OCFunctionSymbol && _symbol instanceof OCFunctionSymbol) {
              if (!symbol.getResolvedType().accept(new OCTypeEqualityVisitor(_symbol.getResolvedType(), false, false, false, true)).booleanValue()) {
                return true;
              }
            }
            String kind = ((OCSymbolWithQualifiedName)_symbol).getResolvedKind().getNameUppercase();
            OCQualifiedName qualifiedName = ((OCSymbolWithQualifiedName)symbol).getQualifiedName();
            Annotation annotation = addErrorAnnotation(element, OCInspections.DuplicateDeclarations.class,
              kind + " " + qualifiedName + " was redefined");
            registerQuickFix(annotation, new OCRemoveDeclarationIntentionAction("previous declaration", _symbol));
          }

          // Reached by predefinitions and by definitions just reported; extern variables and
          // functions among them are marked used in the file.
          boolean isExternDeclarator = _symbol instanceof OCDeclaratorSymbol && ((OCDeclaratorSymbol)_symbol).isExtern();
          if (isExternDeclarator || _symbol instanceof OCFunctionSymbol) {
            file.markSymbolAsUsed(_symbol);
          }
          return true;
        }
      }
      );

    }

    if (symbol instanceof OCFunctionSymbol) {
      // Warns only for non-pure member function declarations inside a struct in the project that
      // have no definition; a friend declaration declares no member.
      if (symbol.getKind() == OCSymbolKind.FUNCTION_PREDECLARATION && !((OCFunctionSymbol)symbol).isFriendFunction() &&
          !((OCFunctionSymbol)symbol).isPureVirtual() && OCCodeInsightUtil.isInProject(symbol)) {
        OCSymbolWithQualifiedName parent = ((OCSymbolWithQualifiedName)symbol).getParent();
        // Requires a parent of kind STRUCT, no definition symbol, and a declarator, whose parent
        // is then taken as the predefinition to implement.
        if (parent != null && parent.getKind() == OCSymbolKind.STRUCT && symbol.getDefinitionSymbol() == null &&
            declarator != null) {
          Annotation notImplementedAnnotation = addWarningAnnotation(element, OCInspections.NotImplementedMethods.class, symbol.getNameWithKindUppercase() + " is not implemented");
          registerQuickFix(notImplementedAnnotation, new OCCppImplementFunctionIntentionAction((OCFunctionPredefinition)declarator.getParent()));
        }
      }
    }

    // Under ARC, a C struct field pointing to an object needs an ARC attribute. C++ reference
    // layers are stripped first, and one fix is offered per ARCAttribute value.
    if (OCCompilerSettings.isArcEnabled(file)) {
      OCType type1 = symbol.getResolvedType();
      if (symbol.getKind() == OCSymbolKind.STRUCT_FIELD && type1.isPointerToObject() && !file.isCpp()) {
        while (type1 instanceof OCCppReferenceType) {
          type1 = ((OCCppReferenceType)type1).getRefType();
        }
        if (type1 instanceof OCPointerType && ((OCPointerType)type1).getARCAttribute() == null) {
          Annotation annotation = addErrorAnnotation(element, OCInspections.ARCIssues.class, "Object struct fields must have an attribute in ARC");
          for (ARCAttribute attribute : ARCAttribute.values()) {
            registerQuickFix(annotation, new OCChangeARCAttributeIntentionAction(symbol, attribute));
          }
        }

        // Such fields end the checks here, with or without an error, so properties, arrays and
        // initializers are skipped for them.
        return;
      }

      // Any other symbol has its ARC pointer types checked by the operators checker, and a failure
      // ends the checks.
      if (!myOperatorsChecker.checkARCPointerTypes(type, element, symbol)) return;
    }

    // Properties get their own checks; ivars are checked for ARC attributes that match their
    // associated property only under ARC.
    if (symbol instanceof OCPropertySymbol) {
      OCPropertySymbol property = (OCPropertySymbol) symbol;

      checkPropertyDeclarator(element, property);
    }
    else if (symbol instanceof OCInstanceVariableSymbol && OCCompilerSettings.isArcEnabled(file)) {
      OCInstanceVariableSymbol ivar = (OCInstanceVariableSymbol) symbol;
      if (ivar != null) {
        checkARCCompatibleAttributes(element, ivar, ivar.getARCAttribute(), ivar.getAssociatedProperty());
      }
    }

    // Arrays, initializers and constructor calls all live on the declarator.
    if (declarator == null) return;

    checkArrayLengths(declarator);

    checkDeclaratorInitializer(declarator, symbol, type, element);
    // the constructor the arguments call ("Point p(1, 2)"); a declarator's name refers to its other declaration
    PsiReference constructorReference = declarator.getArgumentList() != null ? declarator.getReference() : null;
    // Only when the reference is an OCReference is the resolved constructor checked for
    // visibility.
    if (constructorReference instanceof OCReference) {
      OCSymbol constructorSymbol = ((OCReference)constructorReference).resolveToSymbol();
      myOperatorsChecker.checkFieldVisibility(constructorSymbol, declarator, null);
    }

  }

  /**
   * Returns true after reporting a value of an unknown or forward-declared struct, union or enum.
   * One pointer layer is removed per array dimension of the declarator to reach the element type,
   * e.g. two for 'struct S a[2][3]'. Typedefs, extern variables and enums with a base are exempt,
   * and an import fix is offered when the struct's definition is found.
   */
  private boolean checkUnknownStructure(OCType type, OCDeclarator declarator, OCSymbol symbol) {
    int dimensions = declarator != null ? declarator.getArrayLengths().size() : 0;
    while (dimensions > 0 && type instanceof OCPointerType) {
      --dimensions;
      type = ((OCPointerType)type).getRefType();
    }
    String typeName = type.getName(declarator);
    // Matches an unresolved reference whose name begins with struct, union or enum, or a struct
    // type that is only a predefinition.
    if (type instanceof OCReferenceType &&
        (typeName.startsWith("struct") ||
         typeName.startsWith("union") || 
         typeName.startsWith("enum")
        ) ||
        type instanceof OCStructType && ((OCStructType)type).isPredefinition()) {
      boolean isExtern = symbol instanceof OCDeclaratorSymbol && ((OCDeclaratorSymbol)symbol).isExtern();
      boolean isEnumWithBase = type instanceof OCStructType && ((OCStructType)type).getKind() == OCSymbolKind.ENUM &&
                               !((OCStructType)type).getSymbol().getBaseCppClasses().isEmpty();
      if (symbol.getKind() != OCSymbolKind.TYPEDEF && !isExtern && !isEnumWithBase) {
        Annotation annotation = addErrorAnnotation(declarator, OCInspections.CannotResolve.class,
                                                   "Instantiating the unknown structure without a reference");
        if (type instanceof OCReferenceType && declarator != null) {
          // Resolves again with the extra flag; if that yields a struct type, the definition of
          // its first struct, when found, is offered for import.
          type = type.resolve(declarator.getContainingFile(), true);
        }
        if (type instanceof OCStructType) {
          OCStructSymbol struct = (OCStructSymbol)((OCStructType)type).getStructs().get(0);
          OCSymbol definitionSymbol = struct.getDefinitionSymbol();
          if (definitionSymbol != null && declarator != null) {
            OCTypeElement typeElement = ((OCDeclaration)declarator.getParent()).getTypeElement();
            registerQuickFix(annotation, new OCImportSymbolFix(typeElement, definitionSymbol));
          }
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Array types are rejected outright, and a missing ownership attribute is warned about on older
   * compilers. A main-interface property is compared with its private-category copy. Under ARC,
   * the ivar and the pointer's ARC attribute must fit the property's semantics.
   */
  private void checkPropertyDeclarator(@NotNull PsiNameIdentifierOwner element, OCPropertySymbol property) {
    PsiFile file = element.getContainingFile();
    OCType type = property.getType().resolve(file);

    if (type instanceof OCArrayType) {
      addErrorAnnotation(element, "Properties can't have the array type");
      return;
    }

    // Only before Clang 4, and only for an object pointer with none of strong, weak, assign,
    // retain, copy, unsafe_unretained or readonly. The strong and weak fixes are offered only
    // under ARC; assign, retain and copy always.
    if (!OCCompilerSettings.isClang4OrHigher(element.getProject()) && type.isPointerToObject() &&
        !property.hasAttribute(STRONG) && !property.hasAttribute(WEAK) && !property.hasAttribute(ASSIGN) &&
        !property.hasAttribute(RETAIN) && !property.hasAttribute(COPY) && !property.hasAttribute(UNSAFE_UNRETAINED) && !property.hasAttribute(READONLY)) {
      @NonNls String message = "No 'strong', 'weak', 'assign', 'retain', or 'copy' attribute is specified - 'assign' is assumed";
      Annotation annotation = addWarningAnnotation(element.getParent().getParent(), OCInspections.NoAttributeForProperty.class, message);
      if (OCCompilerSettings.isArcEnabled(file)) {
        registerQuickFix(annotation, new OCChangePropertyAttributeIntentionAction(property, null, STRONG, null));
        registerQuickFix(annotation, new OCChangePropertyAttributeIntentionAction(property, null, WEAK, null));
      }
      registerQuickFix(annotation, new OCChangePropertyAttributeIntentionAction(property, null, ASSIGN, null));
      registerQuickFix(annotation, new OCChangePropertyAttributeIntentionAction(property, null, RETAIN, null));
      registerQuickFix(annotation, new OCChangePropertyAttributeIntentionAction(property, null, COPY, null));
    }

    // For a property in a main interface, its copy in a private category is checked as the
    // override, with this property as the base.
    if (property.getParent().getCategoryName() == null) {
      OCPropertySymbol categoryProperty = property.getAssociatedPropertyInPrivateCategory();
      if (categoryProperty != null) {
        checkPropertyAlias((OCDeclaration)element.getParent(), categoryProperty, property);
      }
    }

    if (OCCompilerSettings.isArcEnabled(file)) {
      OCInstanceVariableSymbol ivar = property.getAssociatedIvar();
      if (ivar != null) {
        checkARCCompatibleAttributes(element, ivar, ivar.getARCAttribute(), property);
      }
      if (type instanceof OCPointerType) {
        checkARCCompatibleAttributes(element, property, ((OCPointerType)type).getARCAttribute(), property);
      }
    }
  }

  /**
   * Does nothing unless a property, a symbol and an ARC attribute are given and the property's
   * resolved type is pointer-to-object compatible. The property's semantics value must map to the
   * given ARC attribute, readonly assign properties excepted. On a mismatch the message depends on
   * whether an ivar or the property is checked, and the fixes change either the ARC attribute or
   * the property's semantics.
   */
  private void checkARCCompatibleAttributes(PsiNameIdentifierOwner element,
                                            OCSymbol symbol,
                                            ARCAttribute arcAttribute,
                                            OCPropertySymbol property) {
    OCType requiredType = property != null ? property.getResolvedType() : null;
    if (property == null || symbol == null || arcAttribute == null || !requiredType.isPointerToObjectCompatible()) return;

    // ASSIGN stands for the memory-semantics group, so this reads which semantics the property
    // has.
    PropertyAttribute propAttr = property.getAttributeOfGroup(ASSIGN);
    if (arcAttribute != propAttr.getIvarCompatibleARCAttribute() &&
        (propAttr != ASSIGN || !property.isReadonly())) {
      String message;
      if (symbol instanceof OCInstanceVariableSymbol) {
        message = "Ivar for " + propAttr.getTokenName() + " " + property.getNameWithKindLowercase() + " must be " + propAttr.getIvarCompatibleARCAttribute().getTokenName();
      }
      else if (symbol instanceof OCPropertySymbol) {
        message = "Attributes '" + propAttr.getTokenName() + "' and '"+ arcAttribute.getTokenName() +"' are mutually exclusive";
      }
      else {
        return;
      }
      Annotation annotation = addErrorAnnotation(element, OCInspections.ARCIssues.class, message);
      registerQuickFix(annotation, new OCChangeARCAttributeIntentionAction(symbol, propAttr.getIvarCompatibleARCAttribute()));
      final ARCAttribute semantics = arcAttribute;
      // The second fix picks the property semantics that fits the present ARC attribute and this
      // type.
      PropertyAttribute attribute = semantics.getPropertyCompatibleSemantics(requiredType, element).getPropertyAttribute();
      registerQuickFix(annotation, new OCChangePropertyAttributeIntentionAction(property, propAttr, attribute, null));
    }
  }

  /**
   * Checks an initializer by where the declarator lives, returning after the first disallowed
   * place: extern, property, pure specifier, struct field, ivar. Locals and parameters need no
   * constant, and references bind instead. After that, a compound initializer is checked member by
   * member, and any other kind by assignment to the declared type.
   */
  private void checkDeclaratorInitializer(OCDeclarator declarator, OCSymbol symbol, OCType type, PsiNameIdentifierOwner element) {
    OCExpression initializer = declarator.getInitializer();
    if (initializer == null) return;
    if (symbol instanceof OCDeclaratorSymbol &&
        ((OCDeclaratorSymbol)symbol).isExtern()) {
      Annotation annotation = addWarningAnnotation(initializer, null, "Extern variable can't have an initializer");
      registerQuickFix(annotation, new OCRemoveElementsIntentionAction(initializer, "Remove the initializer"));
      return;
    }
    // The nearest enclosing element of these five kinds decides the context.
    PsiElement parent = PsiTreeUtil.getContextOfType(declarator, OCProperty.class, OCInstanceVariablesList.class, OCCallable.class, OCParameterList.class,
                                      OCStructLike.class);
    if (parent instanceof OCProperty) {
      Annotation annotation = addErrorAnnotation(initializer, OCInspections.ConstructionIsNotAllowed.class, "Property can't have an initializer");
      registerQuickFix(annotation, new OCRemoveElementsIntentionAction(initializer, "Remove the initializer"));
      return;
    }
    PsiElement declaration = element.getParent();
    // Outside plain C, an initializer on a member function declaration is a pure specifier: it
    // needs a virtual function and must be the literal 0.
    if (!OCCodeInsightUtil.isInPlainOldC(element) &&
        declaration instanceof OCFunctionPredefinition && declaration.getParent() instanceof OCStructLike) {
      OCFunctionSymbol functionSymbol = ((OCFunctionPredefinition)declaration).getSymbol();
      if (functionSymbol != null && !functionSymbol.isVirtual()) {
        Annotation annotation = addErrorAnnotation(initializer, OCInspections.ConstructionIsNotAllowed.class, "Only virtual function can have pure specifier");
        // Inserts 'virtual ' at the start of the declaration's range, macros included.
        int start = ((OCFunctionPredefinition)declaration).getRangeWithMacros().getStartOffset();
        registerQuickFix(annotation, new OCChangeTextIntentionAction(initializer.getContainingOCFile(), start, 0, "virtual ", "Make function virtual"));
        registerQuickFix(annotation, new OCRemoveElementsIntentionAction(initializer, "Remove pure specifier"));
        return;
      }
      if (!(initializer instanceof OCLiteralExpression) || !"0".equals(((OCLiteralExpression)initializer).getLiteralText())) {
        Annotation annotation = addErrorAnnotation(initializer, OCInspections.ConstructionIsNotAllowed.class, "Invalid pure specifier");
        registerQuickFix(annotation, new OCChangeElementIntentionAction(initializer, OCElementFactory.expressionFromText("0", element), "Change pure specifier to '= 0'"));
        registerQuickFix(annotation, new OCRemoveElementsIntentionAction(initializer, "Remove pure specifier"));
        return;
      }
      // A valid '= 0' ends the checks, and no assignment check applies.
      return;
    }
    else if (declaration instanceof OCDeclaration && declaration.getParent() instanceof OCStructLike &&
             ((OCStructLike)declaration.getParent()).getKind() != OCSymbolKind.ENUM &&
             !((OCDeclaration)declaration).isStatic()) {
      // Non-static fields of any struct-like other than an enum cannot have initializers.
      Annotation annotation = addErrorAnnotation(initializer, OCInspections.ConstructionIsNotAllowed.class, "Structure field can't have an initializer");
      registerQuickFix(annotation, new OCRemoveElementsIntentionAction(initializer, "Remove the initializer"));
      return;
    }
    else if (parent instanceof OCInstanceVariablesList) {
      Annotation annotation = addErrorAnnotation(initializer, OCInspections.ConstructionIsNotAllowed.class, "Instance variable can't have an initializer");
      registerQuickFix(annotation, new OCRemoveElementsIntentionAction(initializer, "Remove the initializer"));
      return;
    }
    else if (parent instanceof OCCallable || parent instanceof OCParameterList) {
      // Local and parameter initializers need not be constant
    }
    else if (!(type instanceof OCCppReferenceType)) {
      // Initializers anywhere else, such as globals and statics, must be compile-time constants; a
      // reference binds to its object instead.
      validateConstExpression(initializer, "Initializer of the " + symbol.getKind().getNameLowercase() + " must be const");
    }

    // Compound initializers are walked only for variables.
    if (initializer instanceof OCCompoundInitializer) {
      if (symbol instanceof OCDeclaratorSymbol) {
        checkCompoundInitializer((OCCompoundInitializer)initializer);
      }
    }
    else {
      OCType rType = initializer.getResolvedType().getGuessedType();
      // A string literal into a char pointer or array: rType becomes the declared type, so the
      // later assignment check passes. For an array it warns when the length is below the literal
      // text length, e.g. length 3 with text of length 5; a negative length skips the test.
      if (type.isPointerToChar() && initializer instanceof OCLiteralExpression && rType.isPointerToChar()) {
        rType = type;
        if (type instanceof OCArrayType) {
          int length = ((OCArrayType)type).getLength();
          if (length >= 0 && length < ((OCLiteralExpression)initializer).getLiteralText().length()) {
            addWarningAnnotation(initializer, OCInspections.IncompatibleInitializers.class, "Initializer string is too long for array of chars");
          }
        }
      }
      else {
        // Any other initializer for an array declarator must be compound.
        if (declarator.getArrayLengths().size() > 0) {
          addErrorAnnotation(element, OCInspections.ArrayIssues.class, "Compound array initializer is expected");
          return;
        }
      }
      // The required type passed along is rType with arrays turned into pointers.
      OCType symbolRequiredType = rType.transformType(OCArrayToPointerChanger.INSTANCE);
      checkAssignment(initializer, element, type, rType, symbol, symbolRequiredType);
    }
  }

  /**
   * Returns false after reporting a type that cannot be instantiated, and true to let the checks
   * go on. Block pointers must point to functions. Typedefs, unknown or magic types and
   * instanceable types pass, as does '...' for a parameter. Without a name identifier it returns
   * true with nothing reported; otherwise the fix turns the type into a pointer to it.
   */
  public boolean checkInstanceable(OCType type, PsiNameIdentifierOwner element, OCSymbol symbol) {
    if (type instanceof OCBlockPointerType && !(((OCBlockPointerType)type).getRefType() instanceof OCFunctionType)) {
      addErrorAnnotation(element, "Block pointer to non-function is invalid");
      return false;
    }
    if (symbol == null || symbol.getKind() == OCSymbolKind.TYPEDEF || type.isUnknownOrMagic() || type.isInstanceable()) return true;
    if (type instanceof OCEllipsisType && symbol.getKind() == OCSymbolKind.PARAMETER) return true;
    @NonNls String message;
    if (symbol.getKind().isCallable()) {
      message = "Can't return type '" + type.getName(element) + "'";
    }
    else {
      message = "Can't instantiate the variables of type '" + type.getName(element) + "'";
    }
    if (type instanceof OCObjectType || type instanceof OCFunctionType) {
      message += " (probably you forgot '*')";
    }
    PsiElement name = element.getNameIdentifier();
    if (name == null) return true;
    Annotation annotation = addErrorAnnotation(name, OCInspections.PointerTypeRequired.class, message);
    registerQuickFix(annotation, new OCChangeTypeIntentionAction(symbol, OCPointerType.to(type)));
    return false;
  }

  /**
   * Checks each array dimension: outside functions and parameter lists the length must be
   * constant, and it must be integer-typed and not negative. 'int a[][3] = {…}' passes and 'int
   * a[3][]' fails. The loop stops at the first empty-length error.
   */
  private void checkArrayLengths(OCDeclarator declarator) {
    boolean isFirstLengthExpr = true;
    for (OCExpression length : declarator.getArrayLengths()) {
      if (length != null) {
        // Parameters and locals may have non-constant lengths; everything else needs a constant.
        if (PsiTreeUtil.getContextOfType(declarator, OCCallable.class) == null &&
            PsiTreeUtil.getContextOfType(declarator, OCParameterList.class) == null) {
          validateConstExpression(length, "Array length expression must be const");
        }
        OCType type = length.getResolvedType();
        if (!type.isUnknownOrMagic() && !type.isIntegerCompatible()) {
          String message = "Array length expression must have an integer type instead of '" + type.getName(declarator) + "'";
          Annotation annotation = addErrorAnnotation(length, OCInspections.IntegerTypeRequired.class, message);
          registerQuickFix(annotation, OCChangeTypeIntentionAction.getAction(length, OCIntType.CHAR));
        }
        // evaluate gives null when the value is not known, so only a known negative number is
        // reported.
        Integer value = OCExpressionEvaluator.evaluate(length);
        if (value != null && value < 0) {
          addErrorAnnotation(length, OCInspections.ArrayIssues.class, "Array length can't be negative");
        }
        isFirstLengthExpr = false;
      }
      else {
        // An empty length after the first is an error. For the first, a strict lookup for an
        // enclosing callable that stops at a parameter list finds locals only, and a local
        // incomplete array needs an initializer.
        if (!isFirstLengthExpr) {
          addErrorAnnotation(declarator, OCInspections.ArrayIssues.class, "Empty array length is allowed only at the first dimension");
          break;
        }
        else if (PsiTreeUtil.getContextOfType(declarator, OCCallable.class, true, OCParameterList.class) != null && declarator.getInitializer() == null) {
          addErrorAnnotation(declarator, OCInspections.ArrayIssues.class, "Local incomplete array must be initialized");
          break;
        }
        isFirstLengthExpr = false;
      }
    }
  }

  /**
   * Reports a part the visitor finds non-constant with the given message; a part that is a
   * reference to a variable also gets a fix that adds const to that variable.
   */
  private void validateConstExpression(OCExpression expression, final String message) {
    expression.accept(new OCConstantExpressionVisitor() {
      protected void nonConstExpression(OCExpression expression) {
        final Annotation annotation = addErrorAnnotation(expression, OCInspections.ConstExpressionRequired.class, message);
        if (expression instanceof OCReferenceExpression) {
          OCSymbol symbol = ((OCReferenceExpression)expression).resolveToSymbol();
          if (symbol instanceof OCDeclaratorSymbol) {
            registerQuickFix(annotation, 
              new OCAddTypeModifierIntentionAction((OCDeclaratorSymbol)symbol, OCTokenTypes.CONST_KEYWORD));
          }
        }
      }
    });
  }

  /**
   * Checks a compound initializer against its inferred, resolved type. For structs and arrays,
   * each member is matched with the child type inferChildTypes assigned to it. Expressions are
   * checked by assignment and nested compounds recursively, designated members against the
   * designated symbol's type, and members with no child type are excess. For scalars, exactly one
   * expression member is allowed at top level.
   */
  private void checkCompoundInitializer(OCCompoundInitializer compInitializer) {
    List<OCCompoundInitializerMember> initializers = compInitializer.getInitializers();
    OCType type = compInitializer.inferType();
    if (type != null) {
      type = type.resolve(compInitializer.getContainingOCFile());
    }

    if (type instanceof OCStructType || type instanceof OCArrayType) {
      int curInitializerIndex = 0;
      boolean excessInitializers = false;
      HashMap<PsiElement, Pair<OCType, OCSymbol>> childTypes = new HashMap<PsiElement, Pair<OCType, OCSymbol>>();
      // Fills the map from each member element to its expected type and target symbol.
      compInitializer.inferChildTypes(childTypes);
      for (OCCompoundInitializerMember member : initializers) {
        if (member instanceof OCExpression) {
          Pair<OCType, OCSymbol> pair = childTypes.get(member);
          OCType childType = pair != null ? pair.first : null;
          if (childType != null) {
            childType = childType.resolve(compInitializer.getContainingOCFile());
            boolean isCharArray = false;
            // A string literal into a char array is only length-checked; e.g. length 3 with
            // literal text of length 5 warns.
            if (childType.isPointerToChar() &&
                member instanceof OCLiteralExpression && ((OCLiteralExpression)member).getResolvedType().isPointerToChar() &&
                childType instanceof OCArrayType) {
              isCharArray = true;
              int length = ((OCArrayType)childType).getLength();
              if (length >= 0 && length < ((OCLiteralExpression)member).getLiteralText().length()) {
                addWarningAnnotation(member, OCInspections.IncompatibleInitializers.class, "Initializer string is too long for array of chars");
              }
            }
            if (!isCharArray) {
              OCType rType = ((OCExpression)member).getResolvedType();
              checkAssignment((OCExpression)member, member, childType, rType, pair.second, rType, false, "Incompatible types in initializer: "); 
              if (member instanceof OCCompoundInitializer) {
                checkCompoundInitializer((OCCompoundInitializer)member);
              }
            }
          }
          else {
            // Only the first excess member is reported, and its fix removes from its index on,
            // e.g. index 2 in '{1, 2, 3}' for a two-field struct.
            if (!excessInitializers) {
              excessInitializers = true;
              Annotation annotation = addWarningAnnotation(member, OCInspections.IncompatibleInitializers.class, "Excess elements in initializer");
              registerQuickFix(annotation, new OCRemoveExtraInitializersIntentionAction(initializers, curInitializerIndex));
            }
          }
        }
        else if (member instanceof OCDesignatedInitializer) {
          OCDesignatedInitializer fieldInitializer = (OCDesignatedInitializer) member;
          OCSymbol symbol = fieldInitializer.getDesignation().resolveToSymbol();
          if (symbol != null) {
            OCExpression initializer = fieldInitializer.getInitializer();
            if (initializer != null) {
              OCType rType = initializer.getResolvedType().getGuessedType();
              checkAssignment(initializer, member, symbol.getResolvedType(), rType, symbol, rType);
            }
          }
        }
        else {
          addErrorAnnotation(member, OCInspections.InitializerIssues.class, "Invalid initializer for struct field");
        }
        curInitializerIndex++;
      }
    }
    else if (type != null && type.isScalar()) {
      // A scalar inside another compound initializer cannot itself be braced, e.g. the inner
      // braces of '{ {1} }' for an int member.
      if (PsiTreeUtil.getContextOfType(compInitializer, true, OCCompoundInitializer.class) != null) {
        @NonNls String message = "Compound initializers are allowed only for arrays and structures instead of '" + type.getName() + "'";
        addErrorAnnotation(compInitializer, OCInspections.InitializerIssues.class, message);
      }
      else if (initializers.size() == 0) {
        // At top level, '{}' and '{1, 2}' for a scalar are errors, while '{1}' gets an assignment
        // check.
        addErrorAnnotation(compInitializer, OCInspections.InitializerIssues.class, "Empty initializer for scalar type");
      }
      else if (initializers.size() > 1) {
        addErrorAnnotation(compInitializer, OCInspections.InitializerIssues.class, "Excess elements in scalar initializer");
      }
      else {
        OCCompoundInitializerMember initializer = initializers.get(0);
        if (initializer instanceof OCExpression) {
          checkAssignment((OCExpression)initializer, initializer, type, ((OCExpression)initializer).getResolvedType(), "Incompatible types in initializer: ");
        }
        else {
          addErrorAnnotation(compInitializer, OCInspections.InitializerIssues.class, "Invalid initializer for scalar type");
        }
      }
    }
  }

  /**
   * Checks a use of a resolved symbol in order: it marks globals and ivars used, then reports
   * ARC-forbidden symbols, a function used before its declaration, and a C struct name without its
   * keyword, then checks visibility and access. Several steps return early.
   */
  public void checkReferenceElement(OCReferenceElement referenceElement) {
    final OCSymbol symbol = referenceElement.resolveToSymbol();
    if (symbol == null) return;
    OCFile containingFile = referenceElement.getContainingOCFile();
    if (symbol.isGlobal() || symbol instanceof OCInstanceVariableSymbol) {
      containingFile.markSymbolAsUsed(symbol);
    }

    if (symbol.isForbiddenByARC() && OCCompilerSettings.isArcEnabled(referenceElement.getContainingFile())) {
      final Annotation annotation = addErrorAnnotation(referenceElement, OCInspections.ARCIssues.class, "Explicit usage of '" + symbol.getName() + "' is forbidden in ARC");
      registerQuickFix(annotation, new OCMigrateToARCIntentionAction(referenceElement));
      registerQuickFix(annotation, new OCMigrateToARCIntentionAction(containingFile));
      return;
    }

    if (symbol.getKind() == OCSymbolKind.FUNCTION_DECLARATION) {
      // Accepts the first same symbol that appears earlier in the code or in the same struct;
      // FindFirstProcessor stops once it has one.
      CommonProcessors.FindFirstProcessor<OCSymbol> processor = new CommonProcessors.FindFirstProcessor<OCSymbol>() {
        public boolean process(OCSymbol symbol) {
          if (OCResolveUtil.isEarlierInCode(symbol, referenceElement) || OCResolveUtil.isInSameStructInCode(symbol, referenceElement))
            return super.process(symbol);
          return true;
        }
      };
      // process returns false once the symbol itself is accepted; only otherwise are its other
      // declarations scanned.
      if (processor.process(symbol)) {
        ((OCSymbolWithQualifiedName)symbol).processSameSymbols(processor, containingFile);
      }
      if (!processor.isFound()) {
        Annotation annotation = null;
        // In C++ an unseen function is an error, but not inside a template function or struct; in
        // C and Objective-C it is an implicit-declaration warning. Both get fixes that create a
        // declaration or move the definition above.
        if (containingFile.isCpp()) {
          boolean isInTemplate = false;
          OCSymbolDeclarator<? extends OCTemplateSymbol> context = (OCSymbolDeclarator)PsiTreeUtil.getContextOfType(referenceElement, OCFunctionDefinition.class, OCStructLike.class);
          if (context != null) {
            OCSymbol parentSymbol = context.getSymbol();
            if (parentSymbol != null && ((OCTemplateSymbol)parentSymbol).isTemplateSymbol()) {
              isInTemplate = true;
            }
          }
          if (!isInTemplate) {
            annotation = addErrorAnnotation(referenceElement, OCInspections.CannotResolve.class, "Undeclared function '" + symbol.getName() + "'");
          }
        }
        else {
          annotation = addWarningAnnotation(referenceElement, OCInspections.FunctionImplicitDeclarationInspection.class, "Implicit declaration of function '" + symbol.getName() + "'");
        }
        if (annotation != null) {
          registerQuickFix(annotation, new OCCreateFunctionPredefinitionIntentionAction(referenceElement, (OCFunctionSymbol)symbol));
          registerQuickFix(annotation, new OCMoveDefinitionIntentionAction(OCSymbolKind.FUNCTION_DECLARATION, referenceElement, null, symbol, " above"));
        }
      }
    }

    if (!containingFile.isCpp()) {
      // In C, a struct name needs its keyword unless the reference sits directly in a struct-like
      // element; the fix inserts the keyword before the name, e.g. 'S s;' becomes 'struct S s;'.
      if (symbol instanceof OCStructSymbol && !(referenceElement.getParent() instanceof OCStructLike)) {
        String keyword = symbol.getKind().getNameLowercase();
        Annotation annotation = addErrorAnnotation(referenceElement, "Missing '" + keyword + "' keyword");
        OCChangeTextIntentionAction quickFix = new OCChangeTextIntentionAction(containingFile, referenceElement.getTextOffset(), 0, keyword + " ", "Insert '" + keyword + "'");
        registerQuickFix(annotation, quickFix);
        return;
      }
    }

    // A visibility error ends the checks.
    if (!myOperatorsChecker.checkFieldVisibility(symbol, referenceElement, null)) return;

    checkAccess(referenceElement, symbol);
  }

  /**
   * Ivars and properties must be used inside a method or synthesize, and not from a class method.
   * Other symbols are checked as C++ members: a non-static member used outside a member function
   * of its class, or from a static one, is flagged. So is a non-const member function called from
   * a const one. Taking the address, as in '&A::f', is exempt.
   */
  private void checkAccess(OCReferenceElement referenceElement, OCSymbol symbol) {
    if (symbol instanceof OCInstanceVariableSymbol || symbol instanceof OCPropertySymbol) {
      PsiElement parent = PsiTreeUtil.getContextOfType(referenceElement, OCMethod.class, OCSynthesizeProperty.class);
      if (parent == null) {
        String message = symbol.getNameWithKindUppercase() + " is accessed outside of a method";
        addErrorAnnotation(referenceElement, OCInspections.OutsideOfMethod.class, message);
        return;
      }
      if (parent instanceof OCMethod && !((OCMethod)parent).isInstanceMethod()) {
        String message = symbol.getNameWithKindUppercase() + " is accessed from the class method";
        Annotation annotation = addErrorAnnotation(referenceElement, OCInspections.OutsideOfMethod.class, message);
        registerQuickFix(annotation, new OCChangeMethodStaticnessIntentionAction(((OCMethod)parent).getSymbol(), false));
      }
    }
    else {
      // Names in a using statement are not accesses.
      if (referenceElement.getParent() instanceof OCCppUsingStatement) return;
      OCStructSymbol declInParent = null;
      boolean isMember = false;
      // 'this' is a member use by itself; any other symbol must have a struct owner to be checked.
      if (referenceElement.isCppThis()) {
        isMember = true;
      } 
      else {
        if (!(symbol instanceof OCSymbolWithQualifiedName)) return;
        OCSymbolWithQualifiedName owner = ((OCSymbolWithQualifiedName)symbol).getResolvedOwner();
        if (!(owner instanceof OCStructSymbol)) return;
        declInParent = (OCStructSymbol)owner;
      }
      // With no enclosing function definition, nothing counts as member access.
      OCFunctionDefinition parent = PsiTreeUtil.getContextOfType(referenceElement, OCFunctionDefinition.class);
      OCFunctionSymbol functionSymbol = parent != null ? parent.getSymbol() : null;
      if (functionSymbol != null) {
        OCSymbolWithQualifiedName parentClass = functionSymbol.getResolvedOwner();
        // a member function defined out of its class ("int A::f() {…}", in a namespace block too) is held by the class its qualifier names
        List<OCStructType> classes = !(parentClass instanceof OCStructSymbol) ? OCResolveUtil.getCppClassesAround(referenceElement) : Collections.<OCStructType>emptyList();
        if (!classes.isEmpty()) parentClass = classes.get(0).getSymbol();
        // The function's class counts when the owner's isAncestor accepts it. isMember true
        // implies an enclosing function symbol, so functionSymbol is non-null wherever it is used
        // below.
        isMember = isMember || parentClass instanceof OCStructSymbol && declInParent.isAncestor((OCStructSymbol)parentClass);
      }
      else {
        isMember = false;
      }
      // A unary '&' as the reference's grandparent marks an address taken, e.g. '&A::f', which
      // suppresses both errors below.
      PsiElement possibleGetAddress = referenceElement.getParent().getParent();
      boolean isGetAddress = (possibleGetAddress instanceof OCUnaryExpression &&
                              ((OCUnaryExpression)possibleGetAddress).getOperationSign() == OCTokenTypes.AND);
      // Flags 'this', a non-static non-constructor function, or a non-static field or global
      // variable when it is used outside a member function or inside a static one.
      if ((!isMember || functionSymbol.resolveIsStatic()) &&
          (referenceElement.isCppThis() ||
           symbol instanceof OCFunctionSymbol && !((OCFunctionSymbol)symbol).isCppConstructor() && !((OCFunctionSymbol)symbol).resolveIsStatic() ||
           symbol instanceof OCDeclaratorSymbol && (symbol.getKind() == OCSymbolKind.STRUCT_FIELD || symbol.getKind().isGlobalVariable()) && !((OCDeclaratorSymbol)symbol).isStatic())) {
        // Inside a static member function the message says so; outside one, the symbol must be
        // static.
        String message = symbol.getNameWithKindUppercase() + (isMember ? " is accessed from the static function" : " must be static");
        if (!isGetAddress) {
          Annotation annotation = addErrorAnnotation(referenceElement, OCInspections.StaticnessMismatch.class, message);
          // Fixes make the enclosing function non-static and, for functions, make the called one
          // static.
          if (isMember) {
            registerQuickFix(annotation, new OCRemoveTypeModifierIntentionAction(functionSymbol.getPredefinitionInParent(),
                                                                                 OCTokenTypes.STATIC_KEYWORD));
          }
          if (symbol instanceof OCFunctionSymbol) {
            registerQuickFix(annotation, new OCAddTypeModifierIntentionAction(((OCFunctionSymbol)symbol).getPredefinitionInParent(),
                                                                              OCTokenTypes.STATIC_KEYWORD, false)
            );
          }
        }
      }
      // A const member function calling a non-const, non-constructor, non-static member function.
      if (!isGetAddress &&
          functionSymbol != null && functionSymbol.isConst() &&
          symbol instanceof OCFunctionSymbol &&
          !((OCFunctionSymbol)symbol).isConst() &&
          !((OCFunctionSymbol)symbol).isCppConstructor() &&
          !((OCFunctionSymbol)symbol).resolveIsStatic()) {
        String message = "Non-const " + symbol.getNameWithKindLowercase() + " is called from the const function";
        Annotation annotation = addErrorAnnotation(referenceElement, OCInspections.ConstExpressionRequired.class, message);
        // Fixes make the callee static or change const, with flag false for the calling function
        // and flag true for the callee.
        registerQuickFix(annotation, new OCAddTypeModifierIntentionAction(((OCFunctionSymbol)symbol).getPredefinitionInParent(),
                                                                          OCTokenTypes.STATIC_KEYWORD, false)
        );
        registerQuickFix(annotation, myOperatorsChecker.changeFunctionConstQuickFix(functionSymbol, false));
        registerQuickFix(annotation, myOperatorsChecker.changeFunctionConstQuickFix((OCFunctionSymbol)symbol, true));
      }
    }
  }
}
