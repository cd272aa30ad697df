/*
 * Answers queries about the Xcode projects open in any IDE project, each found by its Xcode URL
 * string: which files of given types it holds, its targets and their names, its name and folder,
 * and which projects reference a given path. Each public query holds an application read lock for
 * its whole body and releases it in a finally block. Lookup goes through getOpenXCodeProjects,
 * which gathers the Xcode projects of every open IDE project, and findProjectPair, which returns
 * the first one whose URL equals the argument exactly. When nothing matches, list queries return
 * an empty list and single-value queries return null.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeProjectsUtil {
    private XcodeProjectsUtil() {}

    /**
     * Goes over every reference of the matched project, keeps those whose file type id is in
     * typesList, and returns their resolved paths. Example: with types [A] and three references of
     * type A, where one is missing on disk and one is a folder, the result holds one path. A null
     * or unmatched URL gives an empty list.
     */
    public static List<String> filesOfTypesInProject(List<String> typesList, String projectURL) {
        // Collects resolved paths of existing non-directory files of the given types (all types when typesList is null)
        List<String> files = new ArrayList<String>();
        final AccessToken token = ApplicationManager.getApplication().acquireReadActionLock();
        try {
            Pair<Project, PBXProjectFile> project = findProjectPair(projectURL);
            if (project == null) {
                return files;
            }
            for (PBXReference ref : project.second.getAllReferences()) {
                if (isRefOfType(ref, typesList)) {
                    // The string added is the resolved path; findFile only decides whether the
                    // reference is kept, dropping it when no VirtualFile is found or when it is a
                    // directory.
                    String fullPath = ref.resolvePath();
                    VirtualFile file = ref.findFile();
                    if (file == null || file.isDirectory()) {
                        continue;
                    }
                    files.add(fullPath);
                }
            }
        } finally {
            token.finish();
        }
        return files;
    }

    /**
     * A null list accepts every reference and an empty list accepts none. A reference whose type
     * id is null never matches a non-null list, and matching is exact and case-sensitive.
     */
    private static boolean isRefOfType(PBXReference ref, List<String> typesList) {
        if (typesList == null) {
            return true;
        }
        for (String fileType : typesList) {
            String type = ref.getFileTypeId();
            if (type != null && type.equals(fileType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pairs the owning IDE project with the first Xcode project whose getXCodeURL equals
     * projectURL exactly, searching in the order getOpenProjects lists the IDE projects. A null
     * URL returns null before the lock is taken.
     */
    @Nullable
    private static Pair<Project, PBXProjectFile> findProjectPair(@Nullable String projectURL) {
        if (projectURL == null) {
            return null;
        }
        final AccessToken token = ApplicationManager.getApplication().acquireReadActionLock();
        try {
            List<Pair<Project, Collection<PBXProjectFile>>> openXCodeProjects = getOpenXCodeProjects();
            for (Pair<Project, Collection<PBXProjectFile>> eachPair : openXCodeProjects) {
                Collection<PBXProjectFile> xcodeProjects = eachPair.second;
                for (PBXProjectFile eachProject : xcodeProjects) {
                    final String xCodeURL = eachProject.getXCodeURL();
                    if (xCodeURL.equals(projectURL)) {
                        return Pair.create(eachPair.first, eachProject);
                    }
                }
            }
            return null;
        } finally {
            token.finish();
        }
    }

    /**
     * Targets are matched by the string form of their id, and the first match gives the name. Null
     * means either no matching project or no such target.
     */
    @Nullable
    public static String getNameOfTarget(String targetId, String projectURL) {
        final AccessToken token = ApplicationManager.getApplication().acquireReadActionLock();
        PBXProjectFile project;
        try {
            project = findProject(projectURL);
            if (project == null) {
                return null;
            }
            List<PBXTarget> targets = project.getProjectObject().getTargets(null);
            for (PBXTarget target : targets) {
                if (target.getId().asString().equals(targetId)) {
                    return target.getName();
                }
            }
        } finally {
            token.finish();
        }
        return null;
    }

    /**
     * Returns target id strings, not names, in the order getTargets yields them; getNameOfTarget
     * turns an id into its name.
     */
    @NotNull
    public static List<String> getTargetsInProject(String projectURL) {
        final AccessToken token = ApplicationManager.getApplication().acquireReadActionLock();
        try {
            List<String> targetsList = new ArrayList<String>();
            PBXProjectFile project = findProject(projectURL);
            if (project == null) {
                return targetsList;
            }
            List<PBXTarget> targets = project.getProjectObject().getTargets(null);
            for (final PBXTarget target : targets) {
                PbxId id = target.getId();
                targetsList.add(id.asString());
            }
            return targetsList;
        } finally {
            token.finish();
        }
    }

    @Nullable
    public static String nameOfProject(String projectURL) {
        final AccessToken token = ApplicationManager.getApplication().acquireReadActionLock();
        try {
            PBXProjectFile project = findProject(projectURL);
            if (project == null) {
                return null;
            }
            return project.getXcodeProjFileName();
        } finally {
            token.finish();
        }
    }

    /**
     * Returns the path of the parent of the PBX project file, not the path of that file itself.
     */
    @Nullable
    public static String pathOfProject(String projectURL) {
        final AccessToken token = ApplicationManager.getApplication().acquireReadActionLock();
        try {
            PBXProjectFile project = findProject(projectURL);
            if (project == null) {
                return null;
            }
            return project.getPBXProjFile().getParent().getPath();
        } finally {
            token.finish();
        }
    }

    @Nullable
    private static PBXProjectFile findProject(@Nullable String projectURL) {
        final Pair<Project, PBXProjectFile> projectPair = findProjectPair(projectURL);
        return projectPair != null ? projectPair.second : null;
    }

    /**
     * Pairs each open IDE project with the Xcode projects its XcodeMetaData reports. IDE projects
     * that report none are left out, so every pair holds a non-empty collection.
     */
    @NotNull
    public static List<Pair<Project, Collection<PBXProjectFile>>> getOpenXCodeProjects() {
        final AccessToken token = ApplicationManager.getApplication().acquireReadActionLock();
        try {
            List<Pair<Project, Collection<PBXProjectFile>>> result = new ArrayList<Pair<Project, Collection<PBXProjectFile>>>();
            Project[] openProjects = ProjectManager.getInstance().getOpenProjects();
            for (Project p : openProjects) {
                Collection<PBXProjectFile> allProjects = XcodeMetaData.getInstance(p).getAllProjects();
                if (allProjects.isEmpty()) {
                    continue;
                }
                result.add(new Pair<Project, Collection<PBXProjectFile>>(p, allProjects));
            }
            return result;
        } finally {
            token.finish();
        }
    }

    /**
     * A project is kept when any of its references resolves to a path that equals fullPath as a
     * plain string, so the argument must use the form that resolvePath produces. fullPath must not
     * be null, because equals is called on it. The scan of a project stops at its first matching
     * reference.
     */
    @NotNull
    public static List<PBXProjectFile> getOpenXCodeProjectsContainingFile(String fullPath) {
        final AccessToken token = ApplicationManager.getApplication().acquireReadActionLock();
        try {
            List<PBXProjectFile> xCodeProjects = new ArrayList<PBXProjectFile>();
            List<Pair<Project, Collection<PBXProjectFile>>> openXCodeProjects = getOpenXCodeProjects();
            for (Pair<Project, Collection<PBXProjectFile>> eachPair : openXCodeProjects) {
                Collection<PBXProjectFile> xcodeProjects = eachPair.second;
                for (PBXProjectFile eachProject : xcodeProjects) {
                    boolean accept = false;
                    for (PBXReference ref : eachProject.getAllReferences()) {
                        String path = ref.resolvePath();
                        if (fullPath.equals(path)) {
                            accept = true;
                            break;
                        }

                    }
                    if (accept) {
                        xCodeProjects.add(eachProject);
                    }
                }
            }
            return xCodeProjects;
        } finally {
            token.finish();
        }
    }
}
