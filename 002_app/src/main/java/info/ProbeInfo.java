package info;

/**
 * What a crash callback tells the probe about itself; the probe reads none of it yet.
 */
public class ProbeInfo {
}
