/*
 * Base for reporters that send a probe report and return a boolean.
 */
package app.probe;

import report.ProbeReport;

/**
 * 实现具体的上报方法
 */
public abstract class Reporter {
  protected static Reporter instance;

  public abstract boolean report(ProbeReport report);
}
