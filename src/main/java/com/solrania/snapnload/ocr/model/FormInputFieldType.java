package com.solrania.snapnload.ocr.model;

/**
 * Format Input Field Type.
 */
public enum FormInputFieldType {
    BASIC, /* Any normal field eg: Consignee, Date etc. */
    PARAGRAPH,
    SINGLE_SELECT,
    MULTI_SELECT,
    FILE_UPLOAD,
}
