/*
 * Shows app configurations as tappable cards, each with a name and an image. onCreateViewHolder
 * inflates a card and keeps the parent's context, which onBindViewHolder later uses to colour the
 * fallback initial. Each bind attaches the click callback passed in by the caller and then loads
 * the image in up to two Picasso passes. The adapter never changes the list it is given.
 */
package com.solrania.snapshot.app_config

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.amulyakhare.textdrawable.TextDrawable
import com.solrania.snapshot.R
import com.solrania.snapshot.data.DbAppConfig
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import timber.log.Timber

class AppsAdapter(private val apps: List<DbAppConfig>, val clickListener: (DbAppConfig) -> Unit) : RecyclerView.Adapter<AppsAdapter.AppsViewHolder>() {
    /**
     * Set on the first onCreateViewHolder call. RecyclerView makes that call before any bind, so
     * the image error callback can read this field.
     */
    private lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppsViewHolder {
        context = parent.context
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_apps, parent, false)
        return AppsViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return apps.size
    }

    override fun onBindViewHolder(holder: AppsViewHolder, position: Int) {
        val config = apps[position]
        // The listener is replaced on every bind, so a recycled holder reports the config for its
        // current position rather than the one it first showed.
        holder.mainLayout.setOnClickListener { clickListener(config) }
        holder.name.setText(config.name)
        // Try the cached image first; on failure load again with a round initial as fallback
        val picasso = Picasso.get().load(config.imageUrl)
                .networkPolicy(NetworkPolicy.OFFLINE)
        // With the offline policy, Picasso reads only from its cache. If the image is not cached,
        // onError runs instead of a network request.
        picasso.into(holder.image, object : Callback {
            override fun onSuccess() {

            }

            override fun onError(e: Exception?) {
                    // Builds a circle holding the first character of the name, tinted dark_blue.
                    // For example, "Payroll" gives "P".
                    val drawable = TextDrawable.builder().buildRound(config.name!!.get(0).toString(), ContextCompat.getColor(context, R.color.dark_blue))
                // This second request has no offline policy, so Picasso may fetch over the
                // network. The round initial is shown if that fetch fails too.
                Picasso.get().load(config.imageUrl).error(drawable).into(holder.image, object : Callback {
                    override fun onSuccess() {

                    }

                    override fun onError(e: Exception?) {
                        // Reached only when both passes fail. The failure is just logged, and the
                        // initial drawable stays in place.
                        Timber.d("Picasso: Could not fetch image")
                    }

                })
            }

        })
    }

    /**
     * Views are looked up once per inflated card, so rebinding a recycled holder does not repeat
     * findViewById.
     */
    class AppsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.img_apps)
        val name: TextView = itemView.findViewById(R.id.txt_name)
        val mainLayout: LinearLayout = itemView.findViewById(R.id.ll_main)
    }

}
