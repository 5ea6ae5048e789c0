/*
 * Holds one ad description while it is parsed: parseElement and handleEndElement receive start and
 * end events, with tagName naming the section (ad, img, videos, gateway, clk, tracks) and qName
 * the element inside it, and they fill the attribute table, the image and video candidates and the
 * gateway, click and tracking parts. selectImage and selectVideo pick the candidate whose size
 * best matches the screen and keep it, and getUrl and getCacheName build on that choice, so
 * parsing must be complete before they are first called. The resource type follows the last
 * section kind parsed and may be changed by selectImage. loadAd creates the AdLoader that showAd
 * later uses, so loadAd must run first.
 */
package com.norvivia.kx35;

import android.content.Context;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.xml.sax.Attributes;

final class ConfigFile {
	
	ArrayList images = new ArrayList();
	ArrayList videos = new ArrayList();
	Hashtable attributes = new Hashtable();
	protected int dataLength = 0;
	String defaultText = "";
	protected final static Object subjectKey = "subject";
	protected final static Object contentKey = "content";
	ResType resType = ResType.Image;
	ImageInfo bestImage = null;
	private String cacheName = null;
	GatewayInfo gateway;
	ClickInfo clickInfo;
	TrackingInfo tracking;
	byte[] data;
	/**
	 * Section names accepted by isElementName, filled once by the static block below.
	 */
	static ArrayList elementNames = new ArrayList();

	VideoInfo bestVideo;
	AdLoader adLoader;

	static {
		elementNames.add("ad");
		elementNames.add("img");
		elementNames.add("gateway");
		elementNames.add("clk");
		elementNames.add("tracks");
		elementNames.add("videos");
	}

	static boolean isElementName(String name) {
		System.out.println("elementNames.size-->" + elementNames.size());
		return elementNames.contains(name);
	}

	protected final ImageInfo selectImage() {
		if (this.bestImage == null) {
			// Starting distance far above any real one, so the first finite candidate always
			// becomes the best.
			double best_scale = 268435454.0D;
			if (images.size() > 0) {
				if (((String) attributes.get("type")).equals("banner")) {
					for (int j = 0; j < images.size(); j++) {
						ImageInfo image = (ImageInfo) images.get(j);
						// Banner ads pick the image whose width ratio is closest to 1: on a 480 px
						// screen, images 320 and 480 wide give ratios 1.5 and 1.0, so the 480 one
						// wins; ties keep the earlier image because the comparison is strict.
						if (best_scale > Math.abs(image.widthRatio - 1.0D)) {
							best_scale = Math.abs(image.widthRatio - 1.0D);
							bestImage = image;
						}
					}
				} else {
					for (int j = 0; j < images.size(); j++) {
						ImageInfo image = (ImageInfo) images.get(j);
						// Other ad types compare the fit-both-dimensions scale instead.
						if (best_scale > Math.abs(image.scale - 1.0D)) {
							best_scale = Math.abs(image.scale - 1.0D);
							bestImage = image;
						}
					}
				}
			}

			if (bestImage != null) {
				// A chosen image without a URL is dropped, so the next call scans again.
				if (bestImage.url == null) {
					bestImage = null;
					return bestImage;
				}
				// Index just past the last dot; with no dot it is 0 and with a trailing dot it
				// equals the length, and both cases skip the extension step.
				int i = bestImage.url.lastIndexOf('.') + 1;
				if ((i > 0) && (i < bestImage.url.length())) {
					String ext = bestImage.url.substring(i);

					if (FileTypes.isDocumentExtension(ext)) {
						// A document URL ending in "html.zip" switches the type to Html with a
						// fixed entry file name; other document extensions only update the current
						// type's extension.
						if (this.bestImage.url.endsWith("html.zip")) {
							this.resType = ResType.Html;
							this.resType.setExtension("html.zip");
							this.resType.setFileName("hdtmobileindex.html");
						} else {
							this.resType.setExtension(ext);
						}
					} else if (FileTypes.isImageExtension(ext)) {
						this.resType = ResType.Image;
						this.resType.setExtension(ext);
					}
				}
			}
		}
		return this.bestImage;
	}

