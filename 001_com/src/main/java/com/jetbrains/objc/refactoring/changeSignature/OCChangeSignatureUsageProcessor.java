package com.jetbrains.objc.refactoring.changeSignature;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;
import com.jetbrains.cidr.xib.references.IBReference;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.psi.OCArgumentList;
import com.jetbrains.objc.psi.OCBlockExpression;
import com.jetbrains.objc.psi.OCBlockStatement;
import com.jetbrains.objc.psi.OCCallExpression;
import com.jetbrains.objc.psi.OCCallable;
import com.jetbrains.objc.psi.OCConstructorFieldInitializer;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCElement;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCFunctionPredefinition;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.OCParameterList;
import com.jetbrains.objc.psi.OCQualifiedExpression;
import com.jetbrains.objc.psi.OCReferenceElement;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.psi.OCSelectorExpression;
import com.jetbrains.objc.psi.OCSendMessageExpression;
import com.jetbrains.objc.psi.impl.OCNameReference;
import com.jetbrains.objc.psi.resolve.OCResolveUtil;
import com.jetbrains.objc.refactoring.OCRenameProcessor;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.refactoring.changeSignature.usages.OCBlockDefinitionUsage;
import com.jetbrains.objc.refactoring.changeSignature.usages.OCFunctionDefinitionUsage;
import com.jetbrains.objc.refactoring.changeSignature.usages.OCFunctionUsage;
import com.jetbrains.objc.refactoring.changeSignature.usages.OCInterfaceBuilderUsage;
import com.jetbrains.objc.refactoring.changeSignature.usages.OCMethodCallUsage;
import com.jetbrains.objc.refactoring.changeSignature.usages.OCMethodDefinitionUsage;
import com.jetbrains.objc.refactoring.changeSignature.usages.OCMethodDotCallUsage;
import com.jetbrains.objc.refactoring.changeSignature.usages.OCParameterUsage;
import com.jetbrains.objc.refactoring.changeSignature.usages.OCSelectorUsage;
import com.jetbrains.objc.refactoring.changeSignature.usages.OCUsageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Finds the usages of a method whose signature changes (or a function's or block's): its declarations and definitions, and what
 * refers to it (ReferencesSearch): the messages that send it, property accesses, "@selector(...)"s and Interface
 * Builder connections; each usage rewrites itself (objc/refactoring/changeSignature/usages), the
 * highest rank first. It also writes the new definitions and calls the usages put in place.
 */
public class OCChangeSignatureUsageProcessor {
  /** The methods declaring or defining the selector, the messages sending it and the dot-syntax calls of it, file by file. */
  public static List<List<OCElement>> findUsages(Project project, String selector) {
    // There is one list per file with at least one match, so an empty result means no file uses
    // the selector.
    List<List<OCElement>> result = new ArrayList<List<OCElement>>();
    for (PsiFile file : projectFiles(project, project.getBaseDir(), new ArrayList<PsiFile>())) {
      List<OCElement> usages = new ArrayList<OCElement>();
      for (OCMethod method : PsiTreeUtil.findChildrenOfType(file, OCMethod.class)) {
        if (selector.equals(method.getSelector())) usages.add(method);
      }
      for (OCSendMessageExpression message : PsiTreeUtil.findChildrenOfType(file, OCSendMessageExpression.class)) {
        if (selector.equals(message.getMessageSelector())) usages.add(message);
      }
      for (OCQualifiedExpression access : PsiTreeUtil.findChildrenOfType(file, OCQualifiedExpression.class)) {
        // A dot access counts only when it resolves to a method symbol.
        if (selector.equals(access.getName()) && access.resolveToSymbol() instanceof OCMethodSymbol) usages.add(access);
      }
      if (!usages.isEmpty()) result.add(usages);
    }
    return result;
  }

  /**
   * This walks the base directory recursively, so only files under it are searched. It fills and
   * returns the given list.
   */
  private static List<PsiFile> projectFiles(Project project, VirtualFile dir, List<PsiFile> result) {
    for (VirtualFile child : dir.getChildren()) {
      if (child.isDirectory()) {
        projectFiles(project, child, result);
        continue;
      }
      PsiFile file = PsiManager.getInstance(project).findFile(child);
      if (file instanceof OCFile) result.add(file);
    }
    return result;
  }

