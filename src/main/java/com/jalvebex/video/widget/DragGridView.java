package com.jalvebex.video.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView with drag support
 * integrated with 'delete button' click event
 */
public class DragGridView extends GridView
{
	/**
	 * Receives item moves and drag start and finish events; a null listener means events are not
	 * reported.
	 */
	private DragReorderListener dragReorderListener;

	/**
	 * when enabled, a long click also marks the pressed item
	 * and shows its action button
	 */
	private boolean reorderEnabled = false;
	
	/**
	 * whether an item is marked and shows its action button
	 */
	private boolean dragPending = false;

	/**
	 * item position, which initiate the drag action 
	 */	
	private int dragPosition = AdapterView.INVALID_POSITION;

	private boolean dragging = false;
	
	/**
	 * current drop position
	 */
	private int hoverPosition = AdapterView.INVALID_POSITION;

	/**
	 * dragging bitmap region,
	 * not always full region of item view
	 */
	private BitmapDrawable dragDrawable;
	private Rect dragBounds;
	
	private int dragOffsetX = 0;
	private int dragOffsetY = 0;
	
	/**
	 * auto scroll step in pixels
	 */
	private int autoScrollStep = 0;
	
	/**
	 * click listener for delete action
	 */
	private EditActionListener editActionListener;
	/**
	 * Reports the marked item, then clears the mark. setActionVisible attaches this only to the
	 * shown button of dragPosition.
	 */
	private View.OnClickListener actionClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (editActionListener != null)
			{
				editActionListener.onActionClick(dragPosition);
			}
			resetDrag();
		}
	};
	
	private int touchY = -1;
	private int touchX = -1;
	
	private boolean needAutoScroll = false;
	private boolean dropPending = false;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private int deleteButtonId;
	
	public DragGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
	}
	
	public DragGridView(Context context)
	{
		this(context, null);
	}
	
	public DragGridView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public void setDragReorderListener(DragReorderListener dragReorderListener)
	{
		this.dragReorderListener = dragReorderListener;
	}
	
	private void initView()
	{
		// Returning true consumes the long click, so no item click follows it.
		this.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// check if could drag
				if (!isDraggable(position))
				{
					return false;
				}
				notifyDragStarted();
				if (reorderEnabled)
				{
					// Clears any earlier mark first, so only one item shows its action button at a
					// time.
					resetDrag();
					markDragPending(position);
				}
				startDragItem(position);
				
				return true;
			}
		});
		this.setOnScrollListener(scrollListener);
		// 8 dp rounded to pixels, e.g. density 1.5 gives 8 * 1.5 + 0.5 = 12.5, truncated to 12.
		autoScrollStep = (int)(8 * getResources().getDisplayMetrics().density + 0.5f);
	}
	
	/**
	 * mark drag action pending
	 * 
	 * @param position
	 */
	private void markDragPending(int position)
	{
		dragPosition = position;
		dragPending  = true;
	}

	/**
	 * reset drag status, and clear the pending item
	 */
	public void resetDrag()
	{
		finishDrag();
		if (dragPending)
		{
			dragPending = false;
			setDragPosition(INVALID_POSITION);
			invalidate();
		}
	}
	
	/**
	 * initial drag action, item position to start drag
	 * 
	 * @param position
	 */
	private void startDragItem(int position)
	{
		// Only an on-screen child can be captured; otherwise dragging stays false and nothing is
		// drawn.
		View child = getVisibleChild(position);
		if (child != null)
		{
			dragging = true;
			// Uses touchX/touchY from ACTION_DOWN, so the grab point stays under the finger.
			createDragDrawable(child);
			// The cell is hidden because the floating bitmap stands in for it.
			setHoverPosition(position);
			setDragPosition(position);
		}
	}
	
	/**
	 * finish this round of drag action
	 * and notify the listener
	 */
	private void finishDrag()
	{
		if (dragging)
		{
			dragging = false;
			dragDrawable = null;
			dropPending = false;
			needAutoScroll = false;
			notifyDragFinished();
		}
	}
	
	/**
	 * In the dispatch listener call,
	 * draw dragging bitmap at the specified position 
	 */
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// Drawn after the children so the floating item stays on top.
		super.dispatchDraw(canvas);
		
		if (dragDrawable != null)
		{
			// draw drag item
			dragDrawable.draw(canvas);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{		
		switch(event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				touchX = (int)event.getX();
				touchY = (int)event.getY();
				if (dragPending)
				{
					// make sure the static layout has finished
					layoutChildren();
					int position = pointToPosition((int)event.getX(), (int)event.getY());
					if (position != dragPosition)
					{
						// the finger is outside the marked item, clear it
						resetDrag();
						break;
					}
					
					// A fresh press on the marked item starts a drag without another long press.
					startDragItem(position);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (dragging)
				{
					touchX = (int)event.getX();
					touchY = (int)event.getY();
					// update view
					moveDragView(touchX,touchY);
					updateDragTarget();
					updateAutoScroll();
					// consume the move event while dragging
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				dropItem();
				break;
			case MotionEvent.ACTION_CANCEL:
				setHoverPosition(INVALID_POSITION);
				finishDrag();
				invalidate();
				break;
		}
		// Other events still reach GridView, which keeps click and long-press detection working.
		return super.onTouchEvent(event);
	}

	/**
	 * When the layout changed,
	 * adjust the hidden item, and the delete buttons
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if (dragging)
		{
			// Children are recycled on layout, so hidden and visible states must be reapplied to
			// every visible cell.
			for (int i = 0; i < getCount(); i++)
			{
				setItemHidden(i, i == hoverPosition);
			}
		}
		if (dragPending)
		{
			for (int i = 0; i < getCount(); i++)
			{
				setActionVisible(i, i == dragPosition);
			}
		}
	}
	
	/**
	 * move the draw item to the position,
	 * then invalidate the layout
	 * 
	 * @param x
	 * @param y
	 */
	private void moveDragView(int x, int y)
	{
		// Example: bounds.left 90 and touchX 120 give dragOffsetX -30, so a finger at 200 puts
		// left at 170.
		dragBounds.offsetTo( dragOffsetX + x, dragOffsetY + y);
		dragDrawable.setBounds(dragBounds);
		invalidate();
	}	
	
	/**
	 * check if the item could be draggable
	 * 
	 * @param position
	 * @return
	 */
	private boolean isDraggable(int position)
	{
		// Adapters without DragReorderListAdapter allow every item.
		if (getAdapter() instanceof DragReorderListAdapter)
		{
			return ((DragReorderListAdapter) getAdapter()).isItemDraggable(position);
		}
		else
		{
			return true;
		}
	}	
	
	/**
	 * get current visible child view
	 * 
	 * @param position
	 * @return
	 */
	private View getVisibleChild(int position)
	{
		final int first = getFirstVisiblePosition();
		final int last  = getLastVisiblePosition();
		View view = null;
		
		if (position >= first && position <= last)
		{
			view = getChildAt(position - first);
		}

		return view;
	}
	
	/**
	 * create and initialize dragging item
	 * 
	 * @param v
	 */
	private void createDragDrawable(View v)
	{
		Bitmap bitmap = createViewBitmap(v);
		dragDrawable  = new BitmapDrawable(getResources(), bitmap);
		
		// increase the width and height
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int t = v.getTop();
		int l = v.getLeft();
		// Adds 10% per side, e.g. a 200x100 cell becomes 240x120 bounds, and the bitmap is
		// stretched to fit.
		int xPadding = w * 10/100;
		int yPadding = h * 10/100;
		dragBounds = new Rect(l - xPadding, t - yPadding, l + w + xPadding, t + h + yPadding);
		
		dragOffsetX = dragBounds.left - touchX;
		dragOffsetY = dragBounds.top - touchY;
		dragDrawable.setBounds(dragBounds);
	}
	
	private Bitmap createViewBitmap(View v)
	{
		// A child with zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		v.draw(canvas);
		return bitmap;
	}
	
	private void notifyItemMoved(int fromPosition,int toPosition)
	{
		if (dragReorderListener != null)
		{
			dragReorderListener.onItemMoved(fromPosition, toPosition);
		}
	}
	
	private void notifyDragFinished()
	{
		if (dragReorderListener != null)
		{
			dragReorderListener.onDragFinished();
		}
	}
	
	private void notifyDragStarted()
	{
		if (dragReorderListener != null)
		{
			dragReorderListener.onDragStarted();
		}
	}
	
	/**
	 * check if drop position changed
	 * update drop position and trigger change event
	 */
	private void updateDragTarget()
	{
		// Also called from the scroll listener with the last touch point, since content moves
		// under a still finger.
		final int position = pointToPosition(touchX, touchY);
		
		// Gaps between cells give INVALID_POSITION; the current target is kept.
		if (position == INVALID_POSITION || position == hoverPosition)
		{
			return;
		}
		
		if (!isDraggable(position))
		{
			return;
		}
		
		// notify position change
		final int fromPosition = hoverPosition; 
		// The listener is told first; the tween waits for the next pre-draw, when children already
		// sit at their new cells.
		notifyItemMoved(fromPosition,position);
		setHoverPosition(position);
		setDragPosition(position);
		final ViewTreeObserver observer = getViewTreeObserver();
		if (observer != null)
		{
			observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
			{
				@Override
				public boolean onPreDraw()
				{
					// One-shot, so each target change animates once.
					observer.removeOnPreDrawListener(this);
					animateShift(fromPosition, position);
					return true;
				}
			});
		}
	}

	/**
	 * perform a shifting animation here for all effected items
	 * 
	 * @param originalPosition
	 * @param newPosition
	 */
	private void animateShift(int originalPosition,int newPosition)
	{
		// Dragging forward, cells min..max-1 now hold items from the next cell. Each tween starts
		// one cell right and ends at 0.
		boolean next = newPosition > originalPosition;

		TranslateAnimation animation;
		int deltaX;
		int deltaY;
		View child;
		if (next)
		{
			for (int position = Math.min(originalPosition,newPosition);
				 position < Math.max(originalPosition,newPosition); position++)
			{
				child = getVisibleChild(position);
				if (child == null)
					continue;
				// A last-column cell came from the next row's first column. With 4 columns,
				// position 3 starts 3 widths left and one row down.
				if ( (position+1) % getColumnCount() == 0)
				{
					// move left and down
					deltaX = - child.getWidth() * (getColumnCount() - 1);
					deltaY = child.getHeight();
				}
				else
				{
					// move right
					deltaX = child.getWidth();
					deltaY = 0;
				}

				// create tween
				animation = new TranslateAnimation(Animation.ABSOLUTE, deltaX,
												   Animation.ABSOLUTE, 0,
												   Animation.ABSOLUTE, deltaY,
												   Animation.ABSOLUTE, 0);
				animation.setDuration(150);
				// The transform is not kept after the end, so the child rests at its layout
				// position.
				animation.setFillEnabled(true);
				animation.setFillAfter(false);
				// start tween
				child.clearAnimation();
				child.startAnimation(animation);
			}
		}
		else
		{
			for (int position = Math.max(originalPosition,newPosition);
				 position >  Math.min(originalPosition,newPosition); position--)
			{
				child = getVisibleChild(position);
				if (child == null)
					continue;
				// For non-negative positions this is position % columns; a first-column cell came
				// from the previous row's last column.
				if ( (getColumnCount()+position) % getColumnCount() == 0)
				{
					// move right and up
					deltaX = child.getWidth() * (getColumnCount() - 1);
					deltaY = - child.getHeight();
				}
				else
				{
					// move left
					deltaX = - child.getWidth();
					deltaY = 0;
				}

				// create tween
				animation = new TranslateAnimation(Animation.ABSOLUTE, deltaX,
												   Animation.ABSOLUTE, 0,
												   Animation.ABSOLUTE, deltaY,
												   Animation.ABSOLUTE, 0);

				animation.setDuration(150);
				animation.setFillEnabled(true);
				animation.setFillAfter(false);
				// start tween
				child.clearAnimation();
				child.startAnimation(animation);
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private int getColumnCount()
	{
		int mColumnCount = 0;
		// getNumColumns needs API 11. Older platforms estimate width / child width, e.g. 480 / 160
		// = 3, or use AUTO_FIT when no child is measured.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			mColumnCount = getNumColumns();
		}
		else
		{
			// estimate from the width of the first child
			if (getChildCount() > 0)
			{
				int childWidth = getChildAt(0).getMeasuredWidth();
				if (childWidth > 0)
				{
					mColumnCount = getWidth()/childWidth;
				}
			}
			if (mColumnCount <= 0)
			{
				mColumnCount = AUTO_FIT;
			}
		}
		return mColumnCount;
	}
	
	/**
	 * set current and previous hover position
	 * call it in the initialization of drag,
	 * or when hover position changed
	 * 
	 * @param position
	 */
	private void setHoverPosition(int position)
	{
		// Unhides the old cell before hiding the new one. INVALID_POSITION matches no visible
		// child, so it is a no-op.
		setItemHidden(hoverPosition,false);
		hoverPosition = position;
		setItemHidden(hoverPosition,true);
	}
	
	private void setDragPosition(int position)
	{
		setActionVisible(dragPosition, false);
		dragPosition = position;
		setActionVisible(dragPosition, true);		
	}
	
	private void setActionVisible(int position, boolean visible)
	{
		View child = getVisibleChild(position);
		if (child != null && (child instanceof ViewGroup))
		{
			View view = ((ViewGroup)child).findViewById(deleteButtonId);
			if (view != null)
			{
				view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
				// The click listener is removed with the button, so a hidden button cannot fire.
				view.setOnClickListener(visible ? actionClickListener : null); 
			}
		}
	}
	
	/**
	 * hide the dragging item, since we already have the one to show on top
	 * 
	 * @param position
	 * @param hidden
	 */
	private void setItemHidden(int position,boolean hidden)
	{
		View child = getVisibleChild(position);
		if (child != null)
		{
			child.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
		}
	}
	
	/**
	 * run a animation to perform the dropping action 
	 */
	private void dropItem()
	{
		if (dragging || dropPending)
		{
			// A release during scrolling is postponed. The scroll listener calls dropItem again
			// when idle, and dragging stays true until then.
			if (scrollState != OnScrollListener.SCROLL_STATE_IDLE)
			{
				dropPending = true;
				return;
			}
			View child = getVisibleChild(hoverPosition);
			// The tween starts where the floating bitmap was and settles on the cell.
			TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE,dragBounds.left-child.getLeft(),
																  Animation.ABSOLUTE,0,
																  Animation.ABSOLUTE,dragBounds.top-child.getTop(),
																  Animation.ABSOLUTE,0);
			animation.setDuration(150);
			animation.setFillEnabled(true);
			animation.setFillAfter(false);
			child.clearAnimation();
			child.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener()
			{
				
				@Override
				public void onAnimationStart(Animation animation)
				{
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation)
				{
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation)
				{
					
				}
			});
			// The floating bitmap is cleared and the cell unhidden so the cell itself is seen
			// landing.
			dragDrawable = null;
			setHoverPosition(INVALID_POSITION);
			invalidate();
		}
		finishDrag();
	}
	
	// handler auto scroll when dragging
	private OnScrollListener scrollListener = new OnScrollListener()
	{
		private int lastFirstItem = -1;
		private int lastVisibleCount = -1;
		private int idleScrollState;
		private int firstVisibleItem;
		private int visibleItemCount;
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			this.firstVisibleItem = firstVisibleItem;
			this.visibleItemCount = visibleItemCount;
			// On the first callback the last values are seeded with the current ones, so no change
			// is reported.
			lastFirstItem    = lastFirstItem   == -1 ? this.firstVisibleItem : lastFirstItem;
			lastVisibleCount = lastVisibleCount== -1 ? this.visibleItemCount : lastVisibleCount;
			checkFirstItemChanged();
			checkRangeChanged();
			
			lastFirstItem = firstVisibleItem;
			lastVisibleCount = visibleItemCount;
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			this.idleScrollState = scrollState;
			DragGridView.this.scrollState = scrollState;
			handleScrollIdle();
		}
		
		private void handleScrollIdle()
		{
			if (visibleItemCount > 0 && idleScrollState == OnScrollListener.SCROLL_STATE_IDLE)
			{
				// Each smoothScrollBy ends in the idle state, which calls updateAutoScroll again.
				// Scrolling repeats until the item leaves the edge or the list end is reached.
				if (dragging && needAutoScroll)
				{
					updateAutoScroll();
				}
				else if (dropPending)
				{
					dropItem();
				}
			}
		}
		
		public void checkFirstItemChanged()
		{
			if (firstVisibleItem == lastFirstItem)
			{
				return;
			}
			
			if (dragging)
			{
				if (hoverPosition != INVALID_POSITION)
				{
					updateDragTarget();
				}
			}			
		}		
		
		public void checkRangeChanged()
		{
			// Compares the end of the visible range, first + count.
			if (firstVisibleItem + visibleItemCount == lastFirstItem + lastVisibleCount)
			{
				return;
			}
			
			if (dragging)
			{
				if (hoverPosition != INVALID_POSITION)
				{
					updateDragTarget();
				}
			}
		}
	}; // end for drag auto scroll

	private void updateAutoScroll()
	{
		needAutoScroll = autoScrollIfNeeded(dragBounds);
	}
	
	/**
	 * auto scroll, while hover cover top / bottom area
	 * 
	 * @param bounds
	 */
	@SuppressLint("NewApi")
	private boolean autoScrollIfNeeded(Rect bounds)
	{
		boolean needScroll = true;
		int scrollOffset = computeVerticalScrollOffset();
		int scrollHeight = getHeight();
		int scrollExtent = computeVerticalScrollExtent();
		int scrollRange  = computeVerticalScrollRange();

		int bTop = bounds.top;
		int bHeight = bounds.height();

		// Scrolls up only when the item touches the top and content is scrolled. Scrolls down only
		// when it reaches the bottom and more content lies below.
		if (bTop <= 0 && scrollOffset > 0)
		{
			// Below API 7 nothing scrolls, but true is still returned.
			if (Build.VERSION.SDK_INT >= 7)
			{
				smoothScrollBy(-autoScrollStep, 0);
			}
		}
		else if (bTop + bHeight >= scrollHeight &&
				 scrollOffset + scrollExtent < scrollRange)
		{
			if (Build.VERSION.SDK_INT >= 7)
			{
				smoothScrollBy(autoScrollStep, 0);
			}
		}
		else
		{
			// Returning false stops the idle-driven repeat.
			needScroll = false;
		}

		return needScroll;
	}

	public interface EditActionListener
	{
		void onActionClick(int position);
	}

	/**
	 * Drag listener interface
	 */
	public interface DragReorderListener
	{
		/**
		 * Called with the old and new target positions, which may be more than one cell apart.
		 */
		void onItemMoved(int fromPosition, int toPosition);

		void onDragStarted();

		void onDragFinished();
	}

	public interface DragReorderListAdapter extends ListAdapter
	{
		/**
		 * Also checked for drop targets; targets that are not draggable are skipped and stay in
		 * place.
		 */
		boolean isItemDraggable(int position);
	}
}