	protected final void parseElement(Context context, String qName,
			String tagName, Attributes attr) {
		if (tagName.equals("ad")) {
			int i = attr.getLength();
			for (int j = 0; j < i; j++) {
				String name = attr.getLocalName(j);
				// Every attribute of the ad element is stored by local name; selectImage later
				// reads "type" from here.
				attributes.put(name, attr.getValue(name));
			}
		} else if (tagName.equals("img")) {
			ImageInfo i = new ImageInfo();
			if (qName.equals("img")) {
				// The img element's duration and download base are static, so they are shared by
				// all images parsed after it.
				ImageInfo.duration = attr.getValue("duration");
				ImageInfo.dldBase = attr.getValue("dld_base");
			} else if (qName.equals("url")) {
				i.width = attr.getValue("width");
				i.height = attr.getValue("height");
				i.value = attr.getValue("value");

				// Blank values are skipped; the URL is the shared download base followed by the
				// value.
				if (i.value.trim().length() != 0) {
					i.url = (ImageInfo.dldBase + i.value);

					double iwidth = Integer.parseInt(i.width);
					double iheight = Integer.parseInt(i.height);

					double swidth = AdUtils.getInstance().getScreenWidth(context);
					double sheight = AdUtils.getInstance().getScreenHeight(context);

					// Ratios are screen over image, and scale is the smaller one so the image fits
					// both ways: a 480x800 screen and a 320x50 image give 1.5 and 16, so scale
					// 1.5.
					i.widthRatio = (swidth / iwidth);
					i.heightRatio = (sheight / iheight);

					if (i.widthRatio < i.heightRatio) {
						i.scale = i.widthRatio;
					} else {
						i.scale = i.heightRatio;
					}

					images.add(i);
				}
			}
			// Any element in the img section marks the resource as an image.
			this.resType = ResType.Image;
		} else if (tagName.equals("videos")) {
			VideoInfo v = new VideoInfo();
			if (qName.equals("video")) {
				v.width = attr.getValue("width");
				v.height = attr.getValue("height");
				v.sourceUrl = attr.getValue("url");
				v.duration = attr.getValue("duration");
				v.kbps = attr.getValue("kbps");
				v.close = attr.getValue("close").equals("yes");

				// Videos need a non-blank URL and a width; zero width or height skips the entry
				// instead of dividing by it.
				if ((v.sourceUrl.trim().length() != 0) && (v.width != null)
						&& (v.width.length() != 0)) {
					v.url = (v.sourceUrl);

					double vwidth = Integer.parseInt(v.width);
					double vheight = Integer.parseInt(v.height);
					// Videos are measured against the full-screen size rather than the screen size
					// used for images.
					double swidth = AdUtils.getInstance().getFullScreenWidth(context);
					double sheight = AdUtils.getInstance().getFullScreenHeight(context);
					if ((vwidth != 0.0D) && (vheight != 0.0D)) {
						v.widthRatio = (swidth / vwidth);
						v.heightRatio = (sheight / vheight);

						if (v.widthRatio < v.heightRatio)
							v.scale = v.widthRatio;
						else {
							v.scale = v.heightRatio;
						}
						videos.add(v);
					}
				}
			}
			this.resType = ResType.Video;
		} else if (tagName.equals("gateway")) {
			gateway = new GatewayInfo();
			gateway.url = attr.getValue("url");
		} else if (tagName.equals("clk")) {
			// The first clk element creates the click info; that element and every later one are
			// then forwarded to it.
			if (clickInfo == null) {
				clickInfo = ClickInfo.create(qName, attr);
			}
			clickInfo.parseElement(qName, attr);
		} else if (tagName.equals("tracks")) {
			if (tracking == null) {
				tracking = new TrackingInfo();
			}
			tracking.parseElement(qName, attr);
		}
	}

