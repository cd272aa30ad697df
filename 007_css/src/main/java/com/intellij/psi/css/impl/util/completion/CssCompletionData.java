/*
 * Computes completion variants from the leaf just before the caret, taking the first case that
 * applies: at-keywords, units after a number, nothing inside url(...), a property's values after
 * its colon, or every known property name where a name goes or inside a ruleset block. Each
 * variant is wrapped by lookup with its display text and an insert handler.
 */
package com.intellij.psi.css.impl.util.completion;

import com.intellij.codeInsight.completion.CompletionContext;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupItem;
import com.intellij.codeInsight.lookup.UserLookupValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssPropertyValue;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssUri;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.css.impl.util.completion.getter.AtKeywordVariantGetter;
import com.intellij.psi.css.impl.util.completion.getter.UnitsVariantGetter;
import com.intellij.psi.css.impl.util.completion.handler.CssKeywordInsertHandler;
import com.intellij.psi.css.impl.util.completion.handler.CssPropertyOrValueInsertHandler;
import com.intellij.psi.css.impl.util.table.CssElementDescriptorFactory;
import com.intellij.psi.css.impl.util.table.CssReferencePropertyValue;
import com.intellij.psi.css.impl.util.table.CssTypedPropertyValue;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.xml.util.ColorSampleLookupValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

/**
 * What completion offers in CSS: at-keywords after '@', units right after a number, property
 * names where a declaration's name goes, and the property's values (keywords, named colors,
 * color functions, lengths) after its colon, not inside url(...).
 */
public class CssCompletionData {
  /**
   * Offered as plain strings with their opening parenthesis, beside the named colors, for
   * color-typed values.
   */
  @NonNls private static final String[] COLOR_FUNCTIONS = {"rgb(", "rgba(", "hsl(", "hsla("};

  /** What ends a declaration in the file: ";" (nothing in indent-based dialects). */
  public static String getStringTerminatorFromContext(InsertionContext context) {
    PsiFile file = context.getFile();
    return file instanceof CssFile && ((CssFile)file).isIndentBased() ? "" : ";";
  }

  /** The variants at the offset, before matching with the typed prefix. */
  public List<LookupElement> getVariants(PsiFile file, int offset) {
    List<LookupElement> result = new ArrayList<LookupElement>();
    // The leaf that ends at the caret decides the context; at offset 0 there is none, and the
    // result is empty.
    PsiElement before = offset > 0 ? file.findElementAt(offset - 1) : null;
    if (before == null) return result;
    String text = before.getText();
    CompletionContext context = new CompletionContext(file, offset);
    if (before.getNode().getElementType() == CssElementTypes.CSS_ATKEYWORD || text.startsWith("@")) {
      for (Object variant : new AtKeywordVariantGetter().get(before, context)) result.add(lookup(variant, new CssKeywordInsertHandler()));
      return result;
    }
    // Units are offered only when the identifier at the caret directly follows a number leaf; that
    // getter's variants are cast, so they must already be lookup elements.
    PsiElement prev = before.getNode().getElementType() == CssElementTypes.CSS_IDENT ? PsiTreeUtil.prevLeaf(before) : null;
    if (prev != null && prev.getNode().getElementType() == CssElementTypes.CSS_NUMBER) {
      for (Object variant : new UnitsVariantGetter().get(before, context)) result.add((LookupElement)variant);
      return result;
    }
    // inside url(...) is a path, not a value of the property
    CssUri uri = PsiTreeUtil.getParentOfType(before, CssUri.class);
    // Only a caret before the url's end counts as inside it; at its end the value cases below
    // still apply.
    if (uri != null && offset < uri.getTextRange().getEndOffset()) return result;
    // After whitespace, as in "color: |", the leaf before it is used; a bare colon may sit outside
    // the declaration, so the leaf before the colon is tried.
    PsiElement leaf = before instanceof PsiWhiteSpace ? PsiTreeUtil.prevLeaf(before) : before;
    CssDeclaration declaration = CssUtil.getDeclaration(leaf);
    if (declaration == null && leaf != null && leaf.getNode().getElementType() == CssElementTypes.CSS_COLON) {
      declaration = CssUtil.getDeclaration(PsiTreeUtil.prevLeaf(leaf));
    }
    // Past the colon, the values are offered; in the name, or in a block with no declaration yet,
    // all property names; anywhere else, such as a selector, nothing.
    if (declaration != null && !isInPropertyName(declaration, offset)) {
      addValues(declaration, result);
    }
    else if (declaration != null || isInBlock(before)) {
      for (CssPropertyDescriptor descriptor : CssElementDescriptorFactory.getAllDescriptors()) {
        result.add(lookup(descriptor.getPropertyName(), new CssPropertyOrValueInsertHandler()));
      }
    }
    return result;
  }

