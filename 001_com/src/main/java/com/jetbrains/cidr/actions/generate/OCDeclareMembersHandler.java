/*
 * Backs the Objective-C "declare members" action. It offers two kinds of member: implementation
 * methods whose signatures the class type does not yet declare, and properties declared outside
 * the private category that have no counterpart there. After the user picks members in a chooser,
 * it builds the declaration text and an offset to insert it at. A boolean option, loaded from and
 * saved to code style settings, picks the target: the public interface or the class's private
 * category. With the option on, chosen properties are moved: each original is deleted and a copy's
 * text goes into the category text. If the file has no private category, a new "@interface Name
 * ()" block is built and placed at the start of the implementation.
 */
package com.jetbrains.cidr.actions.generate;

import com.intellij.featureStatistics.FeatureUsageTracker;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.jetbrains.cidr.settings.OCCodeStyleSettings;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.lang.OCNormalizeUtil;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCImplementation;
import com.jetbrains.objc.psi.OCInterface;
import com.jetbrains.objc.psi.OCProperty;
import com.jetbrains.objc.psi.OCSymbolDeclarator;
import com.jetbrains.objc.psi.impl.OCCallableUtil;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCImplementationSymbol;
import com.jetbrains.objc.symbols.OCMemberSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCPropertySymbol;
import com.jetbrains.objc.ui.OCBooleanOption;
import com.jetbrains.objc.ui.OCMemberChooser;
import com.jetbrains.objc.ui.OCMemberChooserObject;
import com.jetbrains.objc.ui.OCOption;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCDeclareMembersHandler extends OCObjCClassTextActionHandlerBase<OCMemberSymbol, OCClassActionContext<OCMemberSymbol>> {
  /**
   * Static option key, shared by every handler instance and context, that selects private-category
   * mode.
   */
  protected static final OCBooleanOption PRIVATE_CATEGORY = new OCBooleanOption("Declare in private category");
  
  @Override
  protected String getActionTitle() {
    return "Declare members";
  }

  @Override
  protected String getChooserTitle() {
    return "Select Members to declare";
  }

  /**
   * The default is false when no code style settings are available.
   */
  protected List<Pair<OCOption, Object>> loadOptions(PsiFile file, @Nullable final OCCodeStyleSettings settings) {
    return Collections.singletonList(
      new Pair<OCOption, Object>(
        PRIVATE_CATEGORY,
        settings != null && settings.DECLARE_MEMBERS_IN_PRIVATE_CATEGORY
      )
    );
  }

  /**
   * Writes the user's last choice back so the next run starts from it.
   */
  protected void saveOptions(PsiFile file, @NotNull OCCodeStyleSettings settings, Map<OCOption, Object> options) {
    settings.DECLARE_MEMBERS_IN_PRIVATE_CATEGORY = getOption(options, PRIVATE_CATEGORY);
  }

  @NotNull
  protected OCClassActionContext evaluateActionContext(final OCSymbolDeclarator<OCClassSymbol> classDeclaration) {
    // The type may be null; in that case no methods count as already declared, and every
    // implementation method is offered.
    final OCObjectType type = ((OCClassDeclaration)classDeclaration).getType(true);
    OCClassActionContext context = new OCClassActionContext<OCMemberSymbol>(classDeclaration.getSymbol(), classDeclaration) {
      @Override
      @NotNull
      public Collection<OCMemberSymbol> getMemberCandidates() {
        // Signatures of methods the class type already declares (the methods of its implementations
        // left out); implementation methods whose signature is in this set are not offered again.
        final Set<String> declaredMethods = new HashSet<String>();
        if (type != null && type.getClassSymbol() != null) {
          type.processMembers(null, OCMethodSymbol.class, new Processor<OCMethodSymbol>() {
            @Override
            public boolean process(final OCMethodSymbol symbol) {
              // Returning true keeps the traversal going, so every non-implementation method is
              // visited.
              if (!(symbol.getParent() instanceof OCImplementationSymbol)) declaredMethods.add(symbol.getSignature());
              return true;
            }
          }, true, false);
        }

        final CommonProcessors.CollectProcessor<OCMemberSymbol> collector = new CommonProcessors.CollectProcessor<OCMemberSymbol>() {
          @Override
          protected boolean accept(OCMemberSymbol memberSymbol) {
            // Because && binds tighter than ||, a member is accepted if it is a method whose
            // signature is not in declaredMethods, or a property whose parent's category name is
            // not the empty name getPrivateCategory uses for the private category and that has no
            // associated property in the private category. For example, an implementation method
            // "-bar" that is already declared in the interface is rejected.
            return memberSymbol instanceof OCMethodSymbol && !declaredMethods.contains(((OCMethodSymbol)memberSymbol).getSignature()) || memberSymbol instanceof OCPropertySymbol && !"".equals(
              memberSymbol.getParent().getCategoryName()) && ((OCPropertySymbol)memberSymbol).getAssociatedPropertyInPrivateCategory() == null;
          }
        };
        // Methods come from the implementation and properties from the interface, and both feed
        // one collector, so the result mixes both kinds.
        getImplementationSymbol().processMembers(OCMethodSymbol.class, collector);
        getInterfaceSymbol().processMembers(OCPropertySymbol.class, collector);

        final Collection<OCMemberSymbol> symbols = collector.getResults();
        assert symbols != null;
        return symbols;
      }

      // Private mode edits the implementation side, which owns the private category; otherwise the
      // public interface is edited.
      public List<OCClassSymbol> getSymbolsToModify() {
        Boolean isPrivateCategory = getOption(this, PRIVATE_CATEGORY);
        return Collections.<OCClassSymbol>singletonList(isPrivateCategory ? myImplementationSymbol : myInterfaceSymbol);
      }
    };
    assert context != null;
    return context;
  }

  protected String getInsertText(final PsiElement parent, List<OCMemberSymbol> memberSymbols, OCClassActionContext<OCMemberSymbol> context) {
    // Counts this as a use of the generate feature in usage statistics.
    FeatureUsageTracker.getInstance().triggerFeatureUsed("codeassists.altInsert");

    Boolean isPrivateCategory = getOption(context, PRIVATE_CATEGORY);
    StringBuilder newCategoryBuilder = new StringBuilder();
    // Smart pointers are used because the later loops delete properties, which reshapes the PSI
    // tree; these pointers still resolve afterwards, or return null if their element is gone.
    final List<SmartPsiElementPointer> propertyDeclarators = new ArrayList<SmartPsiElementPointer>();
    final List<SmartPsiElementPointer> methods = new ArrayList<SmartPsiElementPointer>();

    for (OCMemberSymbol each : memberSymbols) {
      if (each instanceof OCMethodSymbol) {
        // Each chosen method adds its signature and ";\n" whatever the option is set to.
        newCategoryBuilder.append(OCCallableUtil.methodSignature((OCMethodSymbol)each, parent)).append(";\n");
        PsiElement method = each.locateDefinition();
        if (method != null) {
          methods.add(SmartPointerManager.getInstance(parent.getProject()).createSmartPsiElementPointer(method));
        }
      }
      else if (each instanceof OCPropertySymbol && isPrivateCategory && parent instanceof OCImplementation) {
        OCDeclarator declarator = ((OCPropertySymbol)each).locateDefinition();
        if (declarator != null) {
          propertyDeclarators.add(SmartPointerManager.getInstance(parent.getProject()).createSmartPsiElementPointer(declarator));
        }
      }
    }

    final PsiDocumentManager documentManager = PsiDocumentManager.getInstance(parent.getProject());
    for (SmartPsiElementPointer each : propertyDeclarators) {
      final OCDeclarator propertyDeclarator = (OCDeclarator)each.getElement();
      // The pointer is empty if its element was removed by an earlier edit.
      if (propertyDeclarator == null) {
        continue;
      }

      // The declarator is normalized before walking up to its enclosing property declaration.
      final OCProperty property = (OCProperty) PsiTreeUtil.getParentOfType(
        OCNormalizeUtil.normalizeDeclarator(propertyDeclarator), OCProperty.class);
      if (property == null) continue;

      // The copy is taken before the original is deleted, so its text can still be emitted.
      final OCProperty propertyCopy = (OCProperty)property.copy();
      final PsiFile propertyFile = property.getContainingFile();
      final Document propertyDocument = documentManager.getDocument(propertyFile);

      boolean modify = modifyOldProperty(property, propertyFile);
      // The compound |= runs modifyNewProperty even when the delete already reported a change.
      modify |= modifyNewProperty(propertyCopy, propertyFile);

      if (modify && propertyDocument != null) {
        // Unblocks the document after the PSI edit, so later document-based edits of the same file
        // do not fail.
        documentManager.doPostponedOperationsAndUnblockDocument(propertyDocument);
      }

      // The text keeps macros, so the moved declaration reads the same as the original.
      newCategoryBuilder.append(propertyCopy.getTextWithMacros()).append("\n");
    }

    // With the default modifyOldMethod nothing changes here; the loop exists for subclasses that
    // rewrite the method definitions.
    for (SmartPsiElementPointer each : methods) {
      final PsiElement method = each.getElement();
      if (method == null) {
        continue;
      }

      final Document methodDocument = documentManager.getDocument(method.getContainingFile());
      boolean modify = modifyOldMethod(method, method.getContainingFile());
      if (modify && methodDocument != null) {
        documentManager.doPostponedOperationsAndUnblockDocument(methodDocument);
      }
    }

    if (isPrivateCategory) {
      assert parent instanceof OCImplementation;
      
      OCClassDeclaration category = getPrivateCategory((OCImplementation)parent);
      // With no private category yet, the declarations are wrapped in a new one. For class Foo and
      // a single method this yields "@interface Foo ()\n", then the signature and ";\n", then
      // "\n@end\n\n".
      if (category == null) {
        StringBuilder categoryBuilder = new StringBuilder();
        categoryBuilder.append("@interface ").append(((OCImplementation)parent).getName()).append(" ()\n");
        categoryBuilder.append(newCategoryBuilder).append("\n@end\n\n");
        
        return categoryBuilder.toString();
      }

      // An existing category receives bare declarations; getInsertPosition places them inside it.
      return newCategoryBuilder.toString();
    }
    else {
      assert parent instanceof OCInterface;
    }

    return newCategoryBuilder.toString();
  }

  /**
   * Overridable hook; returning true makes the caller unblock the method's document.
   */
  protected boolean modifyOldMethod(PsiElement method, PsiFile containingFile) {
    return false;
  }

  /**
   * By default the original property is deleted, so in private mode it is moved rather than
   * duplicated.
   */
  protected boolean modifyOldProperty(OCProperty property, PsiFile containingFile) {
    OCChangeUtil.delete(property);
    return true;
  }

  /**
   * Overridable hook for adjusting the copied property before its text is taken.
   */
  protected boolean modifyNewProperty(OCProperty property, PsiFile containingFile) {
    return false;
  }

  protected int getInsertPosition(PsiElement parent, int startOffset, PsiElement anchor, List<OCMemberSymbol> memberSymbols, @Nullable OCClassActionContext<OCMemberSymbol> cxt) {
    OCClassDeclaration classDeclaration = (OCClassDeclaration)parent;
    // In private mode the offset is worked out inside the private category. The recursion passes a
    // null context, so this branch runs only once.
    if (cxt != null && (Boolean)getOption(cxt, PRIVATE_CATEGORY)) {
      final OCClassDeclaration category = getPrivateCategory(classDeclaration);
      if (!parent.equals(category)) {
        // An anchor taken from another declaration does not apply inside the category.
        anchor = null;
      }
      // Without a category, the new @interface block goes right before the parent's start.
      return category != null ? getInsertPosition(category, startOffset, anchor, memberSymbols, null) : parent.getNode().getStartOffset();
    }

    // The first chosen member is used to find a fitting place among existing members.
    OCMemberSymbol anchorSymbol = !memberSymbols.isEmpty() ? memberSymbols.get(0) : null;

    // The best member place is looked up when no anchor was given or when the offset lies before
    // the methods section.
    if (anchorSymbol != null && (anchor == null || startOffset < classDeclaration.getMethodsStartOffset(true))) {
      anchor = classDeclaration.getBestMemberPlace(anchorSymbol);
      if (anchor != null) {
        startOffset = anchor.getTextRange().getStartOffset();
      }
    }

    // The flag is true only when exactly one member is chosen and its name starts with "init". An
    // empty list never dereferences the null anchorSymbol, because the size check fails first.
    return classDeclaration.getMethodsInsertPosition(memberSymbols.size() == 1 && anchorSymbol.getName().startsWith("init"), anchor, startOffset);
  }

  @Nullable
  public static OCClassDeclaration getPrivateCategory(OCClassDeclaration classDeclaration) {
    for (PsiElement each : classDeclaration.getContainingOCFile().getChildren()) {
      if (!(each instanceof OCClassDeclaration)) continue;
      OCClassDeclaration candidate = (OCClassDeclaration) each;
      if (classDeclaration.getName().equals(candidate.getName()) &&
          "".equals(candidate.getCategory())) {
        return candidate;
      }
    }

    return null;
  }

  protected OCMemberChooserObject[] setupChooserNodes(OCMemberChooser chooser, Collection<OCMemberSymbol> memberCandidates) {
    // Properties can be declared only in the private category, so with the option off only methods
    // are shown.
    Boolean privateCategory = getOption(chooser.getOptionSelections(), PRIVATE_CATEGORY);
    List<OCMemberSymbol> filtered = new ArrayList<OCMemberSymbol>();
    for (OCMemberSymbol each : memberCandidates) {
      if (!privateCategory && !(each instanceof OCMethodSymbol)) continue;
      filtered.add(each);
    }
    return super.setupChooserNodes(chooser, filtered);
  }

  @Override
  protected void optionValueChanged(OCMemberChooser chooser, Collection<OCMemberSymbol> memberCandidates, OCOption changedOption) {
    // Only the private-category option changes which candidates are visible.
    if (PRIVATE_CATEGORY.equals(changedOption)) {
      setupChooserNodes(chooser, memberCandidates); // rebuild chooser nodes for the new option value
    }
  }
}
