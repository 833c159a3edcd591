/*
 * Error consumer for the credential-reset config fetch; it ignores every error.
 */
package com.solrania.snapshot.common

import io.reactivex.functions.Consumer

internal object ResetLoginErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
    }
}