  private static boolean isInPropertyName(CssDeclaration declaration, int offset) {
    PsiElement colon = declaration.getNode().findChildByType(CssElementTypes.CSS_COLON) == null ? null
                       : declaration.getNode().findChildByType(CssElementTypes.CSS_COLON).getPsi();
    // With no colon yet the name is still being typed; a caret right at the colon still counts as
    // in the name.
    return colon == null || offset <= colon.getTextRange().getStartOffset();
  }

  private static boolean isInBlock(PsiElement element) {
    CssRuleset ruleset = PsiTreeUtil.getParentOfType(element, CssRuleset.class);
    // Only the block's range counts, not the ruleset's selector.
    return ruleset != null && ruleset.getBlock() != null && ruleset.getBlock().getTextRange().contains(element.getTextRange().getStartOffset());
  }

  private static void addValues(CssDeclaration declaration, List<LookupElement> result) {
    CssPropertyDescriptor descriptor = declaration.getDescriptor();
    // An unknown property gets no values, not even the global keywords.
    if (descriptor == null) return;
    // The ordered set keeps the descriptor's order and drops duplicates, and inherit, initial and
    // unset are appended unless they are already present earlier.
    Set<Object> values = new LinkedHashSet<Object>();
    collect(descriptor.getValue(), values);
    values.addAll(Arrays.asList("inherit", "initial", "unset"));
    for (Object value : values) result.add(lookup(value, new CssPropertyOrValueInsertHandler()));
  }

  private static void collect(CssPropertyValue value, Set<Object> values) {
    // Typed values map to kinds: color gives names and color functions, length a template item,
    // uri a url() item; other types add nothing. Groups and references recurse into their
    // children, and a literal adds its text.
    if (value instanceof CssTypedPropertyValue) {
      String type = ((CssTypedPropertyValue)value).getValueType();
      if (type.equals("color")) {
        values.addAll(Arrays.asList(ColorSampleLookupValue.getColorNames()));
        values.addAll(Arrays.asList(COLOR_FUNCTIONS));
      }
      else if (type.equals("length")) {
        values.add(new LengthUserLookup());
      }
      else if (type.equals("uri")) {
        values.add(new FunctionUserLookup("url"));
      }
    }
    else if (value.isGroup() || value instanceof CssReferencePropertyValue) {
      for (CssPropertyValue child : value.getChildren()) collect(child, values);
    }
    else if (value.getValue() != null) {
      values.add(value.getValue().toString());
    }
  }

  private static LookupElement lookup(Object value, com.intellij.codeInsight.completion.InsertHandler handler) {
    // The display text is the item's presentation, or toString for plain strings such as "rgb(".
    String string = value instanceof UserLookupValue ? ((UserLookupValue)value).getPresentation()
                    : value instanceof MyUserLookupBase ? ((MyUserLookupBase)value).getPresentation() : value.toString();
    return new LookupItem<Object>(value, string).setInsertHandler(handler);
  }
}
