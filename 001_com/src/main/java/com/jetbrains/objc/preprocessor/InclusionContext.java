/*
 * Tracks C-family preprocessor state while walking include chains: macro definitions, the #undef
 * list, the type-name scope (OCTypedefsScope) and which files were processed. Contexts form a
 * parent chain, so derive() creates a child whose macro and processed-file lookups fall back to
 * its ancestors. A per-project root context is built once from the active build configuration,
 * then derived for each file or language kind. preprocessInclude walks a file's symbol table,
 * recursing into includes, applying define/undef and registering type names. ContextSignature
 * checks test the current macro state and are memoized until any macro change, while
 * precompiled-header contexts are cached per project and discarded by onPrecompiledContextChange.
 */
package com.jetbrains.objc.preprocessor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyKey;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiManagerEx;
import com.intellij.psi.impl.file.impl.FileManager;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.FileContentUtil;
import com.intellij.util.NotNullFunction;
import com.intellij.util.Processor;
import com.intellij.util.containers.HashSet;
import com.intellij.util.indexing.IndexingDataKeys;
import com.jetbrains.cidr.OCCompilerSettings;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.execution.BuildConfigurationManager;
import com.jetbrains.cidr.frameworks.ApplePlatform;
import com.jetbrains.cidr.frameworks.SdkFileSystemItem;
import com.jetbrains.cidr.frameworks.buildSystem.ArchitectureValue;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.lexer.OCLexer;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCLanguageKind;
import com.jetbrains.objc.psi.impl.OCFileImpl;
import com.jetbrains.objc.psi.resolve.OCFileReferenceHelper;
import com.jetbrains.objc.symbols.ContextSignature;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCIncludeSymbol;
import com.jetbrains.objc.symbols.OCMacroSymbol;
import com.jetbrains.objc.symbols.OCNamespaceSymbol;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;
import com.jetbrains.objc.symbols.OCUndefMacroSymbol;
import com.jetbrains.objc.symbols.OCUsingSymbol;

import gnu.trove.THashMap;
import gnu.trove.THashSet;
import gnu.trove.TIntHashSet;
import gnu.trove.TObjectIntProcedure;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("HardCodedStringLiteral")
public class InclusionContext {

  /**
   * Defined in the project root context from the deployment targets, with values such as
   * "__IPHONE_6_1".
   */
  public final static String IPHONE_OS_VERSION_MIN_REQUIRED = "__IPHONE_OS_VERSION_MIN_REQUIRED";
  public final static String MAC_OS_X_VERSION_MIN_REQUIRED = "__MAC_OS_X_VERSION_MIN_REQUIRED";

  /**
   * Language macros set by defineCompilerMacro according to the language kind.
   */
  private static final String CPLUSPLUS_LANGUAGE_MACRO = "__cplusplus";
  private static final String OBJC_LANGUAGE_MACRO = "__OBJC__";
  private static final String OBJC2_LANGUAGE_MACRO = "__OBJC2__";
  /**
   * GCC_C_LANGUAGE_STANDARD value that turns on __STRICT_ANSI__ in the root context.
   */
  private static final String ANSI_LANGUAGE_TYPE = "ansi";

  /**
   * Null for contexts made without an active build configuration or through empty(); localDefine
   * then ignores every call and getProject returns null.
   */
  @Nullable 
  private final SdkFileSystemItem mySdk;

  /**
   * Macros defined at this level only; names missing here are looked up in the parent chain.
   */
  private final Map<String, OCMacroSymbol> mySubstitutions = new THashMap<String, OCMacroSymbol>();
  /**
   * A new scope built from the parent's (derive), the parent's own instance
   * (deriveButDontCopyTypes), or a fresh scope for a root context.
   */
  private final OCTypedefsScope myTypedefs;

  /**
   * Files processed at this level; isProcessed also consults every ancestor.
   */
  private final Set<OCFile> myProcessedFiles = new THashSet<OCFile>();
  /**
   * Hash codes of the FileSymbolTables already walked at this level, so a file reached again with
   * an identical table is not walked twice.
   */
  private final TIntHashSet myProcessedTables = new TIntHashSet();

  /**
   * Set only through pchWasIncluded; isPchWasIncluded also reports true when any ancestor set it.
   */
  private boolean myPchWasIncluded = false;
  
  public boolean isPchWasIncluded() {
    return myPchWasIncluded || myParentContext != null && myParentContext.isPchWasIncluded();
  }

  public void pchWasIncluded() {
    myPchWasIncluded = true;
  }

  /**
   * Defines every entry of a list-valued build setting, each parsed as NAME or NAME=VALUE.
   */
  private static void localDefineFromProjectSettings(InclusionContext context, BuildConfiguration config, String settingName) {
    for (String each : config.getBuildSetting(settingName).getStringList()) {
      localDefineFromKeyValuePair(context, each);
    }
  }

