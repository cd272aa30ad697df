/*
 * Holds a project object's id together with its owning project file, so the object is looked up by
 * id when needed rather than linked directly. resolveObject asks the file on each call and may
 * return null.
 */
package com.jetbrains.cidr.xcode.pbxproj;

import com.jetbrains.cidr.xcode.model.PBXObject;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.plist.Plist;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObjectReference {
    private final PbxId id;
    private final PBXProjectFile file;

    public ObjectReference(@NotNull PbxId fromString, @NotNull PBXProjectFile projectFile) {
        // The check compares identity against PbxId.NONE, the id the parser gives to dictionaries
        // read outside an id-keyed section.
        if (fromString != PbxId.NONE) {
            id = fromString;
        } else {
            throw new RuntimeException("object is not yet initialized");
        }
        file = projectFile;
    }

    @NotNull
    public PbxId getId() {
        return id;
    }

    @Nullable
    public PBXObject resolveObject() {
        return Plist.checked(null, file.findById(id), PBXObject.class);
    }
}
