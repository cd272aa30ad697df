/*
 * Generates Objective-C `@synthesize` lines for chosen properties in a class implementation, and
 * optionally instance variable declarations for them in an ivar list. It overrides the hooks of a
 * base handler. `getElementsToModify` picks the implementation and an ivar list as owners,
 * `getInsertPosition` and `getInsertText` place and build text for each owner, and `selectResult`
 * records each inserted range. The outer `performAction` asks about ivars once for the whole
 * action, caching the answer in `myGenerateIvars`, and then reformats the recorded ranges.
 * `getCandidatesFilter` decides which properties are offered, and `isPropertyDefective` reuses it
 * for a single property.
 */
package com.jetbrains.cidr.actions.generate;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.featureStatistics.FeatureUsageTracker;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettingsManager;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.jetbrains.cidr.OCCompilerSettings;
import com.jetbrains.cidr.actions.quickfixes.OCReleaseVariablesIntentionAction;
import com.jetbrains.cidr.settings.OCCodeStyleSettings;
import com.jetbrains.objc.inspections.OCNotReleasedIvarInspection;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.lang.OCDeclarationKind;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCImplementation;
import com.jetbrains.objc.psi.OCInstanceVariablesList;
import com.jetbrains.objc.psi.OCSymbolDeclarator;
import com.jetbrains.objc.psi.types.ARCAttribute;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.refactoring.OCNameSuggester;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCImplementationSymbol;
import com.jetbrains.objc.symbols.OCInstanceVariableSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCMemberSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCPropertySymbol;
import com.jetbrains.objc.symbols.OCProtocolSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;
import com.jetbrains.objc.symbols.OCSynthesizeSymbol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCSynthesizePropertiesHandler extends OCObjCClassTextActionHandlerBase<OCPropertySymbol, OCSynthesizePropertiesActionContext> {
  /**
   * Built by `getInsertText` for an implementation owner when ARC is disabled and some retained
   * object properties lack a release. It is reset and then invoked by the per-owner
   * `performAction`.
   */
  private OCReleaseVariablesIntentionAction myMissedRelease;
  /**
   * Null until decided for the current action: it is set from `generateIvars()` at the start, or
   * by the dialog's `Ref` callback in `generateIvar`.
   */
  private Boolean myGenerateIvars;
  /** The places the text went in, each in its file. */
  private final List<Pair<PsiFile, TextRange>> myInserted = new ArrayList<Pair<PsiFile, TextRange>>();

  protected String getChooserTitle() {
    return "Select Properties to be Synthesized";
  }

  protected String getActionTitle() {
    return "Synthesize Properties";
  }

  @NotNull
  protected OCSynthesizePropertiesActionContext evaluateActionContext(OCSymbolDeclarator<OCClassSymbol> objectType) {
    // Builds the context from the declarator's class symbol, its type obtained with
    // `getType(true)`, and the declarator itself.
    final OCSynthesizePropertiesActionContext result = new OCSynthesizePropertiesActionContext(objectType.getSymbol(),
                                                                                               ((OCClassDeclaration)objectType).getType(
                                                                                                 true),
                                                                                               objectType);
    if (result == null) {
      throw new IllegalStateException(
        "@NotNull method com/jetbrains/cidr/actions/generate/OCSynthesizePropertiesHandler.evaluateActionContext must not return null");
    } else {
      return result;
    }
  }

  /**
   * The implementation definition is added first and the ivar list second. Either is skipped when
   * its symbol or definition is missing, so the list may hold zero, one or two owners.
   */
  protected Pair<List<PsiElement>, Integer> getElementsToModify(OCSynthesizePropertiesActionContext actionContext) {
    final List<PsiElement> resultElements = new ArrayList();
    final OCImplementationSymbol implementationSymbol = actionContext.getImplementationSymbol();
    if (implementationSymbol != null) {
      final OCClassDeclaration implObject = (OCClassDeclaration)implementationSymbol.locateDefinition();
      if (implObject != null) {
        resultElements.add(implObject);
      }
    }

    OCClassSymbol ivarsParent = actionContext.getInterfaceSymbol();
    final Project project = actionContext.getParent().getProject();
    // Under clang 3 or higher, ivars go into the implementation's list. That happens unless the
    // custom settings exist and `PUT_IVARS_TO_IMPLEMENTATION` is off; missing settings count as
    // on.
    if (OCCompilerSettings.isClang3OrHigher(project)) {
      final OCCodeStyleSettings settings = (OCCodeStyleSettings)CodeStyleSettingsManager.getSettings(project)
        .getCustomSettings(OCCodeStyleSettings.class);
      if (settings == null || settings.PUT_IVARS_TO_IMPLEMENTATION) {
        ivarsParent = implementationSymbol;
      }
    }

    if (ivarsParent != null) {
      final OCClassDeclaration ivarsObject = (OCClassDeclaration)ivarsParent.locateDefinition();
      if (ivarsObject != null) {
        resultElements.add(ivarsObject.getInstanceVariablesList());
      }
    }

    return new Pair(resultElements, Integer.valueOf(-1));
  }

  protected String getInsertText(PsiElement owner, List<OCPropertySymbol> properties, OCSynthesizePropertiesActionContext actionContext) {
    FeatureUsageTracker.getInstance().triggerFeatureUsed("codeassists.altInsert");
    final StringBuilder result = new StringBuilder();

    final OCInterfaceSymbol interfaceSymbol = actionContext.getData().getInterface();
    final OCImplementationSymbol implementationSymbol = actionContext.getImplementationSymbol();

    assert interfaceSymbol != null;
    assert implementationSymbol != null;

    // Ivar-list owner: emits one declaration per property that needs a new ivar.
    if (owner instanceof OCInstanceVariablesList) {
      final ASTNode implListNode = owner.getNode();

      boolean wasGenerated = false;
      for (OCPropertySymbol propertySymbol : properties) {
        final String ivarName = OCNameSuggester.getNonCollidingName(propertySymbol);

        // Null means the ivar dialog was cancelled, so this owner gets no text at all.
        final Boolean generateIvar = generateIvar(propertySymbol, interfaceSymbol, implementationSymbol);
        if (generateIvar == null) {
          return null;
        }
        if (!generateIvar) {
          continue;
        }

        // Braces and `@private` are added only around the first generated ivar and only when the
        // list lacks them. For example, a list with no braces gets "{\n@private\n", the
        // declarations, then "}\n".
        if (!wasGenerated) {
          wasGenerated = true;
          if (implListNode != null && implListNode.findChildByType(OCTokenTypes.LBRACE) == null) {
            result.append("{\n");
          }
          if (implListNode != null && implListNode.findChildByType(OCTokenTypes.PRIVATE_KEYWORD) == null) {
            result.append("@private\n");
          }
        }
        // An ARC qualifier is written only for an assign-group attribute, with ARC enabled and an
        // object-pointer type. A default qualifier is left out, so `arcAttr` stays null.
        final OCPropertySymbol.PropertyAttribute attribute = propertySymbol.getAttributeOfGroup(OCPropertySymbol.PropertyAttribute.ASSIGN);
        String arcAttr = null;
        if (attribute != null &&
            OCCompilerSettings.isArcEnabled(owner.getContainingFile()) &&
            propertySymbol.getResolvedType().isPointerToObjectCompatible()) {
          final ARCAttribute arc = attribute.getIvarCompatibleARCAttribute();
          if (!arc.isDefault()) {
            arcAttr = arc.getTokenName();
          }
        }
        result.append(
          OCElementFactory.declarationText(arcAttr, ivarName, propertySymbol.getType(), null, owner)).append(";\n");
      }
      if (wasGenerated && implListNode != null && implListNode.findChildByType(OCTokenTypes.RBRACE) == null) {
        result.append("}\n");
      }
    } else if (owner instanceof OCImplementation) {
      final List<OCPropertySymbol> nonReleasedProperties = new ArrayList<OCPropertySymbol>();
      final List<String> ivarNames = new ArrayList<String>();

      // Used to check whether the existing instance variables are already released
      final OCNotReleasedIvarInspection inspection = new OCNotReleasedIvarInspection();
      final PsiFile file = owner.getContainingFile();
      // The session spans the whole file so that `isIvarReleased` can later be asked about any
      // ivar found below.
      inspection.inspectionStarted(new LocalInspectionToolSession(file, 0, file.getTextLength()), true);

      for (OCPropertySymbol propertySymbol : properties) {
        result.append("@synthesize ").append(propertySymbol.getName());
        final String ivarName = OCNameSuggester.getNonCollidingName(propertySymbol);

        // Accepts only ivars declared by hand, not ones generated from a property. It searches the
        // interface with all its categories first, then the implementation.
        final CommonProcessors.FindFirstProcessor<OCInstanceVariableSymbol> finder = new CommonProcessors.FindFirstProcessor<OCInstanceVariableSymbol>() {
          protected boolean accept(OCInstanceVariableSymbol symbol) {
            return symbol.getGeneratedFromProperty() == null;
          }
        };
        interfaceSymbol.processMembersInAllCategories(ivarName, OCInstanceVariableSymbol.class, finder);
        implementationSymbol.processMembers(ivarName, OCInstanceVariableSymbol.class, finder);

        if (!ivarName.equals(propertySymbol.getName())) {
          result.append(" = ").append(ivarName);
        }
        result.append(";\n");

        // A retained object property is queued for release when its ivar does not exist yet or is
        // not released. `nonReleasedProperties` and `ivarNames` stay parallel by index.
        if (propertySymbol.getResolvedType().isPointerToObjectCompatible() && propertySymbol.isRetained()) {
          if (!finder.isFound() || !inspection.isIvarReleased(finder.getFoundValue())) {
            nonReleasedProperties.add(propertySymbol);
            ivarNames.add(ivarName);
          }
        }
      }
      // Only without ARC. The owning class is taken from the first property, so all chosen
      // properties are treated as members of one class.
      if (OCCompilerSettings.isArcDisabled(owner.getContainingFile()) && !nonReleasedProperties.isEmpty()) {
        final OCClassSymbol parent = properties.get(0).getParent();
        this.myMissedRelease = new OCReleaseVariablesIntentionAction(OCSymbolKind.INSTANCE_VARIABLE, parent, nonReleasedProperties,
                                                                     ivarNames);
      }
    } else {
      return null;
    }

    return result.toString();
  }

  @Nullable
  private Boolean generateIvar(final OCPropertySymbol propertySymbol,
                               final OCInterfaceSymbol interfaceSymbol,
                               final OCImplementationSymbol implementationSymbol) {
    // Returns false when a hand-written ivar with the suggested name exists, otherwise the cached
    // answer, otherwise the user's answer. Null means the dialog was cancelled.
    final String ivarName = OCNameSuggester.getNonCollidingName(propertySymbol);

    final CommonProcessors.FindFirstProcessor<OCInstanceVariableSymbol> finder = new CommonProcessors.FindFirstProcessor<OCInstanceVariableSymbol>() {
      protected boolean accept(OCInstanceVariableSymbol symbol) {
        return symbol.getGeneratedFromProperty() == null;
      }
    };
    interfaceSymbol.processMembersInAllCategories(ivarName, OCInstanceVariableSymbol.class, finder);
    implementationSymbol.processMembers(ivarName, OCInstanceVariableSymbol.class, finder);

    if (finder.isFound()) {
      return false;
    }

    if (myGenerateIvars != null) {
      return myGenerateIvars;
    }
    final OCCodeStyleSettings settings = (OCCodeStyleSettings)CodeStyleSettingsManager.getSettings(propertySymbol.getProject())
      .getCustomSettings(OCCodeStyleSettings.class);
    // `askAndSave` works from the remembered option. Its `Ref` stores the yes/no answer in
    // `myGenerateIvars`, so later calls return the cache without asking again.
    final OCCodeStyleSettings.RememberedOption option = OCCodeStyleSettings.askAndSave(settings.GENERATE_INSTANCE_VARIABLES_FOR_PROPERTIES,
                                               "Do you want to generate instance variables for chosen properties?",
                                               "Generate instance variables", new Ref<Boolean>() {
      public void set(@Nullable Boolean value) {
        myGenerateIvars = value;
      }
    });
    // A null option stands for cancel. Otherwise the option is saved back into the settings and
    // the answer just stored is returned.
    if (option == null) {
      return null;
    }
    settings.GENERATE_INSTANCE_VARIABLES_FOR_PROPERTIES = option;
    return myGenerateIvars;
  }

  protected int getInsertPosition(PsiElement parent,
                                  int caretOffset,
                                  PsiElement anchorBefore,
                                  List<OCPropertySymbol> members,
                                  OCSynthesizePropertiesActionContext actionContext) {
    // Walks the list's children up to the closing brace, aiming for the end of the `@private`
    // section. That is the first visibility keyword after `@private`, or else the closing brace.
    if (parent instanceof OCInstanceVariablesList) {
      PsiElement kid = parent.getFirstChild();
      // A list with no children, such as one that will receive its own braces, takes the insertion
      // at its own offset.
      if (kid == null) {
        return parent.getTextOffset();
      }

      IElementType kidType = OCElementUtil.getElementType(kid);
      boolean wasPrivate = false;
      while (kid != null && kidType != OCTokenTypes.RBRACE) {
        if (kidType == OCTokenTypes.PRIVATE_KEYWORD) {
          wasPrivate = true;
        } else if (OCTokenTypes.IVAR_VISIBILITY_KEYWORDS.contains(kidType)) {
          if (wasPrivate) {
            // End of the @private section
            return kid.getTextOffset();
          }
        }
        kid = kid.getNextSibling();
        kidType = OCElementUtil.getElementType(kid);
      }
      // A null `kid` means no closing brace was met, so the method falls through to -1.
      if (kid != null) {
        // Before the closing brace
        return kid.getTextOffset();
      }
    } else if (parent instanceof OCImplementation) {
      // New `@synthesize` lines go after the existing synthesize-kind children of the
      // implementation.
      return OCDeclarationKind.Synthesize.getChildrenEndOffset(parent);
    }
    return -1;
  }

  protected Condition<OCPropertySymbol> getCandidatesFilter(final OCSynthesizePropertiesActionContext actionContext) {
    // Maps a property name to how much of it is already implemented: accessor methods count one
    // each, and an explicit `@synthesize` counts 10.
    final Map<String, Integer> implementedProperties = new HashMap<String, Integer>();

    ((OCObjectType)actionContext.getData()).processMembers(OCMemberSymbol.class, new Processor<OCMemberSymbol>() {
      public boolean process(OCMemberSymbol member) {
        // For explicitly synthesized properties - add a big number to the properties set.
        if (member instanceof OCSynthesizeSymbol) {
          // 10 exceeds the 1 or 2 that the filter requires, so a synthesized property is never
          // offered again. A later accessor only raises the count further.
          implementedProperties.put(member.getName(), 10);
        } else if (member instanceof OCMethodSymbol) {
          // A method counts as an accessor when its associated interface method was generated from
          // a property.
          final OCMethodSymbol intfMethod = (OCMethodSymbol)member.getAssociatedSymbol();
          final OCPropertySymbol property = intfMethod != null ? intfMethod.getGeneratedFromProperty() : null;
          if (property != null) {
            final Integer curValue = implementedProperties.get(property.getName());
            implementedProperties.put(property.getName(), curValue != null ? curValue + 1 : 1);
          }
        }
        return true;
      }
    });

    // Category properties are never offered. Interface properties are offered while fewer
    // accessors exist than needed: 1 for readonly, 2 for readwrite. For example, a readwrite
    // property with only its getter implemented has count 1, which is below 2, so it is offered.
    // Properties of other parents are offered when they have no associated symbol.
    return new Condition<OCPropertySymbol>() {
      public boolean value(OCPropertySymbol property) {
        final String categoryName = property.getParent().getCategoryName();
        if (categoryName != null && !categoryName.isEmpty()) {
          return false;
        }
        if (property.getParent().equals(actionContext.getInterfaceSymbol())) {
          final Integer value = implementedProperties.get(property.getName());
          final int required = property.isReadonly() ? 1 : 2;
          return required > (value != null ? value : 0);
        } else {
          return property.getAssociatedSymbol() == null;
        }
      }
    };
  }

  /**
   * True when the candidates filter would offer the property. Protocol properties, and classes
   * whose type does not resolve to an object type, give false.
   */
  public static boolean isPropertyDefective(OCPropertySymbol property) {
    final OCClassSymbol parent = property.getParent();
    if (parent instanceof OCProtocolSymbol) {
      return false;
    }
    final OCFile resolveRoot = parent.getContainingOCFile();
    final OCType resolvedType = parent.getType().resolve(resolveRoot, true);
    if (resolvedType instanceof OCObjectType) {
      final OCSynthesizePropertiesActionContext context = new OCSynthesizePropertiesActionContext(parent, (OCObjectType)resolvedType,
                                                                                                  resolveRoot);
      // A fresh handler is used, since only the filter is needed and it touches no handler state.
      return new OCSynthesizePropertiesHandler().getCandidatesFilter(context).value(property);
    }
    return false;
  }

  @Nullable
  protected Boolean generateIvars() {
    return null;
  }

  protected void performAction(Project project,
                               Editor editor,
                               PsiFile psiFile,
                               OCSynthesizePropertiesActionContext actionContext,
                               List<OCPropertySymbol> items) {
    // Asks for every item before anything is inserted, so a cancel returns with the file
    // unchanged. Once answered, later items reuse the cached answer.
    myGenerateIvars = generateIvars();
    final OCInterfaceSymbol interfaceSymbol = actionContext.getData().getInterface();
    final OCImplementationSymbol implementationSymbol = actionContext.getImplementationSymbol();
    for (OCPropertySymbol item : items) {
      if (generateIvar(item, interfaceSymbol, implementationSymbol) == null) {
        return;
      }
    }
    // `selectResult` appends to this list during the base action, so entries from a previous run
    // must go first.
    myInserted.clear();
    super.performAction(project, editor, psiFile, actionContext, items);
    // what went in is laid out by the code style, the last place first (each went in after those
    // before it in its file), so that the earlier places stay where they are
    for (int i = myInserted.size() - 1; i >= 0; i--) {
      // The document is committed so the PSI matches the inserted text before it is reformatted.
      PsiFile file = myInserted.get(i).first;
      PsiDocumentManager.getInstance(project).commitDocument(PsiDocumentManager.getInstance(project).getDocument(file));
      OCChangeUtil.reformatTextIfNotInjected(file, myInserted.get(i).second.getStartOffset(), myInserted.get(i).second.getEndOffset());
    }
  }

  @Override
  protected void selectResult(@NotNull PsiFile file, RangeMarker rangeMarker) {
    // Stores the marker's offsets as they are now; later edits in the same file do not move this
    // range.
    myInserted.add(Pair.create(file, new TextRange(rangeMarker.getStartOffset(), rangeMarker.getEndOffset())));
  }

  protected void performAction(Project project,
                               PsiElement ownerElement,
                               int offset,
                               PsiElement anchor,
                               List<OCPropertySymbol> items,
                               OCSynthesizePropertiesActionContext type) {
    // Cleared so that a release action built for an earlier owner is never run again.
    myMissedRelease = null;
    super.performAction(project, ownerElement, offset, anchor, items, type);
    // The release intention runs only for the implementation owner, after its `@synthesize` text
    // is in place, and is invoked with a null editor.
    if (ownerElement instanceof OCImplementation && myMissedRelease != null) {
      myMissedRelease.invoke(project, null, ownerElement.getContainingFile());
    }
  }
}
