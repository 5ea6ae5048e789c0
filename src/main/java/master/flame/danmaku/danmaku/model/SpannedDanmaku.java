/*
 * Interface only: implementers supply the drawing and paint methods, and it declares no fields or
 * shared state.
 */
package master.flame.danmaku.danmaku.model;

import android.graphics.Canvas;
import android.text.TextPaint;

public interface SpannedDanmaku {

    void a(Canvas canvas, TextPaint paint, float dx, float dy);

    void a(TextPaint textPaint);

    boolean o();
}