  /**
   * An entry without '=' defines NAME as "1"; otherwise the name before the first '=' is trimmed
   * and the rest is kept as is. Example: "FOO" gives FOO="1", "DEBUG=2" gives DEBUG="2", "A=b=c"
   * gives A="b=c".
   */
  private static void localDefineFromKeyValuePair(InclusionContext context, String each) {
      int eqIndex = each.indexOf('=');
      if (eqIndex == -1) {
        context.localDefine(each, "1");
      } else {
        final String name = each.substring(0, eqIndex).trim();
        context.localDefine(name, each.substring(eqIndex + 1, each.length()));
      }
    }

  /**
   * Set of signatures with which this context already conformed
   */
  private final TIntHashSet myConformedSignatures = new TIntHashSet();
  
  /**
   * Applied to each entry of sig.definitions (macro name to expected substitution hash); returns
   * false, ending forEachEntry, when the macro is undefined or its substitution hash differs. It
   * queries with notify=false so the check never reaches a SignatureBuilder.
   */
  private final TObjectIntProcedure<String> mySignatureValidator = new TObjectIntProcedure<String>() {
    public boolean execute(String key, int value) {
      OCMacroSymbol definition = getDefinition(key, false);
      if (definition == null) return false;
      return definition.getSubstitution().hashCode() == value;
    }
  };

  /**
   * On success the signature hash is remembered so tryConformsTo can answer from the cache;
   * failures are not remembered and are recomputed on each call.
   */
  public boolean calcConformsTo(ContextSignature sig) {
    final int code = sig.hashCode();
    if (!_conformsTo(sig)) return false;
    myConformedSignatures.add(code);
    return true;
  }

  /**
   * Cache lookup only: returns false for a signature not confirmed since the last resetCache, even
   * if it would conform.
   */
  public boolean tryConformsTo(ContextSignature sig) {
    final int code = sig.hashCode();
    return myConformedSignatures.contains(code);
  }

  /**
   * A signature conforms when its language kind matches (ignored if this context has none), every
   * name in defined is defined, every name in notDefined is not, and each recorded substitution
   * hash matches.
   */
  private boolean _conformsTo(ContextSignature sig) {
    if (myLanguageKind != null && myLanguageKind != sig.languageKind) return false;
    for (String m : sig.defined) {
      if (defined(m, false)) continue;
      return false;
    }
    for (String m : sig.notDefined) {
      if (!defined(m, false)) continue;
      return false;
    }

    return sig.definitions.forEachEntry(mySignatureValidator);
  }

  /**
   * Null for root contexts (the project root and empty()); all fallback lookups walk this chain.
   */
  private final InclusionContext myParentContext;
  private PsiFile myBaseFile;
  private OCLanguageKind myLanguageKind;
  /**
   * Optional listener told about macro queries made through the public defined and getDefinition.
   */
  private SignatureBuilder mySignatureBuilder = null;

  /**
   * Names #undef'd at this level; they hide definitions from ancestors because lookups check this
   * set before mySubstitutions and the parent, and define removes the name again.
   */
  private final Set<String> myUndefList = new THashSet<String>();

  /**
   * One helper instance shared by every context for include path resolution.
   */
  private final static OCFileReferenceHelper ourHelper = new OCFileReferenceHelper();

