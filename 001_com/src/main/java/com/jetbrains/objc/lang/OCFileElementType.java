/*
 * Parses the contents of an Objective-C file into an AST through a preprocessing lexer, then
 * attaches a symbol table to the parsed file. For an injected file whose host is an OCFile, the
 * inclusion context comes from a cached host context; otherwise basicContext builds one from the
 * precompiled-header context. parseContents records a ContextSignature while lexing and parsing.
 * It then reuses a cached FileSymbolTable with an equal signature, or builds a table from the AST
 * and registers it. processRootThatIncludes walks includers breadth-first so that a header can be
 * preprocessed in the context of a source file that includes it.
 */
package com.jetbrains.objc.lang;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyKey;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.ASTStructure;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.NotNullFunction;
import com.intellij.util.Processor;
import com.jetbrains.objc.preprocessor.InclusionContext;
import com.jetbrains.objc.preprocessor.OCPreprocessingLexer;
import com.jetbrains.objc.psi.OCCodeFragment;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCLanguageKind;
import com.jetbrains.objc.psi.impl.OCFileImpl;
import com.jetbrains.objc.psi.impl.OCParser;
import com.jetbrains.objc.symbols.ContextSignature;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.FileSymbolTablesCache;
import com.jetbrains.objc.symbols.OCBuilderDriver;
import com.jetbrains.objc.symbols.OCIncludeSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.ArrayList;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

public class OCFileElementType extends IFileElementType {
  
  public OCFileElementType() {
    super(OCLanguage.getInstance());
  }

  /**
   * Lets subclasses give their own debug name while keeping the OC language.
   */
  protected OCFileElementType(final String debugName) {
    super(debugName, OCLanguage.getInstance());
  }
  
  /**
   * Lazily attaches one cached inclusion context to each OCFile; it is recomputed after any
   * out-of-code-block modification.
   */
  private static final NotNullLazyKey<CachedValue<InclusionContext>, OCFile> FRAGMENT_CONTEXTS = NotNullLazyKey.create("FRAGMENT_CONTEXTS", new NotNullFunction<OCFile, CachedValue<InclusionContext>>() {
    @Override
    @NotNull
    public CachedValue<InclusionContext> fun(final OCFile dom) {
      final CachedValue<InclusionContext> value = CachedValuesManager.getManager(dom.getProject()).createCachedValue(new CachedValueProvider<InclusionContext>() {
        @Override
        public Result<InclusionContext> compute() {
          final InclusionContext inclusionContext = basicContext(dom, false);
          // Preprocesses the file itself first, then the containing file of its context, and so on
          // up the chain until a file has no context.
          for (OCFile context = dom; context != null; context = context.getContext() != null ? (OCFile)context.getContext().getContainingFile() : null) {
            inclusionContext.preprocessInclude(context, true);
          }
          return Result.create(inclusionContext, PsiModificationTracker.OUT_OF_CODE_BLOCK_MODIFICATION_COUNT);
        }
      }, false);
      return value;
    }
  });
  
  /**
   * Used by parseContents when the parsed file's context lies in an OCFile, so fragments lex with
   * the host's macros and includes.
   */
  public static InclusionContext getCachedInclusionContext(final OCFile file) {
    return FRAGMENT_CONTEXTS.getValue(file).getValue();
  }
  
  public ASTNode parseContents(ASTNode chameleon) {
    PsiFile file = chameleon.getPsi().getContainingFile();
    Project project = file.getProject();
    PsiFile original = file.getOriginalFile();

    // Tokenize
    InclusionContext baseContext;
    PsiElement context = file.getContext();
    if (context != null && context.getContainingFile() instanceof OCFile) {
      final OCFile containingFile = (OCFile)context.getContainingFile();
      baseContext = getCachedInclusionContext(containingFile);
    }
    else {
      baseContext = basicContext(file, true);
    }
    // The signature is attached to parentContext before savedContext is derived from it, and
    // detached only after parsing, so it is complete when compared with cached tables below.
    InclusionContext parentContext = baseContext.deriveButDontCopyTypes();
    final ContextSignature signature = new ContextSignature(baseContext.getLanguageKind());
    parentContext.setSignatureBuilder(signature);
    
    InclusionContext savedContext = parentContext.deriveButDontCopyTypes();
    savedContext.setBaseFile(original);
    OCPreprocessingLexer lexer = new OCPreprocessingLexer(savedContext);

    // The lexer is bound to the host file for injected content and to the original file otherwise;
    // a base that is not an OCFile leaves the lexer unbound.
    final PsiFile baseFile = context != null ? context.getContainingFile() : original;
    if (baseFile instanceof OCFile) {
      lexer.setFile((OCFile)baseFile);
    }
    PsiBuilderFactory factory = PsiBuilderFactory.getInstance();
    PsiBuilder builder = factory.createBuilder(project, chameleon, lexer, getLanguage(), chameleon.getChars());
    
    ASTNode result = doParse(chameleon, builder);
    
    parentContext.setSignatureBuilder(null);

    // Code fragments and non-OC files get no symbol table; a project flag set to true turns
    // caching off, and null counts as allowed.
    if (file instanceof OCFile && !(file instanceof OCCodeFragment)) {
      final Boolean cacheAllowed = project.getUserData(FileSymbolTablesCache.SYMBOL_CACHE_NOT_ALLOWED);
      if ((cacheAllowed == null || !cacheAllowed) && FileSymbolTablesCache.isAvailableInProject(project)) {
        final FileSymbolTablesCache tablesCache = FileSymbolTablesCache.getInstance(project);
        // A cached table with an equal signature is reused as is, which skips building symbols
        // entirely.
        for (FileSymbolTable incache : tablesCache.allTablesForFile((OCFile)file)) {
          if (incache.getSignature().equals(signature)) {
            ((OCFile)file).setSymbolTable(incache);
            // The chameleon's contents are the children of the parsed root, so the first child is
            // returned on every path.
            return result.getFirstChildNode();
          }
        }

        final FileSymbolTable table = new FileSymbolTable((OCFile)file, signature, tablesCache);

        Processor<OCSymbol> symbolBuilder = new Processor<OCSymbol>() {
          @Override
          public boolean process(OCSymbol symbol) {
            table.append(symbol);
            return true;
          }
        };
        OCBuilderDriver<ASTNode> builderDriver = new OCBuilderDriver<ASTNode>(((OCFile)file), baseContext, file.getText(), new ASTStructure(result), OCBuilderDriver.AST_NAMED_NODE_STRUCTURE, symbolBuilder);

        builderDriver.processDeclarationsList(result);

        // Checked again after building, and an existing table with an equal signature wins over
        // the new one, which is then dropped without being registered.
        for (FileSymbolTable incache : tablesCache.allTablesForFile((OCFile)file)) {
          if (incache.getSignature().equals(table.getSignature())) {
            ((OCFile)file).setSymbolTable(incache);
            return result.getFirstChildNode();
          }
        }
      
        tablesCache.addTableForFile(((OCFile)file), table);
        ((OCFile)file).setSymbolTable(table);
      }
    }
    
    return result.getFirstChildNode();
  }

