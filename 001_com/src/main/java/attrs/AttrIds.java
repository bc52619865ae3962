/*
 * Constant tables of int ids, one public array per widget kind as named, for code elsewhere to
 * read. Each array holds its values in ascending order.
 */
package attrs;

public final class AttrIds {

    /**
     * The arrays are final references, but any caller can still reassign their elements, which
     * would change them for every reader; if code reads these by position, inserting a value
     * shifts every later index.
     */
    public static final int[] buttonAttrs = {16842904, 2130968653, 2130968654, 2130968776, 2130968889, 2130968916,
            2130969368, 2130969603, 2130969613, 2130969649, 2130969652, 2130969715, 2130969915, 2130969929, 2130970077,
            2130970249, 2130970358, 2130970359, 2130970405, 2130970523, 2130970524};
    public static final int[] iconAttrs = {2130969050, 2130969243, 2130969244, 2130969367, 2130969541, 2130969920,
            2130970470};
    public static final int[] listAttrs = {2130968729, 2130968730, 2130968732, 2130968890, 2130969897, 2130969898,
            2130969899, 2130969900, 2130970076, 2130970290, 2130970291, 2130970292, 2130970293, 2130970294, 2130970295,
            2130970683, 2130970684, 2130970685, 2130970686, 2130970687};
    public static final int[] progressAttrs = {16843288, 2130970057};
    public static final int[] seekBarAttrs = {2130969235, 2130969288, 2130969910, 2130969911, 2130970508, 2130970820,
            2130970821};
    public static final int[] spinnerAttrs = {2130969293, 2130969855, 2130970791};
    public static final int[] switchAttrs = {2130969044, 2130969061, 2130969082};
    public static final int[] tabAttrs = {2130969317, 2130969318};
    /**
     * 16843288 appears here and in progressAttrs, so the same id is shared by two tables.
     */
    public static final int[] textAttrs = {16842804, 16843288};
    public static final int[] toolbarAttrs = {16842906, 16843088, 2130968922, 2130968923, 2130969030, 2130969048,
            2130969213, 2130969216, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969231, 2130969241,
            2130969248, 2130969249, 2130969406, 2130969407, 2130970377, 2130970390};
}
