package unnamed;

// Stand-in for appcompat's package-private DrawableContainer: draws one of its child drawables at a
// time; the children and the container's settings sit in a ContainerState that copies can share.

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.Arrays;

abstract class ContainerDrawable extends Drawable {
	private ContainerState state;
	private Drawable current;
	private int currentIndex = -1;
	private boolean mutated;

	abstract ContainerState copyConstantState();

	protected void setConstantState(ContainerState state) {
		this.state = state;
		int index = currentIndex;
		currentIndex = -1;
		current = null;
		selectDrawable(index);
	}

	/**
	 * Switches at once: the fade durations in ContainerState are kept but never played, whereas
	 * appcompat's DrawableContainer fades between children when they are set.
	 */
	boolean selectDrawable(int index) {
		Drawable next = index >= 0 && index < state.childCount ? state.children[index] : null;
		if (next == null) {
			index = -1;
		}
		if (index == currentIndex) {
			return false;
		}
		currentIndex = index;
		current = next;
		if (next != null) {
			next.setBounds(getBounds());
			next.setState(getState());
			next.setLevel(getLevel());
			next.setVisible(isVisible(), true);
		}
		invalidateSelf();
		return true;
	}

	void updateDensity(Resources res) {
		// The children keep the density they were loaded with.
	}

	@Override
	public Drawable mutate() {
		if (!mutated && super.mutate() == this) {
			ContainerState copy = copyConstantState();
			for (int i = 0; i < copy.childCount; i++) {
				copy.children[i] = copy.children[i].mutate();
			}
			setConstantState(copy);
			mutated = true;
		}
		return this;
	}

	@Override
	public ConstantState getConstantState() {
		return state;
	}

	@Override
	public void draw(Canvas canvas) {
		if (current != null) {
			current.draw(canvas);
		}
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		if (current != null) {
			current.setBounds(bounds);
		}
	}

	@Override
	protected boolean onStateChange(int[] stateSet) {
		return current != null && current.setState(stateSet);
	}

	/**
	 * Sets the alpha on every child directly and keeps none in the container. DrawableContainer
	 * instead stores it and applies it to the current child.
	 */
	@Override
	public void setAlpha(int alpha) {
		for (int i = 0; i < state.childCount; i++) {
			state.children[i].setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		for (int i = 0; i < state.childCount; i++) {
			state.children[i].setColorFilter(colorFilter);
		}
	}

	@Override
	public int getOpacity() {
		return current == null ? PixelFormat.TRANSPARENT : current.getOpacity();
	}

	abstract static class ContainerState extends ConstantState {
		int changingConfigurations;
		boolean variablePadding;
		boolean constantSize;
		boolean dither;
		int enterFadeDuration;
		int exitFadeDuration;
		private Drawable[] children;
		private int childCount;

		ContainerState(ContainerState orig, ContainerDrawable owner, Resources res) {
			if (orig == null) {
				children = new Drawable[10];
				return;
			}
			changingConfigurations = orig.changingConfigurations;
			variablePadding = orig.variablePadding;
			constantSize = orig.constantSize;
			dither = orig.dither;
			enterFadeDuration = orig.enterFadeDuration;
			exitFadeDuration = orig.exitFadeDuration;
			children = new Drawable[orig.children.length];
			childCount = orig.childCount;
			for (int i = 0; i < childCount; i++) {
				ConstantState childState = orig.children[i].getConstantState();
				children[i] = childState != null ? childState.newDrawable(res) : orig.children[i];
			}
		}

		abstract void cloneStateSets();

		int getCapacity() {
			return children.length;
		}

		int getChildCount() {
			return childCount;
		}

		int addChild(Drawable drawable) {
			if (childCount == children.length) {
				setCapacity(childCount, childCount + 10);
			}
			children[childCount] = drawable;
			return childCount++;
		}

		public void setCapacity(int oldCapacity, int capacity) {
			children = Arrays.copyOf(children, capacity);
		}

		@Override
		public int getChangingConfigurations() {
			return changingConfigurations;
		}
	}
}