  /**
   * The usages of the changed method: each declaration and definition of its selector, and the
   * references to it that ReferencesSearch finds.
   */
  public static List<OCUsageInfo> findUsages(OCChangeInfo changeInfo, Project project) {
    final List<OCUsageInfo> result = new ArrayList<OCUsageInfo>();
    // Functions and blocks are searched by their declarations and references instead of by a
    // selector.
    if (changeInfo.getOldMethodDescriptor().getCallableKind() != OCCallableKind.METHOD) return findCallableUsages(changeInfo, project, result);
    String selector = changeInfo.getOldMethodDescriptor().getName();
    for (List<OCElement> inFile : findUsages(project, selector)) {
      for (OCElement each : inFile) {
        // Only the methods are taken from the selector search. Messages, dot calls and selectors
        // come from ReferencesSearch below.
        if (each instanceof OCMethod) result.add(new OCMethodDefinitionUsage((OCMethod)each));
      }
    }
    PsiElement method = changeInfo.getOldMethodDescriptor().getMethod();
    // Without the old method element, only the declarations and definitions are rewritten.
    if (method == null) return result;
    ReferencesSearch.search(method).forEach(new Processor<PsiReference>() {
      public boolean process(PsiReference reference) {
        // References of other kinds are skipped, and returning true keeps the search going.
        if (reference instanceof IBReference) result.add(new OCInterfaceBuilderUsage((IBReference)reference));
        else if (reference.getElement() instanceof OCSendMessageExpression) result.add(new OCMethodCallUsage(reference));
        else if (reference.getElement() instanceof OCQualifiedExpression) result.add(new OCMethodDotCallUsage(reference));
        else if (reference.getElement() instanceof OCSelectorExpression) result.add(new OCSelectorUsage(reference));
        return true;
      }
    });
    return result;
  }

  /**
   * The usages of a changed function or block: the uses of its renamed parameters in its bodies, the
   * calls of the function that refer to it (ReferencesSearch; of a member function, "p->f()" too), then
   * its declarations and definitions (the block itself), by name and type (not an overload). A C++
   * virtual function's family, as Rename takes it (the functions it overrides and those overriding
   * them), changes with it.
   */
  private static List<OCUsageInfo> findCallableUsages(OCChangeInfo changeInfo, Project project, List<OCUsageInfo> result) {
    PsiElement old = changeInfo.getOldMethodDescriptor().getMethod();
    String name = changeInfo.getOldMethodDescriptor().getName();
    // Insertion order keeps the old callable first; prepareRenaming adds the rest of its family.
    Map<PsiElement, String> family = new LinkedHashMap<PsiElement, String>();
    family.put(old, name);
    OCRenameProcessor renameProcessor = new OCRenameProcessor();
    if (renameProcessor.canProcessElement(old)) renameProcessor.prepareRenaming(old, name, family);
    // A block belongs to its file, so no other file is searched for it.
    List<PsiFile> files = old instanceof OCBlockExpression ? Collections.singletonList(old.getContainingFile())
                                                           : projectFiles(project, project.getBaseDir(), new ArrayList<PsiFile>());
    List<OCCallable> definitions = new ArrayList<OCCallable>();
    if (old instanceof OCBlockExpression) definitions.add((OCBlockExpression)old);
    for (PsiFile file : old instanceof OCBlockExpression ? Collections.<PsiFile>emptyList() : files) {
      for (OCFunctionPredefinition function : PsiTreeUtil.findChildrenOfType(file, OCFunctionPredefinition.class)) {
        for (PsiElement member : family.keySet()) {
          // The name is checked first; declaresSame then keeps overloads out.
          if (name.equals(function.getName()) && OCNameReference.declaresSame(member, function.getDeclarator())) {
            definitions.add(function);
            // One family match is enough, and the break keeps the function from being added twice.
            break;
          }
        }
      }
    }
    for (OCCallable definition : definitions) {
      OCParameterList list = definition instanceof OCBlockExpression ? ((OCBlockExpression)definition).getParameterList()
                                                                     : ((OCFunctionPredefinition)definition).getParameterList();
      List<OCDeclarator> parameters = list != null ? list.getParameters() : Collections.<OCDeclarator>emptyList();
      for (OCParameterInfo each : changeInfo.getNewParameters()) {
        // New parameters, old indices beyond this definition's list, and declarations without a
        // body have no uses to rename.
        if (each.getOldIndex() < 0 || each.getOldIndex() >= parameters.size() || definition.getBody() == null) continue;
        OCDeclarator parameter = parameters.get(each.getOldIndex());
        // An unchanged name has nothing to rename.
        if (each.getName().equals(parameter.getName())) continue;
        for (OCReferenceExpression use : PsiTreeUtil.findChildrenOfType(definition.getBody(), OCReferenceExpression.class)) {
          // Only uses that resolve to this parameter's declarator are renamed, so a local of the
          // same name that shadows it keeps its name.
          if (use.getReferenceElement() != null && parameter.equals(local(use))) result.add(new OCParameterUsage(nameReference(use.getReferenceElement()), each.getName(), false));
        }
      }
    }
    // a call is found once, though it refers to a declaration and a definition of the family
    final Set<PsiElement> calls = new HashSet<PsiElement>();
    for (PsiElement member : old instanceof OCBlockExpression ? Collections.<PsiElement>emptySet() : family.keySet()) {
      ReferencesSearch.search(member).forEach(new Processor<PsiReference>() {
        public boolean process(PsiReference reference) {
          // For a qualified expression, the reference's element is the called expression itself;
          // otherwise its parent is.
          PsiElement function = reference.getElement() instanceof OCQualifiedExpression ? reference.getElement() : reference.getElement().getParent();
          // a base class's constructor called by an initializer of a constructor's list ("Dog() : Animal(4)") too
          if ((function instanceof OCConstructorFieldInitializer ||
               (function instanceof OCReferenceExpression || function instanceof OCQualifiedExpression) && function.getParent() instanceof OCCallExpression &&
               ((OCCallExpression)function.getParent()).getFunctionReferenceExpression() == function) && calls.add(function)) result.add(new OCFunctionUsage(reference));
          return true;
        }
      });
    }
    // Definitions are added after the parameter and call usages; ranks then decide the order they
    // are applied.
    for (OCCallable definition : definitions) {
      result.add(definition instanceof OCBlockExpression ? new OCBlockDefinitionUsage((OCBlockExpression)definition)
                                                         : new OCFunctionDefinitionUsage((OCFunctionPredefinition)definition));
    }
    return result;
  }

