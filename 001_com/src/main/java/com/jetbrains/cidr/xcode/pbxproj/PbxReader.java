/*
 * Chooses a parser for a project file's text: text that starts with an XML declaration goes to
 * XMLPbxParser, and any other text goes first to NSPbxParser. Both parsers get the same objects
 * map. NSPbxParser fills it only after a complete parse, so a failed first attempt leaves the map
 * unchanged for the XML retry.
 */
package com.jetbrains.cidr.xcode.pbxproj;

import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.model.PBXObject;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;

import java.io.IOException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PbxReader {
  @NotNull
  public static PBXObject readFile(boolean pbxuserFile,
      @NotNull CharSequence text,
      @NotNull PBXProjectFile file,
      @NotNull Map<PbxId, PBXObject> objectsMap)
      throws InvalidSpecException, IOException {
    if (StringUtil.startsWith(text, "<?xml")) {
      return new XMLPbxParser(text, pbxuserFile, file, objectsMap).parseFile();
    }
    else {
      PBXObject object;
      try {
        object = new NSPbxParser(text, pbxuserFile, file, objectsMap).parseFile();
      } catch (InvalidSpecException e) {
        // fall back to the XML format; report the original error if that fails too
        try {
          object = new XMLPbxParser(text, pbxuserFile, file, objectsMap).parseFile();
        } catch (InvalidSpecException e1) {
          OCLog.LOG.info(e1);
          throw e;
        }
      }
      return object;
    }
  }
}
