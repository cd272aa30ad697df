/*
 * Reference from the name part of a CSS class or id selector to that selector. The parent's type
 * decides the kind: under a CssClass it is a class reference, otherwise an id reference whose
 * first character is excluded from its range and text. isReferenceTo matches other selectors of
 * the same kind and name in the same file, and getVariants gathers such names from the containing
 * file, including those referenced from XML attribute values. The case flag controls both
 * lowercasing of the canonical text and name comparison.
 */
package com.intellij.psi.css.impl.util.references;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssClass;
import com.intellij.psi.css.CssIdSelector;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CssClassOrIdReference implements CssReference {
    private static final Logger LOG = Logger.getInstance("#com.intellij.psi.css.impl.util.references.CssClassOrIdReference");

    /**
     * Not final because handleElementRename swaps in the element returned by the manipulator.
     */
    private PsiElement myElement;
    private PsiElement myCachedDeclaration;
    private final boolean myCaseSensitive;

    public CssClassOrIdReference(final PsiElement element, final boolean caseSensitive) {
        myElement = element;
        myCaseSensitive = caseSensitive;
    }

    public PsiElement getElement() {
        return myElement;
    }

    public TextRange getRangeInElement() {
        // For an id element whose text has 5 characters the range is 1 to 5, dropping the first
        // character; a class element's range covers all its text.
        return new TextRange(isId() ? 1 : 0, myElement.getTextLength());
    }

    /**
     * Resolution never searches: the reference targets its own enclosing selector.
     */
    public PsiElement resolve() {
        return myElement.getParent();
    }

    @NotNull
    public String getCanonicalText() {
        final String s = myElement.getText();
        final String variant = isId() ? s.substring(1) : s;
        // When case-insensitive, a class element with text "Foo" gives the canonical text "foo".
        final String s1 = myCaseSensitive ? variant : variant.toLowerCase();
        if (s1 == null) {
            throw new IllegalStateException("@NotNull method com/intellij/psi/css/impl/util/references/CssClassOrIdReference.getCanonicalText must not return null");
        }
        return s1;
    }

    public PsiElement handleElementRename(final String newElementName) throws IncorrectOperationException {
        // Only the range from getRangeInElement is replaced, so an id keeps its first character;
        // later calls then work on the returned element.
        myElement = ElementManipulators.getManipulator(myElement).handleContentChange(myElement, getRangeInElement(), newElementName);
        return myElement;
    }

    public PsiElement bindToElement(@NotNull final PsiElement element) throws IncorrectOperationException {
        return null;
    }

    public boolean isReferenceTo(final PsiElement element) {
        final boolean myid = isId();
        // Continues only when the kinds agree: a class reference with a CssClass, or an id
        // reference with a CssIdSelector.
        if ((myid || !(element instanceof CssClass)) && (!myid || !(element instanceof CssIdSelector))) {
            return false;
        }
        final String canonicalText = getCanonicalText();
        final String name = ((PsiNamedElement) element).getName();
        if (myCaseSensitive && canonicalText.equals(name) || !myCaseSensitive && canonicalText.equalsIgnoreCase(name)) {
            // A name match counts only inside the same file, and not in the selector the name declares.
            return element.getContainingFile() == myElement.getContainingFile() && element != myElement.getParent();
        }
        return false;
    }

    @NotNull
    public Object[] getVariants() {
        final Set<String> completions = new HashSet<String>(1);
        final PsiElement parentElement = myElement.getParent();
        final boolean isClass = !isId();
        // The walk covers the entire containing file, so both CSS selectors and XML attribute
        // values are seen.
        myElement.getContainingFile().acceptChildren(new PsiRecursiveElementVisitor() {
            public void visitElement(final PsiElement element) {
                if (element instanceof CssClass) {
                    // The selector holding this reference is skipped so its own name is not
                    // offered; empty class names are dropped, while id names are added without a
                    // length check.
                    if (isClass && parentElement != element) {
                        final String name = ((CssClass) element).getName();
                        LOG.assertTrue(name != null, "Name is null for " + element.getText());
                        if (name.length() > 0) {
                            completions.add(name);
                        }
                    }
                }
                else if (element instanceof CssIdSelector) {
                    if (!isClass && parentElement != element) {
                        final String name = ((CssIdSelector) element).getName();
                        LOG.assertTrue(name != null, "Name is null for " + element.getText());
                        completions.add(name);
                    }
                }
                else if (!(element instanceof CssBlock)) {
                    if (element instanceof XmlAttributeValue) {
                        final PsiReference[] references = element.getReferences();
                        if (references.length > 0) {
                            final PsiElement psiElement = element.getParent();
                            boolean isClassAttribute = false;
                            if (psiElement instanceof XmlAttribute) {
                                final XmlAttribute xmlAttribute = PsiTreeUtil.getParentOfType(element, XmlAttribute.class);
                                final String name = xmlAttribute.getName();
                                // A lowercased attribute name ending in "id" marks an id
                                // attribute, so "ID" and "for-id" are ids and "class" is a class;
                                // a value not directly under an attribute counts as an id.
                                isClassAttribute = !name.toLowerCase().endsWith("id");
                            }
                            // Only values whose attribute kind matches this reference's kind
                            // contribute, each HtmlCssClassOrIdReference adding the text its range
                            // covers.
                            if (isClass == isClassAttribute) {
                                for (PsiReference reference : references) {
                                    if (reference instanceof HtmlCssClassOrIdReference) {
                                        final PsiElement referencedElement = reference.getElement();
                                        final String text = referencedElement.getText();
                                        final TextRange range = reference.getRangeInElement();
                                        completions.add(range.substring(text));
                                    }
                                }
                            }
                        }
                    }
                    else {
                        super.visitElement(element);
                    }
                }
            }
        });
        final Object[] variants = ArrayUtil.toObjectArray(completions);
        if (variants == null) {
            throw new IllegalStateException("@NotNull method com/intellij/psi/css/impl/util/references/CssClassOrIdReference.getVariants must not return null");
        }
        return variants;
    }

    private boolean isId() {
        // Any parent that is not a CssClass, whatever its type, makes this an id reference.
        return !(myElement.getParent() instanceof CssClass);
    }

    public boolean isSoft() {
        return false;
    }

    public String getUnresolvedMessage() {
        return CssBundle.message(isId() ? "invalid.css.id.reference" : "invalid.css.class.reference");
    }
}
