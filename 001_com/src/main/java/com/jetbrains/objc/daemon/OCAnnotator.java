package com.jetbrains.objc.daemon;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.AnnotationSession;
import com.intellij.lang.annotation.Annotator;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.jetbrains.cidr.actions.quickfixes.OCChangeTypeIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCDeclareMethodInInterfaceIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCImportSymbolFix;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.preprocessor.InclusionContext;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCReferenceElement;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.psi.OCSendMessageExpression;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.impl.OCFileImpl;
import com.jetbrains.objc.psi.resolve.OCCppSymbolResolver;
import com.jetbrains.objc.psi.resolve.OCResolveUtil;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.FileSymbolTablesCache;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCImplementationSymbol;
import com.jetbrains.objc.symbols.OCIncludeSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCProtocolSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the Objective-C annotator and of the checkers it shares its holder with: visits the
 * element being annotated and makes error and warning annotations on it, each under the inspection
 * whose kind of problem it is, with the quick fixes registered on them. With no holder (a pass that
 * only wants the fixes) nothing is annotated.
 * <p>
 * As a visitor it reports the names that resolve to nothing: an undeclared identifier, an unknown
 * type name, and a message whose selector no interface or protocol declares. A name counts as
 * declared when it is a local or parameter before it, a member of the enclosing class or of its
 * superclasses, or a symbol of the file's tables (its own and those of the files it includes). In a file with an include
 * that resolves to no file nothing is reported: the names it would declare are not known.
 */
public class OCAnnotator extends OCVisitor implements Annotator {
  @Nullable protected AnnotationHolder myHolder;
  @Nullable protected PsiElement myAnnotatingElement;

  public void annotate(@NotNull PsiElement element, AnnotationHolder holder) {
    // Each call gets a new session, so nothing is shared between elements annotated this way.
    annotate(element, holder, new AnnotationSession(element.getContainingFile()));
  }

  public void annotate(@NotNull PsiElement element, @Nullable AnnotationHolder holder, @NotNull AnnotationSession session) {
    // The visitor is reused for many elements. The finally block clears the holder even when a
    // visit fails, so no later annotation goes to an earlier element's holder.
    setHolder(holder, element);
    try {
      element.accept(this);
    }
    finally {
      setHolder(null, null);
    }
  }

  public void setHolder(@Nullable AnnotationHolder holder, @Nullable PsiElement annotatingElement) {
    myHolder = holder;
    myAnnotatingElement = annotatingElement;
  }

  @Nullable
  protected Annotation addErrorAnnotation(@NotNull PsiElement element, @NotNull String message) {
    return addErrorAnnotation(element, null, message);
  }

  @Nullable
  protected Annotation addErrorAnnotation(@NotNull PsiElement element,
                                          @Nullable Class<? extends LocalInspectionTool> inspection,
                                          @NotNull String message) {
    // With no holder, nothing is made and null is returned. Callers pass that null on to
    // registerQuickFix, which ignores it.
    return myHolder == null ? null : myHolder.createErrorAnnotation(element, message);
  }

