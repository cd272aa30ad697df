// Stand-in for the IDE platform's interface of this name: only the members this project calls.
// What a tag holds: text, tags.
package com.intellij.psi.xml;

public interface XmlTagChild extends XmlElement {
}
