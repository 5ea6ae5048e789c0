/*
 * Shows timed comments over video on a danmaku surface view. After start binds a comment source,
 * loadComments asks it for the comments at a play position and adds each one at a random offset.
 * addDanmaku turns each TextStyle into a danmaku item: the text comes from background, the size
 * from font, the colour from color and the mode from lineSpacing. postDanmaku adds a comment at
 * once and, 1200 ms later, hands it to the source through the handler. releaseHandler drops the
 * handler, so later posts skip that update.
 */
package com.jalvebex.video.widget.barrage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.datastruct.TextStyle;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.barrage.emoji.EmojiManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

public class Barrage extends DanmakuSurfaceView {
	/**
	 * ARGB strings with a "0x" prefix, parsed by parseColor. The settings grid lists them in this
	 * order and stores the index.
	 */
	public static final String[] colors={"0xffffffff","0xff808080","0xff9825fb","0xfffc28fc","0xfffc1368",
										"0xfffffd38","0xfffecb2f","0xfffd9827","0xfffc6621",
										"0xfffc361d","0xff9cfd32","0xff29fd2e","0xff2dfffe",
										"0xff136bfb","0xff0b24fb"};
	
	/**
	 * Minimum, default and maximum sizes in sp. toPixelSize clamps to the first and last, and
	 * index 1 is the fallback size.
	 */
	public static final String[] textSizes={"13","20","30"};
	
	public static final long[] speeds={9000,6000,4000};
	
	/**
	 * addDanmaku compares the item mode against these entries.
	 */
	public static final int[] modes = {5,1,4};
	/**
	 * Texts that exactly match a key are swapped for a fixed arrow string, and that item's mode is
	 * forced to modes[1].
	 */
	private static final Map<String,String> replacements=new HashMap<String,String>(2);
	
	static
	{
		replacements.put("rightarrow", "<-_<-<-_<-<-_<-<-_<-<-_<-<-_<-<-_<-<-_<-<-_<-<-_<-<-_<-<-_<-<-_<-<-_<-<-_<-<-_<-<-_<-<-_<-<-_<-");
		replacements.put("leftarrow", "->_->->_->->_->->_->->_->->_->->_->->_->->_->->_->->_->->_->->_->->_->->_->->_->->_->->_->->_->");
	}
    private SNS_GetPlayComments  commentSource= null;
    private Context context = null;
    private float textScale = 1.0F;
    public static interface BarrageWordClickedListener
    {
    }
    public Barrage(Context context) {
        super(context);
        this.context = context;
    }

    public Barrage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Does nothing until start has set commentSource. An empty or null list adds nothing.
     */
    public void loadComments(int curPos)
    {//初始化显示和增加弹幕
    	if(commentSource == null)
    	{
    		return;
    	}
    	List<TextStyle> comments = commentSource.getPlayComments(curPos);
    	if(comments!=null&&comments.size()>0)
		{
    		showComments(comments);
		}
    }
    
    public void setTextScale(float textScale)
    {
    	this.textScale = textScale;
    }

    /**
     * The new comment is added at o() + 200 with newOne true. The source update is delayed 1200 ms
     * and carries the position in arg1 and the comment in obj.
     */
    public void postDanmaku(int curPos,TextStyle comment)
    {//发布弹幕
    	if(comment == null)
    	{
    		return ;
    	}
    		
    	// The update is skipped once releaseHandler has set handler to null.
    	addDanmaku(comment, o() + 200, true);
    	if(handler != null)
    	{
    		Message msg = handler.obtainMessage(MSG_UPDATE_COMMENTS);
    	    msg.arg1 = curPos ;
    	    msg.obj = comment;
    	    handler.sendMessageDelayed(msg,1200);
    	}
    }
    
    
	/**
	 * Clears the view first, then points the existing source at the new item. Before start the
	 * source is null and only the clear happens.
	 */
	public void updateSource(String itemID,String itemType)
	{
		reset();
		if(commentSource != null)
		{
			commentSource.reset(itemID,itemType);
		}
	}

    /**
     * Must run before loadComments or postDanmaku can reach the source. The parser is installed
     * only when j() is false. It yields an empty Danmakus, so every item on screen comes through
     * addDanmaku.
     */
    public void start(String itemID ,String itemType) 
    {
    	commentSource = SNS_GetPlayComments.getInstance(itemID,itemType);
        DanmakuGlobalConfig.a.a(0, 2f);
        a(new DrawHandler.Callback() {

            @Override
            public void a(DanmakuTimer timer) {
            }

            @Override
            public void a() {
               n();
            }
        });
        if(!j())
        {
	        a(new BaseDanmakuParser() {
	
	            @Override
	            protected IDanmakus b() {
	                return createDanmakus();
	            }
	            protected Danmakus createDanmakus() {
	                return new Danmakus();
	            }
	        });
        }
        a(true);
    }

    public void reset() {
    	g();
    }
    
    private void showComments(List<TextStyle> comments)
    {
    	if(comments==null)
    	{
    		return;
    	}
    	for(int i = 0 ; i < comments.size() ;i++)
    	{
    		// Each item gets a random offset of 0 to 999 on top of o(), so a batch does not start
    		// at one instant.
    		addDanmaku(comments.get(i), o() + randomDelay() , false);
    	}
    }
    
