// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A list of strings kept in settings as <value><list size="N"><item index="I" class="java.lang.String" itemvalue=".."/></list></value>.
package com.intellij.openapi.util;

import java.util.ArrayList;

import org.jdom.Element;

public class JDOMExternalizableStringList extends ArrayList<String> implements JDOMExternalizable {
  public void readExternal(Element element) throws InvalidDataException {
    clear();
    Element list = element.getChild("value") == null ? null : element.getChild("value").getChild("list");
    if (list == null) return;
    for (Object item : list.getChildren("item")) add(((Element)item).getAttributeValue("itemvalue"));
  }

  public void writeExternal(Element element) throws WriteExternalException {
    Element list = new Element("list").setAttribute("size", String.valueOf(size()));
    for (int i = 0; i < size(); i++) {
      list.addContent(new Element("item").setAttribute("index", String.valueOf(i)).setAttribute("class", "java.lang.String").setAttribute("itemvalue", get(i)));
    }
    element.addContent(new Element("value").addContent(list));
  }
}
