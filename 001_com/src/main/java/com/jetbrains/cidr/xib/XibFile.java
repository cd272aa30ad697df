/*
 * PSI file for XIB-language documents, an XML file with its own root element type. Navigation with
 * focus first tries Interface Builder and falls back to normal XML navigation, while
 * navigateInEditor always opens the file in the IDE's own editor.
 */
package com.jetbrains.cidr.xib;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.xml.XmlFileImpl;
import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.cidr.interfaceBuilder.IBUtils;

public class XibFile extends XmlFileImpl {

  /**
   * Root element type tied to XibLanguage; the constructor passes it to XmlFileImpl.
   */
  private static IFileElementType XIB_FILE = new IFileElementType("XIB_FILE", XibLanguage.INSTANCE);

  /**
   * Opens the text editor and focuses it; a file with no virtual file, such as one held only in
   * memory, is left alone.
   */
  public void navigateInEditor() {
    final VirtualFile virtualFile = getVirtualFile();
    if (virtualFile != null) {
      final OpenFileDescriptor openFileDescriptor = new OpenFileDescriptor(getProject(), virtualFile);
      FileEditorManager.getInstance(getProject()).openEditor(openFileDescriptor, true);
    }
  }

  @Override
  public void navigate(final boolean requestFocus) {
    // Without focus, or if Interface Builder reports failure, control reaches the default XML
    // navigation below.
    if (requestFocus) {
      if (IBUtils.openFileInIB(getProject(), getVirtualFile())) {
        return;
      }
    }
    super.navigate(requestFocus);
  }

  public XibFile(FileViewProvider viewProvider) {
    super(viewProvider, XIB_FILE);
  }
}
