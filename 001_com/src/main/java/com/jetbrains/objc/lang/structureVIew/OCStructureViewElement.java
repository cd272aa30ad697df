package com.jetbrains.objc.lang.structureVIew;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.navigation.ColoredItemPresentation;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.ItemPresentationWithSeparator;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.Comparing;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCCppNamespace;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCDefineDirective;
import com.jetbrains.objc.psi.OCElement;
import com.jetbrains.objc.psi.OCEnum;
import com.jetbrains.objc.psi.OCFunctionDefinition;
import com.jetbrains.objc.psi.OCImplementation;
import com.jetbrains.objc.psi.OCInterface;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.OCProtocol;
import com.jetbrains.objc.psi.OCStructLike;
import com.jetbrains.objc.psi.OCSymbolDeclarator;
import com.jetbrains.objc.psi.OCTemplateParameterList;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.symbols.OCDeclaratorSymbol;
import com.jetbrains.objc.symbols.OCFieldVisibility;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCMacroSymbol;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class OCStructureViewElement implements StructureViewTreeElement {

  /**
   * When true, `getPresentation` returns the separator-marked presentation, so a separator line is
   * drawn before this node.
   */
  private boolean mySeparator;
  /**
   * Restricts the tree to members visible from this element. When null, inheritors and categories
   * are allowed.
   */
  private PsiElement myContext;

  /**
   * The symbol is taken once, when the presentation is built, and only from a valid
   * `OCSymbolDeclarator`. Every other element is labelled from the PSI alone.
   */
  private static class OCItemPresentation implements ColoredItemPresentation {
    private final PsiElement myElement;
    private final OCSymbol mySymbol;

    private OCItemPresentation(PsiElement element) {
      myElement = element;
      if (myElement instanceof OCSymbolDeclarator && myElement.isValid())
        mySymbol = ((OCSymbolDeclarator)myElement).getSymbol();
      else mySymbol = null;
    }

    /**
     * Symbol-based labels win over element-based ones. Later checks are reached only when no
     * symbol applies, in the order written, ending with `<unknown>`.
     */
    public String getPresentableText() {
      if (mySymbol instanceof OCMacroSymbol) {
        return ((OCMacroSymbol)mySymbol).getPresentableSignature();
      }
      if (mySymbol instanceof OCFunctionSymbol) {
        return ((OCFunctionSymbol)mySymbol).getPresentableSignature();
      }
      if (mySymbol instanceof OCDeclaratorSymbol) {
        return getPresentableText((OCDeclaratorSymbol)mySymbol);
      }
      if (mySymbol instanceof OCStructSymbol) {
        return getPresentableText((OCStructSymbol)mySymbol);
      }
      if (myElement instanceof PsiFile) {
        return ((PsiFile)myElement).getName();
      }
      if (myElement instanceof OCMethod) {
        return ((OCMethod)myElement).getSelector();
      }
      if (myElement instanceof OCClassDeclaration) {
         OCClassDeclaration cls = (OCClassDeclaration)myElement;
        String name = cls.getName();
        if (name == null) {
          return "<unnamed>";
        }
        if (cls.getCategory() == null) {
          return name;
        }
        return name + " + " + cls.getCategory();
      }
      if (myElement instanceof PsiComment) {
        String text = myElement.getText();
        String value = text.substring(5).trim();
        if (value.charAt(0) == '-') {
          value = value.substring(1).trim();
        }
        // The label always ends in a single colon: `Accessors` becomes `Accessors:`, while
        // `Accessors:` is kept as is.
        value = value.charAt(value.length() - 1) == ':' ? value : value + ':';
        return value;
      }
      if (myElement instanceof OCFunctionDefinition) {
        // a destructor by its symbol's name, with its "~"
        OCFunctionSymbol function = ((OCFunctionDefinition)myElement).getSymbol();
        if (function != null && function.isCppDestructor()) return function.getName();
      }
      if (myElement instanceof PsiNameIdentifierOwner) {
        String name = ((PsiNameIdentifierOwner)myElement).getName();
        if (name == null && myElement instanceof OCEnum) {
          // An anonymous enum is labelled by its constants. The check against 30 characters comes
          // after the separator, so a long list ends as `enum {A, B, ...}`. Only the first
          // declarator of each constant is named.
          StringBuilder builder = new StringBuilder("enum {");
          boolean first = true;
          for (OCDeclaration field : ((OCEnum)myElement).getFields()) {
            if (first) {
              first = false;
            }
            else {
              builder.append(", ");
            }
            if (builder.length() > 30) {
              builder.append("...");
              break;
            }
            builder.append(field.getDeclarators().get(0).getName());
          }
          builder.append("}");
          return builder.toString();
        }
        return name == null ? "<unnamed>" : name;
      }
      return "<unknown>";
    }

    private static String getPresentableText(OCStructSymbol symbol) {
      return symbol.getQualifiedName().toString();
    }

    private static String getPresentableText(OCDeclaratorSymbol symbol) {
      StringBuilder buffer = new StringBuilder();
      String symbolName = symbol.getQualifiedName().getCanonicalName(true);
      buffer.append(symbolName);
      // Enum constants show only their qualified name. Other declarators add their type unless the
      // type name equals the symbol name. For example, a field `count` of type `int` shows as
      // `count : int`.
      if (symbol.getKind() != OCSymbolKind.ENUM_CONST) {
        String typeName = symbol.getType().getName();
        if (!Comparing.equal(typeName, symbolName)) {
          buffer.append(" : ").append(typeName);
        }
      }
      return buffer.toString();
    }

    public String getLocationString() {
      return null;
    }

    public Icon getIcon(boolean open) {
      return myElement.isValid() ? myElement.getIcon(4) : null;
    }

    public TextAttributesKey getTextAttributesKey() {
      return myElement instanceof PsiComment ?
             TextAttributesKey.createTextAttributesKey("OC_PRAGMA_MARK", new TextAttributes(Color.BLACK, null, null, null, Font.BOLD)) :
             null;
    }
  }

  /**
   * Differs from its parent only by the marker interface, which tells the view to draw a separator
   * above the item.
   */
  private static class OCItemPresentationWithSeparator extends OCItemPresentation implements ItemPresentationWithSeparator {
    private OCItemPresentationWithSeparator(PsiElement element) {
      super(element);
    }
  }

  private final PsiElement myElement;

  public OCStructureViewElement(PsiElement element, boolean separator, PsiElement context) {
    myElement = element;
    mySeparator = separator;
    myContext = context;
  }

  public PsiElement getValue() {
    return myElement;
  }

  /**
   * True only for a node built without a context element.
   */
  public boolean isAllowInheritorsAndCategories() {
    return myContext == null;
  }

  public ItemPresentation getPresentation() {
    return mySeparator ?
    new OCItemPresentationWithSeparator(myElement) : new OCItemPresentation(myElement);
  }

  public TreeElement[] getChildren() {
    // Declarators, function definitions and methods are always leaves, so their bodies are never
    // scanned.
    if (myElement instanceof OCDeclarator
        || myElement instanceof OCFunctionDefinition
        || myElement instanceof OCMethod) return EMPTY_ARRAY;

    final List<Object> children = new ArrayList<Object>();
    // Collects `PsiElement`s to show, plus plain `Object` markers for separators, in document
    // order.
    myElement.acceptChildren(new OCVisitor() {
      // A worthy element is kept and not descended into here; its own node scans it when expanded.
      // Other elements are searched recursively, except template parameter lists, which are
      // skipped whole.
      @Override public void visitOCElement(OCElement elem) {
        if (worthyElement(elem)) {
          children.add(elem);
        }
        else if (!notWorthyElement(elem)) elem.acceptChildren(this);
      }

      @Override public void visitComment(PsiComment comment) {
        super.visitComment(comment);
        if (OCTokenTypes.BLOCK_COMMENT == comment.getNode().getElementType() && "#pragma".equals(comment.getText())) {
          PsiElement sibling = comment.getNextSibling();
          if (sibling != null && OCTokenTypes.BLOCK_COMMENT == sibling.getNode().getElementType()) {
            final String siblingText = sibling.getText().trim();

            if (siblingText.length() > 4 && siblingText.substring(0, 4).equalsIgnoreCase("mark")) {
              String trimmed = siblingText.substring(5).trim();
              final int length = trimmed.length();
              // `mark -` alone adds only a separator. A marker is added only right after a real
              // element, so there are never two markers in a row and never one at the start.
              if (length == 1 && trimmed.charAt(0) == '-') {
                Object last = children.size() > 0 ? children.get(children.size() - 1) : null;
                if (last instanceof PsiElement) {
                  children.add(new Object());
                }
              }
              else if (length > 0) {
                // `mark - Name` adds a separator (under the same rule) and then the mark itself.
                // `mark Name` adds just the mark.
                if (trimmed.charAt(0) == '-') {
                  Object last = children.size() > 0 ? children.get(children.size() - 1) : null;
                  if (last instanceof PsiElement) {
                    children.add(new Object());
                  }
                }
                children.add(sibling);
              }
            }
          }
        }
      }

      private boolean worthyElement(OCElement elem) {
        return elem instanceof OCDefineDirective
               || elem instanceof OCDeclarator
               || elem instanceof OCFunctionDefinition
               || elem instanceof OCCppNamespace
               || elem instanceof OCStructLike
               || elem instanceof OCMethod
               || elem instanceof OCInterface
               || elem instanceof OCImplementation
               || elem instanceof OCProtocol;
      }
      private boolean notWorthyElement(OCElement elem) {
        return elem instanceof OCTemplateParameterList;
      }
    });

    List<TreeElement> result = new ArrayList<TreeElement>();
    boolean nextSeparator = false;
    // A marker sets `nextSeparator`, which is handed to the next element that is actually added
    // and then cleared.
    for (Object o : children) {
      if (!(o instanceof PsiElement)) {
        nextSeparator = true;
        continue;
      }
      if (o instanceof OCDeclarator || o instanceof OCStructLike) {
        // Anonymous declarators and struct-likes are dropped, consuming no pending separator; not
        // an anonymous enum declared alone, which shows by its constants.
        OCDeclaration declaration = PsiTreeUtil.getParentOfType((PsiElement)o, OCDeclaration.class);
        if (((PsiNamedElement)o).getName() == null &&
            !(o instanceof OCEnum && declaration != null && declaration.getDeclarators().isEmpty())) continue;
        // With a context, declarators and struct-likes whose symbol is not visible from the
        // context are dropped. Elements without a symbol are kept.
        if (myContext != null) {
          OCSymbol symbol = ((OCSymbolDeclarator)o).getSymbol();
          if (symbol != null && !OCFieldVisibility.isFieldVisible(symbol, myContext, null)) continue;
        }
      }
      result.add(new OCStructureViewElement((PsiElement)o, nextSeparator, myContext));
      nextSeparator = false;
    }
    return result.toArray(new TreeElement[result.size()]);
  }

  /**
   * The three navigation methods require the element to implement `Navigatable`; otherwise the
   * cast throws `ClassCastException`.
   */
  public void navigate(boolean requestFocus) {
    ((Navigatable)myElement).navigate(requestFocus);
  }

  public boolean canNavigate() {
    return ((Navigatable)myElement).canNavigate();
  }

  public boolean canNavigateToSource() {
    return ((Navigatable)myElement).canNavigateToSource();
  }
}