    /**
     * Returns without adding anything when the comment is null, its text is empty, or the factory
     * returns no item for the mode.
     */
    private void addDanmaku(TextStyle comment,long start,boolean newOne)
    {
    	if(comment == null)
    	{
    		return;
    	}
    	
    	String text=comment.background;
    	if(null==text||text.length()<=0)
    	{
    		return;
    	}
    	float textSize= toPixelSize(comment.font);
    	int colorInt=parseColor(comment.color);
    	// A non-positive lineSpacing falls back to mode 1.
    	int mode=comment.lineSpacing;
    	if(mode<=0)
    	{
    		mode=1;
    	}
    	//特殊字符转换
    	if(replacements.containsKey(text))
    	{
    		text=replacements.get(text);
    		mode=modes[1];
    	}
    	// A non-positive size from toPixelSize is replaced by textSizes[1], so "20" sp is used.
    	// The result is then multiplied by textScale.
    	textSize=textSize<=0?toPixelSize(textSizes[1]):textSize;
    	final float scaledTextSize = textSize * textScale;
    	
    	BaseDanmaku item = DanmakuFactory.a(mode);
    	if (item != null) 
    	{
    		SpannableStringBuilder mixText=new SpannableStringBuilder();
    		boolean isAlignCenter=false;
    		// Text wrapped in braces is repeated on five lines, at 30, 26, 22, 17 and 12 sp from
    		// top to bottom. For example, "{hi}" becomes five centred lines of "hi".
    		if(text.startsWith("{")&&text.endsWith("}"))
			{
				String pureText=text.substring(1,text.length()-1);
				SpannableString strSpan=new SpannableString(pureText);
				/**倒序*/
				String[] sizes = {"12","17","22","26","30"};
				
				AbsoluteSizeSpan absspan=null;
				for (int r = 0; r < sizes.length; r++) 
				{
					absspan=new AbsoluteSizeSpan((int) KasUtil.applyDimension(TypedValue.COMPLEX_UNIT_SP, KasUtil.toFloat(sizes[sizes.length-1-r]), KasConfigManager.application),false);
					// The span is removed after each append. Without that, the next copy would
					// carry this size as well as its own.
					strSpan.setSpan(absspan, 0, strSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mixText.append(strSpan);
					if(r < sizes.length -1)
					{
						mixText.append("\n");
					}
					//每次都要清除
					strSpan.removeSpan(absspan);
				}
				
				AlignmentSpan.Standard span=new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
				// The centring span stops one character short of the end.
				mixText.setSpan(span, 0, mixText.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				isAlignCenter=true;
			}
    		else
    		{
    			mixText.append(text);
    		}
    		
    		//替换文字为表情(替换图片)
			boolean isEmojiSucc=EmojiManager.getInstance().replaceEmojis(context, mixText, (int)scaledTextSize);
			
    		item.d = colorInt;
    		item.i = scaledTextSize ;
    		// Only posted comments get l = 100 and, when not centred, j = 0xff00ff00. Modes
    		// modes[0] and modes[2] also get k = 10. Loaded comments get l = 1.
    		if (newOne) 
    		{
    			if(mode==modes[0]||mode==modes[2])
    			{
    				item.k=10;
    			}
    			item.l = 100;
    			if(!isAlignCenter)
    			{
	    			item.j = 0xff00ff00;
    			}
    		} else {
    			item.l = 1;
    		}
    		// 居中样式或替换了表情时保留Spannable
    		if(isAlignCenter||isEmojiSucc)
    		{
    			item.b=mixText;
    		}
    		else
    		{
    			item.b=mixText.toString();
    		}
    		item.a = start;
    		a(item);
    	}
    }
    
    /**
     * Created with no Looper argument, so messages run on the thread that built the view. It only
     * forwards delayed posts to the source, and does nothing if the source is null.
     */
    private Handler handler = new Handler() {
    	 @SuppressLint("HandlerLeak")
         @Override
         public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_COMMENTS: {
                	if(commentSource != null)
                	{
                		int seekPoint = msg.arg1 ;
                		TextStyle comment = (TextStyle)msg.obj;
                		commentSource.updatePlayComment(seekPoint, comment);
                	}
                    break;
                }
                default:
                	break;
            }
        }
    };
    
	private static final int MSG_UPDATE_COMMENTS = 1;
	
	private final Random random = new Random();
    
    private int randomDelay()
    {
    	// Returns a value from 0 to 999 inclusive.
    	return random.nextInt(1000);
    }
    
    /**
     * Clamps positive sizes into 13 to 30 sp, then converts them to pixels. For example, "5"
     * becomes 13 and "50" becomes 30. A value of 0 or below is left as it is, so the caller's
     * fallback applies.
     */
    private float toPixelSize(String size)
    {
    	float result=KasUtil.toFloat(size);
    	float min=KasUtil.toFloat(textSizes[0]);
    	float max=KasUtil.toFloat(textSizes[2]);
    	result=result<=0?result:Math.max(result, min);
    	result=Math.min(result, max);
    	/**px*/
    	result=KasUtil.applyDimension(TypedValue.COMPLEX_UNIT_SP, result, KasConfigManager.application);
    	return result;
    }
    
    /**
     * Turns "0xff808080" into "#ff808080". A null colour or one without the prefix gives opaque
     * white. A prefixed string that is not valid hex makes Color.parseColor throw.
     */
    public int parseColor(String color)
    {
    	String defaultColor="#ffffffff";
    	if(null==color||!color.startsWith("0x"))
    	{
    		return Color.parseColor(defaultColor);
    	}
    	return Color.parseColor(color.replace("0x", "#"));
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches fall through to the views beneath the comment layer.
        return false;
    }
    
    /**
     * Removes any pending source updates and calls h(). It then nulls the handler, so a second
     * call does nothing.
     */
    public void releaseHandler()
    {
    	if(handler != null)
    	{
    		handler.removeMessages(MSG_UPDATE_COMMENTS);
    		h();
    		handler = null;
    	}
    }
}
