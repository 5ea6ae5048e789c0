package com.jalvebex.video.widget.framebar;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * MemoryCache keeps the thumbnails of a range of positions in a circular linked list of
 * bitmap buffers that are reused while the range moves.
 */
public class MemoryCache implements ICache, IItemOperation {
    /**
     * One node of the circular list; identifier says which position the node holds, and loaded
     * says whether its bitmap already has that position's thumbnail drawn in.
     */
    protected class ThumbLinkList {
        BaseIdentifier identifier = null;
        Bitmap bitmap = null;
        ThumbLinkList next = null;
        ThumbLinkList previous = null;
        boolean loaded = false; // true if the bitmap is effectively loaded
    }

    /**
     * findBitmap starts its lap here.
     */
    private ThumbLinkList head;
    private ThumbLinkList tail;
    /**
     * The node holding the first position of the current range; forward fills and searches start
     * here.
     */
    private ThumbLinkList cursor;
    private int capacity;
    private boolean dirty;
    private int firstIndex;
    private int lastIndex;
    private ISceneIdentifier identifier = null;

    /**
     * Does nothing while capacity is zero.
     */
    @Override
    public void updateRange(final int firstIndex, final int lastIndex) {
        if (hasCapacity()) {
            fillRange(firstIndex, lastIndex);
        }
    }

    @Override
    public BaseIdentifier findLoadedIdentifier() {
        BaseIdentifier id = null;
        if (hasCapacity()) {
            // find the first valid identifier whose bitmap has not been loaded yet
            ThumbLinkList cur = cursor;
            // Visits each node at most once, starting at cursor; returns null when every valid
            // node is loaded or there is no capacity.
            while (cur != null) {
                if (!cur.loaded && isValidIdentifier(cur.identifier)) {
                    id = cur.identifier;
                    break;
                }
                cur = cur.next;
                if (cur == cursor) {
                    break;
                }
            }
        }
        return id;
    }

    @Override
    public Bitmap getBitmap(final int index) {
        Bitmap bitmap = null;
        if (hasCapacity()) {
            bitmap = findBitmap(createIdentifier(index));
        }
        return bitmap;
    }

    @Override
    public void putBitmap(final int index, final Bitmap bitmap) {
        if (hasCapacity()) {
            // when putting a bitmap from outside the already filled range (firstIndex, lastIndex)
            // we proceed to refill the desired range and it should free the space correspondent
            // to the last added bitmap
            if (index < firstIndex) {
                // Shifts the range so it starts at index and stays within capacity. With capacity
                // 5, range 10..14 and index 8, this fills 8..12.
                fillRange(index, Math.min(lastIndex, index + capacity - 1));
            } else if (index > lastIndex) {
                // Shifts the range so it ends at index. With capacity 5, range 10..14 and index
                // 20, this fills 16..20.
                fillRange(Math.max(firstIndex, index - capacity + 1), index);
            }
            // create the desired identifier and try to find the correspondent
            // thumb from the thumb link list
            BaseIdentifier id = createIdentifier(index);
            ThumbLinkList cur = cursor;
            while (cur != null) {
                // Only a node that is not yet loaded takes the bitmap, so a second put for the
                // same position is ignored.
                if (isSameIdentifier(cur.identifier, id) && !cur.loaded && !cur.bitmap.isRecycled()) {
                    final Canvas canvas = new Canvas(cur.bitmap);
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    canvas.save(Canvas.ALL_SAVE_FLAG);
                    cur.loaded = true;
                    break;
                }
                cur = cur.next;
                // to prevent an infinite loop stop the iterating when at the end of the list
                if (cur == cursor) {
                    break;
                }
            }
        }
    }

    protected boolean hasCapacity() {
        return capacity > 0;
    }

    /**
     * Without a scene identifier the value is the Integer position, which the cast in
     * isSameIdentifier relies on.
     */
    protected BaseIdentifier createIdentifier(final int position) {
        return identifier != null ? identifier.identifierAt(position) : new BaseIdentifier(position,
                new Integer(position));
    }

    protected boolean isSameIdentifier(final BaseIdentifier identifier1,
            final BaseIdentifier identifier2) {
        // Two null identifiers count as equal; one null and one non-null do not.
        return identifier != null ? identifier.areSameIdentifiers(identifier1, identifier2)
                : (identifier1 != null && identifier2 != null ? ((Integer) identifier1.getValue()).equals(
                        identifier2.getValue()) : identifier1 == identifier2);
    }

    protected boolean isValidIdentifier(final BaseIdentifier iden) {
        // Without a scene identifier every identifier counts as valid.
        return identifier != null ? identifier.isValid(iden) : true;
    }

    /**
     * Returns a bitmap only from a loaded node whose bitmap is not recycled.
     */
    protected Bitmap findBitmap(final BaseIdentifier id) {
        Bitmap bitmap = null;
        ThumbLinkList cur = head;
        while (cur != null) {
            if (isSameIdentifier(cur.identifier, id) && cur.loaded && !cur.bitmap.isRecycled()) {
                bitmap = cur.bitmap;
                break;
            }
            cur = cur.next;
            // to prevent an infinite loop stop the iterating when we reach the beginning of the
            // linked list
            if (cur == head) {
                break;
            }
        }
        return bitmap;
    }

