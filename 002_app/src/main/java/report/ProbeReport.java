package report;

/**
 * A report that a probe reporter delivers.
 */
public class ProbeReport {
}
