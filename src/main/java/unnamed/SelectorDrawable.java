/*
 * Selector drawable built on ContainerDrawable. inflate reads the StateListDrawable styleable
 * attributes and each item element into a SelectorState, which keeps one state set per child
 * drawable at the same index. On each state change, the first item whose state set matches is
 * selected, falling back to one that matches the wildcard set. Constant states are copied with the
 * state-set array shared, and mutate gives a drawable its own copy of those arrays once.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import androidx.appcompat.R;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.TypedArrayUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A Drawable that shows one of several child Drawables depending on its
 * current state. It is inflated from a <code>&lt;selector></code> element whose
 * nested <code>&lt;item></code> elements each define a state set and a Drawable.
 */
class SelectorDrawable extends ContainerDrawable
{
    /**
     * Set only through setConstantState, and only when the given state is a SelectorState.
     */
    private SelectorState state;

    /**
     * Makes mutate clone the state sets at most once.
     */
    private boolean mutated;

    @Override
    ContainerState copyConstantState()
    {
        return createConstantState();
    }

    /**
     * Creates an empty SelectorDrawable.
     */
    SelectorDrawable()
    {
        // Goes through the state-and-resources constructor, which builds a fresh SelectorState
        // with an empty stateSets array of the container's capacity.
        this(null, null);
    }

    @Override protected boolean onStateChange(int[] stateSet)
    {
        boolean changed = super.onStateChange(stateSet);

        // Items are tried in order and the first match wins, so a catch-all item must come last.
        // Example: items [pressed] then [] with current state {enabled}: the first fails, the
        // empty set matches, and index 1 is selected.
        int idx = state.indexOfStateSet(stateSet);
        if (idx < 0)
        {
            idx = state.indexOfStateSet(StateSet.WILD_CARD);
        }
        if (selectDrawable(idx))
        {
            changed = true;
        }

        return changed;
    }

    public void inflate(Context context, Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws XmlPullParserException, IOException
    {
        final TypedArray array = TypedArrayUtils.obtainAttributes(resources, theme, attrs, R.styleable.StateListDrawable);
        setVisible(array.getBoolean(R.styleable.StateListDrawable_android_visible,
                true), true);
        applyAttributes(array);
        updateDensity(resources);
        array.recycle();

        parseItems(context, resources, parser, attrs, theme);

        // Selects the child for the current state once every item has been added.
        onStateChange(getState());
    }

    private void applyAttributes(TypedArray array)
    {
        final SelectorState state = this.state;
        // getChangingConfigurations on TypedArray exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            state.changingConfigurations |= array.getChangingConfigurations();
        }
        // Each attribute falls back to the value already in the state, so an absent attribute
        // leaves it unchanged.
        state.variablePadding = array.getBoolean(R.styleable.StateListDrawable_android_variablePadding,
                state.variablePadding);
        state.constantSize = array.getBoolean(R.styleable.StateListDrawable_android_constantSize,
                state.constantSize);
        state.enterFadeDuration = array.getInt(R.styleable.StateListDrawable_android_enterFadeDuration,
                state.enterFadeDuration);
        state.exitFadeDuration = array.getInt(R.styleable.StateListDrawable_android_exitFadeDuration,
                state.exitFadeDuration);
        state.dither = array.getBoolean(R.styleable.StateListDrawable_android_dither,
                state.dither);
    }

