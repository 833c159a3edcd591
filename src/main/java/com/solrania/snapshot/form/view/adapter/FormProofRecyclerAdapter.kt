/*
 * Shows a row of proof image slots backed by a mutable list of BitmapVO. A slot holding a bitmap
 * shows the photo with a delete button, and an empty slot shows a camera placeholder with no
 * delete button. Tapping an image passes its position to the listener. Tapping delete opens a
 * yes/no dialog, and confirming it removes the file through ImageUtil, notifies the listener, and
 * resets the slot to an empty BitmapVO. updateData fills a slot from outside, and both paths write
 * into the caller's list in place and rebind only that row.
 */
package com.solrania.snapshot.form.view.adapter

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.solrania.snapshot.R
import com.solrania.snapshot.common.ImageUtil
import com.solrania.snapshot.form.view.FormProofFragment
import com.solrania.snapshot.view.AppPopupDialog

/**
 * Slots are cleared rather than removed, so the list size and every position stay stable after a
 * delete.
 */
class FormProofRecyclerAdapter(
    private val mListener: ProofClickListener?,
    private val mValues: MutableList<FormProofFragment.BitmapVO>,
    private val context: Context
) : RecyclerView.Adapter<FormProofRecyclerAdapter.FormProofViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormProofViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.proof_list_item, parent, false)
        return FormProofViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    override fun onBindViewHolder(holder: FormProofViewHolder, position: Int) {
        // A null bitmap marks an empty slot.
        val bitmap = mValues[position].bitmap
        if (bitmap != null) {
            holder.imageView.setImageBitmap(bitmap)
            // FIT_XY stretches the photo to fill the view, while the placeholder below uses
            // FIT_CENTER to keep the icon's proportions.
            holder.imageView.scaleType = ImageView.ScaleType.FIT_XY
            holder.deleteView.visibility = View.VISIBLE
        } else {
            // An empty slot has nothing to delete, so its delete button is hidden.
            holder.deleteView.visibility = View.GONE
            holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_menu_camera))
            holder.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        }
    }


    inner class FormProofViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val imageView: AppCompatImageView
        val deleteView: AppCompatImageView

        init {
            imageView = mView.findViewById(R.id.proof_img)
            deleteView = mView.findViewById(R.id.proof_delete)
            imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // adapterPosition is read when the tap happens, not when the row was bound.
                    mListener?.onImageClick(adapterPosition)
                }
            })
            deleteView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The position is captured now and used later, only if the dialog's positive
                    // button is pressed.
                    showDeleteConfirmationDialog(adapterPosition)
                }
            })
        }
    }

    interface ProofClickListener {
        fun onImageClick(position: Int)
        fun onImageDelete(position: Int)
    }

    private fun showDeleteConfirmationDialog(position: Int) {
        val title = context.getString(R.string.delete_proof_title)
        val message = context.getString(R.string.delete_proof_message)
        val positiveButton: String = context.getString(R.string.yes)
        val negativeButton = context.getString(R.string.no)
        AppPopupDialog.getAlertDialog(context, title,
                message,
                positiveButton,
                negativeButton,
                true,
                object : AppPopupDialog.AlertMagnatic {
                    override fun PositiveMethod(dialog: DialogInterface, id: Int) {
                        // Deletion runs only on the positive button, and the dialog is dismissed
                        // after the slot has been reset.
                        deleteImage(position)
                        dialog.dismiss()
                    }

                    override fun NegativeMethod(dialog: DialogInterface, id: Int) {
                        dialog.dismiss()
                    }
                })
    }

    companion object {
        /**
         * Has the same value that updateData treats as "no slot".
         */
        const val INVALID_POSITION: Int = -1
    }

    private fun deleteImage(position: Int) {
        // The file is removed and the listener is told the old position before the slot is
        // overwritten, so both still see the original entry's position.
        ImageUtil.deleteImage(mValues[position].imagePath)
        if (mListener != null) {
            mListener.onImageDelete(position)
        }
        // An empty BitmapVO keeps the list size the same, and on rebind the slot shows the camera
        // placeholder.
        mValues[position] = FormProofFragment.BitmapVO(null, null)
        notifyItemChanged(position)
    }

    fun updateData(position: Int, bitmap: Bitmap, imagePath: String) {
        // A position of -1 leaves the list and the view untouched.
        if (position == -1) {
            return
        } else {
            val item = FormProofFragment.BitmapVO(bitmap, imagePath)

            // This replaces whatever the slot held, and notifyItemChanged rebinds only that row.
            mValues[position] = item
            notifyItemChanged(position)
        }
    }
}
