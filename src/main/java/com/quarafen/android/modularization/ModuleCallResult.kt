/*
 * Status code and error message returned from a module call; fail and success build the common
 * cases.
 */
package com.quarafen.android.modularization

class ModuleCallResult(var resultStatus: Int) {

    var errorMessage: String = ""

    companion object {
        const val RESULT_STATUS_SUCCESS = 0
        const val RESULT_STATUS_ERROR = 1
        const val RESULT_STATUS_MODULE_NOT_FOUND = 2

        /**
         * This always sets status 1 and uses a default message when none is given.
         */
        fun fail(errorMessage: String = "unknown module call content"): ModuleCallResult {
            return ModuleCallResult(RESULT_STATUS_ERROR).apply { this.errorMessage = errorMessage }
        }

        fun success(): ModuleCallResult {
            return ModuleCallResult(RESULT_STATUS_SUCCESS)
        }
    }
}
