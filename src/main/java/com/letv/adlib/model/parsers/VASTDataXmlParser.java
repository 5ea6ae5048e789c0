/*
 * Turns a VAST-style XML ad response into a VASTInfo object tree in one forward pass of an Android
 * XmlPullParser. Nested labeled loops follow the element nesting VAST > Ad > InLine > Creatives >
 * Creative > Linear > TrackingEvents, AdParameters, MediaFiles or VideoClicks, with a sibling
 * Policy block of CuePoint elements. Each loop builds its object from attributes and child text,
 * and attaches it to its parent only when it reaches that object's own closing tag. The static
 * dspType is reset on every call and then rewritten by each AdParameters or MediaFiles element, so
 * it reflects the last such element of the most recent parse. Any exception is printed, and
 * whatever was built so far is returned.
 */
package com.letv.adlib.model.parsers;

import android.text.TextUtils;
import android.util.Xml;

import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.types.DSPType;
import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.ad.vast.AdParameters;
import com.letv.adlib.model.ad.vast.ClickThrough;
import com.letv.adlib.model.ad.vast.Creative;
import com.letv.adlib.model.ad.vast.Impression;
import com.letv.adlib.model.ad.vast.InLine;
import com.letv.adlib.model.ad.vast.LinearAd;
import com.letv.adlib.model.ad.vast.MediaFile;
import com.letv.adlib.model.ad.vast.PolicyCuePoint;
import com.letv.adlib.model.ad.vast.PolicyData;
import com.letv.adlib.model.ad.vast.Tracking;
import com.letv.adlib.model.ad.vast.VASTInfo;
import com.letv.adlib.model.ad.vast.VideoClick;
import com.letv.adlib.model.services.AdMasterService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Holds no state apart from the static dspType; all parsing happens in the static parseVast.
 */
public class VASTDataXmlParser {

    /**
     * Static, so one value is shared by every caller. parseVast sets it to ARK at entry, to ARK
     * again at each AdParameters element and to MIAOZHEN at each MediaFiles element. The value
     * left after a call therefore comes from whichever of those elements appeared last.
     */
    public static DSPType dspType = DSPType.ARK;

