/*
 * Holds two engine init result codes, 200 for success and 201 for failure, plus a single INSTANCE
 * built through a private constructor.
 */
package garsatia.app;

public final class EngineCallBackCode {
    public static final int CODE_ENGINE_INSTANT_INIT_FAILED = 201;
    public static final int CODE_ENGINE_INSTANT_INIT_SUCCESS = 200;
    public static final EngineCallBackCode INSTANCE = new EngineCallBackCode();

    private EngineCallBackCode() {
    }
}
