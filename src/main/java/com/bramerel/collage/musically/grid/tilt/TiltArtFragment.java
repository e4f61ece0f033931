package com.bramerel.collage.musically.grid.tilt;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import dev.photo.collage.frame.R;

/**
 * Editing screen for the tilt effect: a TiltView, three mode buttons and OK/Cancel, reported
 * through TiltCallback.
 */
public class TiltArtFragment extends Fragment {

    View.OnClickListener clickListener = new TiltClickListener();
    TiltCallback callback;
    /**
     * Slots 0, 1, 2 hold the none, radial and linear buttons, and highlightMode indexes them by
     * TiltMode.getIndex(), so both orders must match.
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
        ViewGroup viewGroup2 = (ViewGroup) layoutInflater.inflate(R.layout.fragment_tilt_art, viewGroup, false);
        Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
        // Bitmaps and settings are read only here, so setBitmaps and setSettings must run before
        // the view is created.
        this.tiltView = new TiltView(getActivity(), this.sourceBitmap, this.maskBitmap, defaultDisplay.getWidth(), defaultDisplay.getHeight(), this.settings);
        // -2 is WRAP_CONTENT and 17 is Gravity.CENTER.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        layoutParams.gravity = 17;
        ((FrameLayout) viewGroup2.findViewById(R.id.tilt_view_container)).addView(this.tiltView, layoutParams);

        Button button = (Button) viewGroup2.findViewById(R.id.tilt_button_none);
        button.setOnClickListener(this.clickListener);
        Button button2 = (Button) viewGroup2.findViewById(R.id.tilt_button_radial);
        button2.setOnClickListener(this.clickListener);
        Button button3 = (Button) viewGroup2.findViewById(R.id.tilt_button_linear);
        button3.setOnClickListener(this.clickListener);
        // Filled before any highlightMode call, which walks every slot and would hit null
        // otherwise.
        this.buttons[0] = button;
        this.buttons[1] = button2;
        this.buttons[2] = button3;

        // Prefer the settings passed in, else the view's snapshot; if neither exists, no button is
        // marked.
        if (this.settings != null) {
            highlightMode(settings.mode);
        } else {
            if (!(this.tiltView == null || this.tiltView.settings == null || this.tiltView.settings.snapshot == null)) {
                highlightMode(this.tiltView.settings.snapshot.mode);
            }
        }
        viewGroup2.findViewById(R.id.tilt_ok).setOnClickListener(this.clickListener);
        viewGroup2.findViewById(R.id.tilt_cancel).setOnClickListener(this.clickListener);
        return viewGroup2;
    }

    public void setBitmaps(Bitmap bitmap, Bitmap bitmap2) {
        this.sourceBitmap = bitmap;
        this.maskBitmap = bitmap2;
    }

    public void setSettings(TiltSettings tiltSettings) {
        this.settings = tiltSettings;
    }

    public void setCallback(TiltCallback tiltCallback) {
        this.callback = tiltCallback;
    }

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

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.tilt_button_none) {
                // Mode changes go to the view's settings, not to this fragment's settings field.
                TiltArtFragment.this.tiltView.settings.setMode(TiltSettings.TiltMode.NONE);
                TiltArtFragment.this.highlightMode(TiltSettings.TiltMode.NONE);
            } else if (id == R.id.tilt_button_radial) {
                TiltArtFragment.this.tiltView.settings.setMode(TiltSettings.TiltMode.RADIAL);
                TiltArtFragment.this.highlightMode(TiltSettings.TiltMode.RADIAL);
            } else if (id == R.id.tilt_button_linear) {
                TiltArtFragment.this.tiltView.settings.setMode(TiltSettings.TiltMode.LINEAR);
                TiltArtFragment.this.highlightMode(TiltSettings.TiltMode.LINEAR);
            } else if (id == R.id.tilt_ok) {
                // onApply receives the snapshot, not the live settings object.
                TiltArtFragment.this.callback.onApply(TiltArtFragment.this.tiltView.settings.snapshot);
            } else if (id == R.id.tilt_cancel && TiltArtFragment.this.callback != null) {
                TiltArtFragment.this.callback.onCancel();
            }
        }
    }

}