  /**
   * Project root context, computed on first access and kept in project user data until
   * onPrecompiledContextChange clears it. It starts with the built-in macro table and then adds
   * defines from the active build configuration; callers work on children derived from it.
   */
  private static final NotNullLazyKey<InclusionContext, Project> INITIAL_IN_PROJECT = NotNullLazyKey.create("INITIAL_IN_PROJECT", new NotNullFunction<Project, InclusionContext>() {
    @NotNull
    public InclusionContext fun(Project project) {
      final BuildConfiguration config = BuildConfigurationManager.getInstance(project).getActiveConfiguration();
      // Without an active configuration mySdk is null, so every localDefine below would be ignored
      // and only the built-in table remains.
      final InclusionContext c = new InclusionContext(config == null ? null : new SdkFileSystemItem(config.getSdk(), project), null);
      c.mySubstitutions.putAll(OCBuiltInMacros.builtinsTable());
      if (config != null) {
        // Architecture defines come first; later settings with the same name overwrite them
        // because each define is a map put.
        for (ArchitectureValue each : config.getBuildArchitectures()) {
          for (Map.Entry<String, String> eachDef : each.getDefines().entrySet()) {
            c.localDefine(eachDef.getKey(), eachDef.getValue());
          }
        }

        ApplePlatform.Type platformType = config.getSdk().getPlatformType();
        String baseSdkVersion = config.getSdk().getBaseSdk().getVersionString();

        // The base SDK version is used as fallback only on the macOS platform. Example: target
        // "10.8.2" defines __MAC_OS_X_VERSION_MIN_REQUIRED as "__MAC_10_8".
        String target = config.getBuildSetting("MACOSX_DEPLOYMENT_TARGET").getString();
        if (StringUtil.isEmpty(target) && platformType == ApplePlatform.Type.MACOS) {
          target = baseSdkVersion;
        }
        if (!StringUtil.isEmpty(target)) {
          c.localDefine(MAC_OS_X_VERSION_MIN_REQUIRED, "__MAC_" + getMajorAndMinorVersion(target));
        }

        // Same rule for iOS, falling back for device and simulator platforms; "6.1" gives
        // "__IPHONE_6_1".
        target = config.getBuildSetting("IPHONEOS_DEPLOYMENT_TARGET").getString();
        if (StringUtil.isEmpty(target) && (platformType == ApplePlatform.Type.IOS || platformType == ApplePlatform.Type.IOS_SIMULATOR)) {
          target = baseSdkVersion;
        }
        if (!StringUtil.isEmpty(target)) {
          c.localDefine(IPHONE_OS_VERSION_MIN_REQUIRED, "__IPHONE_" + getMajorAndMinorVersion(target));
        }

        final String definitions = "GCC_PREPROCESSOR_DEFINITIONS";
        localDefineFromProjectSettings(c, config, definitions);
        // Only OTHER_CFLAGS entries starting with -D are used; "-DFOO=2" defines FOO="2" through
        // the same NAME=VALUE parsing.
        for (String each : config.getBuildSetting("OTHER_CFLAGS").getStringList()) {
          if (each.startsWith("-D")) {
            localDefineFromKeyValuePair(c, each.substring(2));
          }
        }
        
        if (ANSI_LANGUAGE_TYPE.equals(config.getBuildSetting("GCC_C_LANGUAGE_STANDARD").getString())) {
          c.localDefine("__STRICT_ANSI__", "1");
        }

        // An unset setting (null) counts as enabled.
        final Boolean setting = config.getBuildSetting("GCC_ENABLE_CPP_EXCEPTIONS").getBoolean();
        if (setting == null || setting) {
          c.localDefine("__EXCEPTIONS", "1");
        }

        if ("libc++".equals(config.getBuildSetting("CLANG_CXX_LIBRARY").getString())) {
          c.localDefine("__GXX_EXPERIMENTAL_CXX0X__", "1");
        }

        if (OCCompilerSettings.isClang3OrHigher(project)) {
          c.localDefine("__clang__", "1");
        }

        // Features become "__APPCODE__"-prefixed macros, e.g. __APPCODE__cxx_nullptr = "1".
        if (OCCompilerSettings.isClang4OrHigher(project)) {
          c.localDefineFeature("cxx_nullptr");
          c.localDefineFeature("cxx_rtti");
          c.localDefineFeature("cxx_strong_enums");
          c.localDefineFeature("cxx_decltype");
          c.localDefineFeature("cxx_lambdas");
          c.localDefineFeature("cxx_rvalue_references");
          c.localDefineFeature("is_base_of");
        }
      }
      
      return c;
    }
  });

  /**
   * Keeps at most the first two dot-separated components and turns dots into underscores: "10.8.2"
   * gives "10_8", "6.1" gives "6_1", and "7" (no dot) is returned unchanged.
   */
  private static String getMajorAndMinorVersion(String target) {
    int pos = target.indexOf('.');
    if (pos == -1) {
      return target;
    }
    pos = target.indexOf('.', pos + 1);
    if (pos != -1) {
      target = target.substring(0, pos);
    }
    return StringUtil.replace(target, ".", "_");
  }

  public InclusionContext(@Nullable SdkFileSystemItem sdk, InclusionContext parentContext) {
    this(sdk, parentContext, true);
  }

  /**
   * copyTypes chooses between a new typedef scope built from the parent's and sharing the parent's
   * instance, in which case type names registered through the child land in the parent's scope
   * too.
   */
  public InclusionContext(SdkFileSystemItem sdk, InclusionContext parentContext, boolean copyTypes) {
    mySdk = sdk;
    myParentContext = parentContext;
    if (myParentContext != null) {
      myTypedefs = copyTypes ? new OCTypedefsScope(parentContext.myTypedefs) : parentContext.myTypedefs;
    }
    else {
      myTypedefs = new OCTypedefsScope();
    }
  }
  
