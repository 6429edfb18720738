/*
 * Loads the application's offline app packages on Dispatchers.IO inside a one-item flow, then
 * calls loadOfflineFinish in the collecting coroutine's context.
 */
package app.h5.plugin

import cn.taldetia.mpaas.MPaasApplication
import com.mpaas.nebula.adapter.api.MPNebula
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class OfflineLoadCoroutine(
    private val application: MPaasApplication
) {
    suspend fun loadOffline() {
        flow {
            // An empty list skips loading but still emits, so finishing still runs.
            application.offlineAppInfos().takeIf { it.isNotEmpty() }?.let {
                MPNebula.loadOfflineNebula(application.offlineJsonFileName, *it)
            }
            emit(true)
        }.flowOn(Dispatchers.IO).collect {
            application.loadOfflineFinish()
        }
    }
}
