/*
 * Keeps a ring of preallocated bitmaps, one per node, and assigns each node to one gallery
 * position, which is tracked as an identifier together with a loaded flag. setVisibleRange and
 * putBitmap move a window windowStart..windowEnd through loadRange. loadRange reuses nodes that
 * already hold a position and reassigns the rest, while firstVisible and lastVisible mark the
 * nodes at the window ends. Bitmaps are copied in by drawing onto the node's own bitmap, so
 * callers keep the bitmaps they pass. configure must run first: until then nodeCount is 0 and the
 * methods that walk the ring return early.
 */
package com.arcsoft.scenenavigator;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class MemoryCache implements ICache, IItemOperation {

	private Bitmap.Config bitmapConfig;
	private int bitmapWidth;
	private int bitmapHeight;
	private int capacity;
	/**
	 * Number of nodes in the ring; any value above 0 means configure has built the ring.
	 */
	private int nodeCount;
	/**
	 * windowStart 0 with windowEnd -1 is the empty window, so the first loadRange always assigns
	 * nodes.
	 */
	private int windowStart;
	private int windowEnd;
	/**
	 * Set by invalidateAll so the next loadRange reassigns positions even when the window already
	 * covers the requested range.
	 */
	private boolean invalidated;
	private ISceneIdentifier sceneIdentifier = null;

	/**
	 * Fixed head of the ring; walks over the whole ring start here and stop when they come back to
	 * it.
	 */
	private ThumbLinkList ring;
	private ThumbLinkList firstVisible;
	private ThumbLinkList lastVisible;
	
	/**
	 * One ring node. loaded becomes true only after pixels for its identifier have been drawn into
	 * bitmap.
	 */
	protected class ThumbLinkList {
		ThumbLinkList next;
		ThumbLinkList prev;
		Bitmap bitmap = null;
		BaseIdentifier identifier = null;
		boolean loaded = false;

		ThumbLinkList() {
		}
	};
	
	public MemoryCache() {
	}

	@Override
	public void configure(int capacity, int width, int height, Bitmap.Config config) {
		// Negative arguments are ignored and the cache keeps its previous state.
		if (capacity < 0 || width < 0 || height < 0)
			return;
		// A rebuild is skipped only when the settings match and the head bitmap is not recycled,
		// so calling configure after recycleBitmaps rebuilds the ring.
		if (this.capacity == capacity && this.bitmapWidth == width
				&& this.bitmapHeight == height && this.bitmapConfig == config
				&& (this.ring == null || !this.ring.bitmap.isRecycled()))
			return;
		this.bitmapWidth = width;
		this.bitmapHeight = height;
		this.bitmapConfig = config;

		this.windowStart = 0;
		this.windowEnd = -1;
		this.invalidated = false;

		// On the first call nodeCount is still 0, so this does nothing.
		recycleBitmaps();

		this.ring = new ThumbLinkList();
		// A single node linked to itself, so capacity 0 or 1 still yields a one-node ring.
		this.ring.next = this.ring.prev = this.ring;
		this.nodeCount = 1;
		this.firstVisible = this.lastVisible = this.ring;
		this.ring.bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
				bitmapConfig);

		this.capacity = capacity;

		// For example, capacity 10 makes nine addNode calls, giving ten nodes.
		while (this.nodeCount < this.capacity) {
			addNode();
		}
	}

	@Override
	public void setSceneIdentifier(ISceneIdentifier sceneIdentifier) {
		this.sceneIdentifier = sceneIdentifier;
	}

	@Override
	public void setVisibleRange(int from, int to) {
		if (!isConfigured())
			return;
		loadRange(from, to);
	}

	@Override
	public BaseIdentifier findUnloadedIdentifier() {
		if (!isConfigured())
			return null;

		// Starts at firstVisible, so unloaded nodes in the visible window are found before others;
		// the walk makes at most one lap of the ring.
		ThumbLinkList current = firstVisible;
		do {
			if (current == null)
				break;
			if (!current.loaded && shouldCache(current.identifier))
				return current.identifier;
			current = current.next;
		} while (current != firstVisible);
		return null;
	}
	
	@Override
	public Bitmap getBitmap(int position) {
		if (!isConfigured())
			return null;
		// Returns a bitmap only for a node that is both loaded and assigned to this position,
		// otherwise null.
		return findBitmap(identifierAt(position));
	}

	@Override
	public void putBitmap(int position, Bitmap bitmap) {
		if (!isConfigured())
			return;

		// Shifts the window to include position while keeping it at most nodeCount wide. With
		// window 20..29 and 10 nodes, position 15 loads 15..24 and position 35 loads 26..35.
		if (position < this.windowStart) {
			loadRange(position, Math.min(this.windowEnd, position + this.nodeCount - 1));
		} else if (position > this.windowEnd) {
			loadRange(Math.max(this.windowStart, position - this.nodeCount + 1),
					position);
		}

		BaseIdentifier identifier = identifierAt(position);
		ThumbLinkList current = this.firstVisible;
		do {
			if (current == null)
				break;
			// Only a node that is not yet loaded accepts a bitmap, so a second put for the same
			// position is ignored.
			if (isSameIdentifier(current.identifier, identifier) && !current.loaded && !current.bitmap.isRecycled()) {
				Canvas canvas = new Canvas(current.bitmap);
				canvas.drawBitmap(bitmap, 0, 0, null);
				canvas.save(Canvas.ALL_SAVE_FLAG);
				current.loaded = true;
				break;
			}
			current = current.next;
		} while (current != this.firstVisible);
	}

	@Override
	public void invalidateAll(boolean fullClear) {
		if (!isConfigured())
			return;

		this.invalidated = true;
		// A partial clear keeps loaded nodes and re-resolves the identifier of each unloaded node
		// for its same position.
		if (!fullClear) {
			ThumbLinkList current = this.ring;
			do {
				if (current == null)
					break;
				if (!current.loaded && current.identifier != null)
					current.identifier = identifierAt(current.identifier.getPosition());
				current = current.next;
			} while (current != this.ring);
		} else {
			// A full clear empties the window and makes every node transparent and unassigned.
			this.windowStart = 0;
			this.windowEnd = -1;
			this.firstVisible = this.ring;
			this.lastVisible = this.ring;
			ThumbLinkList current = this.ring;
			do {
				if (current == null)
					break;
				current.loaded = false;
				if (!current.bitmap.isRecycled())
					current.bitmap.eraseColor(0x0);
				current.identifier = null;
				current = current.next;
			} while(current != this.ring);
		}
	}

	@Override
	public void recycleBitmaps() {
		if (!isConfigured())
			return;
		ThumbLinkList current = this.ring;
		do {
			if (current == null)
				break;
			// Nodes stay linked after their bitmaps are recycled; only configure replaces them.
			if (current.bitmap != null && !current.bitmap.isRecycled())
				current.bitmap.recycle();
			current = current.next;
		} while (current != this.ring);
	}
	
	protected boolean isConfigured() {
		return (this.nodeCount > 0);
	}
	
	/**
	 * Without a scene identifier, the position itself, boxed as an Integer, is the identifier
	 * data.
	 */
	protected BaseIdentifier identifierAt(int position) {
		return sceneIdentifier != null ? sceneIdentifier.getIdentifier(position)
				: new BaseIdentifier(position, (Integer) position);
	}

	/**
	 * The fallback compares Integer data, treats two nulls as equal and a single null as
	 * different; it requires identifiers to carry Integer data.
	 */
	protected boolean isSameIdentifier(BaseIdentifier a, BaseIdentifier b) {
		return (sceneIdentifier != null) ? sceneIdentifier.isSameScene(a, b)
				: (a != null && b != null) ? (((Integer) a.getData()).equals(b.getData()))
						: (a == b);
	}
	
	protected boolean shouldCache(BaseIdentifier identifier) {
		return (sceneIdentifier != null) ? sceneIdentifier.isValid(identifier) : true;
	}

	/**
	 * Walks to the tail, which is the node whose next is the head, and links the new node between
	 * the tail and the head, so each call costs one walk of the ring.
	 */
	protected void addNode() {
		ThumbLinkList prev = this.ring;
		while (prev.next != this.ring)
			prev = prev.next;

		ThumbLinkList node = new ThumbLinkList();
		node.identifier = null;
		node.next = prev.next;
		this.ring.prev = node;
		prev.next = node;
		node.prev = prev;

		node.bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
				bitmapConfig);

		this.nodeCount++;
	}

	/**
	 * Searches the whole ring from the head, not just the visible window.
	 */
	protected Bitmap findBitmap(BaseIdentifier identifier) {
		ThumbLinkList current = this.ring;
		do {
			if (current == null)
				break;
			if (isSameIdentifier(current.identifier, identifier) && current.loaded && !current.bitmap.isRecycled()) {
				return current.bitmap;
			}
			current = current.next;
		} while (current != this.ring);
		return null;
	}

	// Assigns the positions start..end to ring nodes, walking forward from the
	// first visible node or backward from the last visible node.
	protected void loadRange(int start, int end) {
		boolean forward = true;
		// The walk runs backward only when the range extends earlier but not later. For example,
		// window 20..29 changing to 15..24 keeps the nodes holding 20..24 and reuses the ones
		// holding 25..29.
		if (end <= this.windowEnd && !invalidated && start < this.windowStart) {
			forward = false;
		}

		// When the window already covers start..end and nothing is invalidated, no node is
		// touched.
		if (invalidated || this.windowStart > start || this.windowEnd < end) {

			this.windowStart = start;
			this.windowEnd = end;

			ThumbLinkList current ;
			if (forward) {
				if (!invalidated) {
					// Try to search for the node which already contains
					// corresponding bitmap
					findFirst: {
						current = this.firstVisible;
						do {
							if (current == null)
								break findFirst;
							if (isSameIdentifier(current.identifier, identifierAt(start))) {
								this.firstVisible = current;
								break findFirst;
							}
							current = current.next;
						} while (current != this.firstVisible);
						// With no node holding start, the walk ends back at firstVisible. If that
						// node is assigned, new positions begin after lastVisible, so the nodes of
						// the old window are overwritten last.
						if (current.identifier != null)
							this.firstVisible = this.lastVisible.next;
					}
				} else
					this.firstVisible = this.lastVisible.next;

				BaseIdentifier identifierE = identifierAt(end);
				int position = start;
				BaseIdentifier identifier = identifierAt(position);
				current = this.firstVisible;
				do {
					if (current == null || position > end)
						break;
					// A node that already holds the position keeps its bitmap. Otherwise it takes
					// a copy of any loaded node for that position elsewhere in the ring, or stays
					// unloaded until putBitmap fills it.
					if (!isSameIdentifier(current.identifier, identifier)) {
						current.loaded = false;
						Bitmap bmp = getBitmap(position);
						if (bmp != null) {
							Canvas canvas = new Canvas(current.bitmap);
							canvas.drawBitmap(bmp, 0, 0, null);
							canvas.save(Canvas.ALL_SAVE_FLAG);
							current.loaded = true;
						}
						current.identifier = identifier;
						if (isSameIdentifier(identifier, identifierE))
							this.lastVisible = current;
					}
					position++;
					identifier = identifierAt(position);
					current = current.next;
				} while (current != this.firstVisible && position <= end);
			}
			if (!forward) {
				// Try to search for the node which already contains
				// corresponding bitmap
				current = this.lastVisible;
				do {
					if (current == null)
						break;
					if (isSameIdentifier(current.identifier, identifierAt(end))) {
						this.lastVisible = current;
						break;
					}
					current = current.prev;
					// A full lap back to lastVisible without a match. An assigned lastVisible is
					// moved to the node before firstVisible, so new positions fill the nodes
					// outside the window first.
					if (current == this.lastVisible) {
						if (current.identifier != null)
							this.lastVisible = this.firstVisible.prev;
						break;
					}
				} while (true);

				BaseIdentifier identifierB = identifierAt(start);
				int position = end;
				BaseIdentifier identifier = identifierAt(position);
				current = this.lastVisible;
				do {
					if (current == null || position < start)
						break;
					if (!isSameIdentifier(current.identifier, identifier)) {
						current.loaded = false;
						Bitmap bmp = getBitmap(position);
						if (bmp != null) {
							Canvas canvas = new Canvas(current.bitmap);
							canvas.drawBitmap(bmp, 0, 0, null);
							canvas.save(Canvas.ALL_SAVE_FLAG);
							current.loaded = true;
						}
						current.identifier = identifier;
						if (isSameIdentifier(identifier, identifierB))
							this.firstVisible = current;
					}
					position--;
					identifier = identifierAt(position);
					current = current.prev;
				} while (current != this.lastVisible && position >= start);
			}
			// Cleared only after reassignment, so an invalidated cache is rebuilt once.
			this.invalidated = false;
		}
	}	
	
}
