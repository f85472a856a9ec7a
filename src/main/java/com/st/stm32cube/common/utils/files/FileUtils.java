package com.st.stm32cube.common.utils.files;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * File helpers.
 */
public class FileUtils {

  private FileUtils() {
  }

  /**
   * Absolute paths of the files under the folder, at any depth, whose name matches the pattern;
   * an empty list for a missing folder.
   */
  public static List<String> findFilesRecursively(File folder, Pattern pattern) {
    List<String> found = new ArrayList<>();
    collectFiles(folder, pattern, found);
    return found;
  }

  private static void collectFiles(File folder, Pattern pattern, List<String> found) {
    File[] children = folder.listFiles();
    if (children == null) {
      return;
    }
    for (File child : children) {
      if (child.isDirectory()) {
        collectFiles(child, pattern, found);
      } else if (pattern.matcher(child.getName()).matches()) {
        found.add(child.getAbsolutePath());
      }
    }
  }
}
