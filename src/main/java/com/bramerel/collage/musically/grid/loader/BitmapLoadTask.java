/*
 * Loads a bitmap from a BitmapSource in doInBackground and shows it in an ImageView only if that
 * view still refers to this task. A pending load is marked by an AsyncDrawable that holds the task
 * weakly. cancelPotentialWork reads that drawable to decide whether a new load is needed.
 * onPostExecute reads it again, so a view reused for another image is not given a stale result.
 */
package com.bramerel.collage.musically.grid.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import com.bramerel.collage.musically.grid.gallery.BitmapSource;

import dev.photo.collage.frame.R;

import java.lang.ref.WeakReference;

public class BitmapLoadTask extends LoaderTask<Long, Void, Bitmap> {

    private final WeakReference<ImageView> imageViewRef;
    /**
     * Stays zero until doInBackground records the requested id, so cancelPotentialWork treats zero
     * as not yet started.
     */
    private long imageId = 0;
    private BitmapSource source;
    private boolean preferThumbnail;
    private int size;
    private Context context;

    public BitmapLoadTask(Context context, ImageView view, BitmapSource source, boolean preferThumbnail, int size){
        imageViewRef = new WeakReference<>(view);
        this.source = source;
        this.preferThumbnail = preferThumbnail;
        this.context = context;
        this.size = size;
    }

    private static BitmapLoadTask getBitmapLoadTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    /**
     * Returns true when the caller should start a load: no task is bound, or the bound task was
     * cancelled because it is for another id or has not yet recorded one. Returns false when the
     * bound task already loads this id.
     */
    public static boolean cancelPotentialWork(long id, ImageView imageView) {
        BitmapLoadTask loadTask = getBitmapLoadTask(imageView);

        if (loadTask == null) {
            return true; // No task bound to this view
        }

        if (loadTask.imageId != 0) {
            if(loadTask.imageId != id)
                loadTask.cancel(true);
            else{
                return false;
            }
        } else {
            loadTask.cancel(true);
        }

        // Previous task was cancelled
        return true;
    }

    @Override
    protected Bitmap doInBackground(Long... params) {

        imageId = params[0];

        Bitmap bitmap = null;
        try {
            // Loads the full bitmap when thumbnails are not preferred or the source has none;
            // otherwise loads a thumbnail for size.
            if (!preferThumbnail || source.getThumbnailSource() == null) {
                bitmap = source.loadBitmap();
            } else {
                bitmap = source.loadThumbnail(size);
            }
        }
        catch(OutOfMemoryError e)
        {
            // Out-of-memory and any other exception both end in a null result, which onPostExecute
            // reports with a toast.
            bitmap = null;
        }
        catch(Exception e){
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if(bitmap == null){
            Toast.makeText(context,context.getString(R.string.exception_load_bitmap),Toast.LENGTH_SHORT).show();
        }

        // A cancelled task drops its result even when loading succeeded.
        if (isCancelled())
            bitmap = null;

        if (imageViewRef != null && bitmap != null) {
            if (!bitmap.isRecycled()) {
                final ImageView imageView = imageViewRef.get();
                final BitmapLoadTask bitmapWorkerTask = getBitmapLoadTask(imageView);
                // Sets the bitmap only if the view is still reachable and its drawable still
                // points to this task.
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    public static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapLoadTask> taskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapLoadTask bitmapLoadTask) {
            super(res, bitmap);
            taskReference = new WeakReference<>(bitmapLoadTask);
        }

        public BitmapLoadTask getTask() {
            return taskReference.get();
        }
    }
}
