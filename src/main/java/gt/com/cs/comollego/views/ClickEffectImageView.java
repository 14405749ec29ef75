/*
 * Image view that darkens its drawable while pressed and fires a click only if the finger lifts
 * inside the view. ACTION_DOWN records the bounds and applies the tint. ACTION_MOVE clears the
 * tint and marks the press as lost once the touch leaves those bounds. ACTION_UP or ACTION_CANCEL
 * clears the tint.
 */
package gt.com.cs.comollego.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ClickEffectImageView extends ImageView
{
    private Rect rect;
    /**
     * Set when the touch leaves the bounds; it blocks performClick on release and is reset on
     * every press.
     */
    boolean m_bOutOf = false;
    boolean bTouch = true;

    public ClickEffectImageView(Context context)
    {
        super(context);
    }

    /**
     * Only this constructor, the one used for XML inflation, turns off the click sound.
     */
    public ClickEffectImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setSoundEffectsEnabled(false);
    }

    public void setTouchable(boolean bTouch)
    {
        this.bTouch = bTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // With touch disabled or no drawable, events go unconsumed and no press begins.
        if (!bTouch)
            return false;

        if (getDrawable() == null)
            return false;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Darken the image while it is pressed
                getDrawable().setColorFilter(0x30000000, PorterDuff.Mode.SRC_ATOP);
                invalidate();
                // The bounds are in parent coordinates, which is why move positions below are
                // offset by getLeft and getTop.
                rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
                m_bOutOf = false;
                return true;
            }

            case MotionEvent.ACTION_UP:
            {
                getDrawable().clearColorFilter();
                invalidate();
                if (!m_bOutOf)
                    performClick();
                return true;
            }

            case MotionEvent.ACTION_CANCEL:
            {
                getDrawable().clearColorFilter();
                invalidate();
                return true;
            }

            case MotionEvent.ACTION_MOVE:
            {
                if (m_bOutOf)
                    return false;
                // Once the finger leaves the view bounds, the press no longer counts as a click
                if (!rect.contains(getLeft() + (int)event.getX(), getTop() + (int)event.getY()))
                {
                    getDrawable().clearColorFilter();
                    invalidate();
                    m_bOutOf = true;
                }
                return true;
            }
        }

        return false;
    }
}