  /** The local variable or parameter the name stands for, the nearest of its name. */
  @Nullable
  private static OCDeclarator local(OCReferenceExpression use) {
    // The first local whose name equals the text as written is taken.
    for (OCDeclarator local : OCResolveUtil.getLocals(use)) {
      if (use.getReferenceElement().getCanonicalText().equals(local.getName())) return local;
    }
    return null;
  }

  /** The reference of a name to what it stands for where it is written. */
  private static PsiReference nameReference(final OCReferenceElement element) {
    // resolveToSymbol is delegated so that the reference resolves exactly as the element does.
    return new OCNameReference(element, element.getNameIdentifier()) {
      @Nullable
      public OCSymbol resolveToSymbol() {
        return element.resolveToSymbol();
      }
    };
  }

  /** Rewrites each usage of the changed method. */
  public static void processUsages(OCChangeInfo changeInfo, Project project) {
    processUsages(changeInfo, project, new HashMap<PsiFile, Map<TextRange, String>>());
  }

  /**
   * Makes the other edits of the files (an expression's range and its new text, by file), then
   * rewrites each usage of the changed method, the highest rank first; the documents of the files
   * take the changes.
   */
  public static void processUsages(OCChangeInfo changeInfo, Project project, Map<PsiFile, Map<TextRange, String>> edits) {
    // Files that only take edits also get their documents unblocked below.
    Set<PsiFile> changed = new LinkedHashSet<PsiFile>(edits.keySet());
    for (Map.Entry<PsiFile, Map<TextRange, String>> fileEdits : edits.entrySet()) {
      List<TextRange> ranges = new ArrayList<TextRange>(fileEdits.getValue().keySet());
      // from the end of the file, so the ranges still to replace keep their offsets
      ranges.sort((a, b) -> b.getStartOffset() - a.getStartOffset());
      for (TextRange range : ranges) {
        // The expression spanning exactly the range is looked for upward from its first token. A
        // range that matches no expression is skipped.
        OCExpression expression = PsiTreeUtil.getParentOfType(fileEdits.getKey().findElementAt(range.getStartOffset()), OCExpression.class);
        while (expression != null && !expression.getTextRange().equals(range)) expression = PsiTreeUtil.getParentOfType(expression, OCExpression.class);
        if (expression != null) {
          OCChangeUtil.replaceHandlingMacros(expression, OCElementFactory.expressionFromText(fileEdits.getValue().get(range), expression));
        }
      }
    }
    // Usages are found after the edits above, so their elements belong to the edited tree.
    List<OCUsageInfo> usages = findUsages(changeInfo, project);
    // Highest rank first. Equal ranks keep the order they were found in, since List.sort is
    // stable.
    usages.sort((a, b) -> b.getUsageRank() - a.getUsageRank());
    for (OCUsageInfo usage : usages) {
      PsiElement element = usage.getElement();
      // A usage whose element is gone is skipped.
      if (element == null) continue;
      // The file is recorded before processing, since the usage may replace its element.
      changed.add(element.getContainingFile());
      usage.processUsage(changeInfo, project);
    }
    for (PsiFile file : changed) {
      Document document = PsiDocumentManager.getInstance(project).getCachedDocument(file);
      // A document that was never loaded is skipped. A loaded one gets its postponed operations
      // done so later edits can use it.
      if (document != null) PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(document);
    }
  }

