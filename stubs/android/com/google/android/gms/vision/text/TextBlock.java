/*
 * Stand-in for com.google.android.gms.vision.text.TextBlock (Play services' vision library),
 * written from the form library's calls: one block of recognised text, its lines joined by '\n'.
 */
package com.google.android.gms.vision.text;

public class TextBlock {

    private final String value;

    TextBlock(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
