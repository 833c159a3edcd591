/*
 * Binds a list of proof entries into image tiles for a RecyclerView. An entry that names an
 * existing path on disk is decoded and shown directly. Any other non-empty entry is turned into a
 * URL using the form's submission id and loaded by Picasso while a progress bar shows. Tapping a
 * tile passes the shown bitmap and the holder's position to ProofListener. One lazily created
 * Picasso instance serves every load, so cancelPendingLoad can stop a request that an earlier bind
 * started on a recycled holder.
 */
package com.solrania.snapnload.listing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.solrania.snapnload.R;
import com.solrania.snapnload.integration.SnapAndLoadLib;
import com.solrania.snapnload.model.FormViewModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * @Description FormProofRecyclerViewAdapter for uploaded proofs
 */
public class FormProofRecyclerViewAdapter extends RecyclerView.Adapter<FormProofRecyclerViewAdapter.ProofViewHolder> {
    private static final String TAG = FormProofRecyclerViewAdapter.class.getCanonicalName();


    public interface ProofListener {
        void onImageClicked(Bitmap imgBitmap, int position);
    }


    private Context context;
    private ProofListener listener;
    private FormViewModel formViewModel;

    private List<String> imageList;
    /**
     * Created on first use by getPicasso. If initialisation returns null, it stays null and each
     * later call tries again.
     */
    private Picasso picasso;

    public FormProofRecyclerViewAdapter(List<String> imageList, Context context, FormViewModel formViewModel, ProofListener listener) {
        this.imageList = imageList;
        this.context = context;
        this.formViewModel = formViewModel;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ProofViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.proof_item, parent, false);
        return new ProofViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ProofViewHolder holder, int position) {
        String fileStr = imageList.get(position);
        // The click listener is set again on each bind because a failed or missing Picasso load
        // removes it. Without this, a recycled holder would stay untappable.
        holder.imageView.setOnClickListener(holder.clickListener);

        // Empty entries show no image, so a recycled holder does not keep the image it showed before.
        if (StringUtils.isEmpty(fileStr)) {
            cancelPendingLoad(holder);
            holder.imageView.setImageDrawable(null);
            return;
        }

        if (isImageFile(fileStr)) {
            // Stops any network load still pending on this recycled view, so that load cannot
            // replace the local bitmap when it completes.
            cancelPendingLoad(holder);
            // decodeFile gives null for a file it cannot decode, which leaves the tile blank and
            // taps ignored.
            holder.imageView.setImageBitmap(getBitmapFile(fileStr));
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            Picasso picasso = getPicasso();
            // The entry is passed as-is along with the submission id, and the returned string
            // becomes the load URL.
            String imgUrlStr = SnapAndLoadLib.getDomainKnowledgeInterface().getProofURL(formViewModel.getFormSubmissionId(), fileStr);
            loadImageURL(picasso, imgUrlStr, holder.imageView, holder.progressBar);

        }


    }


    @Override
    public int getItemCount() {
        // Every entry is counted, including empty ones, which bind as blank tiles.
        return imageList.size();
    }

    /**
     * One Picasso instance for the adapter, so a load started for a holder can be cancelled.
     */
    private Picasso getPicasso() {
        if (picasso == null) {
            picasso = SnapAndLoadLib.getDomainKnowledgeInterface().initializePicasso();
        }
        return picasso;
    }

    private void cancelPendingLoad(ProofViewHolder holder) {
        Picasso picasso = getPicasso();
        // getPicasso can still return null here, in which case the cancel is skipped. The progress
        // bar is hidden either way.
        if (picasso != null) {
            picasso.cancelRequest(holder.imageView);
        }
        holder.progressBar.setVisibility(View.GONE);
    }

    private void loadImageURL(Picasso picasso, String imgUrlStr, AppCompatImageView imageView, ProgressBar progressBar) {
        // Without a Picasso instance, the error icon is shown and clicks are removed.
        if (picasso == null) {
            SnapAndLoadLib.getDomainKnowledgeInterface().log(TAG, "Exception while intializing Picasso library");
            progressBar.setVisibility(View.GONE);
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_error_red_24dp));
            imageView.setOnClickListener(null);
            return;
        }
        // The progress bar stays visible until Picasso reports success or error.
        progressBar.setVisibility(View.VISIBLE);
        picasso.load(imgUrlStr).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            @Override
            public void onError(Exception e) {
                SnapAndLoadLib.getDomainKnowledgeInterface().log(TAG, "loadImageURL() " + e.getMessage());
                progressBar.setVisibility(View.GONE);
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_error_red_24dp));
                imageView.setOnClickListener(null);
            }
        });
    }

    /**
     * Checks if image path is a local resource or not so to load and display from local or
     * from network
     */
    private boolean isImageFile(String imgUrlStr) {
        // Returns true for any path that exists on disk. A name with no such file is treated as a
        // server file name.
        return new File(imgUrlStr).exists();
    }

    /**
     * decodes bitmap from a local file path
     */
    private Bitmap getBitmapFile(String imgUrlStr) {
        return BitmapFactory.decodeFile(imgUrlStr);
    }

    class ProofViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView imageView;
        private ProgressBar progressBar;
        private View.OnClickListener clickListener;

        ProofViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.proof_img);
            progressBar = itemView.findViewById(R.id.progress_bar);
            clickListener = v -> {
                Drawable drawable = imageView.getDrawable();
                // Empty tiles, and drawables that are not bitmaps, do not trigger the listener.
                if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
                    return;
                }
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                // getAdapterPosition can be NO_POSITION (-1) if the item was removed before the
                // tap is handled.
                listener.onImageClicked(bitmap, getAdapterPosition());
            };
            imageView.setOnClickListener(clickListener);
        }
    }
}
