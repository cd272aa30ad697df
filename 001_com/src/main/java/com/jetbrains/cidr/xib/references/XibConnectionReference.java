package com.jetbrains.cidr.xib.references;

import com.intellij.psi.PsiElement;
import com.intellij.psi.XmlRecursiveElementVisitor;
import com.intellij.psi.xml.XmlTag;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A connection of a .xib archive: its outlet or action is the text of the connection's
 * "label" tag. The class is that of the object owning the member (the connection's source for an
 * outlet, its destination for an action): the archive's object records give the object's id, and
 * the flattened properties its custom class, "ID.CustomClassName".
 */
public class XibConnectionReference extends IBConnectionReference {
  private final boolean myOutlet;

  public XibConnectionReference(PsiElement element, boolean outlet) {
    super(element);
    myOutlet = outlet;
  }

  public List<Class<? extends OCSymbol>> getResolveImage() {
    return myOutlet ? OUTLET_RESOLVE_IMAGE : ACTION_RESOLVE_IMAGE;
  }

  @Nullable
  protected String whereToSearchMember() {
    // The element is a tag inside the connection, so its parent is the connection.
    XmlTag connection = ((XmlTag)getElement()).getParentTag();
    String owner = connection == null ? null : referenceOf(connection, myOutlet ? "source" : "destination");
    XmlTag root = connection;
    while (root != null && root.getParentTag() != null) root = root.getParentTag();
    if (owner == null || root == null) return null;
    String objectId = null;
    // There is no break, so when several records name the owner, the last one's objectID wins.
    for (XmlTag record : findTags(root, "class", "IBObjectRecord")) {
      if (owner.equals(referenceOf(record, "object"))) objectId = textOf(record, "objectID");
    }
    if (objectId == null) return null;
    // Example: object id 42 gives the key "42.CustomClassName"; the first such tag in document
    // order is used.
    List<XmlTag> customClass = findTags(root, "key", objectId + ".CustomClassName");
    return customClass.isEmpty() ? null : customClass.get(0).getValue().getText().trim();
  }

  /** The "ref" of the tag's "reference" child with the key. */
  @Nullable
  private static String referenceOf(@NotNull XmlTag tag, @NotNull String key) {
    // The first matching child wins.
    for (XmlTag child : tag.getSubTags()) {
      if (child.getName().equals("reference") && key.equals(child.getAttributeValue("key"))) return child.getAttributeValue("ref");
    }
    return null;
  }

  /** The text of the tag's child with the key. */
  @Nullable
  private static String textOf(@NotNull XmlTag tag, @NotNull String key) {
    for (XmlTag child : tag.getSubTags()) {
      if (key.equals(child.getAttributeValue("key"))) return child.getValue().getText().trim();
    }
    return null;
  }

  /** The tags under the root whose attribute has the value. */
  private static List<XmlTag> findTags(@NotNull XmlTag root, @NotNull final String attribute, @NotNull final String value) {
    final List<XmlTag> result = new java.util.ArrayList<XmlTag>();
    root.accept(new XmlRecursiveElementVisitor() {
      @Override
      public void visitXmlTag(XmlTag tag) {
        // The root itself is tested too, and matches are listed in document order.
        if (value.equals(tag.getAttributeValue(attribute))) result.add(tag);
        super.visitXmlTag(tag);
      }
    });
    return result;
  }
}
