package data;

/**
 * Base of the data that is reported; the fields of a subclass marked with {@link ReportField} are
 * the values that StatisticsReporter.toFieldMap and CrashRecord.toJson read by reflection.
 */
public class ReportData {
}
