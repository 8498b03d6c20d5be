package sts.game;

/**
 * The game's background tasks: doInBackground runs on THREAD_POOL_EXECUTOR and onPostExecute on
 * the main thread, as the platform's AsyncTask does.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result>
{
}
