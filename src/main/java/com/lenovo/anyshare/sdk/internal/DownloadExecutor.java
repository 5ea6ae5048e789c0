/*
 * Downloads one DownloadTask over HTTP into a temporary file, resuming from the task's completed
 * length with a Range header. execute2 validates the status and derives the write offset and total
 * length from the response. It then hands the body to saveResponse, which writes it at that
 * offset, updates the completed length and throttles progress notifications. Failures surface as
 * TransmitException with a numeric code.
 */
package com.lenovo.anyshare.sdk.internal;

import android.text.TextUtils;

import com.lenovo.channel.exception.TransmitException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.params.ConnRoutePNames;

class DownloadExecutor extends TransmitExecutor {
    private static final String TAG = "Task.Scheduler.Download.Executor.Item";

    DownloadExecutor(ExecutorConfig config) {
        super(config);
    }

    @Override
    void execute2(DownloadTask task) throws TransmitException {
        if(task.startPosition>0){
            task.setStartPosition(task.startPosition);
        }
        HttpResponse response = null;
        HttpGet httpGet = null;
        long start = 0;
        long length = 0;
        Stopwatch stopwatch = new Stopwatch();
        try {
            if (task.isCanceled()) {
                throw new TransmitException(8, "");
            }
            String url = task.getUrl();
            if (TextUtils.isEmpty(url)) {
                Logger.debug(TAG, "download url is empty!");
                throw new TransmitException(0, "");
            }

            Logger.debug(TAG, "Ready to download " + url);
            httpGet = new HttpGet(url);
            
            httpGet.setHeader("Accept-Ranges", "bytes");
            // A positive completed length asks the server to resume from that byte; with 0 the
            // whole body is requested.
            if (task.getCompletedLength() > 0) {
                // 加入断点续传需要的 Header
                httpGet.setHeader("Range", "bytes=" + task.getCompletedLength() + "-");
            }
            
            // Setting the default proxy to NO_HOST on the request keeps any default proxy from
            // being applied, so the connection goes direct.
            httpGet.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, ConnRouteParams.NO_HOST);
            HttpClient httpClient = getHttpClient();

            response = httpClient.execute(httpGet);
            int status = response.getStatusLine().getStatusCode();
            Logger.debug(TAG, "download status code:" + status);
            // Only 200 and 206 count as success; 404 maps to code 5 and every other status to code
            // 0.
            boolean success = HttpStatus.SC_OK == status
                    || HttpStatus.SC_PARTIAL_CONTENT == status;
            if (!success) {
                int errorCode = 0;
                if (HttpStatus.SC_NOT_FOUND == status) {
                    errorCode = 5;
                }
                throw new TransmitException(errorCode, url);
            }

            length = response.getEntity().getContentLength();
            Map<String, String> header = HttpUtils.getHeaders(response);
            // On 200, start stays 0 and length is the entity length, so a server that ignores
            // Range restarts the download from the beginning.
            if (status == HttpStatus.SC_PARTIAL_CONTENT) {
                // 从Http Header中获取断点续传需要的start位置
                String range = header.get("Content-Range");
                if (range == null || range.length() == 0) {
                    Logger.warn(TAG,
                            "Content-Range not found in a range download response, url = "
                                    + url);
                    throw new TransmitException(0, url);
                }
                // For "bytes 1000-4999/5000" this gives "1000-4999/5000", so start is 1000 and the
                // total after the slash is 5000; without a slash the total is start plus the
                // entity length.
                range = range.replace("bytes ", "").trim();
                String rangeStr = range;
                int idx1 = range.indexOf('-');
                if (idx1 >= 0)
                    rangeStr = range.substring(0, idx1);
                // A malformed number throws NumberFormatException, a RuntimeException, which the
                // catch below maps to code 0.
                start = Long.parseLong(rangeStr);

                // 解析总长度，未给出时按 start + 内容长度计算
                idx1 = range.indexOf('/');
                if (idx1 >= 0){
                    rangeStr = range.substring(idx1 + 1);
                	length = Long.parseLong(rangeStr);
                }
                else
                    length += start;
            }
            
            // Aligns the completed length with the offset actually written, so progress counting
            // continues from the server's start.
            task.setCompletedLength(start);
            Logger.debug(TAG, "start:" + start + ", length=" + length + " <- "
                    + url);
            // An unknown entity length (-1) on a 200 response ends up here and is rejected.
            if (length < 0) {
                throw new TransmitException(0, "");
            }
            task.setTotalLength(length);
            saveResponse(response, task, start);
        } catch (FileNotFoundException e) {
        	throw new TransmitException(5, e);
        } catch (IOException e) {
            throw new TransmitException(1, e);
        } catch (RuntimeException e) {
            throw new TransmitException(0, e);
        } finally {
            Logger.debug(TAG, "download time spend: " + stopwatch.elapsed() + " ms");
            if (httpGet != null){
                // Aborting in every outcome releases the connection, including after a fully read
                // response.
                httpGet.abort();
            }
        }
    }

    private void saveResponse(
            HttpResponse response, 
            DownloadTask task, 
            long start) throws IOException, TransmitException {
        File tmpFile = null;
        RandomAccessFile output = null;
        try {
            // The temp name is the target name plus ".tmp", so a later attempt for the same target
            // reopens the same partial file.
            tmpFile = FileStoreUtils.getFile(task.getFile().getName() + ".tmp");
            output = new RandomAccessFile(tmpFile, "rw");
            // Writing starts at the server's start offset, leaving the bytes before it intact.
            output.seek(start);

            SpeedCalculator speedCalculator =
                new SpeedCalculator(task.getTotalLength(), task.getCompletedLength());

            InputStream input = response.getEntity().getContent();
            byte[] buffer = new byte[64 * 1024];
            for (;;) {
                // An interrupt ends the loop without an exception, so the method returns normally
                // and an incomplete file is not renamed.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }

                int len = input.read(buffer);
                if (len == -1) {
                    break;
                }

                // Cancellation is checked after a read, so the chunk just read is dropped without
                // being written.
                if (task.isCanceled()) {
                    throw new TransmitException(8, "");
                }

                if (len != 0) {
                    try {
                        output.write(buffer, 0, len);
                    } catch (IOException e) {
                        throw new TransmitException(
                                7, e);
                    }
                    
                    long currentSize = task.getCompletedLength() + len;
                    task.setCompletedLength(currentSize);
                    // SpeedCalculator decides when enough progress has built up to notify, and
                    // markNotified records where the last notification happened.
                    if (speedCalculator.shouldNotify(task.getCompletedLength())) {
                        notifyProgress(task, task.getTotalLength(), task.getCompletedLength());
                        speedCalculator.markNotified(task.getCompletedLength());
                    }
                }
            }
            Logger.info(TAG,speedCalculator.getSpeed(task.getCompletedLength()) + " bytes/s, Download " + task.getFile().getName()
                    + " completed and save at " + task.getFile().toString());
        } finally {
            IoUtils.closeQuietly(output);
            // 无论下载是否成功，都不要删除 temp 文件，方便下次断点续传
            Logger.debug(TAG, "download task completed : " + task.getCompletedLength());
            if (tmpFile != null) {
                // The rename happens only when completed equals total; otherwise the partial file
                // stays for the next Range request, and a failed rename is only logged.
                if(task.getTotalLength() == task.getCompletedLength()){
	                boolean result = tmpFile.renameTo(task.getFile());
	                Logger.debug(TAG, "rename file result:" + result);
                }
            }
        }
    }
}
