/*
 * Screen fragment that shows a TiltView built from the bitmaps and settings given to it, three
 * buttons for choosing a tilt mode, and OK and cancel buttons that report to a callback.
 * setBitmaps, setSettings and setCallback must be called before the view is created, because
 * onCreateView hands sourceBitmap, maskBitmap and settings to the TiltView constructor. The mode
 * buttons change the TiltView's own settings and move the pressed highlight. OK passes that
 * settings object's snapshot to onApply.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import dev.photo.collage.frame.R;

public class TiltArtFragment extends Fragment {

    /**
     * One listener serves all five buttons and tells them apart by view id.
     */
    View.OnClickListener clickListener = new TiltClickListener();
    TiltCallback callback;
    /**
     * Filled in onCreateView in the order none, radial, linear. highlightMode indexes this array
     * with TiltMode.getIndex(), so that order must match the mode indices, and highlighting works
     * only after the view is created.
     */
    Button[] buttons = new Button[3];
    public Bitmap maskBitmap;
    public Bitmap sourceBitmap;
    TiltSettings settings;
    TiltView tiltView;

    // Resets all mode buttons and marks the one for the given mode as pressed.
    private void highlightMode(TiltSettings.TiltMode tiltMode) {
        for (Button button : buttons) {
            button.setBackgroundResource(R.drawable.selector_btn_tilt_mode);
        }
        buttons[tiltMode.getIndex()].setBackgroundResource(R.color.lib_footer_button_color_pressed);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle bundle) {
        ViewGroup view = (ViewGroup) layoutInflater.inflate(R.layout.fragment_tilt_art, viewGroup, false);
        Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
        // The display's width and height are passed as the space the TiltView can use; settings
        // may still be null at this point.
        this.tiltView = new TiltView(getActivity(), this.sourceBitmap, this.maskBitmap, defaultDisplay.getWidth(), defaultDisplay.getHeight(), this.settings);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        ((FrameLayout) view.findViewById(R.id.tilt_view_container)).addView(this.tiltView, layoutParams);

        Button noneButton = (Button) view.findViewById(R.id.tilt_button_none);
        noneButton.setOnClickListener(this.clickListener);
        Button radialButton = (Button) view.findViewById(R.id.tilt_button_radial);
        radialButton.setOnClickListener(this.clickListener);
        Button linearButton = (Button) view.findViewById(R.id.tilt_button_linear);
        linearButton.setOnClickListener(this.clickListener);
        this.buttons[0] = noneButton;
        this.buttons[1] = radialButton;
        this.buttons[2] = linearButton;

        // With no settings given, the highlight falls back to the mode in the TiltView's own
        // settings snapshot. No button is highlighted if any link in that chain is null.
        if (this.settings != null) {
            highlightMode(settings.mode);
        } else {
            if (!(this.tiltView == null || this.tiltView.settings == null || this.tiltView.settings.snapshot == null)) {
                highlightMode(this.tiltView.settings.snapshot.mode);
            }
        }
        view.findViewById(R.id.tilt_ok).setOnClickListener(this.clickListener);
        view.findViewById(R.id.tilt_cancel).setOnClickListener(this.clickListener);
        return view;
    }

    public void setBitmaps(Bitmap source, Bitmap mask) {
        this.sourceBitmap = source;
        this.maskBitmap = mask;
    }

    public void setSettings(TiltSettings tiltSettings) {
        this.settings = tiltSettings;
    }

    public void setCallback(TiltCallback tiltCallback) {
        this.callback = tiltCallback;
    }

    /**
     * Lets the host cancel from outside the button handlers; does nothing when no callback is set.
     */
    public void cancel() {
        if (this.callback != null) {
            this.callback.onCancel();
        }
    }

    public interface TiltCallback {
        void onApply(TiltSettings tiltSettings);

        void onCancel();
    }

    class TiltClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.tilt_button_none) {
                tiltView.settings.setMode(TiltSettings.TiltMode.NONE);
                highlightMode(TiltSettings.TiltMode.NONE);
            } else if (id == R.id.tilt_button_radial) {
                tiltView.settings.setMode(TiltSettings.TiltMode.RADIAL);
                highlightMode(TiltSettings.TiltMode.RADIAL);
            } else if (id == R.id.tilt_button_linear) {
                tiltView.settings.setMode(TiltSettings.TiltMode.LINEAR);
                highlightMode(TiltSettings.TiltMode.LINEAR);
            } else if (id == R.id.tilt_ok) {
                // onApply receives tiltView.settings.snapshot, the same object the fallback
                // highlight in onCreateView reads its mode from.
                callback.onApply(tiltView.settings.snapshot);
            } else if (id == R.id.tilt_cancel && callback != null) {
                callback.onCancel();
            }
        }
    }

}