  /**
   * Works on a child of the cached root so per-file defines never touch the shared root maps; the
   * language kind is set, then its language macros are defined.
   */
  private static InclusionContext initial(Project project, OCLanguageKind kind) {
    final InclusionContext result = INITIAL_IN_PROJECT.getValue(project).derive();
    result.setBaseLanguageKind(kind);
    result.defineCompilerMacro(kind);
    return result;
  }

  /**
   * Drops the cached root, PCH file and all four precompiled contexts so they rebuild lazily on
   * next access, then reparses project files. Nothing happens for a disposed project.
   */
  public static void onPrecompiledContextChange(Project project) {
    if (project.isDisposed()) {
      return;
    }
    project.putUserData(INITIAL_IN_PROJECT, null);
    project.putUserData(PREP_FILE, null);
    project.putUserData(PREP_CONTEXT_C, null);
    project.putUserData(PREP_CONTEXT_OBJ_C, null);
    project.putUserData(PREP_CONTEXT_CPP, null);
    project.putUserData(PREP_CONTEXT_OBC_CPP, null);

    
    // Copied into a mutable set because files are removed through the iterator below.
    Collection<VirtualFile> files = new HashSet<VirtualFile>(XcodeMetaData.getInstance(project).getProjectFiles());

    for (Iterator<VirtualFile> iterator = files.iterator(); iterator.hasNext(); ) {
      VirtualFile file = iterator.next();

      final FileManager psi = ((PsiManagerEx)PsiManager.getInstance(project)).getFileManager();
      PsiFile cached = file.isValid() ? psi.getCachedPsiFile(file) : null;
      // Only files whose cached PSI is an OC file with loaded contents stay in the set to be
      // reparsed.
      if (!(cached instanceof OCFile && ((OCFileImpl)cached).isContentsLoaded())) {
        iterator.remove();
      }
    }

    FileContentUtil.reparseFiles(project, files, false);
  }

  /**
   * C++ kinds get __cplusplus = 201103L, Objective-C kinds get __OBJC__ and __OBJC2__ = 1, and
   * Objective-C++ gets all three; via localDefine, so nothing is defined when mySdk is null.
   */
  public void defineCompilerMacro(OCLanguageKind kind) {
    if (kind.isCpp()) {
      localDefine( CPLUSPLUS_LANGUAGE_MACRO, "201103L");
    }

    if (kind.isObjC()) {
      localDefine(OBJC_LANGUAGE_MACRO, "1");
      localDefine(OBJC2_LANGUAGE_MACRO, "1");
    }
  }

  public static InclusionContext initial(Project project) {
    return initial(project, XcodeMetaData.getInstance(project).getProjectKind());
  }

  public static InclusionContext initialForFile(OCFile file) {
    return initial(file.getProject(), file.getKind());
  }

  /**
   * Held in a Ref so getPrecompiledHeadersFile can replace an invalidated file in place without
   * clearing the key.
   */
  private final static NotNullLazyKey<Ref<OCFile>, Project> PREP_FILE = NotNullLazyKey.create("PREP_FILE", new NotNullFunction<Project, Ref<OCFile>>() {
    @NotNull
    public Ref<OCFile> fun(Project project) {
      final Ref<OCFile> ref = Ref.create(calcPCH(project));
      return ref;
    }
  });

  /**
   * Null for a null project or when no prefix header is found. A cached file that became invalid
   * is recomputed, but a cached null stays until onPrecompiledContextChange clears the key.
   */
  @Nullable
  public static OCFile getPrecompiledHeadersFile(Project project) {
    if (project != null) {
      Ref<OCFile> answer = PREP_FILE.getValue(project);
      OCFile file = answer.get();
      if (file != null && !file.isValid()) {
        answer.set(calcPCH(project));
      }
      return answer.get();
    }
    return null;
  }

  public PsiFile getBaseFile() {
    return myBaseFile;
  }

  /**
   * Resolves GCC_PREFIX_HEADER through the local file system to PSI, returning null at any missing
   * step or when the PSI is not an OCFile.
   */
  @Nullable
  private static OCFile calcPCH(@Nullable Project project) {
    if (project == null) return null;
    final BuildConfiguration config = BuildConfigurationManager.getInstance(project).getActiveConfiguration();
    if (config == null) return null;
    final String pchPath = config.getBuildSetting("GCC_PREFIX_HEADER").getAbsolutePath();
    if (pchPath == null) return null;
    final VirtualFile pchFile = LocalFileSystem.getInstance().findFileByPath(pchPath);
    if (pchFile == null || !pchFile.isValid()) return null;
    final PsiFile pchPsi = PsiManager.getInstance(project).findFile(pchFile);
    return (pchPsi instanceof OCFile) ? (OCFile)pchPsi : null;
  }

