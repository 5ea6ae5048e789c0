/*
 * Fetches ad data over HTTP and turns the response into typed items, and subclasses supply the
 * parsing through parseAds. fetchAds builds the URL from the request parameters, runs a GET,
 * checks the status, joins the body into one string, passes it to parseAds and may trim the
 * result. fetchVastInfo runs the same kind of request and hands the raw stream to the VAST XML
 * parser. Both methods keep the client and request in instance fields so that releaseConnection
 * can abort and shut them down. A second call on the same instance replaces the first call's
 * fields.
 */
package com.letv.adlib.model.services;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.ad.converters.CommonAdDataConverter;
import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.vast.VASTInfo;
import com.letv.adlib.model.exceptions.RequestArkException;
import com.letv.adlib.model.request.AdReqParam;
import com.letv.adlib.model.utils.AdReqUrlUtil;
import com.letv.adlib.model.utils.HttpClientFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public abstract class BaseAdService<E> implements IAdDataService<E> {
	
	/**
	 * Set at the start of each fetch and cleared by releaseConnection, so they are non-null only
	 * while a request is in flight.
	 */
	protected HttpClient client;
	protected HttpGet request;
	
	public ArrayList<E> fetchAds(AdReqParam params) throws Exception {
		ArrayList<E> me;
		
		client = HttpClientFactory.createHttpClient();
		
		String requestAdUrl = AdReqUrlUtil.getRequestUrl(params);
		request = new HttpGet(requestAdUrl);
		ARKDebugManager.logDebug("Request Ad URL:" + requestAdUrl);
		
		HttpResponse response = null;
		try {
			response = client.execute(request);
			if (response != null) {
				int responseCode = response.getStatusLine().getStatusCode();
				// Status codes below 300 let the flow continue. Any other code throws
				// RequestArkException with the code and the cue point value, and the generic catch
				// below rethrows it unchanged after releasing the connection.
				if (responseCode < 300) {

				} else {
					throw new RequestArkException(responseCode, params.cuePointType.getValue());
				}
			}
		} catch (ClientProtocolException e) {
			releaseConnection();
			ARKDebugManager.logError("获取数据出错", e);
			throw new RequestArkException(e, params.cuePointType.getValue());
		} catch (IOException e) {
			releaseConnection();
			ARKDebugManager.logError("获取数据出错", e);
			throw new RequestArkException(e, params.cuePointType.getValue());
		} catch (Exception e) {
			releaseConnection();
			// The status check's own RequestArkException lands in this catch, so it is rethrown as
			// is rather than being wrapped a second time.
			if (e instanceof RequestArkException) {
				throw e;
			} else {
				throw new RequestArkException(e, params.cuePointType.getValue());
			}
		}
		
		InputStream in;
		try {
			in = response.getEntity().getContent();
		} catch (IllegalStateException e) {
			ARKDebugManager.logError("获取数据出错", e);
			throw new RequestArkException(e, params.cuePointType.getValue());
		} catch (IOException e) {
			ARKDebugManager.logError("获取数据出错", e);
			throw new RequestArkException(e, params.cuePointType.getValue());
		}
		StringBuilder builder = new StringBuilder();
		try {
			// readLine drops line terminators, so the joined body has no newlines; for example
			// "{\n\"a\":1}\n" becomes "{\"a\":1}".
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = reader.readLine();
			while (line != null) {
				builder.append(line);
				line = reader.readLine();
			}
			ARKDebugManager.logDebug(builder.toString());
			reader.close();
		} catch (IOException e) {
			releaseConnection();
			throw new RequestArkException(e, params.cuePointType.getValue());
		}
		
		try {
			boolean isNextStep = params.isNextStep;
			
			me = parseAds(builder.toString(), params);
			// Trimming happens only when all four tests hold: multiple ads are not allowed, the
			// list exists, it holds more than one item, and the cue point is PreRoll. For example,
			// a list of 3 items loses index 2 and then index 1, leaving only the first.
			if (!params.allowMultipleAds && me != null && me.size() > 1 && params.cuePointType == CuePointType.PreRoll) {
				// 如果只取第一个广告项，则不需要返回更多
				while (me.size() > 1) {
					me.remove(me.size() - 1);
				}
			}
			// The finally block releases the connection even on this return path.
			return me;
		} catch (Exception e) {
			if (e instanceof RequestArkException) {
				throw e;
			} else {
				throw new RequestArkException(e, params.cuePointType.getValue());
			}
		} finally {
			releaseConnection();
		}
	}
	
	/**
	 * Errors here are tagged with the fixed source value "2" instead of a cue point value taken
	 * from request parameters.
	 */
	public VASTInfo fetchVastInfo(String url, String source) throws Exception {
		client = HttpClientFactory.createHttpClient();
		request = new HttpGet(url);
		HttpResponse response = null;
		try {
			response = client.execute(request);
			if (response != null) {
				int responseCode = response.getStatusLine().getStatusCode();
				if (responseCode < 300) {

				} else {
					throw new RequestArkException(responseCode, "2");
				}
			}
		} catch (ClientProtocolException e) {
			releaseConnection();
			ARKDebugManager.logError("获取数据出错", e);
			throw new RequestArkException(e, "2");
		} catch (IOException e) {
			releaseConnection();
			ARKDebugManager.logError("获取数据出错", e);
			throw new RequestArkException(e, "2");
		} catch (Exception e) {
			releaseConnection();
			if (e instanceof RequestArkException) {
				throw e;
			} else {
				throw new RequestArkException(e, "2");
			}
		}
		
		VASTInfo vastInfo = null;
		try {
			InputStream input = null;
			input = response.getEntity().getContent();
			// The stream is parsed directly without being read into a string, and the finally
			// block releases the connection whether parsing succeeds or fails.
			vastInfo = CommonAdDataConverter.parseVastXml(input, source);
		} catch (IllegalStateException e) {
			ARKDebugManager.logError("获取数据出错", e);
			throw new RequestArkException(e, "2");
		} catch (IOException e) {
			ARKDebugManager.logError("获取数据出错", e);
			throw new RequestArkException(e, "2");
		} finally {
			releaseConnection();
		}
		
		return vastInfo;
	}
	
	/**
	 * Aborts the request before shutting down the client's connection manager. Nulling both fields
	 * makes repeated calls do nothing.
	 */
	protected void releaseConnection() {
		if (request != null) {
			request.abort();
			request = null;
		}
		if (client != null) {
			client.getConnectionManager().shutdown();
			client = null;
		}
	}
	
	/**
	 * Receives the body text joined by fetchAds along with the original parameters; any exception
	 * it throws is wrapped as RequestArkException unless it already is one.
	 */
	abstract ArrayList<E> parseAds(String json, AdReqParam requestParam) throws Exception;
}
