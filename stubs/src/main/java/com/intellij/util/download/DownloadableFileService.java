// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Reads the sets of downloadable files that descriptor XML files list:
// <jar-set version="..."><jar name="..." url="..."/></jar-set> under <root>.
package com.intellij.util.download;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadableFileService {
  private static final DownloadableFileService ourInstance = new DownloadableFileService();

  public static DownloadableFileService getInstance() {
    return ourInstance;
  }

  /**
   * groupId is ignored in this stub and only localUrls are read, unlike the platform's service,
   * which also fetches that group's descriptor list from its download server when groupId is not
   * null.
   */
  public DownloadableFileSetVersions<DownloadableFileSetDescription> createFileSetVersions(final String groupId, final URL[] localUrls) {
    return new DownloadableFileSetVersions<DownloadableFileSetDescription>() {
      public List<DownloadableFileSetDescription> fetchVersions() {
        List<DownloadableFileSetDescription> result = new ArrayList<DownloadableFileSetDescription>();
        for (URL url : localUrls) {
          if (url == null) continue;
          try {
            org.jdom.Element root = new org.jdom.input.SAXBuilder().build(url).getRootElement();
            for (Object set : root.getChildren()) {
              final org.jdom.Element element = (org.jdom.Element)set;
              final List<DownloadableFileDescription> files = new ArrayList<DownloadableFileDescription>();
              for (Object file : element.getChildren()) {
                final String fileUrl = ((org.jdom.Element)file).getAttributeValue("url");
                files.add(new DownloadableFileDescription() {
                  public String getDownloadUrl() {
                    return fileUrl;
                  }
                });
              }
              result.add(new DownloadableFileSetDescription() {
                public String getName() {
                  return element.getAttributeValue("name");
                }

                public String getVersionString() {
                  return element.getAttributeValue("version");
                }

                public List<? extends DownloadableFileDescription> getFiles() {
                  return files;
                }
              });
            }
          }
          catch (Exception e) {
            throw new IllegalStateException("Can't read " + url, e);
          }
        }
        return result;
      }
    };
  }
}
