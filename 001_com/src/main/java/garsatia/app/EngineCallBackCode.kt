/*
 * Integer result codes for engine instant initialization: 200 for success, 201 for failure.
 */
package garsatia.app

object EngineCallBackCode {

    const val CODE_ENGINE_INSTANT_INIT_SUCCESS = 200

    const val CODE_ENGINE_INSTANT_INIT_FAILED = 201

}
