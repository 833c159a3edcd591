package com.solrania.snapshot.task.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider

import com.solrania.snapshot.app.MyApplication

/**
 * Always returns a TaskViewModel built from application, whatever modelClass is asked for.
 */
class TaskViewModelFactory(val isMyTasks : Boolean, var application: Application = MyApplication()) : ViewModelProvider.AndroidViewModelFactory(application){

    // Separate from the inherited create(): the type bound differs, so this does not override it
    fun <T : AndroidViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return TaskViewModel(application) as T
    }
}
