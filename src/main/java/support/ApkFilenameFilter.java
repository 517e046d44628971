/*
 * Accepts file names that start with the prefix plus a dash and end in ".apk". With prefix "base",
 * "base-arm64.apk" passes and "base.apk" does not.
 */
package support;

import java.io.File;
import java.io.FilenameFilter;

public final class ApkFilenameFilter implements FilenameFilter {
  public final String prefix;

  public ApkFilenameFilter(String prefix) {
    this.prefix = prefix;
  }

  @Override
  public final boolean accept(File file, String filename) {
    return filename.startsWith(String.valueOf(prefix).concat("-"))
        && filename.endsWith(".apk");
  }
}
