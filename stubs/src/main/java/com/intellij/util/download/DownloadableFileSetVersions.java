// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.download;

import java.util.List;

public interface DownloadableFileSetVersions<F extends DownloadableFileSetDescription> {
  List<F> fetchVersions();
}
