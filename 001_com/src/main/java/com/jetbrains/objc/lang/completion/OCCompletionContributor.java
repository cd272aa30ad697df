package com.jetbrains.objc.lang.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.FilteringProcessor;
import com.intellij.util.ProcessingContext;
import com.intellij.util.Processor;
import com.jetbrains.cidr.frameworks.ProjectHeadersContext;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCArgumentSelector;
import com.jetbrains.objc.psi.OCCppNamespaceQualifier;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCImportDirective;
import com.jetbrains.objc.psi.OCMessageArgument;
import com.jetbrains.objc.psi.OCQualifiedExpression;
import com.jetbrains.objc.psi.OCSendMessageExpression;
import com.jetbrains.objc.psi.OCStructLike;
import com.jetbrains.objc.psi.impl.OCFileImpl;
import com.jetbrains.objc.psi.resolve.OCFileReferenceHelper;
import com.jetbrains.objc.psi.resolve.OCResolveUtil;
import com.jetbrains.objc.psi.types.OCObjectTypeContext;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCInstanceVariableSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCNamespaceSymbol;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolGroupContext;
import com.jetbrains.objc.symbols.OCSymbolKind;
import com.jetbrains.objc.symbols.OCSymbolWithQualifiedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Completion in code: the methods of the receiver at the selector of a message ("[circle ar"),
 * the names visible at a reference (locals, parameters, and the functions, variables, constants,
 * macros and classes of the file's symbol tables; a function is inserted as a call), and the
 * headers an #import or #include can name.
 */
public class OCCompletionContributor extends OCCompletionContributorBase {
  /**
   * A selector part of a message being typed: the name of a part, or a name after an argument, not
   * yet followed by its ':', which the parser puts in an error after an empty part.
   */
  public static final ElementPattern<PsiElement> MESSAGE_SELECTOR =
    PlatformPatterns.psiElement(OCTokenTypes.IDENTIFIER).with(new PatternCondition<PsiElement>("withParent") {
      @Override
      public boolean accepts(PsiElement identifier, ProcessingContext context) {
        // An identifier directly in an OCArgumentSelector is the name of a selector part. One in
        // an error element that sits directly under an OCMessageArgument is a name typed after an
        // argument, before its ':'.
        PsiElement parent = identifier.getParent();
        return parent instanceof OCArgumentSelector || parent instanceof PsiErrorElement && parent.getParent() instanceof OCMessageArgument;
      }
    });

  /** The name after '.' or '->' of a member access. */
  public static final ElementPattern<PsiElement> MEMBER_NAME =
    PlatformPatterns.psiElement(OCTokenTypes.IDENTIFIER).withParent(OCQualifiedExpression.class);

  /** The path of an #import or #include. */
  public static final ElementPattern<PsiElement> IMPORT_PATH = PlatformPatterns.psiElement().withParent(OCImportDirective.class);

  public OCCompletionContributor() {
    register(CompletionType.BASIC, MESSAGE_SELECTOR, new OCCompletionProvider() {
      @Override
      protected void addCompletions(PsiElement position, PsiElement originalPosition, String prefix,
                                    @NotNull CompletionParameters parameters, ProcessingContext context, final CompletionResultSet result) {
        // Both shapes MESSAGE_SELECTOR accepts put the argument two levels up: the identifier,
        // then the selector or error element, then the argument.
        PsiElement argument = position.getParent().getParent();
        // A selector part outside a message expression gets no variants.
        if (!(argument instanceof OCMessageArgument) || !(argument.getParent() instanceof OCSendMessageExpression)) return;
        OCSendMessageExpression message = (OCSendMessageExpression)argument.getParent();
        // class methods for a class, instance methods for an instance
        OCObjectTypeContext receiverContext = message.getReceiverContext();
        // With no receiver context no method is offered.
        if (receiverContext == null) return;
        // the selector parts written before this one
        StringBuilder exactSelectorPrefix = new StringBuilder();
        // The full names of the earlier parts are joined, colons included: "initWithX:" then "y:"
        // gives "initWithX:y:".
        for (OCMessageArgument each : message.getArguments()) {
          // The part being typed is left out of the exact prefix, because its name is the typed
          // prefix.
          if (each == argument) break;
          exactSelectorPrefix.append(each.getArgumentSelector().getSelectorName());
        }
        // The condition refuses no method, so every method of the receiver context is a candidate.
        OCMethodImplementationCompletionContributor.addCompletionForReceiverContext(exactSelectorPrefix.toString(), parameters, result,
                                                                                    receiverContext, Conditions.<OCMethodSymbol>alwaysTrue());
      }
    });
    register(CompletionType.BASIC, OCCompletionPatterns.REFERENCE_ELEMENT, new OCCompletionProvider() {
      @Override
      protected void addCompletions(PsiElement position, PsiElement originalPosition, String prefix,
                                    @NotNull CompletionParameters parameters, ProcessingContext context, final CompletionResultSet result) {
        final PsiElement reference = position.getParent();
        // This set is shared by the locals, the instance variables and the converter, and the
        // first name added wins. So a local hides an instance variable or file symbol of the same
        // name.
        Set<String> alreadyDefined = new HashSet<String>();
        OCCppNamespaceQualifier qualifier = PsiTreeUtil.getChildOfType(reference, OCCppNamespaceQualifier.class);
        // After a "A::" qualifier a local cannot be named, so locals are skipped.
        for (OCDeclarator local : qualifier == null ? OCResolveUtil.getLocals(reference) : Collections.<OCDeclarator>emptyList()) {
          if (alreadyDefined.add(local.getName())) result.addElement(LookupElementBuilder.create(local, local.getName()));
        }
        // in a method, the instance variables of its class and superclasses
        OCResolveUtil.processInstanceVariables(null, reference, new Processor<OCInstanceVariableSymbol>() {
          public boolean process(OCInstanceVariableSymbol ivar) {
            if (alreadyDefined.add(ivar.getName())) result.addElement(LookupElementBuilder.create(ivar, ivar.getName()));
            return true;
          }
        });
        // a function goes in as a call, its parameters as placeholders
        CompletionResultSet calls = new CompletionResultSet(prefix) {
          @Override
          public void addElement(LookupElement element) {
            // The cast holds because these elements come from the converter's finish(), which
            // builds LookupElementBuilders.
            if (element.getObject() instanceof OCFunctionSymbol) {
              element = ((LookupElementBuilder)element).withInsertHandler(new FunctionInsertHandler((OCFunctionSymbol)element.getObject(), reference));
            }
            result.addElement(element);
          }
        };
        // after "struct" the tags of its kind; in C++ the names of structs, classes and enums too
        boolean cpp = parameters.getOriginalFile() instanceof OCFile && ((OCFile)parameters.getOriginalFile()).isCpp();
        OCSymbolGroupContext kinds = reference.getParent() instanceof OCStructLike ? OCSymbolGroupContext.forTag(((OCStructLike)reference.getParent()).getKind())
                                     : cpp ? OCSymbolGroupContext.CPP_EXPRESSION_CONTEXT : OCSymbolGroupContext.EXPRESSION_CONTEXT;
        OCSymbolsToLookupConverter converter =
          new OCSymbolsToLookupConverter(qualifier != null ? kinds.with(OCSymbolKind.NAMESPACE) : kinds, alreadyDefined, calls, false, reference, null);
        if (qualifier != null) {
          // after "A::" the members of the namespace (its nested namespaces too, not a member function its block defines for a class) or class A
          for (OCSymbol scope : qualifier.resolveToSymbols(false)) {
            if (scope instanceof OCNamespaceSymbol) {
              ((OCNamespaceSymbol)scope).processMembers(null, new FilteringProcessor<OCSymbol>(OCSymbolWithQualifiedName.WITHOUT_QUALIFIER, converter));
            }
            else if (scope instanceof OCStructSymbol) ((OCStructSymbol)scope).processMembers(null, converter);
          }
        }
        else {
          // the members of the classes around (in a member function), then the names without a qualifier: not a member defined out of its class
          OCResolveUtil.processCppClassMembers(null, originalPosition, converter);
          // Only an OCFile has symbol tables. For another file only the members of the classes
          // around are offered.
          if (parameters.getOriginalFile() instanceof OCFile) {
            ((OCFile)parameters.getOriginalFile()).processSymbols(new FilteringProcessor<OCSymbol>(OCSymbolWithQualifiedName.WITHOUT_QUALIFIER, converter), null);
          }
        }
        // The converter only collects, so nothing from it reaches the result before finish().
        converter.finish();
      }
    });
    register(CompletionType.BASIC, MEMBER_NAME, new OCCompletionProvider() {
      @Override
      protected void addCompletions(PsiElement position, PsiElement originalPosition, String prefix,
                                    @NotNull CompletionParameters parameters, ProcessingContext context, final CompletionResultSet result) {
        // MEMBER_NAME guarantees that the parent is an OCQualifiedExpression.
        final OCQualifiedExpression access = (OCQualifiedExpression)position.getParent();
        final Set<String> names = new HashSet<String>();
        access.processTargets(null, new Processor<OCSymbol>() {
          public boolean process(OCSymbol member) {
            // An unnamed member, or a name already offered, is skipped, so the first member of a
            // name wins.
            if (member.getName() == null || !names.add(member.getName())) return true;
            LookupElementBuilder element = LookupElementBuilder.create(member, member.getName());
            // a member function goes in as a call, with '.' or '->' as the qualifier's type needs
            result.addElement(member instanceof OCFunctionSymbol ? element.withInsertHandler(new FunctionInsertHandler((OCFunctionSymbol)member, access)) : element);
            return true;
          }
        }, OCQualifiedExpression.StaticMode.FILTER, false, false, true, null);
      }
    });
    register(CompletionType.BASIC, IMPORT_PATH, new OCCompletionProvider() {
      @Override
      protected void addCompletions(PsiElement position, PsiElement originalPosition, String prefix,
                                    @NotNull CompletionParameters parameters, ProcessingContext context, CompletionResultSet result) {
        // This is the text from the path's start to the caret, read from the original file. With
        // the caret after "NS" in <Foundation/NSString.h> it gives "<Foundation/NS".
        String typed = parameters.getOriginalFile().getText().substring(position.getTextRange().getStartOffset(), parameters.getOffset());
        // Only a path opened by '"' or '<' gets variants. That character picks the places to
        // search and is cut off.
        if (!typed.startsWith("\"") && !typed.startsWith("<")) return;
        addHeaders(parameters.getOriginalFile(), typed.startsWith("<"), typed.substring(1), result);
      }
    });
  }

  /**
   * The header files, and the folders, in the places the include resolution looks at
   * ({@link OCFileReferenceHelper}), or in their folders the path typed so far names ("Foundation/"):
   * for a quoted path the file's folder and the project's headers too, for one in angle brackets
   * the library roots and frameworks only.
   */
  private static void addHeaders(PsiFile file, boolean angleBrackets, String typedPath, CompletionResultSet result) {
    VirtualFile vFile = file.getOriginalFile().getVirtualFile();
    // With no virtual file for the original file, nothing is offered.
    if (vFile == null) return;
    // Variants match only the last segment: "Foundation/NS" is matched with "NS". With no '/',
    // lastIndexOf gives -1 and the whole path is used.
    final CompletionResultSet inFolder = result.withPrefixMatcher(typedPath.substring(typedPath.lastIndexOf('/') + 1));
    final Set<String> names = new HashSet<String>();
    for (PsiFileSystemItem context : new OCFileReferenceHelper().getContexts(file.getProject(), vFile)) {
      // The file's own folder and the project headers serve quoted paths only.
      boolean quotedOnly = vFile.getParent().equals(context.getVirtualFile()) || context instanceof ProjectHeadersContext;
      if (angleBrackets && quotedOnly) continue;
      List<PsiFileSystemItem> folders = Collections.singletonList(context);
      // These are the folder segments before the last '/': "Foundation/NS" gives ["Foundation"].
      // With no '/', max(0, -1) cuts "", which splits into [""].
      for (final String segment : typedPath.substring(0, Math.max(0, typedPath.lastIndexOf('/'))).split("/")) {
        // An empty segment, from no '/' or from a doubled one, leaves the folders as they are.
        if (segment.isEmpty()) continue;
        final List<PsiFileSystemItem> named = new ArrayList<PsiFileSystemItem>();
        for (PsiFileSystemItem folder : folders) {
          folder.processChildren(new PsiElementProcessor<PsiFileSystemItem>() {
            @Override
            public boolean execute(@NotNull PsiFileSystemItem item) {
              // Every child of that name is kept, so the same folder under several parents is
              // followed in each.
              if (segment.equals(item.getName())) named.add(item);
              return true;
            }
          });
        }
        // When nothing matches, folders becomes empty and this context adds nothing.
        folders = named;
      }
      for (PsiFileSystemItem folder : folders) {
        folder.processChildren(new PsiElementProcessor<PsiFileSystemItem>() {
          @Override
          public boolean execute(@NotNull PsiFileSystemItem item) {
            VirtualFile header = item.getVirtualFile();
            // A folder is offered with a trailing '/', e.g. "Foundation/".
            String name = item.isDirectory() ? item.getName() + "/" : item.getName();
            // The names set spans all contexts, so a header found in several places is offered
            // once, from the first context.
            if ((item.isDirectory() || header != null && OCFileImpl.HEADER_EXTENSIONS.contains(header.getExtension())) && names.add(name)) {
              inFolder.addElement(LookupElementBuilder.create(item, name));
            }
            return true;
          }
        });
      }
    }
  }
}
