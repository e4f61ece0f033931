package com.bramerel.collage.musically.grid.loader;

import android.os.AsyncTask;

/**
 * Base of the app's background loads: an AsyncTask that runs doInBackground off the UI thread and
 * hands its result to onPostExecute on it.
 */
public abstract class LoaderTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