  /**
   * No SDK and no parent: no built-in macros and localDefine does nothing, while define and undef
   * still work.
   */
  public static InclusionContext empty() {
    return new InclusionContext(null, null);
  }

  /**
   * Example: "cxx_lambdas" defines __APPCODE__cxx_lambdas = "1".
   */
  private void localDefineFeature(String feature) {
    localDefine("__APPCODE__" + feature, "1");
  }

  /**
   * Unlike define, leaves the undef list alone; ignored when there is no SDK or when
   * OCBuiltInMacros.canBeDefined rejects the name.
   */
  private void localDefine(final String name, String value) {
    if (mySdk != null && OCBuiltInMacros.canBeDefined(name)) {
      mySubstitutions.put(name, new OCMacroSymbol(mySdk.getProject(), null, 0, name, null, value));
      resetCache();
    }
  }

  /**
   * Asserted for root contexts because a child's map holds only its own additions; the returned
   * map is this context's live map.
   */
  public Map<String, OCMacroSymbol> getSubstitutions() {
    assert myParentContext == null : "Operation is only supported for initial context";
    return mySubstitutions;
  }

  public OCTypedefsScope getTypedefsScope() {
    return myTypedefs;
  }

  /**
   * The child shares SDK, base file and language kind, starts with empty macro, undef and
   * processed sets, and gets a typedef scope built from this one's.
   */
  public InclusionContext derive() {
    final InclusionContext result = new InclusionContext(mySdk, this);
    result.myBaseFile = myBaseFile;
    result.myLanguageKind = myLanguageKind;
    return result;
  }

  /**
   * Same as derive except the child writes type names into this context's typedef scope.
   */
  public InclusionContext deriveButDontCopyTypes() {
    final InclusionContext result = new InclusionContext(mySdk, this, false);
    result.myBaseFile = myBaseFile;
    result.myLanguageKind = myLanguageKind;
    return result;
  }

  /**
   * The undef entry is cleared even when canBeDefined rejects the name, so a parent's definition
   * becomes visible again; the conformance cache is always reset.
   */
  public void define(OCMacroSymbol def) {
    final String name = def.getName();
    myUndefList.remove(name);
    if (OCBuiltInMacros.canBeDefined(name)) {
      mySubstitutions.put(name, def);
    }
    resetCache();
  }

  /**
   * Builds a macro symbol with an empty parameter list; the project is null for contexts without
   * an SDK.
   */
  public void define(String def, String content) {
    define(new OCMacroSymbol(getProject(), null, 0, def, Collections.<String>emptyList(), content));
  }

  /**
   * Any macro change may alter conformance, so every memoized signature is dropped.
   */
  private void resetCache() {
    myConformedSignatures.clear();
  }

  /**
   * Recorded in the undef list even when canBeDefined rejects the name, so lookups here and in
   * descendants report it undefined.
   */
  public void undef(String name) {
    myUndefList.add(name);
    if (OCBuiltInMacros.canBeDefined(name)) {
      mySubstitutions.remove(name);
    }
    resetCache();
  }

  public boolean defined(String name) {
    return defined(name, true);
  }

  /**
   * The notify flag is passed up the chain, so every level that has a SignatureBuilder reports its
   * own answer.
   */
  private boolean defined(String name, boolean notify) {
    final boolean answer = _defined(name, notify);
    if (notify && mySignatureBuilder != null) {
      mySignatureBuilder.defined(name, answer);
    }
    return answer;
  }
  
  /**
   * Order is own undef list, own substitutions, then parent. Example: parent defines FOO and child
   * undefs it, so the child answers false while the parent still answers true.
   */
  private boolean _defined(String name, boolean notify) {
    if (myUndefList.contains(name)) return false;
    OCMacroSymbol local = mySubstitutions.get(name);
    if (local != null) return true;
    return (myParentContext != null && myParentContext != this && myParentContext.defined(name, notify));
  }

  @Nullable
  public OCMacroSymbol getDefinition(String id) {
    return getDefinition(id, true);
  }
  
  /**
   * The builder is told only about definitions that were found.
   */
  @Nullable
  private OCMacroSymbol getDefinition(String id, boolean notify) {
    final OCMacroSymbol answer = _definition(id, notify);
    if (notify && answer != null && mySignatureBuilder != null) {
      mySignatureBuilder.definition(id, answer);
    }
    return answer;
  }
  
  @Nullable
  private OCMacroSymbol _definition(String id, boolean notify) {
    if (myUndefList.contains(id)) return null;
    OCMacroSymbol local = mySubstitutions.get(id);
    if (local != null) return local;
    return myParentContext != null && myParentContext != this ? myParentContext.getDefinition(id, notify) : null;
  }

