package app.widget;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * DiscreteSeekBar listener with empty methods: override only what you need.
 */
public abstract class SeekBarListener implements DiscreteSeekBar.OnProgressChangeListener {

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
    }
}
