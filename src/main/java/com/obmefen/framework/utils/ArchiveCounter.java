package com.obmefen.framework.utils;

/**
 * The number of the current run: 0 for the first run, N for the N-th retry.
 */
public class ArchiveCounter
{
  /**
   * Volatile, so a count set on one thread is seen by test threads.
   */
  private static volatile int archiveCount = 0;

  public static int getArchiveCount() {
    return archiveCount;
  }

  public static void setArchiveCount(int count) {
    archiveCount = count;
  }
}