  public boolean isProcessed(OCFile ocFile) {
    return myProcessedFiles.contains(ocFile) || (myParentContext != null && myParentContext.isProcessed(ocFile));
  }

  /**
   * Union of VirtualFiles for files processed anywhere in the chain; files without a VirtualFile
   * are skipped.
   */
  public Collection<? extends VirtualFile> getProcessedFiles() {
    Set<VirtualFile> files = new THashSet<VirtualFile>();
    if (myParentContext != null) {
      files.addAll(myParentContext.getProcessedFiles());
    }
    for (OCFile file : myProcessedFiles) {
      VirtualFile vFile = getVirtualFile(file);
      if (vFile != null) {
        files.add(vFile);
      }
    }
    return files;
  }
  
  public void setBaseFile(PsiFile baseFile) {
    myBaseFile = baseFile;
  }

  public OCLanguageKind getLanguageKind() {
    return myLanguageKind;
  }

  public void setBaseLanguageKind(OCLanguageKind baseLanguageKind) {
    myLanguageKind = baseLanguageKind;
  }

  public void setSignatureBuilder(SignatureBuilder signatureBuilder) {
    mySignatureBuilder = signatureBuilder;
  }

  @Nullable
  private static VirtualFile toVFile(PsiFile file) {
    if (file == null) return null;
    return file.getVirtualFile();
  }
  
  @Nullable
  public VirtualFile resolveNextPath(OCIncludeSymbol.IncludePath path, PsiFile contextFile) {
    // Both file arguments receive the context file's VirtualFile.
    return ourHelper.resolveNextIncludedFile(contextFile.getProject(), toVFile(contextFile), toVFile(contextFile), path);
  }

  @Nullable
  public VirtualFile resolvePath(OCIncludeSymbol.IncludePath path, PsiFile contextFile) {
    return ourHelper.resolveIncludedFile(contextFile.getProject(), toVFile(contextFile), path);
  }

  @Nullable
  public VirtualFile resolveImportedFile(CharSequence directiveContent, PsiFile contextFile) {
    return resolvePath(extractPath(directiveContent), contextFile);
  }

  @Nullable
  public VirtualFile resolveNextImportedFile(CharSequence directiveContent, PsiFile contextFile) {
    return resolveNextPath(extractPath(directiveContent), contextFile);
  }

  /**
   * Lexes directive text and returns the first quoted or angle-bracketed path, the flag being true
   * for angle brackets. Example: `#import "Foo.h"` gives "Foo.h" with false, `#include
   * <UIKit/UIKit.h>` gives "UIKit/UIKit.h" with true; no path gives EMPTY.
   */
  public static OCIncludeSymbol.IncludePath extractPath(CharSequence content) {
    final OCLexer lexer = new OCLexer();
    lexer.start(content);
    // End offset of the last '<', kept at -1 until one is seen, so a '>' with no '<' before it
    // yields EMPTY.
    int ltstart = -1;
    while (true) {
      final IElementType tt = lexer.getTokenType();
      if (tt == null) break;
      if (tt == OCTokenTypes.STRING_LITERAL) {
        final int start = lexer.getTokenStart();
        final int end = lexer.getTokenEnd();
        // Empty quotes (length 2) or a literal not bounded by double quotes gives EMPTY.
        if (end - start <= 2 || content.charAt(start) != '\"' || content.charAt(end - 1) != '\"') {
          return OCIncludeSymbol.IncludePath.EMPTY;
        }
        return new OCIncludeSymbol.IncludePath(content.subSequence(start + 1, end - 1).toString(), false);
      } else if (tt == OCTokenTypes.LT) {
        ltstart = lexer.getTokenEnd();
      } else if (tt == OCTokenTypes.GT) {
        final int gtstart = lexer.getTokenStart();
        // EMPTY when no '<' came first or the brackets enclose at most one character.
        if (ltstart < 0 || gtstart - ltstart <= 1) {
          return OCIncludeSymbol.IncludePath.EMPTY;
        }
        return new OCIncludeSymbol.IncludePath(content.subSequence(ltstart, gtstart).toString(), true);
      }
      lexer.advance();
    }
    return OCIncludeSymbol.IncludePath.EMPTY;
  }
  
  @Nullable 
  public Project getProject() {
    return mySdk == null ? null : mySdk.getProject();
  }
  
  /**
   * Processes root's includes only until file is reached, so this context holds the state seen
   * where file is included.
   */
  public void preprocessContextOf(OCFile root, OCFile file) {
    preprocessInclude(root, true, file);
  }

  public void preprocessInclude(OCFile file, boolean once) {
    preprocessInclude(file, once, null);
  }
  
