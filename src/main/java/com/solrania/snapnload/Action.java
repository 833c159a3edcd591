package com.solrania.snapnload;

/**
 * What a confirmation or alert dialog of BaseActivity was shown for; handed back to
 * onDialogPositiveClick when the user accepts.
 */
public enum Action {
    ON_PHOTO_RETRY,
    ON_BACK_PRESSED,
    ON_DEFAULT_PHOTO_LOAD
}
