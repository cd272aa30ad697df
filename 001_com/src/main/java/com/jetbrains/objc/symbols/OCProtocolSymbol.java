/*
 * Represents an Objective-C protocol as a class symbol of kind PROTOCOL. Its name, category name,
 * members, protocol names and super type all pass unchanged to the OCClassSymbol constructor. The
 * one behaviour of its own is to answer getInterfaceOrProtocol with itself.
 */
package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.objc.psi.types.OCReferenceType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCProtocolSymbol extends OCClassSymbol {
  private static final long serialVersionUID = 3309172635471097234L;

  public OCProtocolSymbol() {
  }

  public OCProtocolSymbol(Project project,
                          @Nullable VirtualFile file,
                          int offset,
                          String name,
                          @NotNull List<String> attributes,
                          String categoryName,
                          MostlySingularMultiMap<String, OCMemberSymbol> members,
                          List<String> protocolNames,
                          OCReferenceType superType) {
    super(project, file, offset, name, attributes, categoryName, members, protocolNames, superType);
  }

  @NotNull
  @Override
  public OCSymbolKind getKind() {
    return OCSymbolKind.PROTOCOL;
  }

  /**
   * Code that asks a class for its interface or protocol gets the protocol itself back, so for a
   * protocol this never returns null.
   */
  @Nullable
  @Override
  public OCClassSymbol getInterfaceOrProtocol() {
    return this;
  }
}
