/*
 * Handles a successful config fetch by marking each listed app's task configuration as not
 * downloaded. A null list does nothing.
 */
package com.solrania.snapshot.common

import com.solrania.snapshot.data.DbAppConfig
import com.solrania.snapshot.data.TaskConfigRepository
import io.reactivex.functions.Consumer

internal object ResetLoginCredentialsConsumer : Consumer<List<DbAppConfig>?> {

    override fun accept(t: List<DbAppConfig>?) {
        t?.forEach { TaskConfigRepository().resetTaskConfigDownloaded(it.appId) }
    }

}