	public final void handleEndElement(String qName, String tagName,
			String content) {
		// End events of ad, img and gateway carry no content to keep; videos ends also fall
		// through to the tracks check and are ignored.
		if ((tagName.equals("ad")) || (tagName.equals("img"))
				|| (tagName.equals("gateway")))
			return;
		if (tagName.equals("clk")) {
			if (this.clickInfo != null) {
				this.clickInfo.handleEndElement(qName, content);
				return;
			}
			return;
		}
		if ((!(tagName.equals("tracks"))) || (this.tracking == null))
			return;
		this.tracking.handleEndElement(qName, tagName, content);
	}

	public final void setData(byte[] data_) {
		this.data = data_;
		this.dataLength = data_.length;
	}

	final boolean loadAd(NorviViaAdView adView) {
		// A new loader replaces any earlier one each call, and showAd uses whichever was created
		// last.
		adLoader = new AdLoader();
		return adLoader.load(adView, this);
	}

	protected final VideoInfo selectVideo() {
		if (this.bestVideo == null) {
			// Same closest-to-1 rule as for non-banner images; with no candidates it returns null
			// and scans again on the next call.
			double best_scale = 268435454.0D;
			Iterator it = videos.iterator();
			while (it.hasNext()) {
				VideoInfo image = (VideoInfo) it.next();
				if (best_scale > Math.abs(image.scale - 1.0D)) {
					best_scale = Math.abs(image.scale - 1.0D);
					bestVideo = image;
				}
			}
		}
		return bestVideo;
	}

	final boolean showAd(NorviViaAdView adView) {
		return adLoader.show(adView, this);
	}

	final String getUrl() {
		// The type set while parsing decides which candidate list supplies the URL.
		if (this.resType == ResType.Video) {
			VideoInfo video = selectVideo();
			if (video != null)
				return video.url;
		} else {
			ImageInfo chosenImage = selectImage();
			if (chosenImage != null) {
				return chosenImage.url;
			}
		}

		return null;
	}

	final String getCacheName() {
		// Computed once and reused; a failed computation leaves it null, so the next call tries
		// again.
		if (this.cacheName != null) {
			return this.cacheName;
		}

		String url = null;
		if (this.resType == ResType.Video) {
			VideoInfo video = selectVideo();
			if (video != null) {
				url = video.url;
			}
		} else {
			ImageInfo chosenImage = selectImage();
			if (chosenImage != null) {
				url = chosenImage.url;
			}
		}
		if (url == null) {
			return null;
		}

		String ext = null;
		int i = url.lastIndexOf('.');
		// The extension, dot included, counts only if the last dot comes after the last slash, so
		// "/a.b/file" has none and "/x/a.png" gives ".png".
		if ((i >= 0) && (i > url.lastIndexOf('/'))) {
			ext = url.substring(i);
		}

		String key = null;
		try {
			MessageDigest disgest = MessageDigest.getInstance("MD5");
			// The cache key is the hex MD5 of the URL's bytes in the platform default charset.
			byte[] bs = disgest.digest(url.getBytes());
			key = AdUtils.getInstance().toHex(bs);

			// Only image and video names get the extension; Html names stay the bare hash.
			if ((ext != null)
					&& ((this.resType == ResType.Image) || (this.resType == ResType.Video))) {
				key = key + ext;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.cacheName = key;
		return key;
	}

	public final byte[] getData() {
		return data;
	}

	public enum ResType {
		Image(1), Html(2), Video(3);

		/**
		 * Enum constants are single shared instances, so these fields hold whatever the last
		 * setter call stored, across all ConfigFile objects.
		 */
		String extension = "gif";
		String fileName = null;
		int typeCode;

		private ResType(int typeCode) {
			this.typeCode = typeCode;
		}

		public final String getFileName() {
			return this.fileName;
		}

		public final void setExtension(String extension) {
			this.extension = extension;
		}

		public final void setFileName(String fileName) {
			this.fileName = fileName;
		}
	}
}