  /**
   * The new definition of the callable: its new header with the body it has (when it is to be
   * kept), or as a declaration.
   */
  @Nullable
  public static <T extends OCCallable> OCCallable generateMethodDefinition(OCChangeInfo changeInfo, T callable, boolean keepBody) {
    // Without keepBody, a method becomes a declaration and a block gets an empty body.
    OCBlockStatement body = keepBody ? PsiTreeUtil.getChildOfType(callable, OCBlockStatement.class) : null;
    // Only a function that stays a function is rewritten this way. It returns a new declaration
    // and leaves callable in place.
    if (callable instanceof OCFunctionPredefinition && changeInfo.getOldMethodDescriptor().getCallableKind() == OCCallableKind.FUNCTION &&
        !changeInfo.willBeMethod() && !changeInfo.willBeBlock()) {
      // its header: the definition takes the new name, type and parameters in place
      return (OCCallable)OCElementFactory.declarationFromTextAt(changeInfo.getNewSignatureText() + ";", callable);
    }
    if (callable instanceof OCBlockExpression && changeInfo.willBeBlock()) {
      String header = changeInfo.getNewSignatureText();
      return (OCBlockExpression)OCElementFactory.expressionFromText(
        "^" + changeInfo.getNewReturnType() + header.substring(header.lastIndexOf(")(") + 1) + (body != null ? " " + body.getText() : " {\n}"), callable);
    }
    // Any other pairing of old and new kind yields null.
    if (!(callable instanceof OCMethod) || !changeInfo.willBeMethod()) return null;
    String text = (((OCMethod)callable).isInstanceMethod() ? "- " : "+ ") + changeInfo.getNewSignatureText();
    return body == null ? OCElementFactory.methodDeclarationFromText(text + ";", callable)
                        : OCElementFactory.methodDefinitionFromText(text + " " + body.getText(), callable);
  }

  /** The call of the new signature made from the old call's receiver and arguments. */
  public static PsiElement generateCall(@Nullable OCExpression receiver, List<OCExpression> arguments, OCChangeInfo changeInfo) {
    List<String> texts = new ArrayList<String>();
    // an argument as it is written, a macro too ("YES")
    for (OCExpression each : arguments) texts.add(each.getTextWithMacros());
    // The parsing context is the changed method, else the receiver when there are no arguments,
    // else the first argument.
    PsiElement context = changeInfo.getMethod() != null ? changeInfo.getMethod() : arguments.isEmpty() ? receiver : arguments.get(0);
    return OCElementFactory.expressionFromText(changeInfo.getNewCallText(receiver == null ? null : receiver.getText(), texts), context);
  }

  /** A call of a function or constructor whose parameters changed takes the new signature's arguments. */
  public static void changeConstructorOrMethodCall(OCElement call, OCChangeInfo changeInfo) {
    OCArgumentList list = PsiTreeUtil.getChildOfType(call, OCArgumentList.class);
    // Only function calls and constructor initializers that have an argument list are changed.
    if (!(call instanceof OCCallExpression || call instanceof OCConstructorFieldInitializer) || list == null) return;
    OCExpression function = call instanceof OCCallExpression ? ((OCCallExpression)call).getFunctionReferenceExpression() : null;
    List<String> arguments = new ArrayList<String>();
    // The arguments, as written with macros, go into the new call text by their old index.
    for (OCExpression each : list.getArguments()) arguments.add(each.getTextWithMacros());
    // in place: the arguments change, and the name as it is written takes the new name
    OCChangeUtil.replaceHandlingMacros(list, OCElementFactory.expressionFromText(changeInfo.getNewCallText(null, arguments), call).getLastChild());
    // The name is changed only for a plain or qualified reference; other callee forms keep it.
    if (changeInfo.isNameChanged() && function instanceof OCReferenceExpression && ((OCReferenceExpression)function).getReferenceElement() != null) {
      ((OCReferenceExpression)function).getReferenceElement().setName(changeInfo.getNewName());
    }
    else if (changeInfo.isNameChanged() && function instanceof OCQualifiedExpression) {
      ((OCQualifiedExpression)function).setName_2(changeInfo.getNewName());
    }
  }

  /** The parameter list takes the new parameters, their types and names. */
  public static void processParameters(OCChangeInfo changeInfo, @Nullable OCParameterList parameterList, Project project) {
    // There is nothing to do without a parameter list.
    if (parameterList == null) return;
    StringBuilder text = new StringBuilder();
    for (OCParameterInfo each : changeInfo.getNewParameters()) {
      // The parameters' declaration texts are joined with ", ", e.g. "int value, int factor".
      text.append(text.length() == 0 ? "" : ", ").append(each.getDeclarationText());
    }
    OCChangeUtil.replaceHandlingMacros(parameterList, OCElementFactory.parameterListFromText(text.toString(), parameterList));
  }
}
