/*
 * Wraps a native subtitle engine for Android and supplies the numeric codes used to talk to it.
 * LoadLibrary loads the shared library, and it must run before any native method here is called.
 * The native methods open subtitle data, pick a track, read timing and track details, and return
 * the subtitle for a playback time as a String or a Bitmap. By their Javadoc, the init calls
 * return a long that the caller keeps and passes as hSubtitle to every later native call,
 * including ARCSubtitleUnInit. The plain Java helpers turn charset, language and subtitle-type
 * codes into readable names, and map list positions or item strings back to codes.
 */
package arcsoft.android.libsubtitle;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.jalvebex.video.utils.KasUtil;

import java.io.File;

/**
 * Holds no instance fields, so any instance is interchangeable. The name helpers and the native
 * entry points are instance methods, so callers need an object to reach them, while LoadLibrary
 * and getOsVersion are static.
 */
public class ARCSubtitle {
    /**
     * Built once, when the class is initialised. On a device where getDataDirectory() gives /data,
     * this is /data/data/com.jalvebex.video/, and LoadLibrary looks for lib/libkas_subtitle_v.so
     * under it first.
     */
    private static final String configpath = Environment.getDataDirectory().toString()+"/data/com.jalvebex.video/";
    // STRING or IMAGE

    public final static int SUBTITLE_TYPE_STRING=0;

    public final static int SUBTITLE_TYPE_IMAGE=1;

	/*!****************************************
    *  	CHARACTER ENCODING
    * ****************************************/

    public final static int	SUBTITLE_CODING_UTF8	   = 1970562616;

    /**
     * Each charset code gets its readable name from getCharset, and getCharsetByPos maps list
     * positions to a subset of these codes. The values must stay distinct, because getCharset
     * switches on them and Java rejects duplicate case labels at compile time.
     */
    public final static int SUBTITLE_CODING_UTF16      = 1970549046;

    public final static int SUBTITLE_CODING_UTF16BE    = 1970561637;

    public final static int SUBTITLE_CODING_UTF32      = 1970549554;

    /**
     * Although deprecated, this code and SUBTITLE_CODING_UNICODE can still be produced by
     * getCharsetByPos, at positions 4 and 5, and getCharset still names them.
     */
    @Deprecated
    public final static int SUBTITLE_CODING_ASCII      = 1634952041;

    @Deprecated
    public final static int SUBTITLE_CODING_UNICODE    = 1970170211;

    public final static int SUBTITLE_CODING_BIG5	   = 1651074869;

    public final static int SUBTITLE_CODING_CP1252	   = 825374002;

    public final static int	SUBTITLE_CODING_GB2312	   = 842215730;

    public final static int SUBTITLE_CODING_EUCJP	   = 1969449584;

    public final static int SUBTITLE_CODING_EUCKR	   = 1969449842;

    public final static int SUBTITLE_CODING_EUCTW	   = 1969452151;

    public final static int SUBTITLE_CODING_GB18030    = 942682928;

    public final static int SUBTITLE_CODING_HZ		   = 1752834080;

    public final static int SUBTITLE_CODING_ISO2022CN  = 842163054;

    public final static int SUBTITLE_CODING_ISO2022JP  = 842164848;

    public final static int SUBTITLE_CODING_ISO2022KR  = 842165106;

    /**
     * No position in getCharsetByPos yields ISO8859, but getCharset still names it when a track
     * reports it.
     */
    public final static int SUBTITLE_CODING_ISO8859    = 1765291321;

    public final static int SUBTITLE_CODING_ISO8859_2  = 943012146;

    public final static int SUBTITLE_CODING_ISO8859_7  = 943012151;

    public final static int SUBTITLE_CODING_KOI8R	   = 1802463544;

    public final static int SUBTITLE_CODING_SJIS	   = 1936353651;

    public final static int SUBTITLE_CODING_WIN1250    = 825374000;

    public final static int SUBTITLE_CODING_WIN1251	   = 825374001;

    public final static int	SUBTITLE_CODING_WIN1253	   = 825374003;

    /**
     * Neither this code nor SUBTITLE_CODING_GBK has a case in getCharset, so both fall to its
     * default name, and getCharsetByPos never returns them.
     */
    @Deprecated
    public final static int	SUBTITLE_CODING_GBK2312	   = 1731408178;

