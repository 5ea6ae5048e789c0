/*
 * Turns a video id into a VideoInfos from an XML descriptor. It first requests the URL through
 * fetchPage, then has the DOM parser fetch and parse the same URL, walking the root's children.
 * Each durl adds a segment URL and length, timelength gives the total duration and vname the
 * title, and an error element can abort. Afterwards the URLs are joined with [=] and the lengths
 * with commas, and the total duration is split evenly per segment. Any exception during parsing
 * returns null.
 */
package com.jalvebex.video.videoparser;

import android.util.Log;

import com.jalvebex.video.consts.AndroidUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SinaMethod {
	/**
	 * Static nested exception with a default code of 9000; toString gives ClassName[code=9000]
	 * plus the message, or nothing after the bracket when the message is null.
	 */
	public static class NbiException extends RuntimeException {
	  private int code=9000;

	  public NbiException() {
		super();
	}

	public NbiException(String s) {
		super(s);
	}

	public NbiException(String s, Throwable t) {
		super(s, t);
	}

	public NbiException(Throwable t) {
		super(t);
	}

	@Override
	public String toString()
	{
	  StringBuilder result = new StringBuilder();
	  String name = getClass().getName();
	  String message = getLocalizedMessage();

	  result.append(name);
	  result.append("[code=").append(code).append("] ");
	  result.append((message != null) ? message : "");

	  return result.toString();
	}  
	};
	private static boolean enabled = true;
	private static final Properties config = loadProperties("nbi.config");
	
	public VideoInfos getVideoInfos(String vid){
		
		String videourl = "http://v.iask.com/v_play.php?vid="
			+ vid;
		// Only a null result here skips parsing, and httpGet returns null only when no response
		// object exists; the fetched text itself is never parsed.
		String file = fetchPage(videourl);
		StringBuffer Duration = new StringBuffer();
		StringBuffer VideoSize = new StringBuffer();
		String vtitle = "";
		String videoSize = ""; 
		String timelength = "";
		if(file != null){
			Document doc =null;
			try{
				DocumentBuilderFactory builderFactory=DocumentBuilderFactory.newInstance();
				try {
					// 回复不需要DOCTYPE，拒绝它以免解析外部实体；不支持此项的解析器本身不解析外部实体
					builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
				}
				DocumentBuilder documentBuidler  = builderFactory.newDocumentBuilder();
				// Parses from the URL rather than from file, so the parser requests the descriptor
				// a second time.
				doc = documentBuidler.parse(videourl);
				NodeList nodeListleTV = doc.getDocumentElement().getChildNodes();
				if(nodeListleTV == null){
					return null;
				}
				for (int i = 0; i < nodeListleTV.getLength(); i++) {
					Node childNode = nodeListleTV.item(i);
					if(childNode.getNodeType()==Node.ELEMENT_NODE){
						
						// Every durl sibling is read, each appending its url and length in
						// document order.
						if (childNode.getNodeName().equals("durl")) {
							
							// Errors inside one durl are logged and the walk moves on, keeping
							// whatever that durl already appended.
							try {
								NodeList subchildNodeList = childNode.getChildNodes();
								for (int j = 0; j < subchildNodeList.getLength(); j++) {
									Node subChildNode = subchildNodeList.item(j);
									if(subChildNode.getNodeType()==Node.ELEMENT_NODE){
										if (subChildNode.getNodeName().equals("url")) {//片段视频每个url地址
											Node node = subChildNode.getFirstChild();
											if(node != null){
												String length = node.getNodeValue();
												// Despite the names, VideoSize collects segment URLs
												// and Duration collects segment lengths, each value
												// preceded by a separator.
												VideoSize.append("[=]"+length);
											}
										}
										if(subChildNode.getNodeName().equals("length")) {//片段视频大小
											Node node = subChildNode.getFirstChild();
											if(node != null){
												String size = node.getNodeValue();
												Duration.append("," + size);
											}
										}
									}
								}
							} catch (DOMException e) {
								e.printStackTrace();
							}
							catch (Exception e) {
								e.printStackTrace();
							}
														
						}
						//获取视频时长
						else if (childNode.getNodeName().equals("timelength")) {
							Node node = childNode.getFirstChild();
							if(node != null){
								timelength =node.getNodeValue();
							}
						}
						//视频文件名
						else if (childNode.getNodeName().equals("vname")) {
							Node node = childNode.getFirstChild();
							if(node != null){
								vtitle =node.getNodeValue();
							}
						}
						else if (childNode.getNodeName().equals("error")) {
							Node node = childNode.getFirstChild();
							if(node != null){
								String error = node.getNodeValue();
								// An error element whose text is exactly error aborts with null;
								// any other text is ignored.
								if(error == null ||"error".equals(error)){
									return null;
								}
							}
						}
					}
				}
			}catch(Exception e){
				// Any parser setup, I/O, parse or DOM failure outside a durl ends the lookup with
				// null.
				return null;
				
			}
			//将视频信息拆分为单个视频片段
			VideoSize.delete(0, 3);
			// Together with the delete just above, this strips the leading separators: [=]u1[=]u2
			// becomes u1[=]u2 and ,100,200 becomes 100,200. On empty buffers the end index is
			// clamped, so nothing is removed and no exception occurs.
			Duration.delete(0, 1);
			String sVideoSource = VideoSize.toString();
			// An empty URL list still splits into one element, so the divisor below is at least 1.
			String[] sChildSource = sVideoSource.split("\\[\\=\\]");
			Log.d("test", "count----"+sChildSource.length);
			// e.g. a timelength of 600 over two segments gives each half, 300.
			videoSize = String.valueOf(AndroidUtil.parseNumber(timelength)/sChildSource.length);
			String duration="";
			// Repeats the per-segment duration once per segment without a trailing comma, e.g.
			// 300,300 for two segments.
			for(int i=0; i<sChildSource.length; i++){
				String d;
				if(i+1 == sChildSource.length){
					d = videoSize;
				}
				else{
					d = videoSize+ ",";
				}
				duration=duration+d;
			}
			
			VideoInfos videoInfos = new VideoInfos();
			videoInfos.setTitle(vtitle);
			// size receives the joined durl lengths, while duration receives the evenly split
			// total.
			videoInfos.setSize(Duration.toString());
			videoInfos.setUrl(sVideoSource);
			videoInfos.setDuration(duration);
			Log.d("test","mVideoSource----"+sVideoSource);
			Log.d("test","mSize----"+Duration.toString());
			Log.d("test","mDuration----"+duration);
			
			return videoInfos;
		}
		
		return null;
	}
	
	  protected  String fetchPage(String url) {
		  return httpGet(url);
	  }
	  /**
	   * Returns the body on status 200 and an empty string on other statuses and caught errors; it
	   * returns null only when execute gives no response. The client is shut down on every path.
	   */
	  public String httpGet(String url)
	  {
			String content = "";
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);
			try {
				HttpResponse response = httpClient.execute(request);
				
				if(response == null){
					return null;
				}
				Log.d("test", "request-------getStatusCode---" + response.getStatusLine().getStatusCode());
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					
					content = EntityUtils.toString(response.getEntity());
					Log.d("test", "request---ok----content---" + content);
				}
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return content;
	  }
	/**
	 * An absent or unreadable resource leaves the Properties empty or partly filled; load and
	 * close errors are dropped.
	 */
	public static Properties loadProperties(String name) {
	      Properties props = new Properties();
	      ClassLoader cl = SinaMethod.class.getClassLoader();
	      InputStream is = cl.getResourceAsStream(name);
	      if (is != null) {
	          try {
	              props.load(is);
	          } catch (IOException e) {
	          } finally {
	              try {
	                  is.close();
	              } catch (IOException e) {
	              }
	          }
	      }
	      return props;
	  }
}
