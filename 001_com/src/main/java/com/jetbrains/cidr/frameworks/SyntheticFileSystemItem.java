package com.jetbrains.cidr.frameworks;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.PsiElementProcessor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A directory-like PSI item that stands for no real directory (an SDK, a framework, a project's
 * headers): its children are whatever {@link #processChildren} hands out, and it has no text.
 */
public abstract class SyntheticFileSystemItem extends UserDataHolderBase implements PsiFileSystemItem {
  @NotNull protected final Project myProject;
  @NotNull protected final PsiManager myManager;

  protected SyntheticFileSystemItem(@NotNull Project project) {
    myProject = project;
    // The manager is looked up once here and kept for the item's life.
    myManager = PsiManager.getInstance(project);
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public PsiManager getManager() {
    return myManager;
  }

  /**
   * There is no AST and no text, because the item stands for no file content.
   */
  public ASTNode getNode() {
    return null;
  }

  public boolean isDirectory() {
    return true;
  }

  public String getText() {
    return null;
  }

  @NotNull
  public PsiElement[] getChildren() {
    final List<PsiElement> result = new ArrayList<PsiElement>();
    // The processor always returns true, so every child is collected, in the order processChildren
    // hands them out.
    processChildren(new PsiElementProcessor<PsiFileSystemItem>() {
      public boolean execute(@NotNull PsiFileSystemItem element) {
        result.add(element);
        return true;
      }
    });
    return result.toArray(new PsiElement[result.size()]);
  }
}