    @Deprecated
    public final static int SUBTITLE_CODING_GBK		   = 1734503200;






	/* ****************************************
    *			LANGUAGE DEFINITION
    * ****************************************/

    public final static int SUBTITLE_LANGUAGE_UNKNOW			=	     0;

    /**
     * Language codes are named by getLanguage, and the deprecated ones below are still resolved
     * there. All values must stay distinct for that switch to compile, and any code not listed,
     * like SUBTITLE_LANGUAGE_UNKNOW itself, yields "SUBTITLE_LANGUAGE_UNKNOWN".
     */
    public final static int SUBTITLE_LANGUAGE_ENGLISH			=	  5575;

    public final static int SUBTITLE_LANGUAGE_CENTRAL_EUROPE	=	 19496;

    public final static int SUBTITLE_LANGUAGE_JAPANESE			=	 10766;

    public final static int SUBTITLE_LANGUAGE_KOREAN			=	 11762;

    public final static int SUBTITLE_LANGUAGE_SIMPLE_CHINESE	=	  3347;

    public final static int SUBTITLE_LANGUAGE_TRADITION_CHINESE	=	  3348;

    public final static int SUBTITLE_LANGUAGE_WESTERN_EUROPE	=	 14988;

    @Deprecated
    public final static int SUBTITLE_LANGUAEG_PORTUGUESE	   	=	 31369;

    @Deprecated
    public final static int SUBTITLE_LANGUAGE_CHINESE			=	 26895;

    @Deprecated
    public final static int SUBTITLE_LANGUAGE_CZECH				=	  6704;

    @Deprecated
    public final static int SUBTITLE_LANGUAGE_FRENCH			=	  6725;

    @Deprecated
    public final static int SUBTITLE_LANGUAGE_GERMAN			=	  7346;

    @Deprecated
    public final static int SUBTITLE_LANGUAGE_DUTCH				=	 19072;

    @Deprecated
    public final static int SUBTITLE_LANGUAGE_HUNGARY			=	  5288;

    @Deprecated
    public final static int SUBTITLE_LANGUAGE_ITALIAN			=	  9857;

    @Deprecated
    public final static int SUBTITLE_LANGUAGE_POLISH			=	 15419;

    @Deprecated
    public final static int SUBTITLE_LANGUAGE_SPANISH			=	 19969;

    @Deprecated
    public final static int SUBTITLE_LANGUAGE_GREEK				=	 23729;

    @Deprecated
    public final static int SUBTITLE_LANGUAGE_RUSSIAN			=	 18955;

    @Deprecated
    public final static int SUBTITLE_LANGUAGE_ROMANIAN			=	  9377;

	/* ****************************************
    *			subtitle types
    * ****************************************/

    //SAMI subtitle
    public final static long eTypeSmi         = 0;

    //SRT subtitle
    public final static long eTypeSrt         = 1;

    //SUB subtitle
    public final static long eTypeSub         = 2;

    //LRC subtitle
    public final static long eTypeLrc		  = 4;

    // IMAGE subtitle
    public final static long eTypeSub_Bitmap = 5;

    //ASS
    public final static long eTypeAss		 = 6;

    //MAX
    public final static long eTypeCount       = 7;

	/* ****************************************
    *			get cfg
    * ****************************************/

    public final static int SUBTTILE_GETCFG_GETDATATYPE		=	2111;		//get data type
    /**
     * The Javadoc of ARCSubtitleGetConfig lists this key and SUBTTILE_GETCFG_GETDATATYPE as its
     * lKey values. They are ints and widen to long when passed.
     */
    public final static int SUBTITLE_GETCFG_LRCOFFSET		=	2115;		//get lrc offs

	/* ****************************************
    *			set cfg
    * ****************************************/

    public final static int SUBTITLE_SETCFG_DEFAULTLAN		=	1111;		//set default language
    /**
     * These keys are declared as ints and widen to long when passed as the lKey of a long-typed
     * native parameter such as ARCSubtitleSetConfig.
     */
    public final static int SUBTITLE_SETCFG_SETSUBFPS		=	1112;		//set subtitle fps
    public final static int SUBTITLE_SETCFG_SETCHARSET		=	1113;		//set charset
    public final static int SUBTITLE_SETCFG_SETADRVERSION	=	1115;		//set android version
    public final static int SUBTITLE_SETCFG_LRCOFFSET		=	1116;		//set lrc offs

