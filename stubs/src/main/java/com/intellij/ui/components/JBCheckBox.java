// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ui.components;

import javax.swing.JCheckBox;

public class JBCheckBox extends JCheckBox {
}
