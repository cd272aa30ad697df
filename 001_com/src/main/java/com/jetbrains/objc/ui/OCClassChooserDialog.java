/*
 * Offers an Objective-C class picker that gets its candidates from the project's top-level symbol
 * table. When a tree node is selected, the file's base name is looked up as a symbol name, and the
 * first class symbol in that same file that is not a predefinition is resolved to its declaration.
 * A name search walks the top-level symbols with the typed name and keeps one symbol per
 * presentable name. It resolves only those whose file lies in the search scope and whose
 * definition is a class declaration.
 */
package com.jetbrains.objc.ui;

import com.intellij.ide.projectView.impl.nodes.PsiFileNode;
import com.intellij.ide.util.AbstractTreeClassChooserDialog;
import com.intellij.ide.util.TreeChooser;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.intellij.util.containers.HashSet;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCClassChooserDialog extends AbstractTreeClassChooserDialog<OCClassDeclaration> {

  public OCClassChooserDialog(String title, Project project, TreeChooser.Filter<OCClassDeclaration> filter, @Nullable OCClassDeclaration initialClass) {
    super(title, project, GlobalSearchScope.projectScope(project), OCClassDeclaration.class, filter, initialClass);
  }

  @Nullable
  @Override
  protected OCClassDeclaration getSelectedFromTreeUserObject(DefaultMutableTreeNode node) {
    Object userObject = node.getUserObject();
    // Only file nodes can map to a class; any other node yields no selection.
    if (!(userObject instanceof PsiFileNode)) {
      return null;
    }

    final VirtualFile file = ((PsiFileNode)userObject).getVirtualFile();
    if (file == null) {
      return null;
    }

    final CommonProcessors.FindFirstProcessor<OCSymbol> finder = new CommonProcessors.FindFirstProcessor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol symbol) {
        // Returning true skips the symbol and keeps the walk going, so forward declarations and
        // same-named classes declared in other files never become the found value.
        if (symbol instanceof OCClassSymbol && !symbol.isPredefinition() && Comparing.equal(symbol.getContainingFile(), file)) {
          return super.process(symbol);
        }
        return true;
      }
    };

    // The lookup name is the file's base name, so for Foo.m the finder is offered the symbols
    // named Foo.
    FileSymbolTable.processTopLevelSymbols(getProject(), finder, file.getNameWithoutExtension());
    if (finder.isFound()) {
      return (OCClassDeclaration)finder.getFoundValue().locateDefinition();
    }
    return null;
  }


  @NotNull
  @Override
  protected List<OCClassDeclaration> getClassesByName(String name,
                                                         boolean checkBoxState,
                                                         String pattern,
                                                         final GlobalSearchScope searchScope) {
    final List<OCClassDeclaration> result = new ArrayList<OCClassDeclaration>();
    final Set<String> processedNames = new HashSet<String>();

    FileSymbolTable.processTopLevelSymbols(getProject(), new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol symbol) {
        // Class predefinitions are skipped before their name is recorded, so a forward declaration
        // that comes first does not hide the real class of that name.
        if (symbol instanceof OCClassSymbol && symbol.isPredefinition()) return true; // skip

        // The first symbol seen for a name decides that name; a later symbol with the same name is
        // ignored even if the first one fell outside the scope or did not resolve to a class.
        if (processedNames.contains(symbol.getPresentableName())) return true;
        processedNames.add(symbol.getPresentableName());

        final VirtualFile file = symbol.getContainingFile();
        // A symbol with no containing file, or with a file outside the dialog's scope, is left
        // out.
        if (file != null && searchScope.contains(file)) {
          final PsiElement clazz = symbol.locateDefinition();
          if (clazz instanceof OCClassDeclaration) {
            result.add((OCClassDeclaration)clazz);
          }
        }
        return true;
      }
    }, name);
    return result;
  }

}