    //for system version
    public static final int VERSION_CUPCAKE =  3;
    /**
     * getOsVersion compares the SDK level against VERSION_ECLAIR_MR1 and VERSION_FROYO to bucket
     * it.
     */
    public static final int VERSION_DONUT   =  4;
    public static final int VERSION_ECLAIR  =  5;
    public static final int VERSION_ECLAIR_0_1 = 6;
    public static final int VERSION_ECLAIR_MR1 = 7;
    public static final int VERSION_FROYO = 8;
    public static final int VERSION_GINGERBREAD = 9;
    public static final int VERSION_GINGERBREAD_MR1 = 10;
    public static final int VERSION_HONEYCOMB = 11;

    /**
     * Loading is keyed on the SDK string parsed through KasUtil.parseLongAsInt. Every native
     * method declared below needs the library in place, or the runtime throws UnsatisfiedLinkError
     * on the first native call.
     */
    public static void LoadLibrary(){
        // Native code is loaded only while the value KasUtil.parseLongAsInt returns for Build.VERSION.SDK is
        // below 19. From 19 on, this method loads nothing.
        if (KasUtil.parseLongAsInt(Build.VERSION.SDK) < 19) {
            // Logs at error level each time a load is attempted, which gives a marker in logcat
            // even when loading succeeds.
            Log.e("ArcSubtitleJNI", "loadlibrary");
            File favorites2File = new File(configpath + "lib/libkas_subtitle_v.so");
            // The existence check picks between the two absolute paths System.load requires. The
            // app-private copy under configpath wins when present.
            if(favorites2File.exists()){
                System.load(configpath + "lib/libkas_subtitle_v.so");
            }else{
                // This fallback is not checked for existence. If the system copy is missing or
                // cannot be linked, System.load throws UnsatisfiedLinkError to the caller.
                System.load("/system/lib/libkas_subtitle_v.so");
            }
        }
    }
    //FOR android version
    public static int getOsVersion()
    {
        // Buckets the SDK level into three classes. Levels up to VERSION_ECLAIR_MR1 (7) give 0,
        // exactly VERSION_FROYO (8) gives 1, and anything above gives 2. For example, SDK 7
        // returns 0, 8 returns 1, and 9 or 19 return 2.
        int iVersion = KasUtil.parseLongAsInt(Build.VERSION.SDK);
        if(iVersion <= VERSION_ECLAIR_MR1)
        {
            return 0;
        }
        else if(iVersion == VERSION_FROYO)
        {
            return 1;
        }
        else
        {
            return 2;
        }
    }
    //for print hex string
    public  static String getHexString(int i)
    {
        // Uses unsigned two's-complement hex with no prefix or padding. For example, 255 gives
        // "ff" and -1 gives "ffffffff", which makes the large charset codes readable in logs.
        return Integer.toHexString(i);
    }
    public String getLanguage(int iLanguage)
    {
        // Every case, including the default, assigns a name, so the empty initial value is never
        // returned.
        String szLanguage = "";
        // Returns the constant's own name as text, so a log line shows which code a track
        // reported. For example, 5575 gives "SUBTITLE_LANGUAGE_ENGLISH", while 0 and any unlisted
        // value give "SUBTITLE_LANGUAGE_UNKNOWN".
        switch(iLanguage)
        {
            case SUBTITLE_LANGUAGE_UNKNOW:
                szLanguage="SUBTITLE_LANGUAGE_UNKNOWN";
                break;
            case SUBTITLE_LANGUAGE_ENGLISH:
                szLanguage="SUBTITLE_LANGUAGE_ENGLISH";
                break;
            case SUBTITLE_LANGUAGE_CENTRAL_EUROPE:
                szLanguage="SUBTITLE_LANGUAGE_CENTRAL_EUROPE";
                break;
            case SUBTITLE_LANGUAGE_JAPANESE:
                szLanguage="SUBTITLE_LANGUAGE_JAPANESE";
                break;
            case SUBTITLE_LANGUAGE_KOREAN:
                szLanguage="SUBTITLE_LANGUAGE_KOREAN";
                break;
            case SUBTITLE_LANGUAGE_SIMPLE_CHINESE:
                szLanguage="SUBTITLE_LANGUAGE_SIMPLE_CHINESE";
                break;
            case SUBTITLE_LANGUAGE_TRADITION_CHINESE:
                szLanguage="SUBTITLE_LANGUAGE_TRADITION_CHINESE";
                break;
            case SUBTITLE_LANGUAGE_WESTERN_EUROPE:
                szLanguage="SUBTITLE_LANGUAGE_WESTERN_EUROPE";
                break;
            case SUBTITLE_LANGUAEG_PORTUGUESE:
                szLanguage="SUBTITLE_LANGUAEG_PORTUGUESE";
                break;
            case SUBTITLE_LANGUAGE_CHINESE:
                szLanguage="SUBTITLE_LANGUAGE_CHINESE";
                break;
            case SUBTITLE_LANGUAGE_CZECH:
                szLanguage="SUBTITLE_LANGUAGE_CZECH";
                break;
            case SUBTITLE_LANGUAGE_FRENCH:
                szLanguage="SUBTITLE_LANGUAGE_FRENCH";
                break;
            case SUBTITLE_LANGUAGE_GERMAN:
                szLanguage="SUBTITLE_LANGUAGE_GERMAN";
                break;
            case SUBTITLE_LANGUAGE_DUTCH:
                szLanguage="SUBTITLE_LANGUAGE_DUTCH";
                break;
            case SUBTITLE_LANGUAGE_HUNGARY:
                szLanguage="SUBTITLE_LANGUAGE_HUNGARY";
                break;
            case SUBTITLE_LANGUAGE_ITALIAN:
                szLanguage="SUBTITLE_LANGUAGE_ITALIAN";
                break;
            case SUBTITLE_LANGUAGE_POLISH:
                szLanguage="SUBTITLE_LANGUAGE_POLISH";
                break;
            case SUBTITLE_LANGUAGE_SPANISH:
                szLanguage="SUBTITLE_LANGUAGE_SPANISH";
                break;
            case SUBTITLE_LANGUAGE_GREEK:
                szLanguage="SUBTITLE_LANGUAGE_GREEK";
                break;
            case SUBTITLE_LANGUAGE_RUSSIAN:
                szLanguage="SUBTITLE_LANGUAGE_RUSSIAN";
                break;
            case SUBTITLE_LANGUAGE_ROMANIAN:
                szLanguage="SUBTITLE_LANGUAGE_ROMANIAN";
                break;
            default:
                szLanguage="SUBTITLE_LANGUAGE_UNKNOWN";
                break;
        }
        return szLanguage;
    }
    /**
     * Takes an int and matches literal values, while the eType constants are longs. A track's long
     * subtitle type must be narrowed before calling this.
     */
    public String getSubtitleType(int iSubtitleType)
    {
        String szSubtitleType = "";
        switch(iSubtitleType)
        {
            // Values 0, 1, 2, 4, 5 and 6 line up with eTypeSmi, eTypeSrt, eTypeSub, eTypeLrc,
            // eTypeSub_Bitmap and eTypeAss. Value 3 is named DIVX, though no eType constant holds
            // 3.
            case 0:
                szSubtitleType="SUBTITLE_TYPE_SMI";
                break;
            case 1:
                szSubtitleType="SUBTITLE_TYPE_SRT";
                break;
            case 2:
                szSubtitleType="SUBTITLE_TYPE_SUB";
                break;
            case 3:
                szSubtitleType="SUBTITLE_TYPE_DIVX";
                break;
            case 4:
                szSubtitleType="SUBTITLE_TYPE_LRC";
                break;
            case 5:
                szSubtitleType="SUBTITLE_TYPE_SUB_BITMAP";
                break;
            case 6:
                szSubtitleType="SUBTITLE_TYPE_ASS";
                break;
            // Reached by eTypeCount (7), negative values and anything above 6.
            default:
                szSubtitleType="SUBTITLE_TYPE_UNKNOWN";
        }
        return szSubtitleType;
    }
    //charset name of the subtitle, for display
    public String getCharset(int iCharset)
    {
        // Every case assigns a name before returning, including the default.
        String szCharset = "";
        // Matches the full integer code, not a position. For example, SUBTITLE_CODING_BIG5 gives
        // "SUBTITLE_CODING_BIG5", while 0 (the value getCharsetByPos returns out of range) and the
        // deprecated GBK codes give "SUBTITLE_CODING_ANSI or UNKNOWN".
        switch(iCharset)
        {
            case SUBTITLE_CODING_UTF8:
                szCharset="SUBTITLE_CODING_UTF8";
                break;
            case SUBTITLE_CODING_UTF16:
                szCharset="SUBTITLE_CODING_UTF16";
                break;
            case SUBTITLE_CODING_UTF16BE:
                szCharset="SUBTITLE_CODING_UTF16BE";
                break;
            case SUBTITLE_CODING_UTF32:
                szCharset="SUBTITLE_CODING_UTF32";
                break;
            case SUBTITLE_CODING_ASCII:
                szCharset="SUBTITLE_CODING_ASCII";
                break;
            case SUBTITLE_CODING_UNICODE:
                szCharset="SUBTITLE_CODING_UNICODE";
                break;
            case SUBTITLE_CODING_BIG5:
                szCharset="SUBTITLE_CODING_BIG5";
                break;
            case SUBTITLE_CODING_CP1252:
                szCharset="SUBTITLE_CODING_CP1252";
                break;
            case SUBTITLE_CODING_GB2312:
                szCharset="SUBTITLE_CODING_GB2312";
                break;
            case SUBTITLE_CODING_EUCJP:
                szCharset="SUBTITLE_CODING_EUCJP";
                break;
            case SUBTITLE_CODING_EUCKR:
                szCharset="SUBTITLE_CODING_EUCKR";
                break;
            case SUBTITLE_CODING_EUCTW:
                szCharset="SUBTITLE_CODING_EUCTW";
                break;
            case SUBTITLE_CODING_GB18030:
                szCharset="SUBTITLE_CODING_GB18030";
                break;
            case SUBTITLE_CODING_HZ:
                szCharset="SUBTITLE_CODING_HZ";
                break;
            case SUBTITLE_CODING_ISO2022CN:
                szCharset="SUBTITLE_CODING_ISO2022CN";
                break;
            case SUBTITLE_CODING_ISO2022JP:
                szCharset="SUBTITLE_CODING_ISO2022JP";
                break;
            case SUBTITLE_CODING_ISO2022KR:
                szCharset="SUBTITLE_CODING_ISO2022KR";
                break;
            case SUBTITLE_CODING_ISO8859:
                szCharset="SUBTITLE_CODING_ISO8859";
                break;
            case SUBTITLE_CODING_ISO8859_2:
                szCharset="SUBTITLE_CODING_ISO8859_2";
                break;
            case SUBTITLE_CODING_ISO8859_7:
                szCharset="SUBTITLE_CODING_ISO8859_7";
                break;
            case SUBTITLE_CODING_KOI8R:
                szCharset="SUBTITLE_CODING_KOI8R";
                break;
            case SUBTITLE_CODING_SJIS:
                szCharset="SUBTITLE_CODING_SJIS";
                break;
            case SUBTITLE_CODING_WIN1250:
                szCharset="SUBTITLE_CODING_WIN1250";
                break;
            case SUBTITLE_CODING_WIN1251:
                szCharset="SUBTITLE_CODING_WIN1251";
                break;
            case SUBTITLE_CODING_WIN1253:
                szCharset="SUBTITLE_CODING_WIN1253";
                break;
            default:
                szCharset = "SUBTITLE_CODING_ANSI or UNKNOWN";
                break;
        }
        return szCharset;
    }
    /**
     * Compares strItem case-insensitively against fixed item names and returns the matching eType
     * value. Calling equalsIgnoreCase on it means a null strItem throws NullPointerException.
     */
    public long getSubtitleTypeByItem(String strItem)
    {
        // The checks run in order and stop at the first match. For example, "SUBTITLE_TYPE_ASS"
        // skips five checks and returns 6.
        if(strItem.equalsIgnoreCase("subtitle_type_srt"))
        {
            return 1;
        }
        else if(strItem.equalsIgnoreCase("subtitle_type_sami"))
        {
            // The SAMI item maps to 0, the value of eTypeSmi.
            return 0;
        }
        else if(strItem.equalsIgnoreCase("subtitle_type_sub"))
        {
            return 2;
        }
        else if(strItem.equalsIgnoreCase("subtitle_type_lrc"))
        {
            return 4;
        }
        else if(strItem.equalsIgnoreCase("subtitle_type_sub_image"))
        {
            return 5;
        }
        else if(strItem.equalsIgnoreCase("subtitle_type_ass"))
        {
            return 6;
        }
        else
        {
            // Any unmatched string returns 7, the value of eTypeCount. That value is past the last
            // real type, and getSubtitleType names it "SUBTITLE_TYPE_UNKNOWN". No item string
            // produces 3.
            return 7;
        }
    }
    /**
     * Maps a zero-based position in a fixed list of 24 entries (0 to 23) to a charset code,
     * widened to long. The order is independent of the declaration order above: GB2312 sits at 11,
     * after EUCTW at 10, and SJIS sits at 17, before KOI8R at 18. Inserting or reordering a case
     * changes which charset every later position selects.
     */
    public long getCharsetByPos(int iPos)
    {
        // This starting value never reaches the return, because every branch, including the
        // default, overwrites it.
        long charset=ARCSubtitle.SUBTITLE_CODING_UTF8;
        switch(iPos)
        {
            case 0:
                charset=ARCSubtitle.SUBTITLE_CODING_UTF8;
                break;
            case 1:
                charset=ARCSubtitle.SUBTITLE_CODING_UTF16;
                break;
            case 2:
                charset=ARCSubtitle.SUBTITLE_CODING_UTF16BE;
                break;
            case 3:
                charset=ARCSubtitle.SUBTITLE_CODING_UTF32;
                break;
            case 4:
                // Positions 4 and 5 return deprecated codes, so selecting them still works, though
                // the constants are marked deprecated.
                charset=ARCSubtitle.SUBTITLE_CODING_ASCII;
                break;
            case 5:
                charset=ARCSubtitle.SUBTITLE_CODING_UNICODE;
                break;
            case 6:
                charset=ARCSubtitle.SUBTITLE_CODING_BIG5;
                break;
            case 7:
                charset=ARCSubtitle.SUBTITLE_CODING_CP1252;
                break;
            case 8:
                charset=ARCSubtitle.SUBTITLE_CODING_EUCJP;
                break;
            case 9:
                charset=ARCSubtitle.SUBTITLE_CODING_EUCKR;
                break;
            case 10:
                charset=ARCSubtitle.SUBTITLE_CODING_EUCTW;
                break;
            case 11:
                charset=ARCSubtitle.SUBTITLE_CODING_GB2312;
                break;
            case 12:
                charset=ARCSubtitle.SUBTITLE_CODING_GB18030;
                break;
            case 13:
                charset=ARCSubtitle.SUBTITLE_CODING_HZ;
                break;
            case 14:
                charset=ARCSubtitle.SUBTITLE_CODING_ISO2022CN;
                break;
            case 15:
                charset=ARCSubtitle.SUBTITLE_CODING_ISO2022JP;
                break;
            case 16:
                charset=ARCSubtitle.SUBTITLE_CODING_ISO2022KR;
                break;
            case 17:
                charset=ARCSubtitle.SUBTITLE_CODING_SJIS;
                break;
            case 18:
                charset=ARCSubtitle.SUBTITLE_CODING_KOI8R;
                break;
            case 19:
                charset=ARCSubtitle.SUBTITLE_CODING_WIN1251;
                break;
            case 20:
                charset=ARCSubtitle.SUBTITLE_CODING_ISO8859_2;
                break;
            case 21:
                charset=ARCSubtitle.SUBTITLE_CODING_WIN1250;
                break;
            case 22:
                charset=ARCSubtitle.SUBTITLE_CODING_WIN1253;
                break;
            case 23:
                charset=ARCSubtitle.SUBTITLE_CODING_ISO8859_7;
                break;
            default:
                // Positions below 0 or above 23 give 0. No charset constant has that value, so
                // getCharset(0) reports "SUBTITLE_CODING_ANSI or UNKNOWN".
                charset=0;
        }
        return charset;
    }
    /**
     * 初始化字幕模块
     * @return 唯一的标识他，在使用其他函数时候需要的参数，你只需要保存他就好，程序员不需要知道他的意义.
     */
    @Deprecated
    public native long ARCSubtitleInit(byte[] pvGetDataCallbackStructAdd, long sizeofGetDataCallblackStruct);
    /**
     * Takes the handle returned by an init call. After this, the same handle should not be passed
     * to other native methods, since the int result is the only signal the Java side gets back.
     */
    public native int ARCSubtitleUnInit(long hSubtitle);
    /**
     * Deprecated buffer-based form. The caller supplies a char array and its length in lBufLen,
     * and the int result is returned. ARCSubtitleGetString returns a String for the same handle
     * and time instead.
     */
    @Deprecated
    public native int ARCSubtitleGetString_Native(long hSubtitle, long lTime, char[] szSubtitleStr, long lBufLen);
    /**
     * Sends a key and a value, both as long, to the native instance identified by hSubtitle. The
     * int key constants above widen to long when passed, and the result comes back as an int.
     */
    public native int ARCSubtitleSetConfig(long hSubtitle, long lKey, long lValue);

