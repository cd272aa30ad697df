/*
 * Implements the project-view delete action for Xcode projects: each selected node (a PSI file or
 * directory, a PBX file reference or a PBX group) is wrapped in a RemovableItem adapter.
 * Predicates built on everyElement classify the selection as frameworks, linked projects or
 * ordinary items, and deleteElement picks a confirmation dialog from that classification. It then
 * runs one write action. There, collectElements either detaches frameworks or linked projects
 * directly, or gathers PSI elements to delete from disk. After those files are deleted, each
 * item's project-file references are removed. The list of all Xcode project base directories is
 * built once per call and shared by the checks that decide whether files may be deleted from disk.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.CommonBundle;
import com.intellij.ide.DeleteProvider;
import com.intellij.ide.projectView.ProjectView;
import com.intellij.ide.projectView.impl.AbstractProjectViewPane;
import com.intellij.ide.util.DeleteHandler;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.util.Function;
import com.intellij.util.PairFunction;
import com.intellij.util.Processor;
import com.jetbrains.cidr.xcode.model.PBXFileReference;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.symbols.FileSymbolTablesCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeDeleteElementProvider implements DeleteProvider {
    /**
     * Everything it decides rests on the selection of the current project view pane, so with no
     * pane nothing happens, not even the property update at the end.
     */
    public void deleteElement(@NotNull DataContext dataContext) {
        if (dataContext == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/projectView/XcodeDeleteElementProvider.deleteElement must not be null");
        }
        Project project = PlatformDataKeys.PROJECT.getData(dataContext);
        if (project == null) {
            return;
        }
        final ProjectView projectView = ProjectView.getInstance(project);

        AbstractProjectViewPane viewPane = projectView.getCurrentProjectViewPane();
        // The base directory of every Xcode project known to the metadata; files outside all of
        // these get only their references removed, never their disk content.
        final List<VirtualFile> projectRoots = new ArrayList<VirtualFile>();
        for (PBXProjectFile projectFile : XcodeMetaData.getInstance(project).getAllProjects()) {
            projectRoots.add(projectFile.getBaseDir());
        }
        if (viewPane != null) {
            final Object[] selectedElements = viewPane.getSelectedElements();
            // Plural suffix for dialog texts: one selected node gives "Remove reference", three
            // give "Remove references".
            final String s = selectedElements.length > 1 ? "s" : "";
            // Both classifications are taken before any dialog, and both are false for an empty
            // selection because everyElement rejects it; frameworks are tested first.
            final boolean allAreFrameworks = allItemsAreFrameworks(selectedElements);
            final boolean allAreLinkedProjects = allItemsAreLinkedProjects(selectedElements);
            // Mutable holders, because the anonymous checkbox callback and the write-action
            // Runnable can only capture final locals; the callback writes the first one, the
            // Runnable reads both.
            final Ref removeLinkedProjectFolders = new Ref(Boolean.valueOf(false));
            final Ref dontDeleteFiles = new Ref(Boolean.valueOf(false));
            if (allAreFrameworks) {
                String message = "Are you sure you want to detach selected frameworks from the project?";
                // Index 0 is the OK button; any other result, including closing the dialog, aborts
                // the delete.
                if (0 != Messages.showOkCancelDialog("Are you sure you want to detach selected frameworks from the project?", "Remove frameworks", Messages.getQuestionIcon())) {
                    return;
                }
            } else if (allAreLinkedProjects) {
                String message = "Are you sure you want to detach selected linked projects from the project?";
                // The "Delete the folders" checkbox is offered only if each linked project's base
                // directory lies strictly inside some project root; otherwise a plain OK/Cancel
                // dialog is shown.
                if (allItemsAreUnderProjectFolders(selectedElements, projectRoots)) {
                    int code = 0;
                    // OK is button 0 and the default, Cancel is 1; the callback stores the
                    // checkbox state and returns the pressed index unchanged, so the result is
                    // still compared to 0.
                    if (0 != (code = Messages.showCheckboxMessageDialog("Are you sure you want to detach selected linked projects from the project?", "Remove linked projects", new String[]{CommonBundle.getOkButtonText(), CommonBundle.getCancelButtonText()}, "Delete the folders", false, 0, 1, Messages.getQuestionIcon(), new PairFunction<Integer, JCheckBox, Integer>() {
                        @Override
                        public Integer fun(Integer integer, JCheckBox jCheckBox) {
                            removeLinkedProjectFolders.set(jCheckBox.isSelected());
                            return integer;
                        }
                    }))) {
                        return;
                    }
                } else if (0 != Messages.showOkCancelDialog("Are you sure you want to detach selected linked projects from the project?", "Remove linked projects", Messages.getQuestionIcon())) {
                    return;
                }
            } else {
                String message = null;
                // The first matching condition wins, so a selection that is entirely broken
                // references gets only that message even if other tests would also match.
                if (allItemsAreBrokenRefs(selectedElements)) {
                    message = "Files do not exist. ";
                } else if (someItemsAreNotUnderProjectRoots(selectedElements, projectRoots)) {
                    message = "Some files are not under the project root folder.\n";
                } else if (!canDeleteFiles(selectedElements)) {
                    message = "Some files can't be deleted. ";
                } else if (!areInProject(project, selectedElements)) {
                    // This case is the only one that aborts outright; in the others, references
                    // can still be removed after confirmation.
                    message = "Some files are under folder references and can't be deleted. ";
                    Messages.showWarningDialog(message, String.format("Remove reference%s", s));
                    return;
                }
                if (message != null) {
                    // Any warning message switches to reference-only mode: nothing is deleted from
                    // disk, but project references are still removed.
                    dontDeleteFiles.set(Boolean.TRUE);
                    message = message + String.format("Do you want to remove selected reference%s from the project?", s);
                    if (0 != Messages.showOkCancelDialog(message, String.format("Remove reference%s", s), Messages.getQuestionIcon())) {
                        return;
                    }
                }
            }
            // The same write action carries out both the disk deletion and the project-file edits;
            // for frameworks and linked projects, collectElements does all the work itself.
            ApplicationManager.getApplication().runWriteAction(new Runnable() {
                public void run() {
                    List<PsiElement> fileElements = XcodeDeleteElementProvider.collectElements(selectedElements, allAreFrameworks, allAreLinkedProjects, (Boolean) removeLinkedProjectFolders.get(), project, projectRoots);
                    // For frameworks and linked projects, collectElements has already changed the
                    // project files, so no further reference removal is done.
                    if (!allAreFrameworks && !allAreLinkedProjects) {
                        if (!((Boolean) dontDeleteFiles.get())) {
                            if (!fileElements.isEmpty()) {
                                // If deleteFiles reports that nothing was deleted, the references
                                // are left untouched as well.
                                if (!XcodeDeleteElementProvider.deleteFiles(fileElements, project)) {
                                    return;
                                }
                            } else {
                                // Nothing to delete on disk, so the user is asked once more, this
                                // time only about removing references.
                                String message = String.format("Do you want to remove selected reference%s from the project?", s);
                                if (0 != Messages.showOkCancelDialog(message, String.format("Remove reference%s", s), Messages.getQuestionIcon())) {
                                    return;
                                }
                            }
                        }
                        // Every callback returns true, so the walk covers every selected item; the
                        // boolean each removal returns is ignored.
                        XcodeDeleteElementProvider.everyElement(selectedElements, new Function<RemovableItem, Boolean>() {
                            public Boolean fun(XcodeDeleteElementProvider.RemovableItem item) {
                                item.removeProjectReferences();
                                return Boolean.valueOf(true);
                            }
                        });
                    }
                }
            });
            // Reached after every path that gets past the dialogs, even when the write action
            // returned early.
            PropertiesComponent.getInstance().setValue("Xcode.removeFromProjectRef", Boolean.valueOf(true).toString());
        }
    }

    /**
     * Performs framework and linked-project detachment in place and returns, for the other items,
     * the PSI elements the caller may delete from disk.
     */
    private static List<PsiElement> collectElements(Object[] selectedElements, final boolean allAreFrameworks, final boolean allAreLinkedProjects, final boolean removeLinkedProjectFolders, final Project project, final List<VirtualFile> projectRoots) {
        final List<PsiElement> fileElements = new ArrayList<PsiElement>();
        everyElement(selectedElements, new Function<RemovableItem, Boolean>() {
            public Boolean fun(XcodeDeleteElementProvider.RemovableItem item) {
                PBXReference ref = item.getRef();
                // PSI items have no ref, so they fall into the last branch with an empty reference
                // list.
                Collection<PBXReference> projectRefs = ref != null ? ref.findExternalReferences() : Collections.emptyList();
                if (allAreFrameworks && ref != null && ref.isFramework()) {
                    // For a PBX item, the containing projects set holds just the project that owns
                    // the reference.
                    for (PBXProjectFile each : item.getContainingProjects()) {
                        each.getManipulator().removeFramework(ref);
                    }
                    VirtualFile frameworkRoot = ref.findFile();
                    if (frameworkRoot != null) {
                        FileSymbolTablesCache.getInstance(project).removeFramework(frameworkRoot);
                    }
                } else if (allAreLinkedProjects && ref != null && !projectRefs.isEmpty()) {
                    for (PBXReference eachProjectRef : projectRefs) {
                        // Each external reference is removed through the manipulator of its own
                        // project file, not the one owning ref.
                        eachProjectRef.getFile().getManipulator().removeLinkedProject(eachProjectRef);
                    }
                    FileSymbolTablesCache.getInstance(project).removeLinkedProject(ref.getFile());
                    // The folder is deleted only after the project entries and symbol cache are
                    // cleared, and only if the checkbox was ticked.
                    if (removeLinkedProjectFolders) {
                        VirtualFile projectBaseDir = ref.getFile().getBaseDir();
                        PsiDirectory projectElement = PsiManager.getInstance(project).findDirectory(projectBaseDir);
                        if (projectElement != null) {
                            DeleteHandler.deletePsiElement(new PsiElement[]{projectElement}, project);
                        }
                    }
                } else {
                    for (PsiElement element : item.getFilePsiElements(project)) {
                        VirtualFile file = element instanceof PsiFileSystemItem ? ((PsiFileSystemItem) element).getVirtualFile() : null;
                        // Elements without a virtual file are kept; elements outside every project
                        // root are dropped, so their references are removed later but their files
                        // stay on disk.
                        if (file == null || XcodeDeleteElementProvider.isUnderProjectRoots(file, projectRoots, false)) {
                            fileElements.add(element);
                        }
                    }
                }
                return Boolean.valueOf(true);
            }
        });
        return fileElements;
    }

    /**
     * Returns true when the delete handler invalidated at least one element, which shows that
     * something was deleted; it returns false if every element is still valid afterwards.
     */
    private static boolean deleteFiles(List<PsiElement> fileElements, Project project) {
        DeleteHandler.deletePsiElement(fileElements.toArray(new PsiElement[fileElements.size()]), project);
        for (PsiElement element : fileElements) {
            if (!element.isValid()) {
                return true;
            }
        }
        return fileElements.isEmpty();
    }

    // True only if there are elements and fun accepts each of them; stops at the first rejection.
    private static boolean everyElement(@Nullable Object[] elements, @NotNull Function<RemovableItem, Boolean> fun) {
        if (fun == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter of com/jetbrains/cidr/projectView/XcodeDeleteElementProvider.everyElement must not be null");
        }
        if ((elements == null) || (elements.length == 0)) {
            return false;
        }
        boolean result = true;
        // A StopIterationException thrown by fun ends the walk and leaves result as it was before
        // that element.
        try {
            for (Object element : elements) {
                RemovableItem item = null;
                if ((element instanceof PsiFileSystemItem)) {
                    item = new PsiFileRemovableItem((PsiFileSystemItem) element);
                } else if ((element instanceof PBXFileReference)) {
                    item = new PbxReferenceRemovableItem((PBXFileReference) element);
                } else if ((element instanceof PBXGroup)) {
                    item = new PbxGroupRemovableItem((PBXGroup) element);
                }
                // Selected objects of any type other than the three handled ones map to null,
                // which makes the whole result false.
                result &= ((item != null)) && (((Boolean) fun.fun(item)).booleanValue());
                if (!result) {
                    break;
                }
            }
        } catch (StopIterationException e) {
        }
        return result;
    }

    /**
     * Enables the action except in the Xcode directory view when the selection is all frameworks;
     * e.g. three frameworks selected in that view give false, and the same selection in another
     * view gives true.
     */
    public boolean canDeleteElement(@NotNull DataContext dataContext) {
        if (dataContext == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/projectView/XcodeDeleteElementProvider.canDeleteElement must not be null");
        }
        Project project = PlatformDataKeys.PROJECT.getData(dataContext);
        if (project == null) {
            return false;
        }

        ProjectView projectView = ProjectView.getInstance(project);
        AbstractProjectViewPane viewPane = projectView.getCurrentProjectViewPane();
        if (viewPane != null) {
            Object[] selectedElements = viewPane.getSelectedElements();
            // With no project or no pane, the action is disabled.
            return ("DirectoryView.Xcode".equals(viewPane.getId())) && (allItemsAreFrameworks(selectedElements)) ? false : true;
        }
        return false;
    }

    /**
     * Delegates to each item's canRemove, so one SDK- or developer-dir-relative reference is
     * enough to make this false.
     */
    private static boolean canDeleteFiles(Object[] selectedElements) {
        return everyElement(selectedElements, new Function<RemovableItem, Boolean>() {
            public Boolean fun(XcodeDeleteElementProvider.RemovableItem file) {
                return Boolean.valueOf(file.canRemove());
            }
        });
    }

    /**
     * In the Xcode view every item counts as in the project; in other views, one plain PSI file or
     * directory in the selection makes this false.
     */
    private static boolean areInProject(Project project, Object[] selectedElements) {
        if ("DirectoryView.Xcode".equals(ProjectView.getInstance(project).getCurrentViewId())) return true;
        return everyElement(selectedElements, new Function<RemovableItem, Boolean>() {
            public Boolean fun(XcodeDeleteElementProvider.RemovableItem file) {
                return Boolean.valueOf(!(file instanceof XcodeDeleteElementProvider.PsiFileRemovableItem));
            }
        });
    }

    /**
     * An item qualifies only if its ref is the main group of its own project file and
     * findExternalReferences returns a non-empty list made up entirely of linked-project
     * references.
     */
    public static boolean allItemsAreLinkedProjects(Object[] selectedElements) {
        return everyElement(selectedElements, new Function<RemovableItem, Boolean>() {
            public Boolean fun(XcodeDeleteElementProvider.RemovableItem item) {
                PBXReference ref = item.getRef();
                if (ref == null) {
                    return Boolean.valueOf(false);
                }
                PBXGroup mainGroup = ref.getFile().getProjectObject().getMainGroup();
                // Compared by identity: the selected group must be the very main-group object, not
                // just an equal one.
                if (mainGroup != ref) {
                    return Boolean.valueOf(false);
                }
                Collection<PBXReference> projectRefs = ref.findExternalReferences();
                if (projectRefs.isEmpty()) {
                    return Boolean.valueOf(false);
                }
                for (PBXReference each : projectRefs) {
                    if (!each.isLinkedProject()) {
                        return Boolean.valueOf(false);
                    }
                }
                return Boolean.valueOf(true);
            }
        });
    }

    private static boolean allItemsAreUnderProjectFolders(Object[] selectedElements, final List<VirtualFile> projectRoots) {
        return everyElement(selectedElements, new Function<RemovableItem, Boolean>() {
            public Boolean fun(XcodeDeleteElementProvider.RemovableItem item) {
                PBXReference ref = item.getRef();
                // Strict check: a linked project whose base directory is itself a project root
                // does not qualify.
                return Boolean.valueOf((ref != null) && (XcodeDeleteElementProvider.isUnderProjectRoots(ref.getFile().getBaseDir(), projectRoots, true)));
            }
        });
    }

    public static boolean allItemsAreFrameworks(Object[] selectedElements) {
        return everyElement(selectedElements, new Function<RemovableItem, Boolean>() {
            public Boolean fun(XcodeDeleteElementProvider.RemovableItem item) {
                PBXReference ref = item.getRef();
                return Boolean.valueOf((ref != null) && (ref.isFramework()));
            }
        });
    }

    /**
     * PSI items never count here, even though their isBrokenReference is true when the file is
     * gone; only PBX references and groups can make this true.
     */
    private static boolean allItemsAreBrokenRefs(Object[] selectedElements) {
        return everyElement(selectedElements, new Function<RemovableItem, Boolean>() {
            public Boolean fun(XcodeDeleteElementProvider.RemovableItem item) {
                return Boolean.valueOf(((item instanceof XcodeDeleteElementProvider.PbxReferenceRemovableItem) || (item instanceof XcodeDeleteElementProvider.PbxGroupRemovableItem)) && (item.isBrokenReference()));
            }
        });
    }

    /**
     * With strict false, a file equal to a root counts as under it; with strict true, only proper
     * descendants count. For example, a project base directory that is itself a root passes only
     * the non-strict check.
     */
    private static boolean isUnderProjectRoots(VirtualFile file, List<VirtualFile> projectRoots, boolean strict) {
        for (VirtualFile root : projectRoots) {
            if (VfsUtilCore.isAncestor(root, file, strict)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Negates everyElement, so an empty selection yields true.
     */
    private static boolean someItemsAreNotUnderProjectRoots(Object[] selectedElements, final List<VirtualFile> projectRoots) {
        return !everyElement(selectedElements, new Function<RemovableItem, Boolean>() {
            public Boolean fun(XcodeDeleteElementProvider.RemovableItem item) {
                return Boolean.valueOf((item.isUnderProjectRoots(projectRoots)));
            }
        });
    }

    /**
     * Adapter giving the three kinds of selected node one interface for the checks and the removal
     * steps.
     */
    private static abstract class RemovableItem {
        public abstract boolean canRemove();

        public abstract boolean isBrokenReference();

        public abstract boolean isUnderProjectRoots(List<VirtualFile> paramList);

        @Nullable
        public abstract PBXReference getRef();

        public abstract boolean removeProjectReferences();

        public abstract List<? extends PsiElement> getFilePsiElements(Project paramProject);

        @NotNull
        public abstract Collection<PBXProjectFile> getContainingProjects();
    }

    /**
     * Wraps a file or directory chosen from the file-system view; it has no PBX reference of its
     * own.
     */
    private static class PsiFileRemovableItem extends RemovableItem {
        @NotNull
        private PsiFileSystemItem myItem;

        private PsiFileRemovableItem(@NotNull PsiFileSystemItem item) {
            if (item == null) {
                throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/projectView/XcodeDeleteElementProvider$PsiFileRemovableItem.<init> must not be null");
            }
            this.myItem = item;
        }

        @Nullable
        public PBXReference getRef() {
            return null;
        }

        /**
         * Removable only while the PSI item still maps to a valid virtual file.
         */
        public boolean canRemove() {
            VirtualFile virtualFile = this.myItem.getVirtualFile();
            return (virtualFile != null) && (virtualFile.isValid());
        }

        public boolean isBrokenReference() {
            return !canRemove();
        }

        public boolean isUnderProjectRoots(List<VirtualFile> projectRoots) {
            VirtualFile file = this.myItem.getVirtualFile();
            return (file == null) || (XcodeDeleteElementProvider.isUnderProjectRoots(file, projectRoots, false));
        }

        /**
         * Removes the paths of the file and all its descendants from every Xcode project, because
         * any project may reference them.
         */
        public boolean removeProjectReferences() {
            final VirtualFile file = this.myItem.getVirtualFile();
            if ((file == null) || (!file.isValid())) {
                return false;
            }
            final List<String> pathsToRemove = new ArrayList<String>();
            // The processor always returns true, so the whole subtree is visited, including the
            // starting file.
            VfsUtil.processFilesRecursively(file, new Processor<VirtualFile>() {
                public boolean process(VirtualFile file) {
                    pathsToRemove.add(file.getPath());
                    return true;
                }
            });
            for (PBXProjectFile each : getContainingProjects()) {
                each.getManipulator().remove(pathsToRemove);
            }
            return true;
        }

        public List<? extends PsiElement> getFilePsiElements(Project project) {
            return Collections.singletonList(this.myItem);
        }

        @NotNull
        public Collection<PBXProjectFile> getContainingProjects() {
            // A PSI item has no single owning project, so every known project is used.
            Collection<PBXProjectFile> allProjects = XcodeMetaData.getInstance(this.myItem.getProject()).getAllProjects();
            if (allProjects == null) {
                throw new IllegalStateException("@NotNull method com/jetbrains/cidr/projectView/XcodeDeleteElementProvider$PsiFileRemovableItem.getContainingProjects must not return null");
            }
            return allProjects;
        }
    }

    /**
     * Wraps a PBX file reference; its owning project file is the only project it edits.
     */
    private static class PbxReferenceRemovableItem extends RemovableItem {
        @NotNull
        private PBXFileReference myRef;

        private PbxReferenceRemovableItem(@NotNull PBXFileReference ref) {
            if (ref == null) {
                throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/projectView/XcodeDeleteElementProvider$PbxReferenceRemovableItem.<init> must not be null");
            }
            this.myRef = ref;
        }

        @NotNull
        public PBXFileReference getRef() {
            PBXFileReference myRef = this.myRef;
            if (myRef == null) {
                throw new IllegalStateException("@NotNull method com/jetbrains/cidr/projectView/XcodeDeleteElementProvider$PbxReferenceRemovableItem.getRef must not return null");
            }
            return myRef;
        }

        /**
         * References relative to DEVELOPER_DIR or SDKROOT cannot be removed; any other source
         * tree, including none, can.
         */
        public boolean canRemove() {
            String sourceTree = this.myRef.getSourceTree();
            return (!"DEVELOPER_DIR".equals(sourceTree)) && (!"SDKROOT".equals(sourceTree));
        }

        /**
         * Broken when the referenced file cannot be found or is no longer valid.
         */
        public boolean isBrokenReference() {
            VirtualFile file = this.myRef.findFile();
            return (file == null) || (!file.isValid());
        }

        /**
         * A reference whose file is missing counts as under the roots, so a broken reference never
         * triggers the outside-root warning.
         */
        public boolean isUnderProjectRoots(List<VirtualFile> projectRoots) {
            VirtualFile file = this.myRef.findFile();
            return (file == null) || (XcodeDeleteElementProvider.isUnderProjectRoots(file, projectRoots, false));
        }

        public boolean removeProjectReferences() {
            // Removal works by resolved path; when the path cannot be resolved, nothing is removed
            // and false is returned.
            String file = this.myRef.resolvePath();
            if (file == null) {
                return false;
            }
            for (PBXProjectFile each : getContainingProjects()) {
                each.getManipulator().remove(file);
            }
            return true;
        }

        /**
         * Tries the PSI file first, then the PSI directory; if the target is missing or both
         * lookups fail, the list is empty.
         */
        public List<? extends PsiElement> getFilePsiElements(Project project) {
            VirtualFile file = this.myRef.findFile();
            if ((file == null) || (!file.isValid())) {
                return Collections.emptyList();
            }
            PsiFile psiFile = this.myRef.getFile().getManager().findFile(file);
            if ((psiFile != null) && (psiFile.isValid())) {
                return Collections.singletonList(psiFile);
            }
            PsiDirectory psiDir = this.myRef.getFile().getManager().findDirectory(file);
            if ((psiDir != null) && (psiDir.isValid())) {
                return Collections.singletonList(psiDir);
            }
            return Collections.emptyList();
        }

        @NotNull
        public Collection<PBXProjectFile> getContainingProjects() {
            // Singleton of the reference's own project file.
            Set set = Collections.singleton(this.myRef.getFile());
            if (set == null) {
                throw new IllegalStateException("@NotNull method com/jetbrains/cidr/projectView/XcodeDeleteElementProvider$PbxReferenceRemovableItem.getContainingProjects must not return null");
            }
            return set;
        }
    }

    /**
     * Wraps a PBX group, possibly a virtual one with no folder on disk.
     */
    private static class PbxGroupRemovableItem extends RemovableItem {
        @NotNull
        private PBXGroup myGroup;

        private PbxGroupRemovableItem(@NotNull PBXGroup group) {
            if (group == null) {
                throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/projectView/XcodeDeleteElementProvider$PbxGroupRemovableItem.<init> must not be null");
            }
            this.myGroup = group;
        }

        @NotNull
        public PBXReference getRef() {
            PBXGroup myGroup = this.myGroup;
            if (myGroup == null) {
                throw new IllegalStateException("@NotNull method com/jetbrains/cidr/projectView/XcodeDeleteElementProvider$PbxGroupRemovableItem.getRef must not return null");
            }
            return myGroup;
        }

        public boolean canRemove() {
            return true;
        }

        /**
         * Virtual groups have no folder, so they are never broken; other groups are broken when
         * their folder is missing or invalid.
         */
        public boolean isBrokenReference() {
            if (this.myGroup.isVirtual()) {
                return false;
            }
            VirtualFile file = this.myGroup.findFile();
            return (file == null) || (!file.isValid());
        }

        /**
         * Always true, so a selected group never triggers the outside-root warning;
         * collectElements filters its files by root separately.
         */
        public boolean isUnderProjectRoots(List<VirtualFile> projectRoots) {
            return true;
        }

        /**
         * Removes the group and all of its children from the owning project in one call.
         */
        public boolean removeProjectReferences() {
            for (PBXProjectFile each : getContainingProjects()) {
                each.getManipulator().removeGroupAndItsChildren(this.myGroup);
            }
            return true;
        }

        public List<? extends PsiElement> getFilePsiElements(Project project) {
            final List<PsiElement> result = new ArrayList<PsiElement>();
            // Walks the group and its children; the processor always returns true, so the walk
            // never stops early.
            this.myGroup.processWithChildren(new Processor<PBXReference>() {
                public boolean process(PBXReference reference) {
                    // Virtual entries have no file on disk and are skipped; children without a PSI
                    // element are skipped too.
                    if (reference.isVirtual()) {
                        return true;
                    }
                    PsiFileSystemItem element = reference.findPsiElement();
                    if (element != null) {
                        result.add(element);
                    }
                    return true;
                }
            });
            return result;
        }

        @NotNull
        public Collection<PBXProjectFile> getContainingProjects() {
            Set set = Collections.singleton(this.myGroup.getFile());
            if (set == null) {
                throw new IllegalStateException("@NotNull method com/jetbrains/cidr/projectView/XcodeDeleteElementProvider$PbxGroupRemovableItem.getContainingProjects must not return null");
            }
            return set;
        }
    }

    /**
     * Unchecked exception that everyElement catches to end its loop early.
     */
    private static class StopIterationException extends RuntimeException {
    }
}
