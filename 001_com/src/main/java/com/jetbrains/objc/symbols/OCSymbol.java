/*
 * Base type for Objective-C code-model symbols, each keeping a project, a file, a packed "complex"
 * offset, a name and a list of attribute strings. A symbol finds its PSI element lazily:
 * locateDefinition maps the stored offset back into the file's PSI tree, and navigation, data
 * lookup and presentation build on that lookup. Related declarations of the same name come from
 * FileSymbolTable, filtered to the exact same symbol class. Attribute strings drive the
 * deprecation, availability and deployment-target checks, the last of which compares packed
 * version strings against the active build configuration.
 */
package com.jetbrains.objc.symbols;

import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.PsiElementNavigationItem;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.FileStatusManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.ForeignLeafPsiElement;
import com.intellij.util.CommonProcessors;
import com.intellij.util.FilteringProcessor;
import com.intellij.util.Processor;
import com.intellij.util.PsiNavigateUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.execution.BuildConfigurationManager;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCUnknownType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class OCSymbol<T extends PsiElement>
  implements PsiElementNavigationItem, Comparable<OCSymbol>, DataProvider, Serializable, ProjectAndVirtualFileOwner
{
  public static final String UNNAMED = "<unnamed>";

  private static final String ATTRIBUTE_DEPRECATED = "deprecated";
  private static final String ATTRIBUTE_UNAVAILABLE = "unavailable";
  private static final String ATTRIBUTE_TRANSPARENT_UNION = "transparent_union";
  private static final String ATTRIBUTE_FORBIDDEN_BY_ARC = ATTRIBUTE_UNAVAILABLE + "(\"not available in automatic reference counting mode\")";
  public static final String ATTRIBUTE_UNUSED = "unused";
  public static final String ATTRIBUTE_UNUSED_MACRO = "__" + ATTRIBUTE_UNUSED;
  public static final String ATTRIBUTE_MIN_IOS_VERSION = "__min_ios_version_";
  public static final String ATTRIBUTE_MIN_MACOS_VERSION = "__min_macos_version_";
  public static final String ATTRIBUTE_IBOUTLET = "IBOutlet";
  public static final String ATTRIBUTE_IBACTION = "IBAction";
  public static final String ATTRIBUTE_RETURNS_RETAINED = "ns_returns_retained";
  public static final String ATTRIBUTE_RETURNS_RETAINED_MACRO = "NS_RETURNS_RETAINED";

  /**
   * Keeps only symbols whose kind reports a predefinition; processPredefinitions wraps its
   * processor with this filter.
   */
  public static final Condition<OCSymbol> PREDIFINITION_CONDITION = new Condition<OCSymbol>() {
    @Override
    public boolean value(OCSymbol symbol) {
      return symbol.isPredefinition();
    }
  };
  public static final Condition<OCSymbol> NON_PREDIFINITION_CONDITION = new Condition<OCSymbol>() {
    @Override
    public boolean value(OCSymbol symbol) {
      return !symbol.isPredefinition();
    }
  };
  /**
   * Keeps symbols that have a file or a nonzero text offset; a symbol with neither is filtered
   * out.
   */
  public static final Condition<OCSymbol> NON_FANTOM_SYMBOL_CONDITION = new Condition<OCSymbol>() {
    @Override
    public boolean value(OCSymbol symbol) {
      return symbol.getContainingFile() != null || symbol.getOffset() != 0;
    }
  };
  /**
   * Accepts symbols whose containing PSI file is an OCFile header; a missing, invalid or non-OC
   * file gives false.
   */
  public static final Condition<OCSymbol> HEADER_DECLARATION_CONDITION = new Condition<OCSymbol>() {
    @Override
    public boolean value(OCSymbol symbol) {
      final OCFile ocFile = symbol.getContainingOCFile();
      return ocFile != null && ocFile.isHeader();
    }
  };

  private static final long serialVersionUID = -3923187608851470657L;

  /**
   * Project and file are transient, so after deserialization they are null until init restores
   * them; every lookup below returns null or a default while they are missing.
   */
  @Nullable
  public transient Project myProject;
  @Nullable
  public transient VirtualFile myFile;
  /**
   * Packed offset as stored; getOffset derives the plain text offset from it with
   * OCSymbolOffsetUtil, while equality and locateDefinition use it as is.
   */
  public int myOffset;
  @NotNull
  public String myName;
  @NotNull
  public List<String> myAttributes;

  /**
   * A null name becomes UNNAMED, so myName is never null afterwards and isUnnamed can test for it.
   */
  public OCSymbol(@Nullable Project project, @Nullable VirtualFile file, int offset, @Nullable String name, @NotNull List<String> attributes) {
    myProject = project;
    myFile = file;
    myOffset = offset;
    myName = name == null ? UNNAMED : name;
    myAttributes = ContainerUtil.trimToSize(attributes);
  }

  public OCSymbol() {
  }

  /**
   * Needed after deserialization or the no-argument constructor, because the transient fields are
   * not restored otherwise.
   */
  public void init(Project project, VirtualFile file) {
    myProject = project;
    myFile = file;
  }

  @NotNull
  public OCType getType() {
    return OCUnknownType.INSTANCE;
  }

  public OCType getResolvedType() {
    return getType().resolve(getContainingOCFile());
  }

  public boolean isGlobal() {
    return false;
  }

  public boolean isTopLevel() {
    return isGlobal();
  }

  public boolean isPredefinition() {
    return getKind().isPredefinition();
  }

  @NotNull
  public List<String> getAttributes() {
    return myAttributes;
  }

  /**
   * When the current list is empty the given list is adopted as is and later additions go into it;
   * otherwise the new items are appended, which needs the existing list to accept additions.
   */
  public void addAttributes(List<String> attributes) {
    if (myAttributes.isEmpty()) {
      myAttributes = attributes;
    } else {
      myAttributes.addAll(attributes);
    }
  }

  public boolean isDefinition() {
    return false;
  }

  public boolean isUnnamed() {
    return UNNAMED.equals(myName);
  }

  protected Class<? extends T> getPsiElementClass() {
    return getKind().getPsiElementClass();
  }

  @Nullable
  public T locateDefinition() {
    return locateDefinition(getOffset(), getPsiElementClass());
  }

  @Override
  public Object getData(@NonNls String dataId) {
    if (LangDataKeys.PSI_ELEMENT.is(dataId)) {
      return locateDefinition();
    }
    return null;
  }

  /**
   * Starts at the leaf at the text offset and climbs its ancestors until one has the wanted class
   * and the same complex offset as this symbol. At each level it also tests the previous sibling
   * and that sibling's chain of last children. If nothing matches up to the file, it moves to the
   * previous leaf, and it continues only while that leaf is a ForeignLeafPsiElement.
   */
  @Nullable
  protected <T extends PsiElement> T locateDefinition(int offset, Class<T> elementClass) {
    if (myFile == null || myProject == null || !myFile.isValid()) {
      return null;
    }
    final PsiFile psiFile = PsiManager.getInstance(myProject).findFile(myFile);
    if (psiFile == null) {
      return null;
    }

    PsiElement cur = psiFile.findElementAt(offset);
    while (cur != null) {
      PsiElement elt = cur;
      // Both class and complex offset must match; a match on text offset alone is not enough to
      // identify the declaration.
      while (elt != null && (!elementClass.isInstance(elt) || OCSymbolOffsetUtil.getVirtualComplexOffset(elt) != getComplexOffset())) {
        PsiElement prev = elt.getPrevSibling();
        while (prev != null) {
          if (OCSymbolOffsetUtil.getVirtualComplexOffset(prev) == getComplexOffset() && elementClass.isInstance(prev)) {
            return (T)prev;
          }
          // Descends only along the rightmost children of the immediate previous sibling, not
          // across earlier siblings.
          prev = prev.getLastChild();
        }

        PsiElement parent = elt.getParent();
        // The walk stops below the file, so a PsiFile is never returned as a match.
        elt = parent instanceof PsiFile ? null : parent;
      }

      if (elt != null) {
        return (T)elt;
      }

      cur = OCElementUtil.getPrevLeaf(cur);
      if (!(cur instanceof ForeignLeafPsiElement)) {
        break;
      }
    }
    return null;
  }

  /**
   * Only symbols whose text offset lies strictly after start move; the shift is added to the
   * packed offset, so one at or before start keeps its position.
   */
  public void updateOffset(int start, int end, int lengthShift) {
    if (getOffset() > start) {
      myOffset += lengthShift;
    }
  }

  @Nullable
  public static PsiElement locateDefinition(@Nullable OCSymbol symbol) {
    return symbol != null ? symbol.locateDefinition() : null;
  }

  /**
   * Symbols whose definition cannot be found are dropped, so the result may be shorter than the
   * input.
   */
  public static List<PsiElement> locateDefinitions(List<? extends OCSymbol> symbols) {
    final List<PsiElement> result = new ArrayList<PsiElement>(symbols.size());
    for (OCSymbol symbol : symbols) {
      final PsiElement element = symbol.locateDefinition();
      if (element != null) {
        result.add(element);
      }
    }
    return result;
  }

  @Override
  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public String getSignature() {
    return myName;
  }

  @Nullable
  public TextRange getScope() {
    return null;
  }

  @NotNull
  public static String getSymbolName(@Nullable OCSymbol symbol) {
    return symbol == null ? UNNAMED : symbol.myName;
  }

  @NotNull
  public String getPresentableName() {
    return getName();
  }

  @Nullable
  protected String getLocationString() {
    return myFile == null ? null : myFile.getName();
  }

  public boolean isSynthetic() {
    return false;
  }

  @Override
  public String toString() {
    return getKind() + "[" + getName() + "]";
  }

  @NotNull
  public abstract OCSymbolKind getKind();

  /**
   * Strips a leading "<kind> " prefix from the presentable name: with kind "struct" and name
   * "struct Foo" the result is "Foo"; a name without the prefix is returned whole.
   */
  @NotNull
  public static String getTagOfStructLike(OCSymbol symbol) {
    final String prefix = symbol.getKind().getNameLowercase() + " ";
    final String name = symbol.getPresentableName();
    if (name.startsWith(prefix)) {
      return name.substring(prefix.length());
    }
    return name;
  }

  @NotNull
  public String getNameWithKindLowercase() {
    return getKind().getNameLowercase() + " '" + getPresentableName() + "'";
  }

  @NotNull
  public String getNameWithKindUppercase() {
    return getKind().getNameUppercase() + " '" + getPresentableName() + "'";
  }

  /**
   * For a predefinition, searches the project for a non-predefinition of the exact same class and
   * name, which may be null; any other symbol is its own definition.
   */
  @Nullable
  public OCSymbol getDefinitionSymbol() {
    if (isPredefinition()) {
      return findSymbolDefinition(myName, getClass(), myProject, myFile);
    } else {
      return this;
    }
  }

  /**
   * With no associated symbol it returns true without calling the processor; otherwise the
   * processor's answer is returned.
   */
  public boolean processAssociatedSymbols(Processor<OCSymbol> processor, boolean fromAssociatedParent) {
    final OCSymbol associatedSymbol = getAssociatedSymbol();
    return associatedSymbol == null || processor.process(associatedSymbol);
  }

  @Nullable
  public OCSymbol getAssociatedSymbol() {
    return null;
  }

  @Nullable
  public static <T extends OCSymbol> T findSymbolDefinition(String name, Class<T> symbolClass, Project project, VirtualFile context) {
    return findSymbolDefinition(name, symbolClass, project, context, null);
  }

  /**
   * Matches by exact class equality, so subclasses of symbolClass are rejected; the optional
   * condition is applied only after the class and predefinition tests pass.
   */
  @Nullable
  public static <T extends OCSymbol> T findSymbolDefinition(String name,
                                                            final Class<T> symbolClass,
                                                            Project project,
                                                            VirtualFile context,
                                                            @Nullable final Condition<T> condition) {
    //noinspection unchecked
    return (T)FileSymbolTable.findNearestTopLevelSymbol(project, name, new Condition<OCSymbol>() {
      @Override
      public boolean value(OCSymbol symbol) {
        return symbol.getClass().equals(symbolClass) && !symbol.isPredefinition() && (condition == null || condition.value((T)symbol));
      }
    }, context);
  }

  /**
   * FindFirstProcessor stops the walk at the first predefinition; the result is null when there is
   * none.
   */
  public OCSymbol getFirstPredefinition() {
    final CommonProcessors.FindFirstProcessor<OCSymbol> finder = new CommonProcessors.FindFirstProcessor<OCSymbol>();
    processPredefinitions(finder);
    return finder.getFoundValue();
  }

  public boolean processPredefinitions(Processor<OCSymbol> processor) {
    return processSameSymbols(new FilteringProcessor<OCSymbol>(PREDIFINITION_CONDITION, processor));
  }

  /** The same, for a place of the file: the declarations the project's tables hold. */
  public boolean processSameSymbols(final Processor<OCSymbol> processor, @Nullable PsiFile file) {
    return processSameSymbols(processor);
  }

  /**
   * Walks the project's top-level symbols named myName; symbols of another class return true so
   * the walk goes on, and only same-class ones reach the processor, whose false result ends the
   * walk.
   */
  public boolean processSameSymbols(final Processor<OCSymbol> processor) {
    return FileSymbolTable.processTopLevelSymbols(myProject, new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol symbol) {
        return symbol.getClass() != OCSymbol.this.getClass() || processor.process(symbol);
      }
    }, myName);
  }

  @Nullable
  public VirtualFile getContainingFile() {
    return myFile;
  }

  /**
   * Null when the file is absent, invalid, or its PSI is not an OCFile.
   */
  @Nullable
  public OCFile getContainingOCFile() {
    final VirtualFile virtualFile = getContainingFile();
    if (virtualFile == null || !virtualFile.isValid()) {
      return null;
    }
    PsiFile file = PsiManager.getInstance(getProject()).findFile(virtualFile);
    return file instanceof OCFile ? (OCFile)file : null;
  }

  public int getOffset() {
    return OCSymbolOffsetUtil.getTextOffset(myOffset);
  }

  public int getComplexOffset() {
    return myOffset;
  }

  /**
   * Without a project the status is NOT_CHANGED rather than asking the status manager.
   */
  public FileStatus getFileStatus() {
    if (myProject == null) return FileStatus.NOT_CHANGED;
    return FileStatusManager.getInstance(myProject).getStatus(myFile);
  }

  public PsiElement getTargetElement() {
    return locateDefinition();
  }

  @Nullable
  public Project getProject() {
    return myProject;
  }

  public void navigate(boolean requestFocus) {
    final PsiElement element = locateDefinition();
    PsiNavigateUtil.navigate(element);
  }

  /**
   * Locates the definition on each call, so this does a PSI search every time.
   */
  public boolean canNavigate() {
    return locateDefinition() != null;
  }

  public boolean canNavigateToSource() {
    return canNavigate();
  }

  public Icon getIcon() {
    return getKind().getIcon();
  }

  public ItemPresentation getPresentation() {
    return new ItemPresentation() {
      @Override
      public String getPresentableText() {
        return getPresentableName();
      }

      @Override
      public String getLocationString() {
        return OCSymbol.this.getLocationString();
      }

      @Override
      public Icon getIcon(boolean open) {
        return OCSymbol.this.getIcon();
      }
    };
  }

  /**
   * Equality uses class, packed offset, file, name and project; attributes do not take part.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    OCSymbol ocSymbol = (OCSymbol)o;

    if (myOffset != ocSymbol.myOffset) return false;
    if (myFile != null ? !myFile.equals(ocSymbol.myFile) : ocSymbol.myFile != null) return false;
    if (!myName.equals(ocSymbol.myName)) return false;
    if (myProject != null ? !myProject.equals(ocSymbol.myProject) : ocSymbol.myProject != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = myProject != null ? myProject.hashCode() : 0;
    result = 31 * result + (myFile != null ? myFile.hashCode() : 0);
    result = 31 * result + myName.hashCode();
    result = 32 * result + myOffset;
    return result;
  }

  /**
   * Orders by presentable name only, so two symbols that are not equal can compare as 0.
   */
  public int compareTo(OCSymbol symbol) {
    return getPresentableName().compareTo(symbol.getPresentableName());
  }

  public OCType getEffectiveType() {
    return this.getType();
  }

  public OCType getEffectiveResolvedType() {
    return this.getResolvedType();
  }

  public boolean isDeprecated() {
    return hasAttribute(ATTRIBUTE_DEPRECATED);
  }

  public boolean isUnavailable() {
    return hasAttribute(ATTRIBUTE_UNAVAILABLE);
  }

  public boolean isForbiddenByARC() {
    return hasAttribute(ATTRIBUTE_FORBIDDEN_BY_ARC);
  }

  public boolean isTransparentUnion() {
    return hasAttribute(ATTRIBUTE_TRANSPARENT_UNION);
  }

  /**
   * Accepts the bare name or the double-underscore form: "deprecated" matches either "deprecated"
   * or "__deprecated__".
   */
  public boolean hasAttribute(String attribute) {
    List<String> attributes = getAttributes();
    return attributes.contains(attribute) || attributes.contains("__" + attribute + "__");
  }

  /**
   * True only when the active platform's deployment target is strictly earlier than the symbol's
   * minimum version for that platform. No version attribute, no project, no active configuration,
   * no deployment target or another platform type all give false.
   */
  public boolean isNonAvailableInDeploymentTarget() {
    String iosVersion = null;
    String macVersion = null;
    // If several attributes carry the same prefix, the last one in the list wins.
    for (String attribute : myAttributes) {
      if (attribute.startsWith(ATTRIBUTE_MIN_IOS_VERSION)) {
        iosVersion = attribute.substring(ATTRIBUTE_MIN_IOS_VERSION.length());
      }
      if (attribute.startsWith(ATTRIBUTE_MIN_MACOS_VERSION)) {
        macVersion = attribute.substring(ATTRIBUTE_MIN_MACOS_VERSION.length());
      }
    }
    // These four selector names always get an iOS minimum, already packed so convertVersion
    // returns it unchanged.
    if ("objectAtIndexedSubscript:".equals(myName) ||
        "setObject:atIndexedSubscript:".equals(myName) ||
        "objectForKeyedSubscript:".equals(myName) ||
        "setObject:forKeyedSubscript:".equals(myName)) {
      iosVersion = "40000";
    }
    if ((iosVersion == null && macVersion == null) || myProject == null) return false;
    final BuildConfiguration configuration1 = BuildConfigurationManager.getInstance(myProject).getActiveConfiguration();
    if (configuration1 == null) return false;

    final String deploymentTarget = getDeploymentTarget();
    if (deploymentTarget == null) return false;
    switch (configuration1.getPlatform().getType()) {
      case IOS:
      case IOS_SIMULATOR:
        if (iosVersion == null) return false;
        // Example on iOS: target "4.3" packs to "40300" and a minimum of "10.0" to "100000";
        // lengths 5 and 6 differ, so the shorter wins and the result is true.
        return isVersionEarlier(deploymentTarget, iosVersion, false);
      case MACOS:
        if (macVersion == null) return false;
        // Example on macOS: target "10.6" packs to "1060" and a minimum of "10.8" to "1080";
        // "1060" sorts first, so the result is true.
        return isVersionEarlier(deploymentTarget, macVersion, true);
      default:
        break;
    }
    return false;
  }

  /**
   * True when ver1 is strictly before ver2, comparing the packed strings lexicographically. For
   * iOS, a shorter packed string (one-digit major) comes before a longer one.
   */
  private static boolean isVersionEarlier(String ver1, String ver2, boolean mac) {
    ver1 = convertVersion(ver1, mac);
    ver2 = convertVersion(ver2, mac);

    // If either packed string is a prefix of the other, including equal strings, the versions
    // count as equal and the result is false.
    if (ver1.startsWith(ver2) || ver2.startsWith(ver1)) return false;
    if (!mac && ver1.length() != ver2.length()) return ver1.length() < ver2.length();
    return ver1.compareTo(ver2) < 0;
  }

  /**
   * Turns a dotted version into a digit string that string comparison orders (for iOS, after the
   * length). For macOS the major part takes two digits; for iOS it is followed by one zero. The
   * minor part takes three digits for iOS or two for macOS. For example, "4.3" on iOS becomes
   * "4" + "0" + "300" = "40300", and "10.0" becomes "100000". Input without a dot is returned
   * unchanged, so it must already be in the packed form.
   */
  private static String convertVersion(String s, boolean mac) {
    int p = s.indexOf('.');
    if (p < 0) return s;
    String major = mac ? (s.substring(0, p) + "0000").substring(0, 2) : s.substring(0, p) + "0";
    String minor = s.substring(p + 1) + "0000";
    // Extra dots are removed from the minor part: "4.3.1" gives minor "3.10000", then "310000",
    // and the result is "40310".
    p = minor.indexOf('.');
    if (p > 0) {
      minor = StringUtil.replace(minor, ".", "");
    }
    // A macOS major version with more than two digits would be cut to its first two characters.
    return major + minor.substring(0, mac ? 2 : 3);
  }

  @Nullable
  public String getDeploymentTarget() {
    if (myProject == null) return null;
    final BuildConfiguration configuration = BuildConfigurationManager.getInstance(myProject).getActiveConfiguration();
    if (configuration == null) return null;
    switch (configuration.getPlatform().getType()) {
      case IOS:
      case IOS_SIMULATOR:
        return configuration.getBuildSetting("IPHONEOS_DEPLOYMENT_TARGET").getString();
      case MACOS:
        return configuration.getBuildSetting("MACOSX_DEPLOYMENT_TARGET").getString();
      default:
        return null;
    }

  }
}