    /**
     * 初始这个方法都要设置文件名和扩展名的值。
     * @param szExt 文件扩展名
     */
    public native long ARCSubtitleInitFromFile(String szPath, String szExt, long iMediaDuraion);
    /**
     * 获取字幕项的时间
     * @return 返回时间
     */
    public native long ARCSubtitleGetString_TimeStamp(long hSubtitle);
    /**
     * 获取字幕项持续的时间
     * @param hSubtitle
     * @return ms
     */
    public native long ARCSubtitleGetString_TimeSpan(long hSubtitle);
    /**
     * 获取字幕的index
     * @param hSubtitle
     * @param lTime		 time in ms
     * @return 	success: index
     * 			fail: -1
     */
    public native int  ARCSubtitleTime2Index(long hSubtitle, long lTime);
    /**
     * 根据index获取时间
     * @param hSubtitle
     * @param lIndex		index
     * @return 	ms
     */
    public native int  ARCSubtitleIndex2Time(long hSubtitle, long lIndex);
    /**
     * 设置当前播放。每当开始播放一个新的文件的时候，都应该调用此函数。
     * @param lTrackIndex:是从0开始有效值。
     */
    public native int ARCSubtitleSelectTrack(long hSubtitle, long lTrackIndex, long lStartTime, long lEndTime);
    /**
     * track数。
     */
    public native int ARCSubtitleGetTrackNumber(long hSubtitle);
    /**
     * 得到track的开始时间。
     * @param lTrackIndex 第几个track。
     */
    public native long ARCSubtitleGetTrackInfo_StartTime(long hSubtitle, long lTrackIndex);
    /**
     * 得到track的结束时间。
     * @param lTrackIndex 第几个track。
     */
    public native long ARCSubtitleGetTrackInfo_EndTime(long hSubtitle, long lTrackIndex);
    /**
     * 得到track的语言。
     * @param lTrackIndex 第几个track。
     */
    public native long ARCSubtitleGetTrackInfo_Language(long hSubtitle,long lTrackIndex);
    /**
     * 得到track的编码。
     * @param lTrackIndex 第几个track。
     */
    public native long ARCSubtitleGetTrackInfo_CharSet(long hSubtitle,long lTrackIndex);
    /**
     * 得到track的字幕类型。
     * @param lTrackIndex 第几个track。
     */
    public native long ARCSubtitleGetTrackInfo_SubtitleType(long hSubtitle,long lTrackIndex);
    /**
     * 得到字幕的配置情况
     * @param lKey (SUBTTILE_GETCFG_GETDATATYPE,SUBTITLE_GETCFG_LRCOFFSET)
     */
    public native long ARCSubtitleGetConfig(long hSubtitle, long lKey);
    /**
     * 为了支持字符串返回
     * @param hSubtitle
     * @param lTime
     */
    public native String ARCSubtitleGetString(long hSubtitle, long lTime);
    /**
     * 为了支持图片返回
     * @param hSubtitle
     * @param lTime
     */
    public native Bitmap ARCSubtitleGetImage(long hSubtitle, long lTime);
}
