/*
 * Holds one public, mutable CrashRecord reference, null until some code assigns it.
 */
package module;

import app.report.CrashRecord;

public final class ModuleHolder {

    public CrashRecord crashRecord;
}
