// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.util;

import java.util.ArrayList;

public class JDOMExternalizableStringList extends ArrayList<String> {
}
