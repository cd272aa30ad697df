/*
 * Models the Objective-C `id` type as an object type whose interface is a synthetic interface
 * symbol named "id", with protocol qualifiers kept in the two protocol lists. The project is
 * stored only through that synthetic symbol, so getProject reads it back from the interface.
 */
package com.jetbrains.objc.psi.types;

import com.intellij.openapi.project.Project;
import com.jetbrains.objc.psi.types.visitors.OCTypeVisitor;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCProtocolSymbol;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCIdType extends OCObjectType {
  private static final long serialVersionUID = 113892767967830601L;

  public OCIdType() {
  }

  /**
   * Unqualified id: both protocol lists are empty.
   */
  private OCIdType(Project project) {
    this(Collections.<OCProtocolSymbol>emptyList(), Collections.<OCProtocolSymbol>emptyList(), project);
  }

  public OCIdType(@NotNull List<OCProtocolSymbol> allProtocols, @NotNull List<OCProtocolSymbol> augmentedProtocols, Project project) {
    // Each instance builds its own new synthetic interface symbol for the given project.
    super(new MyOCInterfaceSymbol(project), allProtocols, augmentedProtocols);
  }

  /**
   * Builds a pointer to an unqualified id, with no protocols.
   */
  public static OCPointerType pointerToID(Project project) {
    return OCPointerType.to(new OCIdType(project));
  }

  public Project getProject() {
    return getInterface().getProject();
  }

  @Override
  @NotNull
  public String getClassName() {
    // The name stays "id" whatever protocols are attached.
    return "id";
  }

  @Override
  public <T> T accept(OCTypeVisitor<T> visitor) {
    return visitor.visitIdType(this);
  }

  public static class MyOCInterfaceSymbol extends OCInterfaceSymbol {

    private static final long serialVersionUID = -6578896920478256899L;

    public MyOCInterfaceSymbol() {
    }

    public MyOCInterfaceSymbol(Project project) {
      // Apart from the project and the name "id", every argument is null, zero or empty.
      super(project, null, 0, "id", Collections.<String>emptyList(), null, null, Collections.<String>emptyList(), new OCReferenceType("", Collections.<String>emptyList()));
    }

    @Override
    public boolean isPredefinition() {
      // Always reported as a full definition, never a predefinition.
      return false;
    }

  }
}
