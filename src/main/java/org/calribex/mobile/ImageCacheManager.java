/*
 * Fetches images over HTTP on one background worker and keeps each one both in an in-memory map
 * and as a PNG in the app's files directory, under its given name. Callers queue requests through
 * downloadImageToCache. A single DownloadThread drains the queue via nextDownload, decodes each
 * response, stores the bitmap and reports to the request's listener on the worker thread.
 * getCachedImage reads the map first and falls back to the stored file. The queue and the worker
 * reference are guarded by the instance lock, while the map is written by the worker and read by
 * callers.
 */
package org.calribex.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageCacheManager
{
   /**
    * Immutable record of one queued request: whom to notify, the name used as both map key and
    * file name, and the address to fetch.
    */
   private class DownloadInformation
   {
      public DownloadInformation(final DownloadListener listener,
                                 final String           name,
                                 final String           url) {
         this.listener = listener;
         this.name     = name;
         this.url      = url;
      }

      public final DownloadListener listener;
      public final String           name;
      public final String           url;
   }

   private class DownloadThread extends Thread
   {
      public void run() {
         // One client is reused for every download this worker handles, with a connection timeout
         // of 30000 ms.
         final HttpClient client = new DefaultHttpClient();
         client.getParams().setParameter("http.connection.timeout",
                                         Integer.valueOf(30000));

         DownloadInformation download;

         // Loops until nextDownload finds the queue empty; by then it has also cleared
         // m_downloadThread, so the next request starts a fresh worker.
         while ((download = nextDownload()) != null) {

            try {
               HttpGet get = new HttpGet(download.url);
               HttpResponse response;
               response = client.execute(get);
               final int code = response.getStatusLine().getStatusCode();

               // Only a 200 response is decoded, and the reported status depends on the code
               // alone, so a 200 whose body fails to decode stores nothing yet reports COMPLETE.
               if (code == 200) {
                  final Bitmap bitmap =
                     BitmapFactory.decodeStream(response.getEntity().getContent());

                  if (bitmap != null) {
                     // A repeated name replaces the earlier image both on disk and in the map.
                     saveImage(download.name, bitmap);
                     m_imageCache.put(download.name, bitmap);
                  }
               }

               // The listener runs on this worker thread, and result is the HTTP code; for
               // example, a 404 reports FAILED with 404.
               if (download.listener != null) {
                  download.listener.onDownloadComplete(download.name,
                                                       (code == 200
                                                        ? DownloadStatus.DOWNLOAD_STATUS_COMPLETE
                                                        : DownloadStatus.DOWNLOAD_STATUS_FAILED), code);
               }

            } catch (IllegalArgumentException e) {
               // When an exception ends the request, it reports FAILED with result 0, and the loop
               // moves on to the next queued request.
               if (download.listener != null) {
                  download.listener.onDownloadComplete(download.name,
                                                       DownloadStatus.DOWNLOAD_STATUS_FAILED, 0);
               }
            } catch (IllegalStateException e) {
               if (download.listener != null) {
                  download.listener.onDownloadComplete(download.name,
                                                       DownloadStatus.DOWNLOAD_STATUS_FAILED, 0);
               }
            } catch (IOException e) {
               if (download.listener != null) {
                  download.listener.onDownloadComplete(download.name,
                                                       DownloadStatus.DOWNLOAD_STATUS_FAILED, 0);
               }
            }

            try {
               // Short pause between downloads; an interrupt is swallowed, so it does not stop the
               // worker.
               Thread.sleep(10);
            } catch (InterruptedException e) {}
         }
      }
   }

   /**
    * Single shared instance, created by the first getInstance call.
    */
   private static ImageCacheManager   instance;

   private Context                    m_ctx;
   /**
    * Filled by the worker thread and read by getCachedImage.
    */
   private Map<String, Bitmap>        m_imageCache;
   /**
    * Pending requests in FIFO order, touched only inside synchronized methods.
    */
   private LinkedList<DownloadInformation> m_awaitingDownload;
   /**
    * Current worker, or null once it has drained the queue.
    */
   private DownloadThread                  m_downloadThread;

   protected ImageCacheManager() {
   }

   protected ImageCacheManager(final Context ctx) {
      m_ctx = ctx;
      m_imageCache      = new HashMap<String, Bitmap>();
      m_awaitingDownload = new LinkedList<DownloadInformation>();
      m_downloadThread   = null;
   }

   /**
    * The context from the first call is kept; contexts passed on later calls are ignored.
    */
   public static ImageCacheManager getInstance(final Context ctx) {
      if (instance == null) {
         instance = new ImageCacheManager(ctx);
         return instance;
      }

      return instance;
   }

   /**
    * Any failure while opening, compressing or closing the file is swallowed, leaving the image
    * only in memory.
    */
   private void saveImage(final String name,
                          final Bitmap bitmap) {
      FileOutputStream fos;
      File file = new File(m_ctx.getFilesDir(), name);

      try {
         fos = new FileOutputStream(file);
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
         fos.flush();
         fos.close();
      } catch (Exception e) {
         // do nothing
      }
   }

   /**
    * Returns null when the file is absent or cannot be decoded.
    */
   private Bitmap loadImage(final String name) {
      Bitmap result = null;
      FileInputStream fis;
      File file = new File(m_ctx.getFilesDir(), name);

      try {
         fis = new FileInputStream(file);
         result = BitmapFactory.decodeStream(fis);
         fis.close();
      } catch (Exception e) {
         // do nothing
      }

      return result;
   }

   // Queue and worker are taken under one lock, so a request queued as the worker finds the
   // queue empty starts a new worker.
   private synchronized DownloadInformation nextDownload() {
      if (m_awaitingDownload.isEmpty()) {
         m_downloadThread = null;
         return null;
      }

      return m_awaitingDownload.removeFirst();
   }

   /**
    * Queues the request and starts a worker only when none is alive, so downloads run one at a
    * time in request order.
    */
   public synchronized void downloadImageToCache(final DownloadListener listener,
                                    final String           name,
                                    final String           url) {
      m_awaitingDownload.add(new DownloadInformation(listener, name, url));

      if ((m_downloadThread != null) && (m_downloadThread.isAlive())) {
         return;
      }

      m_downloadThread = new DownloadThread();
      m_downloadThread.start();
   }

   /**
    * A map hit skips the disk. A miss reads the file every time without adding it to the map, and
    * returns null if neither source has the image.
    */
   public Bitmap getCachedImage(final String name) {
      if (m_imageCache.get(name) != null) {
         return m_imageCache.get(name);
      }

      return loadImage(name);
   }

   //-----------------------------------------------------------------------------
   // constants and enums

   public enum DownloadStatus
   {
      DOWNLOAD_STATUS_NONE,
      DOWNLOAD_STATUS_FAILED,
      DOWNLOAD_STATUS_COMPLETE
   }

   //-----------------------------------------------------------------------------
   // interfaces

   public interface DownloadListener
   {
      /**
       * result is the HTTP status code, or 0 when an exception ended the request.
       */
      void onDownloadComplete(final String  name,
                              final DownloadStatus status,
                              final int     result);
   }
}
