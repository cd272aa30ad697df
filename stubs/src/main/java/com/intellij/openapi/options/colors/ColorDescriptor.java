// Stand-in for the IDE platform's class of this name: a plain color entry of a color settings page.
package com.intellij.openapi.options.colors;

public class ColorDescriptor {
}
