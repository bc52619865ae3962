/*
 * Module contract: a thread-and-throwable test, report data and a version string.
 */
package module;

import data.ReportData;

public interface ModuleInfo {

    boolean filter(Thread thread, Throwable throwable);

    ReportData getKvProperties();

    String getModuleVersion();
}
