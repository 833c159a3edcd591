/*
 * Room DAO for DbFormSchema rows that uses only the inherited BaseDao operations.
 */
package com.solrania.snapshot.data

import androidx.room.Dao

@Dao
interface FormSchemaDao : BaseDao<DbFormSchema>
