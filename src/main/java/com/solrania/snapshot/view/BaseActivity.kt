/*
 * Abstract AppCompatActivity subclass that adds no members or behavior.
 */
package com.solrania.snapshot.view

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {
    /*Empty Class*/
}