  /**
   * Non-physical files start from the initial project context. An OC file outside the precompiled
   * header's set derives from that precompiled context. A header file that is not STL-like, asked
   * with searchForHeaderRoot, is also preprocessed in the context of the first source file found
   * including it. Files inside the set start from initialForFile with the precompiled headers file
   * as base, when one exists.
   */
  public static InclusionContext basicContext(final PsiFile file, boolean searchForHeaderRoot) {
    final Project project = file.getProject();
    final PsiFile original = file.getOriginalFile();
    if (!file.getOriginalFile().isPhysical()) {
      return InclusionContext.initial(project);
    }
    if (original instanceof OCFile) {
      OCLanguageKind kind = ((OCFile)original).getKind();
      final InclusionContext.PrecompiledContext precompiled = InclusionContext.getPrecompiledHeaderContext(project, kind);
      if (!precompiled.contains(original)) {
        final InclusionContext inclusionContext = precompiled.getContext().derive();
        if (((OCFile)original).isHeader() && !((OCFile)original).isStlLikeHeader() && searchForHeaderRoot) {
          processRootThatIncludes(project, (OCFile)original, new Processor<OCFile>() {
            @Override
            public boolean process(OCFile importHolder) {
              inclusionContext.preprocessContextOf(importHolder, (OCFile)original);
              // Returning false has no effect, because processRootThatIncludes ignores the
              // processor's result and stops on its own after the first source includer.
              return false;
            }
          });
        }
        return inclusionContext;
      }
      final InclusionContext inclusionContext = InclusionContext.initialForFile((OCFile)file);
      final OCFile pch = InclusionContext.getPrecompiledHeadersFile(project);
      if (pch != null) {
        inclusionContext.setBaseFile(pch);
        inclusionContext.preprocessContextOf(pch, (OCFile)file);
      }
      return inclusionContext;
    }
    return InclusionContext.initial(project);
  }

  /**
   * Breadth-first search upward through includers. Each round visits the include symbols that
   * target the current headers. Includers that are headers, or null, go into the next round. The
   * first includer with a source-code file name is passed to the processor and ends the search.
   * The processed set stops cycles: if a.h includes b.h and b.h includes a.h, each is visited
   * once.
   */
  public static void processRootThatIncludes(Project project, final OCFile original, final Processor<OCFile> processor) {
    ArrayList<OCFile> workset = new ArrayList<OCFile>();
    HashSet<OCFile> processed = new HashSet<OCFile>();
    workset.add(original);
    while (!workset.isEmpty()) {
      ArrayList<OCFile> nextWorkset = new ArrayList<OCFile>();
      for (final OCFile header : workset) {
        if (header == null) continue;
        VirtualFile virtualFile = header.getVirtualFile();
        if (virtualFile != null && processed.add(header)) {
          final ArrayList<OCFile> finalNextWorkset = nextWorkset;
          // Returns at once when processIncludeSymbols yields false; the visitor returns false
          // only after handing a source includer to the processor.
          final boolean stop = !FileSymbolTable.processIncludeSymbols(project, new Processor<OCIncludeSymbol>() {
            @Override
            public boolean process(OCIncludeSymbol symbol) {
              final OCFile importHolder = symbol.getContainingOCFile();
              if (importHolder == null || importHolder.getVirtualFile() == null || !OCFileImpl.isSourceCodeFile(importHolder.getVirtualFile().getName())) {
                // Null holders are queued too, but the null check at the top of the next round
                // skips them.
                finalNextWorkset.add(importHolder);
                return true;
              }
              processor.process(importHolder);
              return false;
            }
          }, virtualFile, false);
          if (stop) {
            return;
          }
        }
      }
      workset = nextWorkset;
    }
  }

  /**
   * Overridable hook; by default OCParser builds the tree for the chameleon's own element type.
   */
  protected ASTNode doParse(final ASTNode chameleon, final PsiBuilder builder) {
    return new OCParser().parse(chameleon.getElementType(), builder);
  }
}
