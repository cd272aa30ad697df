/*
 * Decides whether a JavaScript/ActionScript element can be reached from a given place, and edits
 * or names access modifiers. The three public PSI-based isAccessible overloads all end in
 * isAccessibleImpl, which checks file-local symbols first, then top-level declarations, then class
 * members. A member is reachable only if its class is reachable too. Package comparisons go
 * through getPackageName, which lets Options override the package of whole files.
 * getEscalatedVisibility calls the access check repeatedly to widen a modifier, and a separate
 * index-based overload checks namespaces and type hierarchies instead of PSI trees.
 */
package com.intellij.lang.javascript.refactoring;

import com.intellij.lang.javascript.flex.XmlBackedJSClassImpl;
import com.intellij.lang.javascript.index.JSNamedElementProxy;
import com.intellij.lang.javascript.index.JSNamespace;
import com.intellij.lang.javascript.index.JSTypeEvaluateManager;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.ContextResolver;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.validation.fixes.JSAttributeListWrapper;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSVisibilityUtil {
  public static final JSAttributeList.AccessType[] ACCESS_TYPES = {
    JSAttributeList.AccessType.PUBLIC,
    JSAttributeList.AccessType.PROTECTED,
    JSAttributeList.AccessType.PACKAGE_LOCAL,
    JSAttributeList.AccessType.PRIVATE
  };

  public static final String ESCALATE_VISIBILITY = "escalate";

  public static class Options {
    /**
     * Entries are keyed by containing file, so every element in that file is treated as belonging
     * to the given package name.
     */
    private final Map<PsiElement, String> overridePackage = new HashMap<PsiElement, String>();
    /**
     * When true, protected members are reachable only from their own class, not from subclasses.
     */
    public boolean ignoreClassInheritance = false;

    public void overridePackage(PsiElement element, String packageName) {
      overridePackage.put(element.getContainingFile(), packageName);
    }
  }

  /**
   * A single shared mutable instance, so changing ignoreClassInheritance or adding package
   * overrides on it affects every caller that passes it.
   */
  public static final Options DEFAULT_OPTIONS = new Options();

  /**
   * Starts from currentVisibility and, while the subject is not accessible from `from`, widens one
   * step and recurses; PUBLIC returns at once, so the recursion ends. Example: a private member of
   * class B used from a method of C, where isParentClass(C, B) holds, first tries PROTECTED, which
   * is accessible, so PROTECTED is returned. From an unrelated class it goes PRIVATE, then
   * PACKAGE_LOCAL if they share a package, otherwise PUBLIC.
   */
  public static JSAttributeList.AccessType getEscalatedVisibility(JSAttributeListOwner subject,
                                                                  PsiElement from,
                                                                  @NotNull JSAttributeList.AccessType currentVisibility,
                                                                  @NotNull Options options) {
    // Passing a null class makes the check derive the subject's containing class itself.
    if (currentVisibility != JSAttributeList.AccessType.PUBLIC && !isAccessible(subject, currentVisibility, null, from, options)) {
      JSAttributeList.AccessType escalated = JSAttributeList.AccessType.PUBLIC;
      if (currentVisibility == JSAttributeList.AccessType.PRIVATE) {
        JSClass subjectClass = JSResolveUtil.getClassOfContext(subject);
        final JSClass fromClass = JSResolveUtil.getClassOfContext(from);
        if (fromClass != null && subjectClass != null && JSInheritanceUtil.isParentClass(fromClass, subjectClass)) {
          escalated = JSAttributeList.AccessType.PROTECTED;
        }
        else {
          escalated = JSAttributeList.AccessType.PACKAGE_LOCAL;
        }
      }
      else if (currentVisibility == JSAttributeList.AccessType.PROTECTED) {
        escalated = JSAttributeList.AccessType.PACKAGE_LOCAL;
      }
      return getEscalatedVisibility(subject, from, escalated, options);
    }

    return currentVisibility;
  }

  /**
   * Does nothing when the element has no attribute list; otherwise the wrapper drops the modifier
   * and writes the list back.
   */
  public static void removeAccessModifier(final JSAttributeListOwner element) {
    final JSAttributeList attributeList = element.getAttributeList();
    if (attributeList == null) return;
    final JSAttributeListWrapper wrapper = new JSAttributeListWrapper(attributeList);
    wrapper.removeAccessModifier();
    wrapper.applyTo(element);
  }

  /**
   * Any value other than the three tested, null included, yields "protected".
   */
  public static String getVisibilityKeyword(JSAttributeList.AccessType visibility) {
    final String keyword;
    if (visibility == JSAttributeList.AccessType.PUBLIC) {
      keyword = "public";
    }
    else if (visibility == JSAttributeList.AccessType.PACKAGE_LOCAL) {
      keyword = "internal";
    }
    else if (visibility == JSAttributeList.AccessType.PRIVATE) {
      keyword = "private";
    }
    else {
      keyword = "protected";
    }
    return keyword;
  }

  /**
   * PACKAGE_LOCAL has no JSDoc keyword here and maps to null; a null argument throws
   * NullPointerException in the enum switch.
   */
  @Nullable
  public static String getJSDocVisibilityKeyword(JSAttributeList.AccessType visibility) {
    switch (visibility) {
      case PUBLIC:
        return "public";
      case PROTECTED:
        return "protected";
      case PRIVATE:
        return "private";
      default:
        return null;
    }
  }

  /**
   * overrideAccessType replaces whatever modifier is present before applyTo writes the result back
   * onto the element.
   */
  public static void setVisibility(JSAttributeListOwner element, @Nullable JSAttributeList.AccessType visibility) {
    if (visibility == null) return;
    final JSAttributeListWrapper wrapper = new JSAttributeListWrapper(element.getAttributeList());
    wrapper.overrideAccessType(visibility);
    wrapper.applyTo(element);
  }

  /**
   * The string must be an exact enum constant name such as "PACKAGE_LOCAL", not a keyword like
   * "internal"; otherwise valueOf throws IllegalArgumentException.
   */
  public static void setVisibility(JSAttributeListOwner element, String visibility) {
    if (visibility != null) {
      setVisibility(element, JSAttributeList.AccessType.valueOf(visibility));
    }
  }

  public static boolean isAccessible(@NotNull PsiElement subject,
                                     @Nullable JSAttributeList subjectAttributeList,
                                     @Nullable JSClass subjectClass,
                                     @NotNull PsiElement from,
                                     @NotNull Options options) {
    // With no list given, the subject's own list is used; an element without any attribute list is
    // always treated as accessible.
    if (subjectAttributeList == null) {
      subjectAttributeList = subject instanceof JSAttributeListOwner ? ((JSAttributeListOwner)subject).getAttributeList() : null;
      if (subjectAttributeList == null) {
        return true;
      }
    }

    // A namespace on the list takes precedence over the list's access type.
    final String namespace = JSResolveUtil.getNamespaceValue(subjectAttributeList);
    if (namespace != null) {
      return isAccessible(subject, namespace, subjectClass, from, options);
    }
    else {
      return isAccessible(subject, subjectAttributeList.getAccessType(), subjectClass, from, options);
    }
  }

  public static boolean isAccessible(@NotNull PsiElement subject,
                                     @NotNull JSAttributeList.AccessType accessType,
                                     @Nullable JSClass subjectClass,
                                     @NotNull PsiElement from, @NotNull Options options) {
    return isAccessibleImpl(subject, accessType, subjectClass, from, options);
  }

  public static boolean isAccessible(@NotNull PsiElement subject,
                                     @NotNull String namespace,
                                     @Nullable JSClass subjectClass,
                                     @NotNull PsiElement from,
                                     @NotNull Options options) {
    return isAccessibleImpl(subject, namespace, subjectClass, from, options);
  }

  private static boolean isAccessibleImpl(@NotNull PsiElement subject,
                                                 @NotNull Object accessTypeOrNamespace,
                                                 @Nullable JSClass subjectClass,
                                                 @NotNull PsiElement from, @NotNull Options options) {
    // A file-local symbol is visible only within its own file. Any forced package on either side
    // also hides it, even within the same file.
    if (JSResolveUtil.isFileLocalSymbol(subject) &&
        (getForcedPackage(subject, options) != null ||
        getForcedPackage(from, options) != null ||
        subject.getContainingFile() != from.getContainingFile())) {
      return false;
    }

    // Top-level declarations, meaning qualified elements outside any class, are checked here
    // without looking at class inheritance.
    if (subject instanceof JSQualifiedNamedElement && JSUtils.getMemberContainingClass(subject) == null) {
      final PsiFile containingFile;
      // A reference inside a reference list, in a file where isImplementsAttribute holds, may name
      // only public types.
      if (from.getParent() instanceof JSReferenceList && (containingFile = from.getContainingFile()) instanceof JSFile &&
          XmlBackedJSClassImpl.isImplementsAttribute((JSFile)containingFile)) {
        return accessTypeOrNamespace == JSAttributeList.AccessType.PUBLIC;
      }

      // A top-level element is visible if it is public, if it is package-local in the same
      // package, or if it has any namespace. Protected or private ones are not visible.
      return (accessTypeOrNamespace == JSAttributeList.AccessType.PUBLIC) ||
             ((accessTypeOrNamespace == JSAttributeList.AccessType.PACKAGE_LOCAL && areInTheSamePackage(subject, from, options))) ||
             (accessTypeOrNamespace instanceof String);
    }

    // A member is reachable only when its containing class is itself reachable; the recursive call
    // reads the class's own attribute list. With no containing class, the result is false.
    if (subjectClass == null) subjectClass = JSUtils.getMemberContainingClass(subject);
    if (subjectClass != null && isAccessible(subjectClass, (JSAttributeList)null, null, from, options)) {
      if (accessTypeOrNamespace == JSAttributeList.AccessType.PUBLIC) return true;
      if (accessTypeOrNamespace == JSAttributeList.AccessType.PACKAGE_LOCAL) {
        // Package-local members compare the package of their class with the package of `from`, not
        // the package of the member.
        return areInTheSamePackage(subjectClass, from, options);
      }
      if (accessTypeOrNamespace == JSAttributeList.AccessType.PROTECTED) {
        // `from` may itself be the class; otherwise its enclosing class is used, and code outside
        // any class gets no protected or private access.
        JSClass fromClass = from instanceof JSClass ? (JSClass)from : JSResolveUtil.getClassOfContext(from);
        return fromClass != null && (subjectClass.isEquivalentTo(fromClass) || (!options.ignoreClassInheritance && JSInheritanceUtil.isParentClass(fromClass, subjectClass)));
      }
      else if (accessTypeOrNamespace == JSAttributeList.AccessType.PRIVATE) {
        JSClass fromClass = from instanceof JSClass ? (JSClass)from : JSResolveUtil.getClassOfContext(from);
        return fromClass != null && fromClass.isEquivalentTo(subjectClass);
      }
      else {
        // Once the class is reachable, a namespace-qualified member is treated as visible whatever
        // the namespace is.
        assert accessTypeOrNamespace instanceof String; //for now, we assume they are visible
        return true;
      }
    }
    return false;
  }

  private static boolean areInTheSamePackage(PsiElement element1,
                                             PsiElement element2,
                                             Options options) {
    String package1 = getPackageName(element1, options);
    String package2 = getPackageName(element2, options);
    // Two null or equal package names count as the same package only as far as
    // differentPackageName says so.
    return !JSPsiImplUtils.differentPackageName(package1, package2);
  }

  private static String getPackageName(PsiElement element, Options options) {
    final String packageName = getForcedPackage(element, options);
    if (packageName != null) {
      return packageName;
    }

    // For a class, the package is taken from its qualified name, so "a.b.C" gives "a.b"; other
    // elements take it from where they are placed.
    return element instanceof JSClass
           ? StringUtil.getPackageName(((JSClass)element).getQualifiedName())
           : JSResolveUtil.getPackageNameFromPlace(element);
  }

  private static String getForcedPackage(PsiElement element, Options options) {
    // The element itself is looked up first, then its containing file, which is the key that
    // overridePackage stores.
    String packageName = options.overridePackage.get(element);
    if (packageName == null) {
      packageName = options.overridePackage.get(element.getContainingFile());
    }
    return packageName;
  }


  public static String accessTypeToKeyword(JSAttributeList.AccessType type) {
    if (type == JSAttributeList.AccessType.PACKAGE_LOCAL) {
      return "internal";
    }
    // Other types use their lowercased enum name, so PROTECTED gives "protected". Locale.ENGLISH
    // keeps the result the same in any locale, for example in Turkish where "I" lowercases
    // differently.
    return type.toString().toLowerCase(Locale.ENGLISH);
  }

  /**
   * Index-based check: compares the qualifier type of the context with the declaring namespace
   * instead of walking PSI. Any access type other than protected or private is always granted.
   */
  public static boolean isAccessible(final JSNamespace namespace, @Nullable PsiElement context, JSAttributeList.AccessType accessType,
                                     @Nullable int[][] typeHierarchyNameIds) {
    switch (accessType) {
      case PROTECTED:
      case PRIVATE: {
        if (context == null) return false;
        // Without a context, or without a resolvable qualifier type, protected and private access
        // are denied.
        String contextType = new ContextResolver(context).getQualifierAsString();
        if (contextType == null) return false;

        if (accessType == JSAttributeList.AccessType.PRIVATE) {
          // Private access holds only when the context's qualifier names exactly the declaring
          // type.
          final boolean accessingContextProperties = contextType.equals(namespace.getQualifiedName());
          if (!accessingContextProperties) return false;
          return namespace.getQualifiedName().equals(contextType);
        }
        else if (accessType == JSAttributeList.AccessType.PROTECTED) {
          if (typeHierarchyNameIds == null) {
            final String namespaceQName = namespace.getQualifiedName();
            // The processor returns false when it meets the namespace's qualified name, and the
            // call's result is negated. So a walk that stops early, having found the declaring
            // type in the context's hierarchy, grants access.
            return contextType.equals(namespaceQName) ||
                   !JSTypeEvaluateManager.iterateTypeHierarchy(context, contextType, new JSTypeEvaluateManager.NamespaceProcessor() {
                     public boolean process(String qName, VirtualFile file) {
                       return !namespaceQName.equals(qName);
                     }
                   });
          }
          else {
            // With precomputed hierarchy name ids, access is granted if any entry matches the
            // namespace; an empty array denies it.
            for (int[] typeHierarchyNameId : typeHierarchyNameIds) {
              if (namespace.matchesNameIds(typeHierarchyNameId)) return true;
            }
          }
        }

        return false;
      }
      default:
        return true;
    }
  }

  /**
   * JSDoc visibility is never private here. A private member that the context can reach as
   * protected becomes PROTECTED, and every other case becomes PUBLIC, including members indexed as
   * protected or public. Example: a private member of "a.B" used where the qualifier resolves to
   * "a.B" gives PROTECTED.
   */
  public static JSAttributeList.AccessType getEscalatedJSDocVisibility(final JSNamedElementProxy resolveResult, PsiElement context) {
      final JSAttributeList.AccessType accessType = resolveResult.getIndexItem().getAccessType();
      return accessType == JSAttributeList.AccessType.PRIVATE &&
             isAccessible(resolveResult.getIndexItem().getNamespace(), context, JSAttributeList.AccessType.PROTECTED, null)
             ? JSAttributeList.AccessType.PROTECTED : JSAttributeList.AccessType.PUBLIC;
  }
}
