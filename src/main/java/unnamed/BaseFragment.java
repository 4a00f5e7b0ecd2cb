package unnamed;

import android.os.Bundle;

import androidx.fragment.app.ListFragment;

/**
 * List page whose subclasses hook into creation and state saving: onCreate2 and onCreate3 run
 * after onCreate, onSaveInstanceState2 and onSaveInstanceState3 after onSaveInstanceState.
 */
public class BaseFragment extends ListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hooks run after super.onCreate, 2 before 3. savedInstanceState is null on a fresh
        // start.
        onCreate2(savedInstanceState);
        onCreate3(savedInstanceState);
    }

    public void onCreate2(Bundle savedInstanceState) {
    }

    public void onCreate3(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These run after the base state is written, so a hook's value for the same key wins.
        onSaveInstanceState2(outState);
        onSaveInstanceState3(outState);
    }

    public void onSaveInstanceState2(Bundle outState) {
    }

    public void onSaveInstanceState3(Bundle outState) {
    }
}