    /**
     * Reads xml as UTF-8 and returns a VASTInfo carrying the given requestUrl when the root
     * element is VAST, and null otherwise. The stream is read to its end and is not closed here.
     */
    public static VASTInfo parseVast(InputStream xml, String requestUrl) {
        // Stays null unless the root element is named VAST, and is returned as is from every exit
        // path.
        VASTInfo vastData = null;
        // Resetting here means a response with neither AdParameters nor MediaFiles leaves dspType
        // at ARK, not at the value left by an earlier call.
        dspType = DSPType.ARK;
        try {
            // A single parser instance is threaded through every nested loop below, so each loop
            // starts at the event where the enclosing loop left the cursor.
            XmlPullParser vastPullParser = Xml.newPullParser();
            // The encoding is passed explicitly rather than left to the parser to detect.
            vastPullParser.setInput(xml, "utf-8");
            // 跳到第一个开始标签
            int vastEventType = vastPullParser.getEventType();
            // Skips prolog events such as START_DOCUMENT, comments or processing instructions,
            // stopping on the first element or at END_DOCUMENT.
            while (vastEventType != vastPullParser.END_DOCUMENT) {
                if (vastEventType == XmlPullParser.START_TAG) {
                    break;
                }
                vastEventType = vastPullParser.next();
            }
            // At END_DOCUMENT getName returns null, so input with no element at all returns null
            // before any object is built.
            if (vastPullParser.getName() == null) {
                return vastData;
            }
            // The root name, like every element name checked below, is compared
            // case-insensitively. A root with any other name skips all parsing and leaves vastData
            // null.
            if (vastPullParser.getName().equalsIgnoreCase("VAST")) {
                vastData = new VASTInfo();
                vastData.requestUrl = requestUrl;
                // Each root attribute falls back to an empty string when absent, so later trim and
                // isEmpty calls need no null check. The mapping is ip to errorUrl, area_id to
                // adId, code to description, version to version and stime to adTitle.
                vastData.errorUrl = vastPullParser.getAttributeValue(null, "ip") == null ? "" : vastPullParser.getAttributeValue(null, "ip");
                vastData.adId = vastPullParser.getAttributeValue(null, "area_id") == null ? "" : vastPullParser.getAttributeValue(null, "area_id");
                vastData.description = vastPullParser.getAttributeValue(null, "code") == null ? "" : vastPullParser.getAttributeValue(null, "code");
                vastData.version = vastPullParser.getAttributeValue(null, "version") == null ? "" : vastPullParser.getAttributeValue(null, "version");
                vastData.adTitle = vastPullParser.getAttributeValue(null, "stime") == null ? "" : vastPullParser.getAttributeValue(null, "stime");
                // Only a non-blank stime value is handed to AdMasterService.recordTime, with 0L as
                // the second argument. Calling trim is possible because the field was just
                // defaulted to an empty string.
                if(!TextUtils.isEmpty(vastData.adTitle.trim()))
                    AdMasterService.getInstance().recordTime(vastData.adTitle, 0L);


                // Collects ads in document order. It is attached to vastData only when </VAST> is
                // reached, so a truncated document leaves vastData.ads unset.
                ArrayList<AdData> ads = new ArrayList<AdData>();
                // Moves past the <VAST> start tag so the loop below begins on its first child
                // event.
                vastEventType = vastPullParser.next();

                // Walks everything inside VAST. Start tags other than Ad and Policy are skipped,
                // but their children are still scanned at this same level, so an Ad nested inside
                // an unrecognised element is still picked up.
                inner1:
                while (vastEventType != vastPullParser.END_DOCUMENT) {
                    if (vastEventType == XmlPullParser.START_TAG) {
                        if (vastPullParser.getName().equalsIgnoreCase("Ad")) {
                            AdData ad = new AdData();
                            // Each Ad attribute defaults to an empty string when missing, except
                            // sub, which defaults to "0".
                            ad.id = vastPullParser.getAttributeValue(null, "id") == null ? "" : vastPullParser.getAttributeValue(
                                    null, "id");
                            ad.orderId = vastPullParser.getAttributeValue(null, "order_id") == null ? "" : vastPullParser
                                    .getAttributeValue(null, "order_id");
                            ad.orderItemId = vastPullParser.getAttributeValue(null, "order_item_id") == null ? "" : vastPullParser
                                    .getAttributeValue(null, "order_item_id");
                            ad.cuepointType = vastPullParser.getAttributeValue(null, "cuepoint_type") == null ? "" : vastPullParser
                                    .getAttributeValue(null, "cuepoint_type");
                            ad.lc = vastPullParser.getAttributeValue(null, "lc") == null ? "" : vastPullParser.getAttributeValue(null,
                                    "lc");
                            ad.impressionId = vastPullParser.getAttributeValue(null, "impression_id") == null ? "" : vastPullParser.getAttributeValue(null, "impression_id");
                            ad.sub = vastPullParser.getAttributeValue(null,"sub") == null ? "0" : vastPullParser.getAttributeValue(null, "sub");
                            // Back-reference from the ad to the response it came from. The same
                            // VASTInfo instance is shared by every ad and by the policy data.
                            ad.vastInfo = vastData;
                            // Steps past <Ad> so the inner loop starts at its first child.
                            vastEventType = vastPullParser.next();

                            // Scans one Ad until its closing tag. Only InLine is parsed and other
                            // children are stepped over; the ad is appended to ads only at </Ad>.
                            innerad:while (vastEventType != vastPullParser.END_DOCUMENT) {
                                if (vastEventType == XmlPullParser.START_TAG) {
                                    if (vastPullParser.getName().equalsIgnoreCase("InLine")) {
                                        InLine inline = new InLine();
                                        // Impressions gathered here are attached to the InLine
                                        // only at </InLine>.
                                        ArrayList<Impression> Impressions = new ArrayList<Impression>();
                                        vastEventType = vastPullParser.next();

                                        // Walks the InLine's children. AdSystem, AdTitle,
                                        // Impression and Creatives are handled, and the finished
                                        // InLine is set on the ad at </InLine>.
                                        innerinline:while (vastEventType != vastPullParser.END_DOCUMENT) {
                                            if (vastEventType == XmlPullParser.START_TAG) {
                                                // Every text-valued element below uses the same
                                                // pattern. The parser steps forward until it reaches
                                                // a TEXT event, overwriting the field at each step,
                                                // so the text of that TEXT event is what remains.
                                                // For <AdSystem>abc</AdSystem>, one next() lands on
                                                // TEXT and adSystem becomes abc.
                                                if (vastPullParser.getName().equalsIgnoreCase("AdSystem")) {
                                                    while (vastEventType != XmlPullParser.TEXT) {
                                                        vastEventType = vastPullParser.next();
                                                        inline.adSystem = vastPullParser.getText();
                                                    }
                                                } else if (vastPullParser.getName().equalsIgnoreCase("AdTitle")) {
                                                    // Same text-reading pattern as AdSystem, storing the
                                                    // element text in inline.adTitle.
                                                    while (vastEventType != XmlPullParser.TEXT) {
                                                        vastEventType = vastPullParser.next();
                                                        inline.adTitle = vastPullParser.getText();
                                                    }
                                                } else if (vastPullParser.getName().equalsIgnoreCase("Impression")) {
                                                    // Unlike the single-field reads above, each step of
                                                    // this loop adds a new Impression. When the URL text
                                                    // directly follows the start tag, exactly one
                                                    // Impression is added per Impression element.
                                                    while (vastEventType != XmlPullParser.TEXT) {
                                                        vastEventType = vastPullParser.next();
                                                        Impression impression = new Impression(vastPullParser.getText());
                                                        Impressions.add(impression);
                                                    }
                                                } else if (vastPullParser.getName().equalsIgnoreCase("Creatives")) {
                                                    // A fresh list for each Creatives element. It is set
                                                    // on the InLine only at </Creatives>, so a later
                                                    // Creatives block replaces an earlier one.
                                                    ArrayList<Creative> creatives = new ArrayList<Creative>();
                                                    vastEventType = vastPullParser.next();

                                                    // Walks the Creatives block, parsing each Creative
                                                    // child until </Creatives>.
                                                    innercreative:while (vastEventType != vastPullParser.END_DOCUMENT) {
                                                        if (vastEventType == XmlPullParser.START_TAG) {
                                                            if (vastPullParser.getName().equalsIgnoreCase("Creative")) {
                                                                Creative creative = new Creative();
                                                                // The Creative's id attribute fills creative.adId,
                                                                // defaulting to an empty string.
                                                                creative.adId = vastPullParser.getAttributeValue(null, "id") == null ? "" : vastPullParser.getAttributeValue(
                                                                        null, "id");
                                                                // Steps past <Creative> so the loop below sees its
                                                                // children.
                                                                vastEventType = vastPullParser.next();

                                                                // Scans one Creative. Only a Linear child is parsed,
                                                                // and the creative is appended to creatives only at
                                                                // </Creative>.
                                                                innervastCreative:while (vastEventType != vastPullParser.END_DOCUMENT) {
                                                                    if (vastEventType == XmlPullParser.START_TAG) {
                                                                        if (vastPullParser.getName().equalsIgnoreCase("Linear")) {
                                                                            LinearAd linearAd = new LinearAd();
                                                                            // The Linear element's adzone_id attribute is what
                                                                            // fills duration, with an empty string when absent.
                                                                            linearAd.duration = vastPullParser.getAttributeValue(null,
                                                                                    "adzone_id") == null ? "" : vastPullParser.getAttributeValue(null,
                                                                                    "adzone_id");
                                                                            // Steps past <Linear> so the loop below sees its
                                                                            // children.
                                                                            vastEventType = vastPullParser.next();

                                                                            // Walks the Linear's children: Duration,
                                                                            // TrackingEvents, AdParameters, MediaFiles and
                                                                            // VideoClicks. The LinearAd is set on the creative
                                                                            // at </Linear>.
                                                                            innerlinear:while (vastEventType != vastPullParser.END_DOCUMENT) {
                                                                                if (vastEventType == XmlPullParser.START_TAG) {
                                                                                    // The text inside Duration is stored in
                                                                                    // linearAd.title, using the same step-until-TEXT
                                                                                    // pattern.
                                                                                    if (vastPullParser.getName().equalsIgnoreCase("Duration")) {
                                                                                        while (vastEventType != XmlPullParser.TEXT) {
                                                                                            vastEventType = vastPullParser.next();
                                                                                            linearAd.title = vastPullParser.getText();
                                                                                        }
                                                                                    } else if (vastPullParser.getName().equalsIgnoreCase("TrackingEvents")) {
                                                                                        // A fresh list for each TrackingEvents element,
                                                                                        // assigned at </TrackingEvents>. A block with no
                                                                                        // Tracking children yields an empty list rather than
                                                                                        // null.
                                                                                        ArrayList<Tracking> trackings = new ArrayList<Tracking>();
                                                                                        vastEventType = vastPullParser.next();

                                                                                        // Only Tracking start tags are read; any other
                                                                                        // element inside TrackingEvents is ignored.
                                                                                        innertracking:while (vastEventType != vastPullParser.END_DOCUMENT) {
                                                                                            if (vastEventType == XmlPullParser.START_TAG) {
                                                                                                if (vastPullParser.getName().equalsIgnoreCase("Tracking")) {
                                                                                                    Tracking tracking = new Tracking();
                                                                                                    // The event attribute defaults to an empty string,
                                                                                                    // so the equals check on the next line never sees
                                                                                                    // null.
                                                                                                    tracking.event = vastPullParser
                                                                                                            .getAttributeValue(null, "event") == null ? "" : vastPullParser
                                                                                                            .getAttributeValue(null, "event");
                                                                                                    // An event named reachs is renamed to start, and
                                                                                                    // every other event name is kept as given. For
                                                                                                    // example, event="reachs" is stored as "start",
                                                                                                    // while event="complete" stays "complete".
                                                                                                    if (tracking.event.equals("reachs")){
                                                                                                        tracking.event = "start";
                                                                                                    }

                                                                                                    // The offset attribute is copied as a string, with
                                                                                                    // an empty string when absent; no numeric parsing
                                                                                                    // happens here.
                                                                                                    tracking.offset = vastPullParser.getAttributeValue(null, "offset")==null ? "":vastPullParser.getAttributeValue(null, "offset");

                                                                                                    // The element text becomes the tracking URL, read
                                                                                                    // with the step-until-TEXT pattern.
                                                                                                    while (vastEventType != XmlPullParser.TEXT) {
                                                                                                        vastEventType = vastPullParser.next();
                                                                                                        tracking.url = vastPullParser.getText();
                                                                                                    }
                                                                                                    // Each Tracking is appended after its text is read,
                                                                                                    // so the list keeps document order.
                                                                                                    trackings.add(tracking);
                                                                                                }
                                                                                            } else if (vastEventType == XmlPullParser.END_TAG) {
                                                                                                if (vastPullParser.getName().equalsIgnoreCase("TrackingEvents")) {
                                                                                                    linearAd.trackings = trackings;
                                                                                                    break innertracking;
                                                                                                }
                                                                                            }
                                                                                            vastEventType = vastPullParser.next();
                                                                                        }

                                                                                    } else if (vastPullParser.getName().equalsIgnoreCase("AdParameters")) {
                                                                                        // Marks the response as ARK. A MediaFiles element
                                                                                        // later in the same response switches dspType to
                                                                                        // MIAOZHEN.
                                                                                        dspType = DSPType.ARK;
                                                                                        while (vastEventType != XmlPullParser.TEXT) {
                                                                                            vastEventType = vastPullParser.next();
                                                                                            String adParameter = vastPullParser.getText();
                                                                                            // Removes exactly one outer pair of braces, and only
                                                                                            // when the text both starts with { and ends with }.
                                                                                            // For example, {a=1,b=2} becomes a=1,b=2, while {a=1
                                                                                            // is passed on unchanged.
                                                                                            if(adParameter != null && adParameter.startsWith("{") && adParameter.endsWith("}")){
                                                                                                adParameter = adParameter.substring(1,adParameter.length() -1);
                                                                                            }
                                                                                            // A new AdParameters is built at each step of the
                                                                                            // loop, so the one left is built from the TEXT
                                                                                            // event's content.
                                                                                            linearAd.adParameters = new AdParameters(adParameter);
                                                                                        }

                                                                                    } else if (vastPullParser.getName().equalsIgnoreCase("MediaFiles")) {
                                                                                        // Marks the response as MIAOZHEN. An AdParameters
                                                                                        // element later in the same response switches
                                                                                        // dspType back to ARK.
                                                                                        dspType = DSPType.MIAOZHEN;
                                                                                        // Collects the MediaFile children that carry
                                                                                        // non-blank text.
                                                                                        ArrayList<MediaFile> m = new ArrayList<MediaFile>();
                                                                                        vastEventType = vastPullParser.next();
                                                                                        // Walks the MediaFiles block until </MediaFiles>,
                                                                                        // reading each MediaFile's attributes and text.
                                                                                        innervast:while (vastEventType != vastPullParser.END_DOCUMENT) {
                                                                                            if (vastEventType == XmlPullParser.START_TAG) {
                                                                                                if (vastPullParser.getName().equalsIgnoreCase("MediaFile")) {
                                                                                                    MediaFile f = new MediaFile();
                                                                                                    // A missing width becomes 0. A present but
                                                                                                    // non-numeric value makes parseInt throw, which ends
                                                                                                    // the whole parse through the outer catch.
                                                                                                    f.width = Integer.parseInt(
                                                                                                            vastPullParser.getAttributeValue(
                                                                                                                    null, "width") != null ?
                                                                                                                    vastPullParser.getAttributeValue(
                                                                                                                            null, "width") : "0");
                                                                                                    // Height follows the same rule as width: 0 when
                                                                                                    // absent, and an exception when not numeric.
                                                                                                    f.height = Integer.parseInt(
                                                                                                            vastPullParser.getAttributeValue(
                                                                                                                    null, "height") != null ?
                                                                                                                    vastPullParser.getAttributeValue(
                                                                                                                            null, "height") : "0");
                                                                                                    // The type attribute is what fills url and the
                                                                                                    // delivery attribute fills mimeType, each defaulting
                                                                                                    // to an empty string.
                                                                                                    f.url = vastPullParser.getAttributeValue(null,
                                                                                                            "type") != null ?
                                                                                                            vastPullParser.getAttributeValue(null,
                                                                                                                    "type") : "";
                                                                                                    f.mimeType = vastPullParser.getAttributeValue(null,
                                                                                                            "delivery") != null ?
                                                                                                            vastPullParser.getAttributeValue(null,
                                                                                                                    "delivery") : "";
                                                                                                    // The element's text content is stored in
                                                                                                    // apiFramework, using the step-until-TEXT pattern.
                                                                                                    while (vastEventType != XmlPullParser.TEXT) {
                                                                                                        vastEventType = vastPullParser.next();
                                                                                                        f.apiFramework = vastPullParser.getText();
                                                                                                    }
                                                                                                // A MediaFile is kept only when its text is
                                                                                                // non-blank. <MediaFile width="640">  </MediaFile>
                                                                                                // with only spaces inside is dropped, while one
                                                                                                // containing any visible text is added.
                                                                                                if(f.apiFramework != null && !TextUtils.isEmpty(f.apiFramework.trim())){
                                                                                                    m.add(f);
                                                                                                }
                                                                                                }
                                                                                            } else if (vastEventType == XmlPullParser.END_TAG) {
                                                                                                // Only the closing tag of the MediaFiles block ends
                                                                                                // this loop; closing MediaFile tags fall through to
                                                                                                // next().
                                                                                                if (vastPullParser.getName().equalsIgnoreCase("MediaFiles")) {
                                                                                                    break innervast;
                                                                                                }
                                                                                            }
                                                                                            vastEventType = vastPullParser.next();
                                                                                        }
                                                                                        // Assigned after the loop however it ended, so a
                                                                                        // MediaFiles block with no usable entries still
                                                                                        // yields an empty list.
                                                                                        linearAd.mediaFiles = m;
                                                                                    } else if (vastPullParser.getName().equalsIgnoreCase("VideoClicks")) {
                                                                                        // A new VideoClick with an empty clickTrackings list
                                                                                        // is created each time a VideoClicks element starts,
                                                                                        // replacing any earlier one on this LinearAd.
                                                                                        linearAd.videoClick = new VideoClick();
                                                                                        linearAd.videoClick.clickTrackings = new ArrayList<String>();
                                                                                        vastEventType = vastPullParser.next();

                                                                                        // Walks the VideoClicks block, reading ClickTracking
                                                                                        // and ClickThrough children until </VideoClicks>.
                                                                                        innervideoClick:while (vastEventType != vastPullParser.END_DOCUMENT) {
                                                                                            if (vastEventType == XmlPullParser.START_TAG) {
                                                                                                if (vastPullParser.getName().equalsIgnoreCase("ClickTracking")) {
                                                                                                    // Each step appends the current text to
                                                                                                    // clickTrackings, so one URL is added per
                                                                                                    // ClickTracking when the text directly follows its
                                                                                                    // start tag.
                                                                                                    while (vastEventType != XmlPullParser.TEXT) {
                                                                                                        vastEventType = vastPullParser.next();
                                                                                                        linearAd.videoClick.clickTrackings.add(vastPullParser.getText());;
                                                                                                    }
                                                                                                } else if (vastPullParser.getName().equalsIgnoreCase("ClickThrough")) {
                                                                                                    // If several ClickThrough elements appear, each
                                                                                                    // replaces the previous one, so the last one in the
                                                                                                    // document is kept.
                                                                                                    while (vastEventType != XmlPullParser.TEXT) {
                                                                                                        vastEventType = vastPullParser.next();
                                                                                                        linearAd.videoClick.clickThrough = new ClickThrough(vastPullParser.getText());
                                                                                                    }
                                                                                                }
                                                                                            } else if (vastEventType == XmlPullParser.END_TAG) {
                                                                                                if (vastPullParser.getName().equalsIgnoreCase("VideoClicks")) {
                                                                                                    break innervideoClick;
                                                                                                }
                                                                                            }
                                                                                            vastEventType = vastPullParser.next();
                                                                                        }
                                                                                    }
                                                                                }else if(vastEventType == XmlPullParser.END_TAG){
                                                                                    // The LinearAd is attached to the creative only
                                                                                    // here. A Linear whose closing tag is never reached
                                                                                    // leaves creative.linearAd unset.
                                                                                    if(vastPullParser.getName().equalsIgnoreCase("Linear")){
                                                                                        creative.linearAd = linearAd;
                                                                                        break innerlinear;
                                                                                    }
                                                                                }
                                                                                vastEventType = vastPullParser.next();
                                                                            }
                                                                        }

                                                                    } else if (vastEventType == XmlPullParser.END_TAG) {
                                                                        // The creative is added to the list only at its
                                                                        // closing tag, so creatives appear in document
                                                                        // order.
                                                                        if (vastPullParser.getName().equalsIgnoreCase("Creative")) {
                                                                            creatives.add(creative);
                                                                            break innervastCreative;
                                                                        }
                                                                    }
                                                                    vastEventType = vastPullParser.next();

                                                                }
                                                            }
                                                        } else if (vastEventType == XmlPullParser.END_TAG) {
                                                            // The collected creatives are handed to the InLine
                                                            // at the end of the block.
                                                            if (vastPullParser.getName().equalsIgnoreCase("Creatives")) {
                                                                inline.creatives = creatives;
                                                                break innercreative;
                                                            }
                                                        }
                                                        vastEventType = vastPullParser.next();
                                                    }
                                                }
                                            } else if (vastEventType == XmlPullParser.END_TAG) {
                                                // The impressions and the InLine are attached to the
                                                // ad together, at the InLine's closing tag.
                                                if (vastPullParser.getName().equalsIgnoreCase("InLine")) {
                                                    inline.impressions = Impressions;
                                                    ad.inline = inline;
                                                    break innerinline;
                                                }
                                            }

                                            vastEventType = vastPullParser.next();
                                        }


                                    }
                                } else if (vastEventType == XmlPullParser.END_TAG) {
                                    // The ad is appended to ads only when its closing tag is seen;
                                    // an Ad with no InLine is still added, with inline unset.
                                    if (vastPullParser.getName().equalsIgnoreCase("Ad")) {
                                        ads.add(ad);
                                        break innerad;
                                    }
                                }
                                vastEventType = vastPullParser.next();
                            }
                        }
                        else if (vastPullParser.getName().equalsIgnoreCase("Policy")) {
                            // Policy data shares the same VASTInfo back-reference as the ads and
                            // starts with an empty cue-point list.
                            PolicyData data = new PolicyData();
                            data.vastInfo = vastData;
                            data.cuePoints = new ArrayList<PolicyCuePoint>();
                            vastEventType = vastPullParser.next();
                            // Reads CuePoint start tags until </Policy>; other elements inside
                            // Policy are ignored.
                            inner:while (vastEventType != vastPullParser.END_DOCUMENT){
                                if(vastEventType == XmlPullParser.START_TAG){
                                    if(vastPullParser.getName().equalsIgnoreCase("CuePoint")){
                                        PolicyCuePoint policyCuePoint = new PolicyCuePoint();
                                        // All four CuePoint attributes are read as required
                                        // integers. A missing or non-numeric one makes parseInt
                                        // throw, and the outer catch then returns vastData with
                                        // neither policyData nor ads set, since both are assigned
                                        // only at closing tags.
                                        policyCuePoint.position = Integer.parseInt(vastPullParser.getAttributeValue(null,"id"));
                                        // The integer type attribute is converted through
                                        // CuePointType.fromValue. The id attribute fills position
                                        // and the startTime attribute fills sequence.
                                        policyCuePoint.type = CuePointType.fromValue(Integer.parseInt(vastPullParser.getAttributeValue(null,"type")));
                                        policyCuePoint.duration = Integer.parseInt(vastPullParser.getAttributeValue(null,"duration"));
                                        policyCuePoint.sequence = Integer.parseInt(vastPullParser.getAttributeValue(null,"startTime"));
                                        data.cuePoints.add(policyCuePoint);
                                    }
                                }else if(vastEventType == XmlPullParser.END_TAG){
                                    if(vastPullParser.getName().equalsIgnoreCase("Policy")){
                                        // policyData is set only at </Policy>, so a later Policy
                                        // block replaces an earlier one.
                                        vastData.policyData = data;
                                        break inner;
                                    }
                                }
                                vastEventType = vastPullParser.next();
                            }

                        }
                    } else if (vastEventType == XmlPullParser.END_TAG) {
                        // Reaching </VAST> attaches the collected ads and ends the parse loop;
                        // content after it is not examined by the parser.
                        if (vastPullParser.getName().equalsIgnoreCase("VAST")) {
                            vastData.ads = ads;
                            break inner1;
                        }
                    }
                    vastEventType = vastPullParser.next();
                }
            }

            // After parsing, the same stream is read again with the platform default charset,
            // taking whatever bytes it still yields.
            InputStreamReader inputReader = new InputStreamReader(xml);
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                // Each remaining line is appended to userId without its line terminator.
                vastData.userId += line;
            }
        } catch (Exception e) {
            // Any exception, including a NumberFormatException from the attribute parsing above,
            // is printed and stops parsing. The method then returns whatever vastData holds at
            // that point.
            e.printStackTrace();
        }
        // Returns null when the root is not VAST. Otherwise it returns the VASTInfo, whose ads,
        // policyData and nested objects are set only for elements whose closing tags were reached.
        return vastData;
    }

}
