/*
 * Shows up to ten keywords scattered over a grid and swaps them for the next batch with animations
 * when the user swipes sideways. Two layers of ten reusable word views alternate: one is on screen
 * while a background task lays out the next words on the other. Each word goes to a distinct cell
 * of a 4-by-3 grid, jittered inside it, and any grid row whose words overlap is spread out
 * vertically. After a layout pass or setKeyWords the task runs; when it finishes, the layer is
 * marked ready and a requested flip animates the old layer out and the new one in, then starts
 * computing the following batch.
 */
package com.jalvebex.video.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.video.R;
import com.jalvebex.video.utils.KasLog;

import java.util.ArrayList;
import java.util.Random;

public class JalvebexKeyWordsFlow extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener{
	private int viewWidth;
	private int viewHeight;
	
	/**
	 * Center of the usable area; the move animations are measured from it.
	 */
	private int centerX, centerY;
	private int columnWidth,rowHeight;
	
	/**
	 * visibleCount is the number of words on the layer now shown; pendingCount is the number the
	 * last compute task placed on the other layer.
	 */
	private int visibleCount;
	private int pendingCount;
	
	private ArrayList<String> keyWords = new ArrayList<String>();//the key words
	private float touchDownX = 0.0f;
	
	/**
	 * Two layers of ten word views; currentLayer indexes the one on screen, and 1 - currentLayer
	 * is where the next batch is prepared.
	 */
	private KeyWordView[][] keyWordViews = null;
	
	/**
	 * For each word slot, four translations that match the four animation sets of KeyWordView;
	 * they are rebuilt for every prepared batch.
	 */
	private Animation[][] moveAnimations;
	
	/**
	 * Starts at 1, so the first computed batch fills layer 0.
	 */
	private int currentLayer = 1;
	// 0: swipe to the right, 1: swipe to the left
	private int direction = 0;
	private int lineHeight = 0;

	/**
	 * Twelve grid cells, row by row, three to a row; they are rebuilt on every layout.
	 */
	private ArrayList<House> houses = null;
	
	private AlphaAnimation fadeInAnimation;
	private AlphaAnimation fadeOutAnimation;
	
