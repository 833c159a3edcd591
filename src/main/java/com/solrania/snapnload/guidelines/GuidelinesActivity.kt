/*
 * Shows a screen of three guideline cards inside a scroll view, with an up arrow that closes the
 * screen. onCreate sets the layout, caches the scroll view's inner LinearLayout, and then
 * setupGuidelinesView fills it. Each card is inflated from the same layout_instruction_1 template
 * and gets its own instruction string plus a "do" image and a "don't" image. Every card therefore
 * has the same structure, and only the text and image resources differ.
 */
package com.solrania.snapnload.guidelines

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.solrania.snapnload.R

class GuidelinesActivity : AppCompatActivity() {

    /**
     * Holds the container the cards are appended to. It is assigned in onCreate before
     * setupGuidelinesView runs, and the ?. calls skip adding cards if it is null.
     */
    private var guidelinesLinearLayout: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must run before the findViewById calls below, or they cannot find the
        // scroll view.
        setContentView(R.layout.activity_help)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val scrollView = findViewById<ScrollView>(R.id.help_scroll_view)

        guidelinesLinearLayout = scrollView.findViewById<LinearLayout>(R.id.help_ll)
        setupGuidelinesView()
    }

    private fun setupGuidelinesView() {

        //First Card View
        val cardView1 = layoutInflater.inflate(R.layout.layout_instruction_1, null)
        val contentLayout1 = cardView1.findViewById<CardView>(R.id.guideline_card_view)
        val contentLinearLayout1 = contentLayout1.findViewById<LinearLayout>(R.id.guideline_card_ll)
        val text1 = contentLinearLayout1.findViewById<TextView>(R.id.guideline_text)
        text1.text = this.getString(R.string.instruction1)
        // This lookup uses the same id as contentLinearLayout1, so it reaches the same container.
        // Both images are then found under guideline_content_ll inside it.
        val correctLinearLayout1 = contentLayout1.findViewById<LinearLayout>(R.id.guideline_card_ll)
        val correctLL1 = correctLinearLayout1.findViewById<LinearLayout>(R.id.guideline_content_ll)
        val correctImageView1 = correctLL1.findViewById<ImageView>(R.id.guideline_correct_image)
        correctImageView1.setImageResource(R.mipmap.do1)
        val incorrectLinearLayout1 = contentLayout1.findViewById<LinearLayout>(R.id.guideline_card_ll)
        val incorrectLL1 = incorrectLinearLayout1.findViewById<LinearLayout>(R.id.guideline_content_ll)
        val incorrectImageView1 = incorrectLL1.findViewById<ImageView>(R.id.guideline_incorrect_image)
        incorrectImageView1.setImageResource(R.mipmap.dont1)
        // Cards appear in the order they are added, so the instruction1 card sits at the top.
        guidelinesLinearLayout?.addView(cardView1)

        //Second Card view
        val cardView2 = layoutInflater.inflate(R.layout.layout_instruction_1, null)
        val contentLayout2 = cardView2.findViewById<CardView>(R.id.guideline_card_view)
        val contentLinearLayout2 = contentLayout2.findViewById<LinearLayout>(R.id.guideline_card_ll)
        val text2 = contentLinearLayout2.findViewById<TextView>(R.id.guideline_text)
        text2.text = this.getString(R.string.instruction2)
        val correctLinearLayout2 = contentLayout2.findViewById<LinearLayout>(R.id.guideline_card_ll)
        val correctLL2 = correctLinearLayout2.findViewById<LinearLayout>(R.id.guideline_content_ll)
        val correctImageView2 = correctLL2.findViewById<ImageView>(R.id.guideline_correct_image)
        correctImageView2.setImageResource(R.mipmap.do2)
        val incorrectLinearLayout2 = contentLayout2.findViewById<LinearLayout>(R.id.guideline_card_ll)
        val incorrectLL2 = incorrectLinearLayout2.findViewById<LinearLayout>(R.id.guideline_content_ll)
        val incorrectImageView2 = incorrectLL2.findViewById<ImageView>(R.id.guideline_incorrect_image)
        incorrectImageView2.setImageResource(R.mipmap.dont2)
        guidelinesLinearLayout?.addView(cardView2)

        //Third Card View
        val tardCardView3 = layoutInflater.inflate(R.layout.layout_instruction_1, null)
        val contentLayout3 = tardCardView3.findViewById<CardView>(R.id.guideline_card_view)
        val contentLinearLayout3 = contentLayout3.findViewById<LinearLayout>(R.id.guideline_card_ll)
        val text3 = contentLinearLayout3.findViewById<TextView>(R.id.guideline_text)
        text3.text = this.getString(R.string.instruction3)
        val correctLinearLayout3 = contentLayout3.findViewById<LinearLayout>(R.id.guideline_card_ll)
        val correctLL3 = correctLinearLayout3.findViewById<LinearLayout>(R.id.guideline_content_ll)
        val correctImageView3 = correctLL3.findViewById<ImageView>(R.id.guideline_correct_image)
        correctImageView3.setImageResource(R.mipmap.do3)
        val incorrectLinearLayout3 = contentLayout3.findViewById<LinearLayout>(R.id.guideline_card_ll)
        val incorrectLL3 = incorrectLinearLayout3.findViewById<LinearLayout>(R.id.guideline_content_ll)
        val incorrectImageView3 = incorrectLL3.findViewById<ImageView>(R.id.guideline_incorrect_image)
        incorrectImageView3.setImageResource(R.mipmap.dont3)
        guidelinesLinearLayout?.addView(tardCardView3)
    }


    /**
     * Pairs with setDisplayHomeAsUpEnabled in onCreate. Tapping the up arrow finishes this
     * activity, and returning true reports the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }


}

//End of file: GuidelinesActivity.kt
