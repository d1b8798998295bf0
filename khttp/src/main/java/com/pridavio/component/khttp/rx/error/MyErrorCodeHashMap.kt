/*
 * Fills a hash map at construction with the codes HttpError uses, each mapped to a string resource
 * id; ErrorCodeConstants holds the one shared instance.
 */
package com.pridavio.component.khttp.rx.error

import com.pridavio.component.khttp.R

/**
 * 错误编码对应的资源表
 */
class MyErrorCodeHashMap : HashMap<String, Int>() {

    init {
        put("1000", R.string.base_net_connect_error)
        put("1002", R.string.base_net_time_out)
        put("1003", R.string.base_net_unable_network)
        put("1004", R.string.base_net_remote_service_error)
        put("1006", R.string.base_net_unknown_host)
        put("1007", R.string.base_net_parse_error)
        put("1008", R.string.base_net_params_error)
    }

    companion object {
        private const val serialVersionUID = 2427025312680000207L
    }
}
