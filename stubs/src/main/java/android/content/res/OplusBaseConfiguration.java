// Stand-in for the vendor OS's OplusBaseConfiguration (the vendor part of a Configuration), which only the vendor's devices have: it carries the vendor extras.
package android.content.res;

public class OplusBaseConfiguration {
    public OplusExtraConfiguration mOplusExtraConfiguration = new OplusExtraConfiguration();
}
