// Stand-in for the IDE platform's class of this name: only the members this project calls.
// An empty component that takes up the room of its grid cell.
package com.intellij.uiDesigner.core;

import javax.swing.JComponent;

public class Spacer extends JComponent {
}
