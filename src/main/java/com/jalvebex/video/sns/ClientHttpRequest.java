package com.jalvebex.video.sns;

import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskCallback;
import com.jalvebex.video.utils.KasLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Simple HTTP client for multipart form POST requests.
 */
public class ClientHttpRequest {
	public final static String TAG = KasLog.identity("ClientHttpRequest");
	HttpURLConnection connection;
	OutputStream outputStream = null;
	InputStream inputStream = null;
	/**
	 * The boundary is 27 dashes plus three random base-36 longs, and a negative long adds its own
	 * '-'. The Content-Type header and every writeBoundary use this one value, so it must not
	 * change after construction.
	 */
	String boundary = "---------------------------" + randomString()
			+ randomString() + randomString();
	Map<String, String> cookies = new HashMap<String, String>();
	String cookieHeader = "";
	private long bytesWritten = 0;
	ITask task = null;
	long fileSize = 0;
	int progressStep = 0;
	boolean fileUpload = false;
	private volatile boolean cancelled = false;
	private int blockCount = 0;
	private int pipeCounter = 0;

	/**
	 * Constructor
	 * 
	 * @param aUrlConnection
	 * @throws IOException
	 */
	public ClientHttpRequest(HttpURLConnection aUrlConnection)
			throws IOException {
		connection = aUrlConnection;

		// These settings must all be made before the first write opens the output stream. Chunked
		// mode lets the body stream without a known length, in 8192-byte chunks, the same size as
		// the pipe buffer.
		connection.setChunkedStreamingMode(8192);
		connection.setRequestProperty("Transfer-Encoding", "chunked");
		connection.setRequestProperty("HTTP-Version", "HTTP/1.1");
		connection.setRequestProperty("encode", "UTF-8");
		connection.setAllowUserInteraction(true);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setUseCaches(false);
		connection.setDefaultUseCaches(false);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Language", "en-US");
		connection.setRequestProperty("Connection", "close");
		connection.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + boundary);
	}

	protected void openOutputStream() throws IOException {
		if (outputStream == null) {
			assert (connection != null);
			outputStream = connection.getOutputStream();
		}
	}

	protected void writeChar(char value) throws IOException {
		openOutputStream();
		if (outputStream != null) {
			outputStream.write(value);
		}
	}

	protected void writeString(String value) throws IOException {
		openOutputStream();
		if (outputStream != null) {
			byte[] writing = value.getBytes();
			outputStream.write(writing);
		}
	}

	protected void writeNewLine() throws IOException {
		openOutputStream();
		writeString("\r\n");
	}

	protected void writeLine(String value) throws IOException {
		openOutputStream();
		writeString(value);
		writeNewLine();
	}

	private static Random random = new Random();

	protected static String randomString() {
		return Long.toString(random.nextLong(), 36);
	}

	private void writeBoundary() throws IOException {
		writeString("--");
		writeString(boundary);
	}

	/**
	 * Constructor
	 * 
	 * @param url
	 * @throws IOException
	 */
	public ClientHttpRequest(URL url) throws IOException {
		this((HttpURLConnection) url.openConnection());
		KasLog.error(TAG, "url1:" + url);
	}

	/**
	 * Sets the Cookie request header from the collected cookies.
	 */
	private void setCookieHeader() {
		StringBuffer headerValue = new StringBuffer(cookieHeader);
		Iterator<Map.Entry<String, String>> it = cookies.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> pairs = it.next();
			headerValue.append(pairs.getKey().toString() + "="
					+ pairs.getValue());
			if (it.hasNext())
				headerValue.append("; ");
		}
		if (headerValue.length() > 0)
			connection.setRequestProperty("Cookie", headerValue.toString());
	}

	private void writeFormFieldHeader(String aName) throws IOException {
		writeNewLine();
		writeString("Content-Disposition: form-data; name=\"");
		writeString(aName);
		writeChar('"');
	}

	/**
	 * Adds a form field to the request
	 * 
	 * @param aName
	 *            String, field name
	 * @param aValue
	 *            String, field value
	 * @throws IOException
	 */
	public void addField(String aName, String aValue) throws IOException {
		// One part is written as --boundary, CRLF, Content-Disposition: form-data; name="a", CRLF,
		// CRLF, value, CRLF. The CRLF at the start of the header ends the boundary line.
		writeBoundary();
		writeFormFieldHeader(aName);

		writeNewLine();

		writeNewLine();
		writeLine(aValue);
	}

	/**
	 * Copies the input stream to the output stream, reporting progress to
	 * the task while a file is being uploaded.
	 * 
	 * @param in
	 *            input stream
	 * @param out
	 *            output stream
	 * @throws IOException
	 *             passed on from input or output
	 */
	private void pipe(InputStream in, OutputStream out) throws IOException {

		// Locking the input stream keeps two pipes from reading the same stream at once.
		// bytesWritten counts only the bytes of this call.
		synchronized (in) {
			byte[] buf = new byte[8192];
			int nread;
			int position = 0;
			int progress = 0;
			while ((nread = in.read(buf, 0, buf.length)) >= 0) {
				out.write(buf, 0, nread);
				position += nread;
				bytesWritten = position;
				if (fileUpload) {
					pipeCounter++;
					if (fileSize != 0)
						progress = (int) (bytesWritten * 100 / fileSize);
					// A report goes out once the blocks counted since the last wrap exceed 1% of
					// the file, and never at 100. With fileSize 8,192,000 and 8192-byte reads,
					// blockCount is 10. When pipeCounter reaches 11, 11/10 > 1, so a report is
					// sent and the wrap resets the counter to 0. Files under 819,200 bytes get
					// blockCount 0 and are checked on every block.
					if ((float) nread * pipeCounter * 100 / fileSize > 1 && progress<100) {
						KasLog.info(TAG, "ClientHttpRequest:[pipe] percent is "
								+ progress);
						task.handleResult(
								ITaskCallback.TASKRESULT.PROCESSING,
								progress, 0);
						try {
							// pause after each progress report
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
					}
					pipeCounter = pipeCounter % (blockCount + 1);
					// Cancelling throws Error, not IOException, so callers that catch only
					// IOException do not stop it.
					if (cancelled){
						throw new Error("cancel file upload");
					}
				}
			}
			// The last report is 99, never 100.
			if(fileUpload && !cancelled){
				task.handleResult(
						ITaskCallback.TASKRESULT.PROCESSING,
						99, 0);
			}
		}
		if (!cancelled)
			out.flush();
	}

	/**
	 * Adds a file stream to the request
	 * 
	 * @param aName
	 *            String, field name for the file
	 * @param thumbnailUrl
	 *            String, path of the file, used as file name and for the
	 *            content type
	 * @param stream
	 *            InputStream, content to be sent
	 * @throws IOException
	 */
	public void addFileStream(String aName, String thumbnailUrl,InputStream stream)
			throws IOException {
		// Only a field named exactly "file" counts as an upload, which gets progress reports and
		// its path as filename. task must be set first, or the progress calls throw
		// NullPointerException. The size comes from the path, not the stream. Other names get an
		// empty filename.
		if (aName.compareTo("file") == 0) {
			fileUpload = true;
			File file = new File(thumbnailUrl);
			fileSize = file.length();
			blockCount = (int) fileSize / 100 / 8192;
		} else
			fileUpload = false;
		writeBoundary();
		writeFormFieldHeader(aName);

		writeString("; filename=\"");
		KasLog.info(TAG, "check thumbnail, thumbnail=" + thumbnailUrl);
		if (fileUpload) {
			writeString(thumbnailUrl);
		}
		writeChar('"');
		writeNewLine();

		writeString("Content-Type: ");
		// The type is guessed from the path even when no filename is written.
		String type = URLConnection.guessContentTypeFromName(thumbnailUrl);
		if (type == null)
			type = "application/octet-stream";
		writeLine(type);
		writeNewLine();
		pipe(stream, outputStream);
		writeNewLine();
	}

	/**
	 * Adds a file to the request
	 * 
	 * @param aName
	 *            String, field name for the file
	 * @param aFile
	 *            File, file to be read and sent
	 * @throws IOException
	 */
	public void addFile(String aName, File aFile) throws IOException {
		InputStream inputStream = new FileInputStream(aFile);
		try {
			addFileStream(aName, aFile.getPath(), inputStream);
		} finally {
			inputStream.close();
		}
	}

	/**
	 * Adds a generic (file or field) to the request. A File value is added
	 * as a file, any other value as a field with its toString() value.
	 * 
	 * @param name
	 *            String, field name
	 * @param value
	 *            Object, file or field value
	 * @throws IOException
	 */
	public void addValue(String name, Object value) throws IOException {
		if (value instanceof File)
			addFile(name, (File) value);
		else
			addField(name, value.toString());
	}

	/**
	 * Method which returns after posting to the HTTP server
	 * 
	 * @return InputStream response
	 * @throws IOException
	 */
	private InputStream getResponse() throws IOException {
		// The closing delimiter is --boundary-- then CRLF. getInputStream sends the request and
		// waits for the reply.
		writeBoundary(); // write final boundary

		writeLine("--");

		inputStream = connection.getInputStream();
		return inputStream;
	}

	/**
	 * Call out to the server and complete any remaining writes
	 * 
	 * @return response
	 * @throws IOException
	 */
	public InputStream send() throws IOException {
		setCookieHeader();
		return getResponse();
	}

	/** The form calls under the names the category editor uses: addField, addFileStream, send. */
	public void addFormField(String aName, String aValue) throws IOException {
		addField(aName, aValue);
	}

	public void addFilePart(String aName, String fileName, InputStream stream) throws IOException {
		addFileStream(aName, fileName, stream);
	}

	public InputStream getResponseStream() throws IOException {
		return send();
	}

	public URLConnection getConnection() {
		return connection;
	}

	/**
	 * An upload for a task: the file's progress goes to the task.
	 */
	public ClientHttpRequest(String url, ITask task, int taskId) throws IOException {
		this(new URL(url));
		this.task = task;
	}

	/** The upload's calls: setParameter is addField, setFile addFileStream, post send. */
	public void setParameter(String name, String value) throws IOException {
		addField(name, value);
	}

	public void setFile(String name, String fileName, InputStream stream) throws IOException {
		addFileStream(name, fileName, stream);
	}

	public InputStream post() throws IOException {
		return send();
	}

	/**
	 * Ends the request: an upload still being written stops at its next block, and the streams
	 * are closed.
	 */
	public void close() {
		cancelled = true;
		try {
			if (inputStream != null)
				inputStream.close();
		} catch (IOException e) {
			KasLog.error(TAG, e.toString());
		}
		inputStream = null;
	}
}