    protected void fillRange(final int lastFirstIndex, final int lastLastIndex) {
        // Fills forward when dirty, when the range grows past the old last index, or when the new
        // first index is not before the old one. Otherwise it fills backward.
        boolean forward = dirty || lastLastIndex > this.lastIndex
                || lastFirstIndex >= this.firstIndex;
        // A range inside the already filled one leaves the buffers untouched.
        if (dirty || this.firstIndex > lastFirstIndex || this.lastIndex < lastLastIndex) {
            // fill the image buffer using the range between the given parameters
            int firstIndex = lastFirstIndex;
            int lastIndex = lastLastIndex;
            this.firstIndex = firstIndex;
            this.lastIndex = lastIndex;
            if (forward) {
                // adjust the cursor location according the new the given parameter
                if (!dirty) {
                    ThumbLinkList cur = cursor;
                    while (cur != null) {
                        if (isSameIdentifier(cur.identifier, createIdentifier(lastFirstIndex))) {
                            cursor = cur;
                            break;
                        }
                        cur = cur.next;
                        if (cur == cursor) {
                            // After a full lap with no match, filling restarts at the node after
                            // tail, the one just past the end of the old range.
                            if (cur.identifier != null) {
                                cursor = tail.next;
                            }
                            break;
                        }
                    }
                } else {
                    cursor = tail.next;
                }
                // move foward the image buffer moving the piece of the buffer
                // that is redundant between scrolling and overwritting what must
                // be replaced
                int desiredFirstIndex = firstIndex;
                final BaseIdentifier desiredLastId = createIdentifier(lastIndex);
                BaseIdentifier desiredId = createIdentifier(desiredFirstIndex);

                ThumbLinkList cur = cursor;
                // At most one lap, so only the first capacity positions of a longer range get a
                // node.
                while (cur != null && desiredFirstIndex <= lastIndex) {
                    // test if we actually need to replace the desired position
                    if (!isSameIdentifier(cur.identifier, desiredId)) {

                        // redraw the desired position
                        cur.loaded = false;
                        // Copies a thumbnail already loaded in another node. Otherwise the node
                        // stays unloaded, and findLoadedIdentifier reports it.
                        final Bitmap nextBitmap = getBitmap(desiredFirstIndex);
                        if (nextBitmap != null) {
                            final Canvas canvas = new Canvas(cur.bitmap);
                            canvas.drawBitmap(nextBitmap, 0, 0, null);
                            canvas.save(Canvas.ALL_SAVE_FLAG);
                            cur.loaded = true;
                        }
                        cur.identifier = desiredId;
                        // the node holding the last identifier of the range becomes the tail
                        if (isSameIdentifier(desiredId, desiredLastId)) {
                            tail = cur;
                        }
                    }
                    // move the desired position to the next one
                    desiredFirstIndex++;
                    desiredId = createIdentifier(desiredFirstIndex);
                    // move to the next element
                    cur = cur.next;

                    // Break the while loop when there's no space to try to move forward
                    if (cur == cursor) {
                        break;
                    }
                }
            }
            if (!forward) {
                // adjust the tail location according the new the given parameter
                ThumbLinkList cur = tail;
                while (cur != null) {
                    if (isSameIdentifier(cur.identifier, createIdentifier(lastLastIndex))) {
                        tail = cur;
                        break;
                    }
                    cur = cur.previous;
                    if (cur == tail) {
                        // After a full lap with no match, filling restarts at the node before
                        // cursor.
                        if (cur.identifier != null) {
                            tail = cursor.previous;
                        }
                        break;
                    }
                }
                // move backwards the image buffer moving the piece of the buffer
                // that is redundant between scrolling and overwritting what must
                // be replaced
                int desiredLastIndex = lastIndex;
                final BaseIdentifier desiredFirstId = createIdentifier(firstIndex);
                BaseIdentifier desiredId = createIdentifier(desiredLastIndex);

                cur = tail;
                // At most one lap backward, so only the last capacity positions of a longer range
                // get a node.
                while (cur != null && desiredLastIndex >= firstIndex) {
                    // test if we actually need to replace the desired position
                    if (!isSameIdentifier(cur.identifier, desiredId)) {
                        // redraw the desired position
                        cur.loaded = false;
                        // Same copy-or-leave-unloaded rule as the forward fill.
                        final Bitmap nextBitmap = getBitmap(desiredLastIndex);
                        if (nextBitmap != null) {
                            final Canvas canvas = new Canvas(cur.bitmap);
                            canvas.drawBitmap(nextBitmap, 0, 0, null);
                            canvas.save(Canvas.ALL_SAVE_FLAG);
                            cur.loaded = true;
                        }
                        cur.identifier = desiredId;
                        // the node holding the first identifier of the range becomes the cursor
                        if (isSameIdentifier(desiredId, desiredFirstId)) {
                            cursor = cur;
                        }
                    }
                    // move the desired position to the previous one
                    desiredLastIndex--;
                    desiredId = createIdentifier(desiredLastIndex);
                    // move to the previous element
                    cur = cur.previous;
                    // Break the while loop when there's no space to try to move backward
                    if (cur == tail) {
                        break;
                    }
                }
            }
            // Later calls compare against the range just stored.
            dirty = false;
        }
    }
}
