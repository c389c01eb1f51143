/*
 * Downloads files over HTTP on one background thread per URL, keeping each running task in a map
 * keyed by URL inside a single shared instance. Download creates or reuses a DownloadThread. The
 * thread first resolves the URL to a name ending in ".apk" by following Location headers itself.
 * It then fetches that file into a "_tmp" file using a Range request, so an earlier partial file
 * is resumed. Progress, completion and failure reach the caller's IFileDownloadCallback on the
 * download thread, and after a download attempt the thread removes its own map entry.
 */
package com.lannoria.platform.update;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class FileDownload {
    public interface IFileDownloadCallback {
        /**
         * ERR_NET_CUT is 0, the same code downloadFile reports when the transfer ends while the
         * thread is still meant to run, such as after a network exception.
         */
        static final int ERR_NET_CUT = 0;
        static final int ERR_USER_CANCEL = 1;

        void setFilePath(String filePath);

        void onComplete(int dID, String url, String filePath);

        void onFaild(int dID, float percent, int errCode);

        void onPercentage(int dID, long fileSize, int setSize);
    }

    /**
     * Only the first call's downDir is used to build the instance; later instance calls return the
     * same object and ignore their argument.
     */
    static FileDownload _inst = null;
    String downloadDir;
    /**
     * An entry lives from Download until clearTask runs at the end of downloadFile; every lookup
     * and change locks the map.
     */
    Map<String, DownloadThread> downloadThreads;
    /**
     * Starts at 1 and grows only when Download creates a new thread, so a repeated URL does not
     * use up an ID.
     */
    int taskID;

    public static FileDownload instance(String downDir) {
        if (_inst == null)
            _inst = new FileDownload(downDir);

        return _inst;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public void setDownloadDir(String dir) {
        downloadDir = dir;

        File file = new File(downloadDir);

        if (!file.exists())
            file.mkdirs();
    };

    FileDownload(String downDir) {
        downloadDir = downDir;

        File file = new File(downloadDir);

        if (!file.exists())
            file.mkdirs();

        downloadThreads = new HashMap<String, DownloadThread>();
        taskID = 1;
    }

    /**
     * Example: the first Download("x/a.apk") returns 1 and moves taskID to 2. A second call with
     * the same URL while its entry exists returns 1 again and calls startDownload, which does
     * nothing if that thread is already running.
     */
    public synchronized int Download(String url, IFileDownloadCallback callback) {
        int retID = taskID;

        synchronized (downloadThreads) {
            DownloadThread thread = downloadThreads.get(url);
            if (thread != null) {
                thread.startDownload();
                retID = thread.dID;
            } else {
                thread = new DownloadThread();
                thread.setParemet(url, callback, retID);
                taskID++;
                downloadThreads.put(url, thread);

                thread.startDownload();
            }

            return retID;
        }
    }

    /**
     * The path is built by plain concatenation, so downloadDir must end with a separator for this
     * to name a file inside it.
     */
    public boolean isFileExist(String fileName) {
        String path = downloadDir + fileName;
        File f = new File(path);
        return f.exists();
    };

    public void DeleteFile(String fileName) {
        String file = downloadDir + fileName;

        synchronized (downloadThreads) {
            Iterator<Map.Entry<String, DownloadThread>> iter = downloadThreads.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, DownloadThread> entry = iter.next();
                DownloadThread value = entry.getValue();

                // Deletion is skipped when any tracked task's full path ends with the requested
                // path, so a file that still has a task in the map is left in place.
                if (value.fileName.endsWith(file)) {
                    return; // the file is being downloaded
                }
            }

            try {
                File f = new File(file);
                if (f.exists())
                    f.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void stopDownload(String url) {
        DownloadThread thread;
        synchronized (downloadThreads) {
            thread = downloadThreads.get(url);
        }
        // joined outside the lock, the finishing thread needs it in clearTask
        if (thread != null) {
            // Clears bRun and joins. The loop in downloadFile sees the flag after its current
            // read, reports through the callback and calls clearTask before join returns.
            thread.stopDownload();
        }
    }

    /**
     * Dropping the entry lets a later Download for the same URL create a fresh thread with a new
     * ID.
     */
    void clearTask(String url) {
        synchronized (downloadThreads) {
            DownloadThread thread = downloadThreads.get(url);
            if (thread != null) {
                downloadThreads.remove(url);
            }
        }
    }

    public float getPercentage(String url) {
        return 0.0f;
    }

    public class DownloadThread extends Thread {
        static final int BUFFER_SIZE = 10 * 1024;
        public int dID;
        public String urlStr;
        /**
         * Full path: downloadDir followed by the parsed name; it is passed to onComplete as the
         * finished file's path.
         */
        public String fileName;
        public String fileNameWithoutPath;// just name;
        public IFileDownloadCallback callback;
        public long fileSize = -1; // unknown until the server answers

        /**
         * Volatile because startDownload and stopDownload write it from the caller's thread while
         * the download loop reads it on this thread. It also guards start(), since a Thread can be
         * started only once.
         */
        public volatile boolean bRun = false;

        private File tmpFile = null;// 文件缓存器

        private File apkFile = null;


        public void startDownload() {
            if (!bRun) {
                bRun = true;
                start();
            }
        }

        public void stopDownload() {
            if (bRun) {
                bRun = false;
                try {
                    join();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void setParemet(String url, IFileDownloadCallback iCallBack,
                               int id) {
            urlStr = url;
            callback = iCallBack;
            dID = id;
            fileNameWithoutPath = "";
            // Until parseFileUrl runs, the name is empty and fileName equals downloadDir alone.
            fileName = downloadDir + fileNameWithoutPath;
        }

        @Override
        public void run() {
            // If parsing fails, onFaild reports 0 percent with ERR_NET_CUT and no download is
            // attempted.
            if (parseFileUrl(urlStr)) {
                downloadFile(urlStr);
            } else {
                callback.onFaild(dID, 0f, IFileDownloadCallback.ERR_NET_CUT);
            }

        }

        public float getPercentage() {
            return 0.0f;
        }

        public boolean parseFileUrl(String url) {
            boolean parseSucc = false;

            // Example: for "x/y/game.apk", lastIndexOf("/") + 1 points past the last slash, so the
            // name is "game.apk". It is passed to setFilePath before any bytes are fetched. A URL
            // with no slash gives idx 0 and keeps the whole string.
            if (url.endsWith(".apk")) {
                int idx = url.lastIndexOf("/") + 1;
                fileNameWithoutPath = url.substring(idx); //get the file name
                fileName = downloadDir + fileNameWithoutPath;
                //set the file name
                callback.setFilePath(fileName);
                parseSucc = true;
            } else {
                HttpClient client = null;
                HttpGet httpGet = null;
                try {   //resolve the redirect to the apk url
                    client = new DefaultHttpClient();

                    HttpParams params = new BasicHttpParams();
                    // Automatic redirects are off so the redirect response itself, with its
                    // Location header, comes back here instead of the followed target.
                    params.setParameter("http.protocol.handle-redirects", false);
                    // 默认为true

                    httpGet = new HttpGet(url);
                    httpGet.setParams(params);

                    HttpResponse httpResponse = client.execute(httpGet);

                    //截取相应码
                    int statesCode = httpResponse.getStatusLine().getStatusCode();

                    // For these codes with a Location header the method recurses on that value, so
                    // a redirect chain ends once a URL ending in ".apk" is reached. Any other
                    // status, a missing header or an exception returns false.
                    if (statesCode == HttpStatus.SC_OK
                            || statesCode == HttpStatus.SC_PARTIAL_CONTENT
                            || statesCode == HttpStatus.SC_MOVED_TEMPORARILY
                            || statesCode == HttpStatus.SC_MOVED_PERMANENTLY
                            || statesCode == HttpStatus.SC_TEMPORARY_REDIRECT) {
                        Header head = httpResponse.getFirstHeader("Location");

                        if (head != null) {
                            String tempUrl = head.getValue();

                            // Each recursion level creates its own client, so this one is shut
                            // down before handing over.
                            client.getConnectionManager().shutdown();
                            return parseFileUrl(tempUrl);
                        }
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                client.getConnectionManager().shutdown();
            }
            return parseSucc;
        }

        public void downloadFile(String url) {

            int local = 0;
            HttpClient client = null;
            try {

                //文件输出流
                apkFile = new File(downloadDir, fileNameWithoutPath);
                // createNewFile leaves an existing file untouched, so the length of a partial file
                // from an earlier attempt becomes the resume offset.
                tmpFile = new File(downloadDir, fileNameWithoutPath + "_tmp");
                tmpFile.createNewFile();

                HttpGet httpGet = new HttpGet(url);
                // Example: a 4096-byte temp file sends "bytes=4096-", while an empty one sends
                // "bytes=0-".
                httpGet.addHeader("Range", "bytes=" + tmpFile.length() + "-");//请求的范围是从起开始的

                client = new DefaultHttpClient();

                //请求服务器
                HttpResponse response = client.execute(httpGet);

                //截取相应码
                int sCode = response.getStatusLine().getStatusCode();

                //返回码为200或者206时
                if (sCode == HttpStatus.SC_OK || sCode == HttpStatus.SC_PARTIAL_CONTENT) {

                    // 判断服务器是否返回内容
                    HttpEntity entity = response.getEntity();
                    // This is the length of this response's body only. For a 206 reply it is the
                    // remaining bytes, which is what local counts. Example: total 10000 with 4000
                    // on disk gives a 206 reply of length 6000, and the loop ends with local 6000,
                    // so the file is renamed.
                    fileSize = entity.getContentLength();

                    // 有下载内容
                    if (entity != null) {
                        //206时追加写, 200时服务器忽略了Range, 从头写
                        FileOutputStream fos = new FileOutputStream(tmpFile, sCode == HttpStatus.SC_PARTIAL_CONTENT);
                        InputStream is = entity.getContent();

                        byte[] buff = new byte[1024];

                        while (true) {
                            int readed = is.read(buff, 0, buff.length);
                            if (readed == -1 && fileSize < 0) {
                                fileSize = local; // 没有长度(chunked)时, 读完才知道大小
                            }
                            // Checking bRun after each read lets stopDownload end the loop within
                            // one 1024-byte buffer; the bytes of that last read are not written.
                            if (readed == -1 || !bRun) {
                                break;
                            }

                            fos.write(buff, 0, readed);
                            local += readed;
                            // 对外发送进度
                            float ff = (float) local / (float) fileSize;
                            // Counts cover only this response, not bytes already in the temp file
                            // from an earlier attempt.
                            callback.onPercentage(dID, fileSize, local);

                            Log.e("ContDownload onPercentage", String.valueOf(ff));
                        }
                        fos.flush();
                        fos.close();
                        is.close();
                        //下载完整时才重命名, 停止时留下临时文件以便续传
                        if (local == fileSize) {
                            tmpFile.renameTo(apkFile);
                        }
                    }
                    // 回收
                    if (entity != null) {
                        entity.consumeContent();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
            }
            //是否下载完成还是暂停
            int code = bRun ? 0 : IFileDownloadCallback.ERR_USER_CANCEL;   //error = 1 user canceled.

            // Reporting runs even after an exception. A status other than 200 or 206 leaves local
            // 0 and fileSize -1, so it goes to onFaild. A zero-length body gives 0 == 0 and counts
            // as complete.
            if (local == fileSize) {  //complete!
                callback.onComplete(dID, urlStr, fileName);
            } else {
                // Fraction of this response, e.g. 3000 of 6000 bytes gives 0.5.
                float ff = (float) local / (float) fileSize;
                callback.onPercentage(dID, fileSize, local);
                callback.onFaild(dID, ff, code);
            }

            // Runs after the callbacks, so the URL stays mapped while onComplete or onFaild
            // executes.
            clearTask(urlStr);
        }
    }
}
