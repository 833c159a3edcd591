/*
 * Adds nothing to BaseViewModel; TaskTabFragment only obtains it.
 */
package com.solrania.snapshot.task.viewmodel

import com.solrania.snapshot.view.BaseViewModel

class TaskTabViewModel : BaseViewModel() {


}
