/*
 * Represents an Objective-C property as a symbol. It holds the declared type, the flag attributes
 * in an EnumSet and the valued attributes (getter, setter) in an EnumMap. The nested enums sort
 * attributes into mutually exclusive groups and map the memory attributes to semantics, to ivar
 * ARC attributes and to coarse semantics groups. The lookups start from the parent class symbol
 * and find generated accessor methods, matching synthesize members in the implementation, the
 * backing ivar, and same-named properties in the unnamed category or the main interface. Some
 * results change when the project's compiler settings report ARC or Clang 4 or higher.
 */
package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.jetbrains.cidr.OCCompilerSettings;
import com.jetbrains.objc.OCCommonProcessors;
import com.jetbrains.objc.lang.OCCodeInsightUtil;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.types.ARCAttribute;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.refactoring.OCNameSuggester;
import com.jetbrains.objc.search.OCSearchUtil;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCPropertySymbol extends OCMemberSymbol {
  public static final long serialVersionUID = 2986831104431256595L;
  public OCType myType;
  /**
   * Flag attributes such as NONATOMIC or COPY; valued attributes live in myStringAttributes
   * instead, and hasAttribute checks both.
   */
  public EnumSet<PropertyAttribute> myAttributesSet;
  public EnumMap<PropertyAttribute, String> myStringAttributes;

  public enum PropertyAccess {
    DEFAULT,
    READONLY,
    READWRITE
  }

  public enum PropertySemantics {
    DEFAULT,
    STRONG,
    WEAK,
    ASSIGN,
    RETAIN,
    COPY,;

    /** The attribute that writes the semantics; null for the default. */
    @Nullable
    public PropertyAttribute getPropertyAttribute() {
      // Relies on each non-DEFAULT constant having a PropertyAttribute of the same name, so COPY
      // gives PropertyAttribute.COPY; renaming either side breaks valueOf with an
      // IllegalArgumentException.
      return this == DEFAULT ? null : PropertyAttribute.valueOf(name());
    }
  }

  /**
   * The exact type name "NSString *" is checked before the pointer test, so it gets COPY instead
   * of STRONG or RETAIN; any non-object type, such as int, falls through to ASSIGN.
   */
  public static PropertySemantics getDefaultSemanticsForType(OCType type, final PsiElement context) {
    if ("NSString *".equals(type.getName())) return PropertySemantics.COPY;
    if (type.resolve(context.getContainingFile()).isPointerToObjectCompatible()) {
      // Object pointers (the class's name resolved) default to STRONG when ARC is on for the
      // context's file and to RETAIN otherwise; context must be non-null here.
      return OCCompilerSettings.isArcEnabled(context.getContainingFile()) ? PropertySemantics.STRONG : PropertySemantics.RETAIN;
    }
    return PropertySemantics.ASSIGN;
  }

  /**
   * The group number marks attributes that exclude each other: 0 atomicity, 1 access, 2 memory, 3
   * getter, 4 setter. getAttributeOfGroup compares these numbers.
   */
  public enum PropertyAttribute {
    NONATOMIC(0),
    READONLY(1),
    READWRITE(1),
    ASSIGN(2),
    COPY(2),
    RETAIN(2),
    WEAK(2),
    STRONG(2),
    UNSAFE_UNRETAINED(2),
    GETTER(3),
    SETTER(4),
    ATOMIC(0);

    public int myGroup; // mutually-exclusive attributes

    private PropertyAttribute(int group) {
      myGroup = group;
    }

    public int getGroup() {
      return myGroup;
    }

    public String getTokenName() {
      // The lowercased constant name is the source token, e.g. UNSAFE_UNRETAINED gives
      // "unsafe_unretained"; parseAttribute matches against this.
      return StringUtil.toLowerCase(name());
    }

    /**
     * Converts a property semantics into a attribute usable for ivar,
     * primarily for setting default semantics on generated ivars
     */
    public ARCAttribute getIvarCompatibleARCAttribute() {
      // Only memory-group attributes have a case; any other attribute fails the assertion, or
      // returns null when assertions are disabled.
      switch (this) {
        case ASSIGN:
        case UNSAFE_UNRETAINED: return ARCAttribute.UNSAFE_UNRETAINED;
        case WEAK: return ARCAttribute.WEAK;
        case STRONG:
        case COPY:
        case RETAIN: return ARCAttribute.STRONG;
        default: assert false;
      }
      return null;
    }

    @Nullable
    public PropertySemantics getSemanticsAttribute() {
      switch (this) {
        case ASSIGN:
        // PropertySemantics has no UNSAFE_UNRETAINED constant, so it shares ASSIGN.
        case UNSAFE_UNRETAINED: return PropertySemantics.ASSIGN;
        case WEAK: return PropertySemantics.WEAK;
        case STRONG: return PropertySemantics.STRONG;
        case COPY: return PropertySemantics.COPY;
        case RETAIN: return PropertySemantics.RETAIN;
        default: return null;
      }
    }

    /**
     * Which memory semantics the attribute gives, coarsely: 0 keeps the object (strong, retain,
     * copy), 1 references it weakly, 2 only assigns; -1 for an attribute of another group.
     */
    public int getSemanticsGroup() {
      switch (this) {
        case STRONG:
        case RETAIN:
        case COPY: return 0;
        case WEAK: return 1;
        case ASSIGN:
        case UNSAFE_UNRETAINED: return 2;
        default: return -1;
      }
    }

    @Nullable
    public PropertyAccess getAccessAttribute() {
      switch (this) {
        case READONLY: return PropertyAccess.READONLY;
        case READWRITE: return PropertyAccess.READWRITE;
        default: return null;
      }
    }
  }

  /**
   * Attributes written with a value, such as getter=name; their values are kept in
   * myStringAttributes.
   */
  public static final Set<PropertyAttribute> PROPERTY_ATTRIBUTES_WITH_VALUE = EnumSet.of(PropertyAttribute.GETTER, PropertyAttribute.SETTER);
  /**
   * Memory attributes that keep the object; the same three make up semantics group 0.
   */
  public static final Set<PropertyAttribute> PROPERTY_ATTRIBUTES_FOR_OBJECT = EnumSet.of(PropertyAttribute.RETAIN, PropertyAttribute.STRONG, PropertyAttribute.COPY);
  public static final Set<PropertyAttribute> PROPERTY_ATTRIBUTES_AFTER_LLVM_30 = EnumSet.of(PropertyAttribute.STRONG,
                                                                                            PropertyAttribute.WEAK,
                                                                                            PropertyAttribute.UNSAFE_UNRETAINED);

  /**
   * Leaves every field null, so the type and attribute collections must be set before getType,
   * hasAttribute or the accessor-name methods are used.
   */
  public OCPropertySymbol() {}

  public OCPropertySymbol(final Project project,
                          VirtualFile file,
                          int offset,
                          String name,
                          @NotNull List<String> attributes,
                          OCClassSymbol parent,
                          @NotNull OCType type,
                          EnumSet<PropertyAttribute> propertyAttributesSet,
                          EnumMap<PropertyAttribute, String> propertyStringAttributes) {
    super(project, file, offset, name, attributes, parent);
    myType = type;
    myStringAttributes = propertyStringAttributes;
    // The caller's set and map are stored as given, not copied, so later changes to them show up
    // in this symbol.
    myAttributesSet = propertyAttributesSet;
  }

  @Nullable
  public static PropertyAttribute parseAttribute(@NotNull String string) {
    // A linear, case-sensitive scan over all constants: "copy" gives COPY, while "Copy" or an
    // unknown token gives null.
    for (PropertyAttribute attr : PropertyAttribute.values()) {
      if (string.equals(attr.getTokenName())) return attr;
    }
    return null;
  }

  @NotNull
  @Override
  public OCType getType() {
    return myType;
  }

  @NotNull
  @Override
  public OCSymbolKind getKind() {
    return OCSymbolKind.PROPERTY;
  }

  public boolean hasAttribute(PropertyAttribute attr) {
    return myAttributesSet.contains(attr) || myStringAttributes.containsKey(attr);
  }

  public String getAttributeValue(PropertyAttribute attribute) {
    return myStringAttributes.get(attribute);
  }

  /**
   * Only myAttributesSet is searched. EnumSet iterates in declaration order, so the first
   * attribute of the matching group wins. For example, {NONATOMIC, COPY} with default ASSIGN
   * (group 2) gives COPY. With no match, ASSIGN becomes STRONG under Clang 4 or higher, and any
   * other default is returned unchanged.
   */
  public PropertyAttribute getAttributeOfGroup(PropertyAttribute defaultAttribute) {
    for (PropertyAttribute attribute: myAttributesSet) {
      if (attribute.getGroup() == defaultAttribute.getGroup()) {
        return attribute;
      }
    }
    if (defaultAttribute == PropertyAttribute.ASSIGN && OCCompilerSettings.isClang4OrHigher(myProject)) {
      return PropertyAttribute.STRONG;
    }
    return defaultAttribute;
  }

  public boolean isReadonly() {
    return hasAttribute(PropertyAttribute.READONLY);
  }

  public boolean isRetained() {
    // STRONG is not counted here; only RETAIN or COPY make this true.
    return hasAttribute(PropertyAttribute.RETAIN) || hasAttribute(PropertyAttribute.COPY);
  }

  @NotNull
  public String getGetterName() {
    final String getter = getAttributeValue(PropertyAttribute.GETTER);
    // Without a getter= value, the getter name is the property name itself.
    final String s = getter != null ? getter : myName;
    return s;
  }

  @NotNull
  public String getSetterName() {
    final String setter = getAttributeValue(PropertyAttribute.SETTER);
    @Nullable String s;
    if (setter != null) {
      // The colon makes the value a one-argument selector, e.g. setter=setFoo gives "setFoo:";
      // without a setter= value the name is derived from the property name.
      s = setter + ':';
    } else {
      s = OCCodeInsightUtil.getSetterFromGetter(myName);
    }
    return s;
  }

  public boolean processAccessorMethods(final Processor<? super OCMethodSymbol> processor, final boolean searchSubclasses) {
    // Methods go through this wrapper rather than straight to the caller's processor. Its isGetter
    // condition and Condition.TRUE decide how they are ordered, and finish() supplies the return
    // value.
    final OCCommonProcessors.OrderedProcessor<OCMethodSymbol> methodProcessor =
      new OCCommonProcessors.OrderedProcessor<OCMethodSymbol>(processor, new Condition<OCMethodSymbol>() {
        @Override
        public boolean value(OCMethodSymbol ocMethodSymbol) {
          return ocMethodSymbol.isGetter();
        }
      }, Condition.TRUE);
    // A null name walks every method of the parent. Only methods generated from this exact symbol,
    // compared by identity, are taken further.
    getParent().processMembers(null, OCMethodSymbol.class, new Processor<OCMethodSymbol>() {
      @Override
      public boolean process(OCMethodSymbol symbol) {
        if (symbol.getGeneratedFromProperty() == OCPropertySymbol.this) {
          if (searchSubclasses) {
            // With subclasses, the generated method's hierarchy is walked and only methods not
            // generated from a property are passed on, which gives hand-written overrides.
            return OCSearchUtil.processMembersHierarchy(symbol, new Processor<OCMethodSymbol>() {
                @Override
                public boolean process(OCMethodSymbol symbol) {
                  // don't go through already generated pairs in subclasses
                  if (symbol.getGeneratedFromProperty() == null) {
                    return methodProcessor.process(symbol);
                  }
                  return true;
                }
              }, false, true);
          }
          else {
            // Without subclasses, only the generated method's associated symbol reaches the
            // processor, and only when it exists.
            final OCMethodSymbol methAssociate = symbol.getAssociatedSymbol();
            if (methAssociate != null) {
              return methodProcessor.process(methAssociate);
            }
          }
        }
        // Methods not generated from this property are skipped, and the walk continues.
        return true;
      }
    });
    return methodProcessor.finish();
  }

  public boolean processSynthesizes(final Processor<? super OCSynthesizeSymbol> processor) {
    final OCImplementationSymbol implementation = getParent().getImplementation();
    // With no implementation, nothing is processed and false is returned; getAssociatedIvar then
    // finds no synthesize.
    if (implementation == null) return false;
    return implementation.processMembers(OCSynthesizeSymbol.class, new Processor<OCSynthesizeSymbol>() {
      @Override
      public boolean process(OCSynthesizeSymbol symbol) {
        // Synthesizes with other names return true so the walk goes on; a same-named one is handed
        // to the processor, whose answer decides whether to stop.
        return !OCPropertySymbol.this.getName().equals(symbol.getName()) || processor.process(symbol);
      }
    });
  }

  @Nullable
  public OCInstanceVariableSymbol getAssociatedIvar() {
    final CommonProcessors.FindFirstProcessor<OCSynthesizeSymbol> finder = new CommonProcessors.FindFirstProcessor<OCSynthesizeSymbol>();
    processSynthesizes(finder);
    // An explicit synthesize takes precedence. Without one, the implicit ivar is searched only
    // under Clang 4 or higher, by the name OCNameSuggester derives and by the property recorded as
    // its generator.
    if (!finder.isFound()) {
      if (OCCompilerSettings.isClang4OrHigher(myProject)) {
        final String ivarName = OCNameSuggester.getClang4PropertyName(myName);
        final CommonProcessors.FindFirstProcessor<OCInstanceVariableSymbol> propFinder =
          new CommonProcessors.FindFirstProcessor<OCInstanceVariableSymbol>() {
          @Override
          protected boolean accept(OCInstanceVariableSymbol symbol) {
            return symbol.getGeneratedFromProperty() == myName;
          }
        };
        myParent.processMembers(ivarName, OCInstanceVariableSymbol.class, propFinder);
        return propFinder.getFoundValue();
      }
      return null;
    }
    return finder.getFoundValue().getIvarSymbol();
  }

  @Nullable
  public OCPropertySymbol getAssociatedPropertyInPrivateCategory() {
    // this property already belongs to the private (unnamed) category
    if ("".equals(getParent().getCategoryName())) return null;
    // Searches the parent for a same-named property in the unnamed category, which is given here
    // as the empty category name.
    final CommonProcessors.FindFirstProcessor<OCPropertySymbol> finder = new CommonProcessors.FindFirstProcessor<OCPropertySymbol>();
    getParent().processMembers("", getName(), OCPropertySymbol.class, finder, true);
    return finder.getFoundValue();
  }

  @Nullable
  public OCPropertySymbol getAssociatedPropertyInMainInterface() {
    // A null category name means the parent is already the main interface, so there is nothing to
    // look up.
    if (getParent().getCategoryName() == null) return null;
    final CommonProcessors.FindFirstProcessor<OCPropertySymbol> finder = new CommonProcessors.FindFirstProcessor<OCPropertySymbol>() {
      @Override
      protected boolean accept(OCPropertySymbol propertySymbol) {
        // Only properties whose parent has no category are accepted, so same-named properties
        // reached in categories are skipped.
        return propertySymbol.getParent().getCategoryName() == null;
      }
    };
    OCInterfaceSymbol mainInterface = getParent().getMainInterface();
    if (mainInterface != null) {
      // When there is no main interface, the finder stays empty and null is returned.
      mainInterface.processMembers(getName(), OCPropertySymbol.class, finder);
    }
    return finder.getFoundValue();
  }

  @Override
  public OCDeclarator locateDefinition() {
    // A property's definition is expected to be a declarator; any other element type makes this
    // cast throw ClassCastException.
    return (OCDeclarator) super.locateDefinition();
  }
}
