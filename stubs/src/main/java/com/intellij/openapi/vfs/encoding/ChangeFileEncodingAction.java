// Stand-in for the IDE platform's action File → File Encoding: asks for the charset of the selected
// file (headless, the answer of "File Encoding") and sets it on the file, which publishes the
// file's encoding change.
package com.intellij.openapi.vfs.encoding;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.charset.Charset;

public class ChangeFileEncodingAction extends AnAction {
  public void update(AnActionEvent e) {
    VirtualFile file = e.getData(PlatformDataKeys.VIRTUAL_FILE);
    e.getPresentation().setEnabled(file != null && !file.isDirectory());
  }

  public void actionPerformed(AnActionEvent e) {
    VirtualFile file = e.getData(PlatformDataKeys.VIRTUAL_FILE);
    String name = Messages.showInputDialog(e.getData(PlatformDataKeys.PROJECT), "Encoding of " + file.getName() + ":", "File Encoding", null,
                                           file.getCharset().name(), null);
    if (name != null) file.setCharset(Charset.forName(name), null);
  }
}
