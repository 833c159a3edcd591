/*
 * Common fields for the worker helper classes: the shared preferences, Retrofit services built
 * from two separate Retrofit instances, a Gson instance and a SyncRepositoryImpl. Each is created
 * per instance when a subclass is constructed.
 */
package com.solrania.snapshot.worker

import com.google.gson.Gson
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.network.RestAPIService

abstract class BaseWorker {

    protected val sharedPref = MyApplication.get().sharedPref
    private val snapshotRetrofit = MyApplication.get().snapshotRetrofit
    private val mapiRetrofit = MyApplication.get().mapiRetrofit
    protected val mapiService: RestAPIService = mapiRetrofit.create(RestAPIService::class.java)
    protected val snapshotService: RestAPIService = snapshotRetrofit.create(RestAPIService::class.java)
    protected val gson = Gson()
    protected val syncRepositoryImpl = SyncRepositoryImpl()
}