  @Nullable
  protected Annotation addWarningAnnotation(@NotNull PsiElement element,
                                            @Nullable Class<? extends LocalInspectionTool> inspection,
                                            @NotNull String message) {
    return addWarningAnnotation(element, inspection, message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
  }

  @Nullable
  protected Annotation addWarningAnnotation(@NotNull PsiElement element,
                                            @Nullable Class<? extends LocalInspectionTool> inspection,
                                            @NotNull String message,
                                            @NotNull ProblemHighlightType highlightType) {
    if (myHolder == null) return null;
    Annotation annotation = myHolder.createWarningAnnotation(element, message);
    annotation.setHighlightType(highlightType);
    return annotation;
  }

  /** One annotation on each of the elements, e.g. every declaration of a duplicated name. */
  @NotNull
  protected List<Annotation> addErrorAnnotations(@NotNull List<? extends PsiElement> elements,
                                                 @Nullable Class<? extends LocalInspectionTool> inspection,
                                                 @NotNull String message) {
    return addAnnotations(elements, inspection, message, true);
  }

  @NotNull
  protected List<Annotation> addWarningAnnotations(@NotNull List<? extends PsiElement> elements,
                                                   @Nullable Class<? extends LocalInspectionTool> inspection,
                                                   @NotNull String message) {
    return addAnnotations(elements, inspection, message, false);
  }

  @NotNull
  private List<Annotation> addAnnotations(@NotNull List<? extends PsiElement> elements,
                                          @Nullable Class<? extends LocalInspectionTool> inspection,
                                          @NotNull String message, boolean error) {
    List<Annotation> result = new ArrayList<Annotation>();
    for (PsiElement element : elements) {
      // With no holder, the list holds nulls. registerQuickFixes passes each one to
      // registerQuickFix, which skips it.
      result.add(error ? addErrorAnnotation(element, inspection, message) : addWarningAnnotation(element, inspection, message));
    }
    return result;
  }

  public void registerQuickFix(@Nullable Annotation annotation, @Nullable IntentionAction fix) {
    if (annotation != null && fix != null) annotation.registerFix(fix);
  }

  /** Tolerates no annotations at all, as callers register fixes whether or not a problem was found. */
  public void registerQuickFixes(@Nullable List<Annotation> annotations, @Nullable IntentionAction fix) {
    if (annotations == null) return;
    for (Annotation annotation : annotations) registerQuickFix(annotation, fix);
  }

  @Override
  public void visitReferenceExpression(OCReferenceExpression expr) {
    super.visitReferenceExpression(expr);
    OCReferenceElement reference = expr.getReferenceElement();
    // self, super, C++ this and names that resolve are never reported, nor is an expression with
    // no reference element.
    if (expr.getSelfSuperToken() != null || expr.isCppThis() || reference == null || expr.resolveToSymbol() != null) return;
    String name = reference.getCanonicalText();
    // This is also true when the file has an include that does not resolve, so nothing is reported
    // then.
    if (isDeclaredAround(name, expr)) return;
    registerImportFix(addErrorAnnotation(expr, "Undeclared identifier '" + name + "'"), name, expr);
  }

  @Override
  public void visitReferenceElement(OCReferenceElement referenceElement) {
    super.visitReferenceElement(referenceElement);
    PsiElement parent = referenceElement.getParent();
    // Only a reference element that is a type element's direct child names a type.
    if (parent == null || parent.getNode() == null || parent.getNode().getElementType() != OCElementTypes.TYPE_ELEMENT) return;
    // Below, a process call returning false means its FindFirstProcessor stopped on a symbol, so
    // the name is known. Resolving, the costliest check, comes last.
    String name = referenceElement.getCanonicalText();
    // the compiler's keyword for an instance of the receiving class
    if ("instancetype".equals(name) || isDeclaredAround(name, referenceElement) ||
        !OCResolveUtil.processGlobalSymbols(name, referenceElement, new CommonProcessors.FindFirstProcessor<OCSymbol>()) ||
        !OCCppSymbolResolver.processTemplateSymbols(name, referenceElement, new CommonProcessors.FindFirstProcessor<OCSymbol>()) ||
        referenceElement.resolveToSymbol() != null) {
      return;
    }
    registerImportFix(addErrorAnnotation(referenceElement, "Unknown type name '" + name + "'"), name, referenceElement);
  }

  /** A name a header of the project declares, which this file does not include, is offered to be imported. */
  private void registerImportFix(@Nullable Annotation annotation, @NotNull String name, @NotNull PsiElement place) {
    if (annotation == null) return;
    // The import fix is offered only when some header of the project defines the name.
    OCSymbol definition = OCImportSymbolFix.findHeaderDefinition(name, place.getProject());
    if (definition != null) registerQuickFix(annotation, new OCImportSymbolFix(place, definition));
  }

  @Override
  public void visitSendMessageExpression(OCSendMessageExpression expression) {
    super.visitSendMessageExpression(expression);
    // In a file with an unresolved include there is no warning, since the missing file may be the
    // one that declares the selector.
    if (!(expression.getContainingFile() instanceof OCFile) || !includesResolve((OCFile)expression.getContainingFile())) return;
    List<OCMethodSymbol> responders = expression.getProbableResponders().getAllResponders();
    for (OCMethodSymbol responder : responders) {
      // A single responder in an interface or a protocol counts as declared.
      if (responder.getParent() instanceof OCInterfaceSymbol || responder.getParent() instanceof OCProtocolSymbol) return;
    }
    String selector = expression.getMessageSelector();
    // With no responders at all, the warning is still made, but it has no fix.
    Annotation annotation = addWarningAnnotation(expression, null, "Method '" + selector + "' is not declared in any interface");
    // A method an implementation defines is offered to be declared in the interface of its class.
    for (final OCMethodSymbol responder : responders) {
      // Only a responder in an implementation whose class has a main interface gets a fix, one fix
      // per such responder.
      final OCInterfaceSymbol anInterface = findInterface(responder.getParent(), expression);
      if (anInterface == null) continue;
      registerQuickFix(annotation, new OCDeclareMethodInInterfaceIntentionAction() {
        @NotNull
        @Override
        public String getText() {
          return "Declare method '" + responder.getName() + "' in " + anInterface.getNameWithKindLowercase();
        }

        @Override
        protected OCClassDeclaration getClassDeclaration(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
          return anInterface.locateDefinition();
        }

        @Override
        protected OCMethodSymbol locateCandidate(@NotNull Project project, Editor editor, PsiFile file) {
          return responder;
        }
      });
    }
  }

  /** The interface of the class of an implementation, found in the tables the place sees. */
  @Nullable
  private static OCInterfaceSymbol findInterface(@Nullable OCClassSymbol clazz, @NotNull PsiElement place) {
    if (!(clazz instanceof OCImplementationSymbol)) return null;
    CommonProcessors.FindFirstProcessor<OCSymbol> processor = new CommonProcessors.FindFirstProcessor<OCSymbol>() {
      @Override
      protected boolean accept(OCSymbol symbol) {
        // Forward declarations and categories are skipped, so the fix goes to the class's own
        // @interface.
        return symbol instanceof OCInterfaceSymbol && !symbol.isPredefinition() && ((OCInterfaceSymbol)symbol).getCategoryName() == null;
      }
    };
    OCResolveUtil.processGlobalSymbols(clazz.getName(), place, processor);
    // The result is null when no such interface is found.
    return (OCInterfaceSymbol)processor.getFoundValue();
  }

  /**
   * Whether the name is declared where it is used, or can't be told to be undeclared because the
   * file includes a file that is not found.
   */
  private boolean isDeclaredAround(@NotNull String name, @NotNull PsiElement place) {
    PsiFile file = place.getContainingFile();
    // In non-Objective-C files every name counts as declared, so nothing is reported there.
    return !(file instanceof OCFile) || !includesResolve((OCFile)file) ||
           OCResolveUtil.isDeclaredLocally(name, place) || OCResolveUtil.isMemberOfEnclosingClass(name, place);
  }

  /**
   * Only the last file checked is cached, keyed by its own modification stamp. Annotating another
   * file recomputes it, and an edit to an included file alone does not.
   */
  private OCFile myIncludesCheckedFile;
  private long myIncludesCheckedStamp;
  private boolean myIncludesResolve;

  /** Whether every include of the file, and of the files it includes, resolves to a file. */
  private boolean includesResolve(@NotNull OCFile file) {
    if (file != myIncludesCheckedFile || file.getModificationStamp() != myIncludesCheckedStamp) {
      myIncludesCheckedFile = file;
      myIncludesCheckedStamp = file.getModificationStamp();
      InclusionContext context = InclusionContext.initialForFile(file);
      FileSymbolTable table = FileSymbolTable.forFile(file, context);
      // A file with no symbol table counts as having its includes resolved.
      myIncludesResolve = table == null || includesResolve(table, context, FileSymbolTablesCache.getInstance(file.getProject()), new HashSet<VirtualFile>());
    }
    return myIncludesResolve;
  }

  private static boolean includesResolve(@NotNull FileSymbolTable table, @NotNull final InclusionContext context,
                                         @NotNull final FileSymbolTablesCache cache, @NotNull final Set<VirtualFile> visited) {
    return table.processIncludes(new Processor<OCIncludeSymbol>() {
      public boolean process(OCIncludeSymbol include) {
        VirtualFile target = include.getTargetFile();
        // An include with no target file stops the walk, and the false becomes the answer.
        if (target == null) return false;
        // The visited set stops include cycles and repeats. A file already seen counts as
        // resolved.
        if (!visited.add(target)) return true;
        FileSymbolTable included = cache.forFile(target, context);
        // A target with no symbol table counts as resolved.
        return included == null || includesResolve(included, context, cache, visited);
      }
    });
  }

  /** An error on a range of the element, as the text after "#error". */
  @Nullable
  protected Annotation addErrorAnnotation(@NotNull PsiElement element, @NotNull TextRange range,
                                          @Nullable Class<? extends LocalInspectionTool> inspection, @NotNull String message,
                                          @NotNull ProblemHighlightType highlightType) {
    // The range goes to the holder as given, in the file's offsets, not in the element's.
    return addRangeAnnotation(true, range, message, highlightType);
  }

  @Nullable
  protected Annotation addWarningAnnotation(@NotNull PsiElement element, @NotNull TextRange range,
                                            @Nullable Class<? extends LocalInspectionTool> inspection, @NotNull String message,
                                            @NotNull ProblemHighlightType highlightType) {
    return addRangeAnnotation(false, range, message, highlightType);
  }

  @Nullable
  private Annotation addRangeAnnotation(boolean error, @NotNull TextRange range, @NotNull String message,
                                        @NotNull ProblemHighlightType highlightType) {
    if (myHolder == null) return null;
    Annotation annotation = error ? myHolder.createErrorAnnotation(range, message) : myHolder.createWarningAnnotation(range, message);
    annotation.setHighlightType(highlightType);
    return annotation;
  }

  @Nullable
  protected Annotation checkAssignment(@Nullable OCExpression rExpr, @Nullable PsiElement element, @NotNull OCType lType,
                                       @Nullable OCType rType, @NotNull String messagePrefix) {
    return checkAssignment(rExpr, element, rExpr, lType, rType, null, null, false, null, messagePrefix);
  }

  @Nullable
  protected Annotation checkAssignment(@Nullable OCExpression rExpr, @Nullable PsiElement element, @NotNull OCType lType,
                                       @Nullable OCType rType, @Nullable OCSymbol symbol, @NotNull String messagePrefix) {
    return checkAssignment(rExpr, element, rExpr, lType, rType, symbol, null, false, null, messagePrefix);
  }

  @Nullable
  protected Annotation checkAssignment(@Nullable OCExpression rExpr, @Nullable PsiElement element, @NotNull OCType lType,
                                       @Nullable OCType rType, @Nullable OCSymbol symbol, @Nullable OCType symbolRequiredType) {
    return checkAssignment(rExpr, element, rExpr, lType, rType, symbol, symbolRequiredType, false, null, "");
  }

  @Nullable
  protected Annotation checkAssignment(@Nullable OCExpression rExpr, @Nullable PsiElement element, @NotNull OCType lType,
                                       @Nullable OCType rType, @Nullable OCSymbol symbol, @Nullable OCType symbolRequiredType,
                                       boolean warningOnly, @NotNull String messagePrefix) {
    return checkAssignment(rExpr, element, rExpr, lType, rType, symbol, symbolRequiredType, warningOnly, null, messagePrefix);
  }

  /**
   * Checks that a value of rType may be given where lType is required (an assignment, an
   * initializer, an argument, a returned value). A mismatch is reported on the value (or on the
   * element, without one) as an error or, where C only warns, a warning, with the message prefix
   * before the reason. Its fixes change the type of the symbol assigned to (to symbolRequiredType,
   * or else to the value's type) and the type of what the value names. Returns the annotation,
   * or null when the types agree.
   */
  @Nullable
  protected Annotation checkAssignment(@Nullable OCExpression rExpr, @Nullable PsiElement element, @Nullable PsiElement context,
                                       @NotNull OCType lType, @Nullable OCType rType, @Nullable OCSymbol symbol,
                                       @Nullable OCType symbolRequiredType, boolean warningOnly, @Nullable IntentionAction fix,
                                       @NotNull String messagePrefix) {
    if (rType == null) return null;
    // Without a context, the element serves as the place the types are checked at.
    OCType.TypeCheckResult result = lType.checkCompatible(rType, context != null ? context : element, element);
    if (result.getState() == OCType.TypeCheckState.OK) return null;
    PsiElement target = rExpr != null ? rExpr : element;
    // With neither a value nor an element, there is nothing to put the annotation on.
    if (target == null) return null;
    String message = messagePrefix + result.getMessage();
    // The first letter is uppercased, as in "" + "incompatible types" giving "Incompatible types".
    // This assumes the combined message is not empty.
    message = Character.toUpperCase(message.charAt(0)) + message.substring(1);
    // An ERROR becomes a warning when warningOnly is set. Every other state that is not OK is a
    // warning.
    Annotation annotation = result.getState() == OCType.TypeCheckState.ERROR && !warningOnly
                            ? addErrorAnnotation(target, result.getInspectionClass(), message)
                            : addWarningAnnotation(target, result.getInspectionClass(), message);
    // The symbol's type can be changed only when it has a type element in the source.
    if (symbol != null && OCChangeTypeIntentionAction.findTypeElement(symbol) != null) {
      registerQuickFix(annotation, new OCChangeTypeIntentionAction(symbol, symbolRequiredType != null ? symbolRequiredType : rType));
    }
    // registerQuickFix skips a null action.
    registerQuickFix(annotation, OCChangeTypeIntentionAction.getAction(rExpr, lType));
    if (result.getQuickFixes() != null) {
      for (IntentionAction each : result.getQuickFixes()) registerQuickFix(annotation, each);
    }
    // The caller's own fix is registered last.
    registerQuickFix(annotation, fix);
    return annotation;
  }

  /** Colors the range with the key, as the syntax highlighter colors tokens (a format specifier in a string). */
  protected void highlight(@NotNull TextRange range, @NotNull TextAttributesKey key) {
    if (myHolder == null) return;
    // The message is null, so only the color is added.
    myHolder.createInfoAnnotation(range, null).setTextAttributes(key);
  }
}