  public boolean preprocessInclude(OCFile file, final boolean once, @Nullable final OCFile breakOn) {
    if (file == null) return true;
    boolean isProcessed = isProcessed(file);
    if (once || file.isPragmaOnce()) {
      if (isProcessed) {
        return true;
      }
    }

    // Marked before walking so nested includes that reach the same file see it as processed.
    myProcessedFiles.add(file);
    // The table is obtained for this context, so the same file can yield different tables, and
    // hashes, under different macro states.
    final FileSymbolTable table = FileSymbolTable.forFile(file, this);
    if (table == null) return true;
    final int code = table.hashCode();
    // myProcessedTables holds only this level's tables, not ancestors'.
    if (isProcessed && myProcessedTables.contains(code)) return true;
    myProcessedTables.add(code);

    // Local class so it can see file, breakOn and the enclosing context; each instance writes type
    // names into one scope, a nested one for namespace bodies.
    class Builder implements Processor<OCSymbol> {
      private final OCTypedefsScope myTypedefScope;

      public Builder(OCTypedefsScope typedefs) {
        myTypedefScope = typedefs;
      }

      public boolean process(OCSymbol symbol) {
        if (symbol instanceof OCIncludeSymbol) {
          final OCIncludeSymbol include = (OCIncludeSymbol)symbol;
          final VirtualFile targetFile = include.getTargetFile();
          final PsiFile psiFile = targetFile != null && targetFile.isValid() ? file.getManager().findFile(targetFile) : null;
          // Stops the walk when the include target is breakOn itself or a nested walk reached it;
          // unresolved or non-OC targets are skipped.
          if (psiFile instanceof OCFile && (psiFile.equals(breakOn) || !preprocessInclude((OCFile)psiFile, include.isOnce(), breakOn))) {
            return false;
          }
        }
        else if (symbol instanceof OCMacroSymbol) {
          // Macro symbols always go to the enclosing context, even inside namespace bodies.
          define((OCMacroSymbol)symbol);
        }
        else if (symbol instanceof OCUndefMacroSymbol) {
          undef(symbol.getName());
        }
        else {
          OCSymbolKind kind = symbol.getKind();
          // In C++ files namespaces, types, unqualified functions and using declarations feed the
          // scope; elsewhere only classes, typedefs and compatibility aliases do.
          if (file.isCpp()) {

            // A namespace with members gets a nested scope; the inner processor's return value is
            // discarded, so walking its body always continues.
            if (symbol instanceof OCNamespaceSymbol && ((OCNamespaceSymbol)symbol).getMembers() != null) {
              final OCTypedefsScope inner = myTypedefScope.defineNamespace(symbol.getName());
              final Builder innerProcessor = new Builder(inner);
              ((OCNamespaceSymbol)symbol).processMembers(null, new Processor<OCSymbol>() {
                public boolean process(OCSymbol s) {
                  innerProcessor.process(s);
                  return true;
                }
              });
              
              final Collection<OCUsingSymbol> usings = ((OCNamespaceSymbol)symbol).getNamespaceUsings();
              if (usings != null) {
                for (OCUsingSymbol namespaceMember : usings) {
                  innerProcessor.process(namespaceMember);
                }
              }
            }

            // Classes and compatibility aliases register as interfaces; other types as typedefs,
            // flagged as templates when a struct-like symbol is a template.
            if (kind.isType()) {
              if (kind.isClass() || kind == OCSymbolKind.COMPATIBILITY_ALIAS) {
                myTypedefScope.defineInterface(symbol.getName());
              }
              else {
                final boolean isTemplate = kind.isStructLike() && ((OCStructSymbol)symbol).isTemplateSymbol();
                myTypedefScope.defineTypedef(symbol.getName(), isTemplate);
              }
            } else if (symbol instanceof OCFunctionSymbol && ((OCFunctionSymbol)symbol).getQualifiedName().getQualifier() == null) {
              myTypedefScope.defineValue(symbol.getName(), ((OCFunctionSymbol)symbol).isTemplateSymbol());
            } else if (symbol instanceof OCUsingSymbol) {
              // Namespace using directives and symbol using declarations are stored separately
              // under their flattened qualified name.
              if (symbol.getKind() == OCSymbolKind.NAMESPACE_USING_SYMBOL) {
                myTypedefScope.defineNamespaceUsing(((OCUsingSymbol)symbol).getSymbolReference().getQualifiedName().flatten());
              } else {
                myTypedefScope.defineSymbolUsing(((OCUsingSymbol)symbol).getSymbolReference().getQualifiedName().flatten());
              }
            }
          } else {
            if (kind.isClassOrTypedef() || kind == OCSymbolKind.COMPATIBILITY_ALIAS) {
              if (kind.isClass() || kind == OCSymbolKind.COMPATIBILITY_ALIAS) {
                myTypedefScope.defineInterface(symbol.getName());
              }
              else {
                myTypedefScope.defineTypedef(symbol.getName(), false);
              }
            }
          }
        }
        return true;
      }
    }

    // Returns processFile's result, which reflects the Builder returning false when breakOn was
    // reached.
    return table.processFile(new Builder(myTypedefs));
  }

