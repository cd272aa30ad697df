// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Makes XML elements by parsing text as HTML.
package com.intellij.psi;

import com.intellij.lang.html.HtmlParsing;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.source.DummyHolderFactory;
import com.intellij.psi.impl.source.xml.XmlDocumentImpl;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.IncorrectOperationException;

public class XmlElementFactory {
  private final Project myProject;

  private XmlElementFactory(Project project) {
    myProject = project;
  }

  public static XmlElementFactory getInstance(Project project) {
    return new XmlElementFactory(project);
  }

  public XmlTag createTagFromText(CharSequence text) throws IncorrectOperationException {
    // Parsed as HTML here; the platform's one-argument form parses XML.
    XmlDocumentImpl document = new HtmlParsing(text).parseDocument();
    DummyHolderFactory.createHolder(PsiManager.getInstance(myProject), null, null).getTreeElement().rawAddChildren(document);
    XmlTag tag = PsiTreeUtil.getChildOfType(document, XmlTag.class);
    if (tag == null) throw new IncorrectOperationException("No tag in " + text);
    return tag;
  }
}