	/**
	 * Each index matches a KeyWordView animation set: 0 enters shrinking from double size, 1
	 * leaves growing to triple, 2 enters growing from nothing, and 3 leaves shrinking to nothing.
	 * Every word view shares these instances.
	 */
	private ScaleAnimation[] scaleAnimations = new ScaleAnimation[]{new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f), 
			new ScaleAnimation(1.0f, 3.0f, 1.0f, 3.0f), new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f), new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f)};
	
	/**
	 * layerReady means the hidden layer holds a finished batch. pendingFlip records a flip asked
	 * for before that; it starts true so the first batch appears as soon as it is ready. computing
	 * keeps two tasks from running at once.
	 */
	private boolean layerReady = false;
	private boolean pendingFlip = true;
	private boolean computing = false;
	/**
	 * Never added to the layout; only its paint is used to measure word widths.
	 */
	private TextView measureView;
	private Random random;
    
    /**
     * Index in keyWords of the next word to place.
     */
    private int nextWordIndex = 0;
	
	public JalvebexKeyWordsFlow(Context context) {
		this(context, null);
	}
	
	public JalvebexKeyWordsFlow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public JalvebexKeyWordsFlow(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		// Every view is added to this layout once, reused from then on, and starts hidden.
		keyWordViews = new KeyWordView[2][10];
		moveAnimations = new Animation[10][4];
		
		fadeInAnimation = new AlphaAnimation(0, 1);
		fadeInAnimation.setDuration(600);
		
		fadeOutAnimation = new AlphaAnimation(1, 0);
		fadeOutAnimation.setDuration(600);
		
		for (int row = 0; row < 2; row++) {
			for (int column = 0; column < 10; column++) {
				keyWordViews[row][column] = new KeyWordView();
				addKeyWordView(keyWordViews[row][column]);
				keyWordViews[row][column].textView.setVisibility(View.GONE);
			}
		}
		for(int i = 0; i < scaleAnimations.length; i++) {
			scaleAnimations[i].setDuration(400);
		}
		measureView = new TextView(getContext());
		measureView.setVisibility(View.INVISIBLE);
		
		visibleCount = 0;
		pendingCount = 0;
		
		random = new Random();
		
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}
	
	/**
	 * Derives the grid from the current size, after removing the height of the close-button
	 * drawable scaled by screen density. The listener removes itself only once there are keywords,
	 * so layouts before setKeyWords keep recomputing.
	 */
	@Override
	public void onGlobalLayout() {
		viewWidth = getWidth();
		
		int closeButtonHeight = 0;
		Drawable drawable = getResources().getDrawable(R.drawable.banner_close);
		if(drawable != null) {
			float scale = getResources().getDisplayMetrics().density;
			closeButtonHeight = (int)(drawable.getIntrinsicHeight() * scale);
		}
		
		viewHeight = getHeight() - closeButtonHeight;
		
		centerX = viewWidth >> 1;
		centerY = viewHeight >> 1;

		// Three columns after a 5 px margin and 15 px on each side; a 485 px wide view gives (485
		// - 35) / 3 = 150.
		columnWidth = (viewWidth - 5 - 15 * 2) / 3;
		lineHeight = (viewHeight - 5) / 13;
		// One thirteenth of the height is set aside and the rest is split into four rows; a usable
		// height of 265 gives lineHeight 20 and rowHeight (265 - 5 - 20) / 4 = 60.
		rowHeight = (viewHeight - 5 - lineHeight) / 4;
		
		createHouses();
		if(keyWords != null && keyWords.size() != 0) {
			startComputeTask();
			getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
	}
	
	private void createHouses() {
		if(houses != null) {
			houses.clear();
		}else {
			houses = new ArrayList<House>();
		}
		for(int i = 0; i < 4; i++) {
			for(int j = 0; j < 3; j++) {
				// Cell i * 3 + j has its top-left corner at column j, row i, offset 20 px from the
				// left and 5 px from the top.
				houses.add(new House(j * columnWidth + 5 + 15, i * rowHeight + 5));
			}
		}
	}
	
	/**
	 * Consumes every event so that the UP event arrives. A release more than 20 px right of the
	 * press flips with direction 0, more than 20 px left with direction 1; a shorter move does
	 * nothing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float moveDistance = event.getX();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = moveDistance;
			break;
		case MotionEvent.ACTION_UP:
			if( moveDistance > touchDownX + 20) {
				flip(0);
			}else if(moveDistance < touchDownX - 20) {
				flip(1);
			}
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Discards any prepared layer, requests a flip for the next ready batch, hides all words and
	 * restarts from the first word. onGlobalLayout is called directly because its listener may
	 * already be removed; it starts a task unless one is running.
	 */
	public void setKeyWords(ArrayList<String> keyWordsList) {
		keyWords = keyWordsList;
		layerReady = false;
		pendingFlip = true;
		resetWordViews();	
		onGlobalLayout();
		this.invalidate();
		
	}
	
	public void setKeywords(ArrayList<String> keyWordsList) {
		setKeyWords(keyWordsList);
	}

	public void release() {
		if (keyWordViews != null) {
			for (int row = 0; row < 2; row++) {
				for (int column = 0; column < 10; column++) {
					if(keyWordViews[row][column] != null) {
						keyWordViews[row][column].recycle();
					}
				}
			}
		}
		measureView = null;
		if(keyWords != null) {
			keyWords.clear();
			keyWords = null;
		}
		if(houses != null) {
			houses.clear();
			houses = null;
		}
	}
	
	private void addKeyWordView(KeyWordView keyWordView) {
		this.addView(keyWordView.container);
	}
	
	/**
	 * With a ready layer, plays the out animation on every visible word and the in animation on
	 * every prepared word, then swaps layers. Direction 0 uses set 1 out and set 2 in; direction 1
	 * uses set 3 out and set 0 in. Without a ready layer, the flip is remembered and replayed in
	 * onPostExecute. Either way, computing starts for the now hidden layer.
	 */
	public void flip(int flipDirection) {
		if (keyWordViews != null) {
			direction = flipDirection;
			if (layerReady) {
				layerReady = false;
				// animate the visible layer out
				for (int i = 0; i < visibleCount; i++) {
					switch (flipDirection) {
					case 0:
						keyWordViews[currentLayer][i].playAnimation(1);
						keyWordViews[currentLayer][i].hideOnAnimationEnd(1);
						break;
					case 1:
						keyWordViews[currentLayer][i].playAnimation(3);
						keyWordViews[currentLayer][i].hideOnAnimationEnd(3);
						break;
					}
				}

				// animate the prepared layer in
				for(int i = 0; i < pendingCount; i++) {
					// Position and move animations must be set before the set starts, so the word
					// animates from its new place using this batch's translations.
					keyWordViews[1 - currentLayer][i].applyLayout();
					keyWordViews[1 - currentLayer][i].addMoveAnimations(moveAnimations[i]);
					switch (flipDirection) {
					case 0:
						keyWordViews[1 - currentLayer][i].playAnimation(2);
						break;
					case 1:
						keyWordViews[1 - currentLayer][i].playAnimation(0);
						break;
					}
				}

				currentLayer = 1 - currentLayer;
				visibleCount = pendingCount;	
			}else {
				pendingFlip = true;
			}
			startComputeTask();
		}	
	}
	
	private void startComputeTask() {
		// Starts nothing while a task is running or while a batch is already waiting to be shown.
		if (!computing && !layerReady) {
			computing = true;
			new ComputePositionTask().execute();
		}
	}

	
	/**
	 * Passes the listener to all twenty word text views instead of to this layout.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		for (int row = 0; row < 2; row++) {
			for (int column = 0; column < 10; column++) {
				keyWordViews[row][column].setClickListener(l);;
			}
		}
	}
	
	private void resetHouses() {
		if(houses != null) {
			for (House house : houses) {
				house.clearKeyWord();
			}
		}
	}
	
	/**
	 * Shift binds looser than + and -, so xLeftMove is twice the gap between the word's horizontal
	 * middle and centerX. For left 300, width 60 and centerX 240, that is (300 + 30 - 240) * 2 =
	 * 180. xUpMove is half the gap from the right edge to the center, here (240 - 360) / 2 = -60.
	 * yUpMove is the full vertical gap.
	 */
	private void prepareMoveAnimations(int count) {
		for(int i = 0; i < count; i++) {
			int textWidth = keyWordViews[1 - currentLayer][i].getTextWidth();
			
			float xLeftMove = keyWordViews[1 - currentLayer][i].leftMargin + (textWidth >> 1) - centerX << 1;
			float yLeftMove = keyWordViews[1 - currentLayer][i].topMargin - centerY << 1;
			float xUpMove = (centerX - keyWordViews[1 - currentLayer][i].leftMargin - textWidth) >> 1;
			float yUpMove = centerY - keyWordViews[1 - currentLayer][i].topMargin;
			moveAnimations[i][0] = new TranslateAnimation(xLeftMove, 0, yLeftMove, 0);
			moveAnimations[i][1] = new TranslateAnimation(0, xLeftMove, 0, yLeftMove);
			
			moveAnimations[i][2] = new TranslateAnimation(xUpMove, 0, yUpMove, 0);
			moveAnimations[i][3] = new TranslateAnimation(0, xUpMove, 0, yUpMove);
			for(int j = 0; j < 4; j++) {
				moveAnimations[i][j].setDuration(400);
				moveAnimations[i][j].setInterpolator(getContext(), android.R.anim.decelerate_interpolator);
			}
		}
	}
	
	/**
	 * One word: its text, look and computed place. The TextView sits in a RelativeLayout container
	 * that is positioned and animated. The four animation sets are indexed like scaleAnimations.
	 */
	class KeyWordView {
		public String text;
		public int textSize;
		public int textColor;
		public int leftMargin;
		public int topMargin;
		public RelativeLayout container;
		public TextView textView;
		public ArrayList<AnimationSet> animationSets = new ArrayList<AnimationSet>();
		private final int animationCount = 4;
		private int textHeight;
		private int textWidth;
		
		public KeyWordView() {
			textView = new TextView(getContext());
			container = new RelativeLayout(getContext());
			container.addView(textView);
			for(int i = 0; i < animationCount; i++) {
				animationSets.add(new AnimationSet(true));
				// Even sets fade in and odd sets fade out; each then gets its scale, and later a
				// move animation at index 2.
				if(i % 2 == 0) {
					animationSets.get(i).addAnimation(fadeInAnimation);
				}else {
					animationSets.get(i).addAnimation(fadeOutAnimation);
				}
				animationSets.get(i).addAnimation(scaleAnimations[i]);
			}
		}
		
		/**
		 * Copies the values from setup into FrameLayout parameters; top-left gravity makes the
		 * margins absolute coordinates.
		 */
		private void applyLayout() {
			if(textView != null && container != null) {
	 			textView.setVisibility(View.VISIBLE);
	 			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	 			params.gravity = Gravity.LEFT | Gravity.TOP;
	 			params.leftMargin = leftMargin;
	 			params.topMargin = topMargin;
	 			container.setLayoutParams(params);
	 			textView.setTextColor(textColor);
	 			textView.setTextSize(textSize);
	 			textView.setText(text);
			}
		}
		
		private void playAnimation(int animationType) {
			if(animationType < animationCount && animationType >= 0) {
				container.startAnimation(animationSets.get(animationType));
			}
		}
		
		/**
		 * Keeps each set at fade, scale and one move; a move left by an earlier batch sits at
		 * index 2 and is replaced.
		 */
		private void addMoveAnimations(Animation[] moveAnimations) {
			for(int i = 0; i < animationCount && i < moveAnimations.length; i++) {
				if(animationSets.get(i).getAnimations().size() == 3) {
					animationSets.get(i).getAnimations().remove(2);
				}
				
				animationSets.get(i).addAnimation(moveAnimations[i]);
				animationSets.get(i).setInterpolator(getContext(),android.R.anim.decelerate_interpolator);
			}
		}
		
		/**
		 * Replaces any earlier listener on this set. Only the text view is hidden; the container
		 * stays.
		 */
		public void hideOnAnimationEnd(int animationType) {
			// only the fade-out animations hide the word
			if(animationType == 1 || animationType == 3) {
				Animation.AnimationListener listener = new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						textView.setVisibility(View.GONE);
					}
				};
				animationSets.get(animationType).setAnimationListener(listener);
			}
		}
		
		private void recycle() {
			if(textView != null) {
				container.clearAnimation();
				textView.clearAnimation();
				textView = null;
			}
		}
		
		private void setup(String t, int position, int size, int width, int height) {
			text = t;			
			// Alpha is fixed at 0x77, and bits 0x8800 are cleared from a random RGB value.
			textColor = 0x77000000 | (random.nextInt(0x00FFFFFF) & ~0x8800);
			
			textSize = size;
			textHeight = height;
			textWidth = width;
			
			// A word narrower than a column is shifted right by up to its spare width, so it stays
			// inside its column. A 110 px word in a 150 px column gets 0 to 40 px. A wider word is
			// pulled back only if it would pass the view's right edge. Vertical jitter works the
			// same way against rowHeight.
			leftMargin = houses.get(position).getPosX();
			topMargin = houses.get(position).getPosY();
			if(columnWidth > textWidth) {
				leftMargin += random.nextInt(columnWidth - textWidth + 1);
			}else if(leftMargin + textWidth > viewWidth) {
				leftMargin = Math.max(0, viewWidth - textWidth - 1);
			}
			
			if(rowHeight > textHeight) {
				topMargin += random.nextInt(rowHeight - textHeight + 1);
			}
		}
		
		public int getTextWidth() {
			return textWidth;
		}
		
		public int getTextHeight() {
			return textHeight;
		}
			
		public void setClickListener(View.OnClickListener l) {
			textView.setOnClickListener(l);
		}
		
		private void hideText() {
			textView.setVisibility(View.GONE);
		}	
	}
	
	/**
	 * A grid cell: a fixed top-left corner plus the word the current batch placed there, which the
	 * collision checks read.
	 */
	class House {
		private int posX;
		
		private int posY;
		
		private KeyWordView keyWord = null; 
		
		House(int x, int y) {
			posX = x;
			posY = y;
		}
		
		public void setKeyWord(KeyWordView keyWordView) {
			keyWord = keyWordView;
		}
		
		public void clearKeyWord() {
			keyWord = null;
		}
		
		public int getPosX() {
			return posX;
		}
		
		public int getPosY() {
			return posY;
		}
		
		public KeyWordView getKeyWord() {
			return keyWord;
		}
		
	}
	
	/**
	 * Fills the hidden layer off the UI thread. Words shorter than ten characters get a random
	 * size from 16 to 23; others get 16. Widths come from measureView's paint, and the height
	 * passed on is the font size. Any exception returns null, which leaves layerReady false.
	 */
	class ComputePositionTask extends AsyncTask<Object, Void, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			if(keyWords == null) {
				return null;
			}else {
				computing = true;
			}
			
			int count = Math.min(keyWords.size(), 10);
			pendingCount = count;
			try {
				resetHouses();
				// Never null here, because count is at most 10 and there are 12 cells.
				int[] posArray = RandomGenerator.pickDistinct(12, count, random);
				for(int i = 0; i < count; i++) {
					int fontSize = 16;

					if(keyWords.get(nextWordIndex).length() < 10) {
						fontSize += random.nextInt(8);
					}
					measureView.setTextSize(fontSize);
					
					int textWidth = (int) Math.ceil(measureView.getPaint().measureText(keyWords.get(nextWordIndex)));
					

					keyWordViews[1 - currentLayer][i].setup(keyWords.get(nextWordIndex)
							, posArray[i], fontSize,textWidth, fontSize);
					
					// Wraps around the list. Since count never exceeds the list size, no word
					// appears twice in a batch, and the next batch continues where this one
					// stopped.
					nextWordIndex = (nextWordIndex + 1) % keyWords.size();
					houses.get(posArray[i]).setKeyWord(keyWordViews[1 - currentLayer][i]);
				}
				resolveCollisions();
				prepareMoveAnimations(count);
				return new Object();
			} catch (Exception e) {
				return null;
			}			
		}

		/**
		 * Marks the batch ready and replays a flip that was requested meanwhile; flip itself
		 * starts the next computation.
		 */
		@Override
		protected void onPostExecute(Object result) {
			computing = false;
			if(result != null) {
				layerReady = true;
				if(pendingFlip) {
					flip(direction);
					pendingFlip = false;
				}
			}
		}
	}
	
	/**
	 * Checks each of the four grid rows of three cells and spreads a row out when any two of its
	 * words overlap.
	 */
	private void resolveCollisions() {
		for(int i = 0; i < 4; i++) {
			if(hasOverlap(i)) {
				spreadGroup(i);
			}
		}
	}
	
	private boolean hasOverlap(int group) {
		int j = group * 3;
		
		for(int i = 0; i < 3; i++) {
			for(int k = i + 1; k < 3; k++) {
				if(overlaps((houses.get(j + i)).getKeyWord(), (houses.get(j + k)).getKeyWord())) {
					KasLog.info("detected", "the two words is " + (houses.get(i + j)).getKeyWord().text
							+ " " + (houses.get(k + j)).getKeyWord().text);
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Compares rectangles built from the margins and text size. The comparisons are strict, so
	 * words that only touch do not overlap, and an empty cell never overlaps anything.
	 */
	private boolean overlaps(KeyWordView word1, KeyWordView word2) {
		if (word1 != null && word2 != null) {
			int startX1 = word1.leftMargin;
			int endX1 = startX1 + word1.getTextWidth();
			int startY1 = word1.topMargin;
			int endY1 = startY1 + word1.getTextHeight();
			
			int startX2 = word2.leftMargin;
			int endX2 = startX2 + word2.getTextWidth();
			int startY2 = word2.topMargin;
			int endY2 = startY2 + word2.getTextHeight();
			
			if((startX1 < endX2) && (startX2 < endX1)
					&& (startY1 < endY2) && (startY2 < endY1)) {
				return true;
			}
		}
	
		return false;
	}
	
	/**
	 * Gives each word in the row its own third of rowHeight, in random order, plus jitter inside
	 * that third. With rowHeight 60 the offset is 20; a word of height 16 in slot 2 gets top y +
	 * 40 plus 0 to 3, so its bottom stays above y + 60. A word at least as tall as the offset gets
	 * no jitter and textSize 16, but keeps its textHeight.
	 */
	private void spreadGroup(int group) {
		int j = group * 3;
		int[] randomVal = RandomGenerator.pickDistinct(3, 3, random);
		int offset = rowHeight / 3;
		for(int i = 0; i < 3; i++) {
			KeyWordView keyWord = (houses.get(i + j)).getKeyWord();
			if(keyWord != null) {
				keyWord.topMargin = randomVal[i] * offset +
						(houses.get(j + i)).getPosY();
				KasLog.info("resolve", "the offset of each word " + offset + " and the height is " + keyWord.getTextHeight());
				if(offset > keyWord.getTextHeight()) {
					keyWord.topMargin += random.nextInt(offset - keyWord.getTextHeight());
				}else {
					KasLog.info("textHeight", "the textHieght is " + keyWord.getTextHeight()
							+"and the offset is " + offset);
					keyWord.textSize = 16;
				}
			}
		}

	}
	
	/**
	 * A partial Fisher-Yates shuffle: returns count distinct values below upperBound, or null when
	 * count exceeds upperBound. Each pick is swapped to the tail of mapping. For upperBound 3 with
	 * draws 1, 1, 0, mapping becomes [0, 2, 1] and the result is [1, 2, 0].
	 */
	static class RandomGenerator {
		public static int[] pickDistinct(int upperBound, int count, Random random) {
			if(upperBound >= count) {
				int[] mapping = new int[upperBound];
				int[] result = new int[count];
				for(int i = 0; i < upperBound; i++) {
					mapping[i] = i;
				}
				for(int i = 0; i < count; i++) {
					int randomVal = random.nextInt(upperBound - i);
					result[i] = mapping[randomVal];
					mapping[randomVal] = mapping[upperBound - i - 1];
					mapping[upperBound - i - 1] = result[i];
				}
				return result;
			}else {
				return null;
			}
		}
	}
	/**
	 * Hides every word and restarts from the first keyword.
	 */
	public void resetWordViews() {
		nextWordIndex = 0;
		for(int i = 0; i < 2; i++)
			for(int j = 0; j < 10; j++)
				keyWordViews[i][j].hideText();
	}
}