  /**
   * Receives every notified defined check with its answer, and each definition that was found.
   */
  public static interface SignatureBuilder {
    
    void defined(@NotNull String name, boolean defined);
    
    void definition(@NotNull String name, @NotNull OCMacroSymbol definition);
  }

  /**
   * Root context for one language kind after its prefix header was processed, plus the
   * VirtualFiles that walk touched, so contains can tell whether a file was already covered.
   */
  public static class PrecompiledContext {
    private final InclusionContext context;
    /**
     * Filled once when the context is built; contains maps its argument through getVirtualFile
     * before checking.
     */
    private final Set<VirtualFile> processedFiles = new THashSet<VirtualFile>();

    public PrecompiledContext(Project project, OCLanguageKind kind) {
      this.context = InclusionContext.initial(project, kind);
    }

    public InclusionContext getContext() {
      return context;
    }

    public boolean contains(PsiFile file) {
      return processedFiles.contains(getVirtualFile(file));
    }
  }

  /**
   * One lazily built precompiled context per language kind, cleared by onPrecompiledContextChange.
   */
  private final static NotNullLazyKey<PrecompiledContext, Project> PREP_CONTEXT_C = NotNullLazyKey.create("PREP_CONTEXT_C", getPrecompiledContextConstructor(OCLanguageKind.C));
  private final static NotNullLazyKey<PrecompiledContext, Project> PREP_CONTEXT_OBJ_C = NotNullLazyKey.create("PREP_CONTEXT_OBJ_C", getPrecompiledContextConstructor(OCLanguageKind.OBJ_C));
  private final static NotNullLazyKey<PrecompiledContext, Project> PREP_CONTEXT_OBC_CPP = NotNullLazyKey.create("PREP_CONTEXT_OBJ_CPP", getPrecompiledContextConstructor(OCLanguageKind.OBJ_CPP));
  private final static NotNullLazyKey<PrecompiledContext, Project> PREP_CONTEXT_CPP = NotNullLazyKey.create("PREP_CONTEXT_CPP", getPrecompiledContextConstructor(OCLanguageKind.CPP));

  /**
   * When a prefix header exists it becomes the base file, is processed once and its processed
   * files are recorded. The NOT_USED_IN_PRECOMPS definitions are added afterwards, so they miss
   * the header walk but affect files later preprocessed in this context.
   */
  private static NotNullFunction<Project, PrecompiledContext> getPrecompiledContextConstructor(final OCLanguageKind kind) {
    return new NotNullFunction<Project, PrecompiledContext>() {
      @NotNull
      public PrecompiledContext fun(Project project) {
        PrecompiledContext context = new PrecompiledContext(project, kind);
        OCFile pch = getPrecompiledHeadersFile(project);
        if (pch != null) {
          context.getContext().setBaseFile(pch);
          context.getContext().preprocessInclude(pch, true);
          context.processedFiles.addAll(context.getContext().getProcessedFiles());
        }
        final BuildConfiguration config = BuildConfigurationManager.getInstance(project).getActiveConfiguration();
        if (config != null) {
          final String definitions = "GCC_PREPROCESSOR_DEFINITIONS_NOT_USED_IN_PRECOMPS";
          localDefineFromProjectSettings(context.getContext(), config, definitions);
        }

        return context;
      }
    };
  }

  /**
   * Any kind other than these four returns null.
   */
  public static PrecompiledContext getPrecompiledHeaderContext(@NotNull Project project, @NotNull OCLanguageKind kind) {
    switch (kind) {
      case OBJ_C: return PREP_CONTEXT_OBJ_C.getValue(project);
      case CPP: return PREP_CONTEXT_CPP.getValue(project);
      case OBJ_CPP: return PREP_CONTEXT_OBC_CPP.getValue(project);
      case C: return PREP_CONTEXT_C.getValue(project);
      default:
        //noinspection ConstantConditions
        return null;
    }
  }

  /**
   * Prefers the original file's VirtualFile and falls back to the one stored in the PSI user data
   * under IndexingDataKeys.VIRTUAL_FILE.
   */
  @Nullable
  public static VirtualFile getVirtualFile(PsiFile file) {
    if (file == null) return null;
    VirtualFile vFile = file.getOriginalFile().getVirtualFile();
    return vFile != null ? vFile : file.getUserData(IndexingDataKeys.VIRTUAL_FILE);
  }
}
