// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.vfs.ex.temp;

import com.intellij.openapi.vfs.VirtualFileSystem;

public abstract class TempFileSystem extends VirtualFileSystem {
}
