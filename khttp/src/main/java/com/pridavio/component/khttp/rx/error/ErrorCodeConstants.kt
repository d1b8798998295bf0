/*
 * Maps an error code string to its string resource id, or to 0 when the code has no entry.
 */
package com.pridavio.component.khttp.rx.error

object ErrorCodeConstants {

    private val myErrorCodeHashMap: MyErrorCodeHashMap = MyErrorCodeHashMap()

    fun getErrorMsg(errorCode: String): Int {
        return myErrorCodeHashMap[errorCode] ?: 0
    }

}
