/*
 * Creates a CSS rule for a class or id value found in an XML attribute. Subclasses implement
 * createStyle and createStyleDeclaration, and the static helpers do the shared work. One helper
 * builds an editor template, one appends an empty ruleset to a stylesheet and one writes rule text
 * from an existing block. Another inserts a stylesheet <link> tag into the document head, creating
 * the head if there is none. getPrefix picks the selector sign: the attribute named "id" gives
 * '#', and any other attribute gives '.'.
 */
package com.intellij.psi.css.actions.ruleset;

import com.intellij.codeInsight.CodeInsightUtilBase;
import com.intellij.codeInsight.template.Template;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.XmlElementFactory;
import com.intellij.psi.css.AbstractTagUtil;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementFactory;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.impl.util.references.HtmlCssClassOrIdReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.IncorrectOperationException;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class StyleCreator {
  private static final Logger LOG = Logger.getInstance("#com.intellij.psi.css.actions.ruleset.StyleCreator");

  private final String myName;

  protected StyleCreator(String name) {
    myName = name;
  }

  String getName() {
    return myName;
  }

  /**
   * Returns false here, and subclasses may override it.
   */
  boolean isNewFileCreator() {
    return false;
  }

  public abstract void createStyle(PsiFile file, Editor editor, HtmlCssClassOrIdReference classOrIdReference);

  /**
   * Builds the text "<prefix><value> {", then the caret stop, then "}\n", and marks the template
   * for reformatting. For example, class="foo" with the range covering foo gives ".foo {" with the
   * caret placed before the closing brace.
   */
  protected static void createNewStyle(Template template, PsiElement element, TextRange rangeInElement) {
    template.setToReformat(true);

    template.addTextSegment(getPrefix(element) + rangeInElement.substring(element.getText()) + " {");
    template.addEndVariable();
    template.addTextSegment("}\n");
  }

  /**
   * Precondition: the element lies inside an XmlAttribute, and the assertion fails otherwise. The
   * name comparison is exact and case-sensitive, so only "id" gives '#'.
   */
  protected static char getPrefix(@NotNull PsiElement element) {
    final PsiElement attribute = PsiTreeUtil.getParentOfType(element, XmlAttribute.class);
    assert attribute != null;
    return ((XmlAttribute)attribute).getName().equals("id") ? '#' : '.';
  }

  protected static void addLinkDeclaration(@NotNull PsiFile file, @NotNull CssFile cssFile) throws IncorrectOperationException {
    // Leaves the document untouched when the file cannot be made writable.
    if (!CodeInsightUtilBase.prepareFileForWrite(file)) return;

    // Casts the file to XmlFile, so callers must pass an XML-based file.
    final XmlDocument document = ((XmlFile)file).getDocument();
    assert document != null;

    XmlTag headTag = AbstractTagUtil.findGenericHeadTag(document);
    // The href is the path from the HTML file to the CSS file, built with '/' as the URL path
    // separator.
    String path = VfsUtil.getPath(file.getVirtualFile(), cssFile.getVirtualFile(), '/');
    XmlTag linkTag =
      XmlElementFactory.getInstance(file.getProject()).createTagFromText("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + path + "\"/>");

    // When the head already contains a <style> tag, the link goes before the first one.
    final XmlTag style = headTag != null ? headTag.findFirstSubTag("style") : null;

    if (style != null) {
      headTag.addBefore(linkTag, style);
    }
    else if (headTag == null) {
      // With no head, a new empty <head> becomes the first child of the html tag, or its only
      // child. The link is then added into that empty head.
      headTag = XmlElementFactory.getInstance(file.getProject()).createTagFromText("<head></head>");
      XmlTag htmlTag = AbstractTagUtil.findGenericHtmlTag(document);
      assert htmlTag != null;

      if (htmlTag.getSubTags().length == 0) {
        // Keeps the tag returned by add, because that is the element now in the tree. The link
        // must be added to that tag.
        headTag = (XmlTag)htmlTag.add(headTag);
      }
      else {
        headTag = (XmlTag)htmlTag.addBefore(headTag, htmlTag.getSubTags()[0]);
      }

      final XmlTag[] childTags = headTag.getSubTags();
      if (childTags.length == 0) headTag.add(linkTag);
      else headTag.addAfter(linkTag, childTags[childTags.length - 1]);
    }
    else {
      // With a head but no <style> tag, the link goes after the last child tag, or becomes the
      // only child.
      final XmlTag[] childTags = headTag.getSubTags();
      if (childTags.length == 0) headTag.add(linkTag);
      else headTag.addAfter(linkTag, childTags[childTags.length - 1]);
    }
  }

  /**
   * Appends an empty ruleset such as "#main{}" for id="main" to the stylesheet and returns the
   * added element. It returns null after logging when parsing or insertion fails.
   */
  @Nullable
  protected static PsiElement createStyleInFile(HtmlCssClassOrIdReference classOrIdReference, CssFile stylesheetFile) {
    PsiElement element = classOrIdReference.getElement();
    
    try {
      TextRange rangeInElement = classOrIdReference.getRangeInElement();

      String identifier = rangeInElement.substring(element.getText());

      CssRuleset ruleset = CssElementFactory.getInstance(stylesheetFile.getProject()).createRuleset(
        getPrefix(element) + identifier + "{}"
      );

      return stylesheetFile.getStylesheet().addRuleset(ruleset);
    }
    catch(IncorrectOperationException ex) {
      LOG.error(ex);
      return null;
    }
  }

  /**
   * Does nothing for null or for elements that are not Navigatable. navigate(true) asks for focus.
   */
  protected void navigateTo(@Nullable PsiElement ruleset) {
    if (ruleset != null && ruleset instanceof Navigatable) {
      ((Navigatable)ruleset).navigate(true);
    }
  }

  public abstract void createStyleDeclaration(String styleName, PsiFile file, CssBlock cssBlock) throws IncorrectOperationException, IOException;

  /**
   * For styleName ".a" and one declaration "color:red", this appends ".a {\ncolor:red;\n}\n". An
   * empty block gives ".a {\n}\n".
   */
  protected static void createNewStyle(StringBuilder text, String styleName, CssBlock cssBlock) {
    text.append(styleName).append(" {\n");

    CssDeclaration[] decls = cssBlock.getDeclarations();

    for (CssDeclaration d : decls) {
      text.append(d.getText());
      text.append(";\n");
    }
    text.append("}\n");
  }
}