    private void parseItems(Context context, Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws XmlPullParserException, IOException
    {
        final SelectorState state = this.state;
        // Items are direct children of the selector, one level deeper than the parser's current
        // depth.
        int depth = parser.getDepth() + 1;
        int type;
        // Stops at the end of the document or at the end tag that closes the selector, whose depth
        // is below that of its items.
        while (((type = parser.next()) != XmlPullParser.END_DOCUMENT)
                && ((type != XmlPullParser.END_TAG)
                || (parser.getDepth() >= depth)))
        {
            if (type != XmlPullParser.START_TAG)
            {
                continue;
            }

            // Skips tags nested inside an item and any sibling element not named item.
            if (parser.getDepth() > depth || !parser.getName().equals("item"))
            {
                continue;
            }

            final TypedArray array = TypedArrayUtils.obtainAttributes(resources,
                    theme, attrs, R.styleable.StateListDrawableItem);

            Drawable dr = null;

            // -1 is the default when the attribute is absent; only a positive id is loaded as the
            // drawable.
            int drawableRes = array.getResourceId(R.styleable.StateListDrawableItem_android_drawable, -1);
            if (drawableRes > 0)
            {
                dr = AppCompatResources.getDrawable(context, drawableRes);
            }

            array.recycle();

            // Read from attrs before the parser moves on to any child tag, so it reflects the item
            // element.
            final int[] states = extractStateSet(attrs);

            // If we don't have a drawable yet, search for one.
            if (dr == null)
            {
                // Whitespace text is skipped; the next other event must open the child drawable
                // element, or inflation fails.
                do
                {
                    type = parser.next();
                } while (type == XmlPullParser.TEXT);

                if (type != XmlPullParser.START_TAG)
                {
                    throw new XmlPullParserException(
                            parser.getPositionDescription()
                                    + ": <item> tag requires a 'drawable' attribute or "
                                    + "child tag defining a drawable");
                }

                dr = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                      ? Drawable.createFromXmlInner(resources, parser, attrs, theme)
                      : Drawable.createFromXmlInner(resources, parser, attrs);
            }

            // Add the drawable together with its state set.
            state.addStateSet(states, dr);
        }
    }

    /**
     * Extracts a set of state from a set of attributes.
     *
     * @param attrs A list of attributes.
     * @return State set extracted from the {@code attrs}.
     */
    int[] extractStateSet(AttributeSet attrs)
    {
        final int count = attrs.getAttributeCount();
        final int[] states = new int[count];

        int j = 0;
        for (int i = 0; i < count; i++)
        {
            final int attrResId = attrs.getAttributeNameResource(i);
            // An attribute with no resource id cannot be a state and is skipped.
            if (attrResId == 0)
            {
                continue;
            }
            // id and drawable belong to the item, not to its state set.
            if (attrResId != android.R.attr.id && attrResId != android.R.attr.drawable)
            {
                // A true value adds the attribute id and false adds its negative, which requires
                // that state to be absent; state_pressed set to false gives the negated
                // state_pressed id.
                states[j++] = attrs.getAttributeBooleanValue(i, false)
                               ? attrResId
                               : -attrResId;
            }
        }

        // Trims the array to the j entries kept; with id, drawable and state_pressed attributes,
        // only one entry remains.
        return StateSet.trimStateSet(states, j);
    }

    @Override
    public Drawable mutate()
    {
        // Clones only when the container's own mutate returned this drawable.
        if (!mutated && super.mutate() == this)
        {
            state.cloneStateSets();

            mutated = true;
        }
        return this;
    }

    SelectorState createConstantState()
    {
        // The copy shares stateSets with this state until one side clones them.
        return new SelectorState(state, this, null);
    }

    @Override
    public void applyTheme(Resources.Theme theme)
    {
        super.applyTheme(theme);
        onStateChange(getState());
    }

    @Override
    protected void setConstantState(ContainerState state)
    {
        super.setConstantState(state);

        if (state instanceof SelectorState)
        {
            this.state = (SelectorState) state;
        }
    }

    SelectorDrawable(SelectorState state, Resources res)
    {
        // Works on a copy of the given state tied to this drawable and res, then selects the child
        // for the current state.
        setConstantState(new SelectorState(state, this, res));
        onStateChange(getState());
    }

    SelectorDrawable(SelectorState state)
    {
        if (state != null)
        {
            setConstantState(state);
        }
    }

    @Override
    public boolean isStateful()
    {
        return true;
    }

    static class SelectorState extends ContainerState
    {
        /**
         * Row i holds the state set of child i; rows past the child count are unused.
         */
        int[][] stateSets;

        SelectorState(SelectorState orig,
                      SelectorDrawable owner,
                      Resources res)
        {
            super(orig, owner, res);

            if (orig != null)
            {
                // Shares the original's array; mutate later clones it when needed.
                stateSets = orig.stateSets;
            }
            else
            {
                stateSets = new int[getCapacity()][];
            }
        }

        @Override
        void cloneStateSets()
        {
            final int[][] cloneStateSets = new int[stateSets.length][];
            for (int i = stateSets.length - 1; i >= 0; i--)
            {
                // Unused null rows stay null; every other row is copied.
                cloneStateSets[i] = stateSets[i] != null ? stateSets[i].clone() : null;
            }
            stateSets = cloneStateSets;
        }

        int addStateSet(int[] stateSet, Drawable drawable)
        {
            final int pos = addChild(drawable);
            // Relies on stateSets having a slot at pos, which setCapacity keeps the same length as
            // the container's capacity.
            stateSets[pos] = stateSet;
            return pos;
        }

        int indexOfStateSet(int[] stateSet)
        {
            final int[][] stateSets = this.stateSets;
            final int count = getChildCount();
            for (int i = 0; i < count; i++)
            {
                if (StateSet.stateSetMatches(stateSets[i], stateSet))
                {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public Drawable newDrawable()
        {
            return new SelectorDrawable(this, null);
        }

        @Override
        public Drawable newDrawable(Resources res)
        {
            return new SelectorDrawable(this, res);
        }

        @Override
        public void setCapacity(int oldCapacity, int capacity)
        {
            super.setCapacity(oldCapacity, capacity);

            final int[][] nStateSets = new int[capacity][];
            // Copies the existing oldCapacity rows; the new rows start as null.
            System.arraycopy(stateSets, 0, nStateSets, 0, oldCapacity);
            stateSets = nStateSets;
        }
    }
}
