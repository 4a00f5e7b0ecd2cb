/*
 * Drawable that forwards drawing, bounds, state, level, alpha, filters, sizing and padding to one
 * wrapped drawable, and routes tint, hotspot and mirroring calls through DrawableCompat. It
 * installs itself as the wrapped drawable's callback, so invalidation and scheduling requests from
 * the inner drawable are re-issued as the wrapper's own and reach whatever callback the wrapper
 * has. setDrawable swaps the inner drawable and moves that callback registration.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableWrapper extends Drawable implements Drawable.Callback
{
	private Drawable drawable;


	/**
	 * The forwarding methods dereference the inner drawable without checks, so it must be non-null
	 * before any of them is called.
	 */
	public DrawableWrapper(Drawable drawable)
	{
		setDrawable(drawable);
	}


	@Override
	public void draw(Canvas canvas)
	{
		drawable.draw(canvas);
	}

	/**
	 * Keeps the inner bounds equal to the wrapper's, so drawing fills the same rectangle.
	 */
	@Override
	protected void onBoundsChange(Rect bounds)
	{
		drawable.setBounds(bounds);
	}

	@Override
	public void setChangingConfigurations(int configs)
	{
		drawable.setChangingConfigurations(configs);
	}

	@Override
	public int getChangingConfigurations()
	{
		return drawable.getChangingConfigurations();
	}

	@Override
	public void setDither(boolean dither)
	{
		drawable.setDither(dither);
	}

	@Override
	public void setFilterBitmap(boolean filter)
	{
		drawable.setFilterBitmap(filter);
	}

	@Override
	public void setAlpha(int alpha)
	{
		drawable.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{
		drawable.setColorFilter(cf);
	}

	@Override
	public boolean isStateful()
	{
		return drawable.isStateful();
	}

	@Override
	public boolean setState(int[] stateSet)
	{
		return drawable.setState(stateSet);
	}

	@Override
	public int[] getState()
	{
		return drawable.getState();
	}

	@Override
	public void jumpToCurrentState()
	{
		// Goes through DrawableCompat rather than calling the drawable directly.
		DrawableCompat.jumpToCurrentState(drawable);
	}

	@Override
	public Drawable getCurrent()
	{
		return drawable.getCurrent();
	}

	/**
	 * Non-short-circuit OR, so both the wrapper's own visibility and the inner drawable's are
	 * updated; the result is true if either changed.
	 */
	@Override
	public boolean setVisible(boolean visible, boolean restart)
	{
		return super.setVisible(visible, restart) | drawable.setVisible(visible, restart);
	}

	@Override
	public int getOpacity()
	{
		return drawable.getOpacity();
	}

	@Override
	public Region getTransparentRegion()
	{
		return drawable.getTransparentRegion();
	}

	@Override
	public int getIntrinsicWidth()
	{
		return drawable.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight()
	{
		return drawable.getIntrinsicHeight();
	}

	@Override
	public int getMinimumWidth()
	{
		return drawable.getMinimumWidth();
	}

	@Override
	public int getMinimumHeight()
	{
		return drawable.getMinimumHeight();
	}

	@Override
	public boolean getPadding(Rect padding)
	{
		return drawable.getPadding(padding);
	}

	/**
	 * An invalidation of the inner drawable becomes an invalidation of the wrapper, passed on to
	 * the wrapper's own callback.
	 */
	@Override
	public void invalidateDrawable(Drawable who)
	{
		invalidateSelf();
	}

	/**
	 * The who argument is ignored because there is only one inner drawable; the step is scheduled
	 * through the wrapper's callback.
	 */
	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when)
	{
		scheduleSelf(what, when);

	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what)
	{
		unscheduleSelf(what);
	}

	/**
	 * Reached through setLevel on the wrapper; the inner drawable's answer on whether its
	 * appearance changed is handed back to that caller.
	 */
	@Override
	protected boolean onLevelChange(int level)
	{
		return drawable.setLevel(level);
	}

	@Override
	public void setAutoMirrored(boolean mirrored)
	{
		DrawableCompat.setAutoMirrored(drawable, mirrored);
	}

	@Override
	public boolean isAutoMirrored()
	{
		return DrawableCompat.isAutoMirrored(drawable);
	}

	@Override
	public void setTint(int tintColor)
	{
		DrawableCompat.setTint(drawable, tintColor);
	}

	@Override
	public void setTintList(ColorStateList tint)
	{
		DrawableCompat.setTintList(drawable, tint);
	}

	@Override
	public void setTintMode(PorterDuff.Mode tintMode)
	{
		DrawableCompat.setTintMode(drawable, tintMode);
	}

	@Override
	public void setHotspot(float x, float y)
	{
		DrawableCompat.setHotspot(drawable, x, y);
	}

	@Override
	public void setHotspotBounds(int left, int top, int right, int bottom)
	{
		DrawableCompat.setHotspotBounds(drawable, left, top, right, bottom);
	}

	public Drawable getDrawable()
	{
		return drawable;
	}

	/**
	 * Clears the old drawable's callback first so it can no longer invalidate or schedule through
	 * this wrapper, then attaches the new one unless it is null.
	 */
	public void setDrawable(Drawable drawable)
	{
		if (this.drawable != null)
			this.drawable.setCallback(null);
		this.drawable = drawable;
		if (drawable != null) {
			drawable.setCallback(this);
		}
	}
}
