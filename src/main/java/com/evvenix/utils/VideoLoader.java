/*
 * Loads video entries from the external MediaStore on an AsyncTask and hands the list to one
 * registered listener on the main thread. There are two flows: AllVideosTask turns every row into
 * a VideoInfo, while FilteredVideosTask keeps only rows with a non-empty file path and a thumbnail
 * path. Both resolve a thumbnail per video through getThumbnailPath, asking the platform to
 * generate one if none is stored. Both tasks read the shared listener field when they finish, so
 * setListener must come before a result arrives, and clearListener or cancelLoading stops
 * delivery.
 */
package com.evvenix.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.evvenix.bean.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A new task is created for each load call, since AsyncTask can run only once.
 */
public class VideoLoader {
  /**
   * Only the DATA column is needed from the thumbnail table, so both thumbnail queries request
   * just that.
   */
  private static String[] dataProjection = new String[] {MediaStore.Video.Media.DATA};
  private Activity activity;
  private OnVideosLoadedListener listener;
  private FilteredVideosTask filteredTask;
  private AllVideosTask allTask;

  public interface OnVideosLoadedListener {
    void onVideosLoaded(List<VideoInfo> videos);
  }

  public VideoLoader(Activity activity) {
    this.activity = activity;

    // Tasks are created up front so cancelLoading has objects to cancel even before any load; each
    // load call replaces them with fresh tasks, leaving these ones unexecuted.
    filteredTask = new FilteredVideosTask();
    allTask = new AllVideosTask();
  }

  public void setListener(OnVideosLoadedListener listener) {
    this.listener = listener;
  }

  public void clearListener(){
    // After clearing, finished loads are dropped in deliverResult, which reads the field only when
    // the result arrives.
    if (this.listener != null){
      this.listener = null;
    }
  }

  public void loadFilteredVideos() {
    filteredTask = new FilteredVideosTask();
    filteredTask.execute();
  }

  public void loadAllVideos() {
    allTask = new AllVideosTask();
    allTask.execute();
  }

  public void cancelLoading() {
    // cancel(true) may interrupt the background query, and a cancelled AsyncTask calls onCancelled
    // instead of onPostExecute, so no result reaches the listener. Only the latest task of each
    // kind is referenced, so an earlier load still running after a second load call is not
    // cancelled here.
    if (filteredTask != null) {
      filteredTask.cancel(true);
    }
    if (allTask != null) {
      allTask.cancel(true);
    }
  }

  private class FilteredVideosTask extends AsyncTask<Void, Void, List<VideoInfo>> {
    @Override
    protected List<VideoInfo> doInBackground(Void... params) {
      // Runs on the AsyncTask worker thread; the returned list is passed to onPostExecute on the
      // main thread.
      return queryFilteredVideos();
    }

    @Override
    protected void onPostExecute(List<VideoInfo> videos) {
      deliverResult(videos);
    }

    protected List<VideoInfo> runQuery(Void... params) {
      return queryFilteredVideos();
    }

    protected void deliverResult(List<VideoInfo> videos) {
      // The listener is read at delivery time, so one set or cleared while the query runs decides
      // who gets the result.
      if (listener != null) {
        listener.onVideosLoaded(videos);
      }
    }

  }

  private class AllVideosTask extends AsyncTask<Void, Void, List<VideoInfo>> {
    @Override
    protected List<VideoInfo> doInBackground(Void... params) {
      return queryAllVideos();
    }

    @Override
    protected void onPostExecute(List<VideoInfo> videos) {
      deliverResult(videos);
    }

    protected List<VideoInfo> runQuery(Void... params) {
      return queryAllVideos();
    }

    protected void deliverResult(List<VideoInfo> videos) {
      if (listener != null) {
        listener.onVideosLoaded(videos);
      }
    }
  }

  private List<VideoInfo> queryAllVideos() {
    List<VideoInfo> videos = new ArrayList<VideoInfo>();
    String path;
    String name;
    Long duration;
    ContentResolver cr = activity.getContentResolver();

    Cursor c = null;
    try {
      // Requests every column with no selection or sort order, so every external video row is
      // visited in the provider's default order.
      c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
      if (c != null) {
        // Reads every row; with no rows an empty list is returned.
        while (c.moveToNext()) {
        long id = c.getLong(c.getColumnIndex(MediaStore.Video.Media._ID));
        path = c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA));
        name = c.getString(c.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
        duration = c.getLong(c.getColumnIndex(MediaStore.Video.Media.DURATION));
        // One or more extra provider queries per video, and possibly thumbnail generation, happen
        // here, so load time grows with the number of videos.
        String thumbnail = getThumbnailPath(id);
       videos.add(new VideoInfo(path, name, id, thumbnail, duration));
        Log.d("aaaaa",path);
        }
      }
    } catch (Exception e) {
    	// An exception ends the loop, but the rows already added are still returned, so callers
    	// may get a partial list.
    	e.printStackTrace();
    } finally {
      if (c != null) {
        c.close();
      }
    }

    return videos;
  }

  private List<VideoInfo> queryFilteredVideos() {
    List<VideoInfo> videos = new ArrayList<VideoInfo>();
    String path;
    String name;
    Long duration;
    ContentResolver cr = activity.getContentResolver();

    Cursor c = null;
    try {
      c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
      if (c != null) {
        while (c.moveToNext()) {
          long id = c.getLong(c.getColumnIndex(MediaStore.Video.Media._ID));
          path = c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA));
          // Rows without a file path are skipped before any thumbnail work is done for them.
          if (!TextUtils.isEmpty(path)) {
            name = c.getString(c.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
            duration = c.getLong(c.getColumnIndex(MediaStore.Video.Media.DURATION));
            String thumbnail = getThumbnailPath(id);
           
            // A video is kept only if a thumbnail path was found or could be generated; the rest
            // are dropped without notice.
            if (!TextUtils.isEmpty(thumbnail)) {
              videos.add(new VideoInfo(path, name, id, thumbnail, duration));
              Log.d("aaaaa",path);
            }
          }
        }
      }
    } catch (Exception e) {
    	e.printStackTrace();
    } finally {
      if (c != null) {
        c.close();
      }
    }

    return videos;
  }

  private String getThumbnailPath(Long thumbnailId) {
    // The argument is the video row id; it is appended to the selection so only thumbnail rows
    // whose VIDEO_ID equals it match, and only the first match's DATA value is used.
    Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
        dataProjection, MediaStore.Video.Thumbnails.VIDEO_ID + " = " + thumbnailId, null,
        null);
    String thumbnailPath = null;
    if (cursor.moveToFirst()) {
      thumbnailPath = cursor.getString(cursor
          .getColumnIndex(MediaStore.Video.Thumbnails.DATA));
    }
    cursor.close();

    if (TextUtils.isEmpty(thumbnailPath)) {
      // 如果没有缩略图，就生成缩略图
      MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(),
          thumbnailId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
      // The return value of getThumbnail is ignored; the thumbnail table is queried again to read
      // the stored path, and null is returned if it still has no row for this video.
      Cursor thumbnailCursor = activity.getContentResolver().query(
          MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, dataProjection,
          MediaStore.Video.Thumbnails.VIDEO_ID + " = " + thumbnailId, null, null);
      if (thumbnailCursor.moveToFirst()) {
        thumbnailPath = thumbnailCursor
            .getString(thumbnailCursor
                .getColumnIndex(MediaStore.Video.Thumbnails.DATA));
      }
      thumbnailCursor.close();
    }

    return thumbnailPath;
  }
}
