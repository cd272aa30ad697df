package com.intellij.psi.css.impl.util.references;

import com.intellij.codeInsight.daemon.EmptyResolveMessageProvider;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixProvider;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssClass;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssIdSelector;
import com.intellij.psi.css.CssImport;
import com.intellij.psi.css.actions.ruleset.CreateRuleQuickFix;
import com.intellij.psi.css.actions.ruleset.ExistingFileCreator;
import com.intellij.psi.css.actions.ruleset.NewFileCreator;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

/**
 * A reference from one name in an HTML "class" or "id" attribute value to the class or id
 * selectors of that name, in the style sheets the page links and its own style tags.
 */
public class HtmlCssClassOrIdReference implements CssReference, PsiPolyVariantReference, EmptyResolveMessageProvider, LocalQuickFixProvider {
  private final PsiElement myElement;
  private final TextRange myRange;

  public HtmlCssClassOrIdReference(PsiElement element, TextRange rangeInElement) {
    myElement = element;
    myRange = rangeInElement;
  }

  public boolean isId() {
    XmlAttribute attribute = PsiTreeUtil.getParentOfType(myElement, XmlAttribute.class);
    // Any attribute other than "id", in any case, is treated as a class.
    return attribute != null && attribute.getName().equalsIgnoreCase("id");
  }

  public PsiElement getElement() {
    return myElement;
  }

  public TextRange getRangeInElement() {
    return myRange;
  }

  public String getCanonicalText() {
    // The one name this reference covers, such as "b" of "a b".
    return myRange.substring(myElement.getText());
  }

  /** The selectors of this name, in the order the style sheets come. */
  public List<PsiElement> findSelectors() {
    final List<PsiElement> result = new ArrayList<PsiElement>();
    final String name = getCanonicalText();
    for (PsiFile file : getStyleSheets()) {
      file.accept(new PsiRecursiveElementVisitor() {
        public void visitElement(PsiElement element) {
          // Names compare case-sensitively. The visitor enters every element, so selectors in
          // nested rules count.
          if ((isId() ? element instanceof CssIdSelector : element instanceof CssClass) && name.equals(((PsiNamedElement)element).getName())) {
            result.add(element);
          }
          super.visitElement(element);
        }
      });
    }
    return result;
  }

  /** The page itself and the CSS files its link tags name, relative to the page, with the files they import. */
  public List<PsiFile> getStyleSheets() {
    List<PsiFile> result = new ArrayList<PsiFile>();
    PsiFile page = myElement.getContainingFile();
    // The page comes first, so selectors in its own style tags are found before those in linked
    // files.
    result.add(page);
    VirtualFile pageFile = page.getVirtualFile();
    // Starts from the page's first tag; link tags anywhere below it count.
    XmlTag root = PsiTreeUtil.findChildOfType(page, XmlTag.class);
    collectLinks(root, pageFile, page.getManager(), result);
    return result;
  }

  private static void collectLinks(XmlTag tag, VirtualFile pageFile, PsiManager manager, List<PsiFile> result) {
    if (tag == null) return;
    String href = tag.getAttributeValue("href");
    // Any link tag with an href counts, whatever its rel, and the path resolves from the page's
    // folder.
    if (tag.getName().equalsIgnoreCase("link") && href != null && pageFile != null && pageFile.getParent() != null) {
      addStyleSheet(pageFile.getParent(), href, manager, result);
    }
    for (XmlTag child : tag.getSubTags()) collectLinks(child, pageFile, manager, result);
  }

  /** The CSS file at the path relative to the folder, then those it imports, each once. */
  private static void addStyleSheet(VirtualFile folder, String path, PsiManager manager, List<PsiFile> result) {
    VirtualFile target = folder;
    for (String part : path.split("/")) {
      // Empty and "." parts are skipped and ".." goes up one folder. A missing part leaves null,
      // and the file is skipped.
      if (target != null && !part.isEmpty() && !part.equals(".")) target = part.equals("..") ? target.getParent() : target.findChild(part);
    }
    PsiFile file = target == null ? null : manager.findFile(target);
    // The contains check stops import cycles and repeats.
    if (!(file instanceof CssFile) || result.contains(file)) return;
    result.add(file);
    for (CssImport cssImport : ((CssFile)file).getStylesheet().getImports()) {
      // Imports resolve from the importing file's folder, not the page's.
      if (cssImport.getUriString() != null) addStyleSheet(target.getParent(), cssImport.getUriString(), manager, result);
    }
  }

  /** The selector of this name when it is the only one; none when several rules may be meant. */
  public PsiElement resolve() {
    List<PsiElement> selectors = findSelectors();
    // No match or several matches give null; multiResolve lists them all.
    return selectors.size() == 1 ? selectors.get(0) : null;
  }

  /** Every selector of this name: each rule that the name selects. */
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    List<ResolveResult> results = new ArrayList<ResolveResult>();
    for (PsiElement selector : findSelectors()) results.add(new PsiElementResolveResult(selector));
    return results.toArray(new ResolveResult[results.size()]);
  }

  public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    throw new IncorrectOperationException("Can't rename " + getCanonicalText());
  }

  public PsiElement bindToElement(PsiElement element) throws IncorrectOperationException {
    return null;
  }

  public boolean isReferenceTo(PsiElement element) {
    // Runs the whole search on every call.
    return findSelectors().contains(element);
  }

  public Object[] getVariants() {
    return ArrayUtil.EMPTY_OBJECT_ARRAY;
  }

  public boolean isSoft() {
    // Hard reference: a name without selectors is reported.
    return false;
  }

  public String getUnresolvedMessage() {
    return CssBundle.message(isId() ? "invalid.css.id.reference" : "invalid.css.class.reference");
  }

  public String getUnresolvedMessagePattern() {
    return getUnresolvedMessage();
  }

  /** One fix for each style sheet the page links (create the missing rule there), and one for a new style sheet. */
  public LocalQuickFix[] getQuickFixes() {
    List<LocalQuickFix> fixes = new ArrayList<LocalQuickFix>();
    for (PsiFile file : getStyleSheets()) {
      // Only CSS files get a fix, so the page itself gets none.
      if (file instanceof CssFile) fixes.add(new CreateRuleQuickFix(this, new ExistingFileCreator((CssFile)file)));
    }
    PsiDirectory directory = myElement.getContainingFile().getContainingDirectory();
    // The new-file fix is offered only when the page lies in a folder.
    if (directory != null) fixes.add(new CreateRuleQuickFix(this, new NewFileCreator(directory)));
    return fixes.toArray(new LocalQuickFix[fixes.size()]);
  }
}
