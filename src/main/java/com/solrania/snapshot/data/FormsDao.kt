/*
 * Room queries over Form rows for one appId. They list and count forms, search by name and fetch a
 * form's schema as FormSchemaVO.
 */
package com.solrania.snapshot.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import com.solrania.snapshot.form.model.FormSchemaVO
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single

@Dao
interface FormsDao : BaseDao<DbForm> {
    /**
     * Grouping returns one row per formName. When several rows share a name, the query does not
     * fix which of them is returned.
     */
    @Query("select * from Form where appId = :appId and status = :status and isManual = 1 group by formName order by formName")
    fun getForms(
        appId: String,
        status: String,
    ): LiveData<List<DbForm>>

    /**
     * Fixes status to 'released' and counts distinct formId values, so rows that share a formId
     * count once.
     */
    @Query("select count(distinct formId) from Form where appId = :appId and status = 'released' and isManual = 1")
    fun getFormsCount(appId: String): Single<Int>

    /**
     * queryString goes into LIKE unchanged, so the caller must add any % wildcards. This search
     * does not filter on status or isManual.
     */
    @Query("select * from Form where appId = :appId and formName like :queryString order by formName")
    fun searchForms(
        appId: String,
        queryString: String,
    ): Flowable<List<DbForm>>

    /**
     * Because of the group by, no row comes back when nothing matches, instead of a count of 0.
     */
    @Query("select count(*) from Form where formId = :formId and appId = :appId group by formId")
    fun formsCount(
        formId: String,
        appId: String,
    ): Single<Int>

    /**
     * Because of limit 1, the list holds at most one schema.
     */
    @Query("select f.formSchemaId, f.schemaData from Form f where f.appId = :appId and f.formId = :formId limit 1")
    fun getFormData(
        appId: String,
        formId: String,
    ): Maybe<List<FormSchemaVO>>

    @Query("select f.formSchemaId, f.schemaData from Form f where f.appId = :appId and f.formId = :formId and f.formSchemaId = :formSchemaId limit 1")
    fun getFormSchemaData(
        appId: String,
        formId: String,
        formSchemaId: String,
    ): Maybe<List<FormSchemaVO>>

    @Query("delete from Form where appId = :appId")
    fun deleteForms(appId: String): Int

    @Query("select f.formName from Form f where f.formId = :formId and f.appId = :appId limit 1")
    fun getFormName(
        formId: String,
        appId: String,
    ): String
}
