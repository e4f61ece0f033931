/*
 * Feeds one sticker group to the grid, reusing cells through ViewHolder tags and showing a mark on
 * picked stickers. Unloaded stickers get a BitmapLoadTask that decodes their drawable at half
 * size. Until then the cell shows an AsyncDrawable of a placeholder, and that drawable holds a
 * weak link back to the task. canLoadInto uses that link to cancel a recycled cell's old task, and
 * onPostExecute sets the bitmap only if the cell still points to the same task.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import dev.photo.collage.frame.R;

import com.bramerel.collage.musically.grid.loader.LoaderTask;

import java.lang.ref.WeakReference;

public class StickerGridAdapter extends BaseAdapter {

    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    ViewHolder holder;
    LayoutInflater inflater;
    /**
     * Shared with the fragment, which reads and changes selectedCount on these objects directly.
     * Replaced by setStickers.
     */
    Sticker[] stickers;

    GridView gridView;
    Bitmap placeholderBitmap;
    Context context;

    public StickerGridAdapter(Context context, Sticker[] stickers, GridView gridView) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gridView = gridView;
        placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        this.context = context;
        // Decodes at half width and height, a quarter of the pixels: a 200x200 drawable becomes
        // 100x100. All tasks share this one options object.
        decodeOptions.inSampleSize = 2;
        this.stickers = stickers;
    }

    /**
     * The id is the grid position. Example: a cell recycled from position 5 to 9 still holds task
     * 5, so that task is cancelled and a new load is allowed. taskId is 0 until doInBackground
     * runs, so a task that has not started is always replaced, and so is one loading position 0.
     */
    public static boolean canLoadInto(long id, ImageView target) {
        BitmapLoadTask loadtask = getLoadingTask(target);
        if (loadtask != null) {
            long taskId = loadtask.taskId;
            if (taskId != 0 && taskId == id) {
                return false;
            } else {
                loadtask.cancel(true);
            }
        }
        return true;
    }

    private static BitmapLoadTask getLoadingTask(ImageView view) {
        if (view != null) {
            Drawable drawable = view.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable adrawable = (AsyncDrawable) drawable;
                return adrawable.getTask();
            }
        }
        return null;
    }

    public Sticker getSticker(int i) {
        return stickers[i];
    }

    /**
     * The placeholder drawable is set before execute, so getLoadingTask finds the new task on this
     * view right away.
     */
    public void loadBitmap(long id, ImageView target, int resource) {
        if (canLoadInto(id, target)) {
            BitmapLoadTask loadTask = new BitmapLoadTask(target, context.getResources(), resource);
            AsyncDrawable drawable = new AsyncDrawable(context.getResources(), placeholderBitmap, loadTask);
            target.setImageDrawable(drawable);
            loadTask.execute(id);
        }
    }

    /**
     * Only swaps the array. The caller must call notifyDataSetChanged for the grid to redraw.
     */
    public void setStickers(Sticker[] stickers) {
        this.stickers = stickers;
    }

    @Override
    public int getCount() {
        return stickers.length;
    }

    @Override
    public Object getItem(int position) {
        return getSticker(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as load ids in canLoadInto and BitmapLoadTask.
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sticker_grid, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.imageView);
            holder.selectedMark = (ImageView) convertView.findViewById(R.id.image_view_item_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Stickers with loaded set get no decode task. Their cell keeps whatever image the
        // recycled view already holds.
        if (!stickers[position].loaded)
            loadBitmap(position, holder.image, stickers[position].resId);

        // The early returns only skip a setVisibility call that would make no change; the same
        // convertView is returned either way.
        if (stickers[position].selectedCount > 0) {
            if (holder.selectedMark.getVisibility() != View.INVISIBLE) return convertView;
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            if (holder.selectedMark.getVisibility() != View.VISIBLE) return convertView;
            holder.selectedMark.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Decodes one drawable resource for one cell. The ImageView is held weakly so a pending decode
     * does not keep a discarded cell alive.
     */
    class BitmapLoadTask extends LoaderTask<Long, Void, Bitmap> {
        private final WeakReference<ImageView> imageRef;
        private int resId;
        private long taskId = 0;
        private Resources resources;

        public BitmapLoadTask(ImageView target, Resources res, Integer resource) {
            imageRef = new WeakReference<ImageView>(target);
            resId = resource;
            resources = res;
        }

        @Override
        protected Bitmap doInBackground(Long... params) {
            // Records the position here, so canLoadInto sees 0 for a task that has not started
            // yet.
            taskId = params[0];
            return BitmapFactory.decodeResource(resources, resId, decodeOptions);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task discards its bitmap and leaves the cell's current image in place.
            if (isCancelled())
                bitmap = null;
            if (imageRef != null && bitmap != null) {
                ImageView target = imageRef.get();
                BitmapLoadTask loadTask = getLoadingTask(target);
                // only the task still bound to the view may set its image
                if (this == loadTask && target != null)
                    target.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Placeholder image that also marks its ImageView as owned by a load task. A weak reference is
     * used, so getTask can return null once the task is collected, and canLoadInto then sees no
     * task.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapLoadTask> taskRef;

        public AsyncDrawable(Resources resource, Bitmap loadingBitmap, BitmapLoadTask task) {
            super(resource, loadingBitmap);
            taskRef = new WeakReference<BitmapLoadTask>(task);
        }

        public BitmapLoadTask getTask() {
            return taskRef.get();
        }
    }

    static class ViewHolder {
        ImageView image;
        ImageView selectedMark;
    }

}
