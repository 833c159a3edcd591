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
    @Query("SELECT * FROM Form WHERE status=:status AND appId = :appId")
    fun getForms(
        appId: String,
        status: String,
    ): LiveData<List<DbForm>>

    @Query("SELECT COUNT() FROM Form WHERE appId = :appId")
    fun getFormsCount(appId: String): Single<Int>

    /**
     * pattern is used as a LIKE pattern exactly as given, so the caller must add any %
     * wildcards.
     */
    @Query("SELECT * FROM Form WHERE appId = :appId AND formName LIKE :pattern")
    fun searchForms(
        appId: String,
        pattern: String,
    ): Flowable<List<DbForm>>

    /**
     * COUNT always yields one row, so a missing form emits 0.
     */
    @Query("SELECT COUNT(formId) FROM Form WHERE formId = :formId AND appId = :appId")
    fun formsCount(
        formId: String,
        appId: String,
    ): Single<Int>

    /**
     * Every schema row stored for the form, joined on formId.
     */
    @Query(
        "SELECT A.formId as formId, A.formName as formName, A.ocrSupported as ocrSupported, A.cameraOnlyOCR as cameraOnlyOCR, B.formSchema as formSchema, B.formSchemaId as formSchemaId, A.minimumMediaProof as formMinProof, A.maximumMediaProof as formMaxProof " +
            "FROM Form A INNER JOIN FormSchema B ON A.formId =  B.formId WHERE A.appId =:appId AND A.formId =:formId",
    )
    fun getFormData(
        appId: String,
        formId: String,
    ): Maybe<List<FormSchemaVO>>

    @Query(
        "SELECT A.formId as formId, A.formName as formName, A.ocrSupported as ocrSupported, A.cameraOnlyOCR as cameraOnlyOCR, B.formSchema as formSchema, B.formSchemaId as formSchemaId, A.minimumMediaProof as formMinProof, A.maximumMediaProof as formMaxProof " +
            "FROM Form A INNER JOIN FormSchema B ON A.formSchemaId =  B.formSchemaId WHERE A.appId =:appId AND A.formId =:formId AND B.formSchemaId =:formSchemaId",
    )
    fun getFormSchemaData(
        appId: String,
        formId: String,
        formSchemaId: String,
    ): Maybe<List<FormSchemaVO>>

    @Query("DELETE from Form WHERE appId = :appId")
    fun deleteForms(appId: String): Int

    /**
     * Null when no form matches.
     */
    @Query("SELECT formName FROM Form WHERE formId = :formId AND appId = :appId")
    fun getFormName(
        formId: String,
        appId: String,
    ): String?
}
