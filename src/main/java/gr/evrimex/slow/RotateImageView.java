/*
 * An ImageView that draws its drawable turned about the centre of its padded content area and
 * animates toward a target angle at 540 degrees per second. setDegree records the start angle, the
 * start time and an end time for the shorter direction, then invalidates. Each onDraw works out
 * the current angle from the elapsed animation time and invalidates again until the end time
 * passes, then snaps to the target. setDegreeInstant makes the end time equal the start time, so
 * the next draw jumps straight to the target.
 */
package gr.evrimex.slow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class RotateImageView extends ImageView {

    /**
     * Angle drawn now; setDegree also uses it as the start of the next animation.
     */
    private int currentDegree = 0;
    private int startDegree = 0;
    private int targetDegree = 0;
    private boolean clockwise = false;
    private long animStartTime = 0;
    private long animEndTime = 0;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) return;

        Rect bounds = drawable.getBounds();
        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;

        if (w == 0 || h == 0) return; // nothing to draw

        // Once currentDegree reaches targetDegree, no further invalidate is requested from here,
        // so the redraw loop stops.
        if (currentDegree != targetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < animEndTime) {
                // Elapsed milliseconds since setDegree; for example, 100 ms gives 100 * 540 / 1000
                // = 54 degrees of travel in the chosen direction.
                int deltaTime = (int) (time - animStartTime);
                // rotates at 540 degrees per second
                int degree = startDegree +
                        (clockwise ? deltaTime : -deltaTime)
                                * 540 / 1000;
                // Wraps the angle into the circle; for example, -30 % 360 is -30 in Java, and
                // adding 360 gives 330.
                degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                currentDegree = degree;
                invalidate();
            } else {
                currentDegree = targetDegree;
            }
        }

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();

        int width = getWidth() - left - right;
        int height = getHeight() - top - bottom;

        int saveCount = canvas.getSaveCount();
        canvas.translate(left + width / 2, top + height / 2);
        // Canvas.rotate turns clockwise for positive values, so the negation turns the image the
        // other way as the degree grows.
        canvas.rotate(-currentDegree);
        // Shifts back by half the drawable's own size so that the drawable's centre sits on the
        // pivot.
        canvas.translate(-w / 2, -h / 2);
        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);

    }

    public void setDegree(int degree) {
        degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
        // A repeated target returns early, so an animation already running toward it is not
        // restarted.
        if (degree == targetDegree) return;

        targetDegree = degree;
        startDegree = currentDegree;
        animStartTime = AnimationUtils.currentAnimationTimeMillis();

        // Example: current 350, target 10 gives -340, then 20, so the image turns 20 degrees
        // forward; current 10, target 350 gives 340, then -20.
        int diff = targetDegree - currentDegree;
        diff = diff >= 0 ? diff : 360 + diff; // make it in range [0, 359]

        // Make it in range [-179, 180]. That's the shortest distance to the
        // target degree.
        diff = diff > 180 ? diff - 360 : diff;

        clockwise = diff >= 0;
        // Duration uses integer division; a 90 degree turn lasts 90 * 1000 / 540 = 166 ms.
        animEndTime = animStartTime
                + Math.abs(diff) * 1000 / 540;
        invalidate();
    }
    public void setDegreeInstant(int degree) {
        degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
        if (degree == targetDegree) return;

        targetDegree = degree;
        startDegree = currentDegree;
        animStartTime = AnimationUtils.currentAnimationTimeMillis();

        int diff = targetDegree - currentDegree;
        diff = diff >= 0 ? diff : 360 + diff; // make it in range [0, 359]

        // Make it in range [-179, 180]. That's the shortest distance to the
        // target degree.
        diff = diff > 180 ? diff - 360 : diff;

        clockwise = diff >= 0;
        // The end time equals the start time, so the next onDraw sees the time already past and
        // sets currentDegree to the target.
        animEndTime = animStartTime;
        invalidate();
    }
}
