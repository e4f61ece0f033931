/*
 * Hosts the crop editor. It builds a CropView from the bitmap given to setBitmap and wires eleven
 * ratio buttons, plus OK, apply and cancel, to one click listener. It reports the outcome through
 * a CropListener. The bitmap and listener must both be set before the fragment starts: onStart
 * reads the bitmap once, and the notify methods call the listener directly. A ratio button's index
 * is both the CropView mode and the highlighted button; OK and apply report the crop rectangle,
 * and cancel reports onCancel.
 */
package com.bramerel.collage.musically.grid.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import dev.photo.collage.frame.R;

public class CropFragment extends Fragment
{
    Context context;
    Activity activity;
    /**
     * Set true only in onStart, once the CropView exists. Before that, notifyCrop and notifyCancel
     * do nothing, so they never read a view that was never built.
     */
    boolean ready = false;
    Bitmap bitmap;
    CropListener listener;
    CropView cropView;
    /**
     * Indexed by mode number: buttons[i] selects CropView mode i, which is why selectButton can
     * take the same index that is passed to setMode.
     */
    Button[] buttons;

    String sourcePath;
    String sourceName;
    View.OnClickListener clickListener = new ButtonClickListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setRetainInstance(true);
        return inflater.inflate(R.layout.fragment_crop_editor, container, false);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        context = getActivity();
        this.activity = getActivity();
    }

    /**
     * Must be called before onStart() builds the CropView; the bitmap is read only at that point.
     */
    public void setBitmap(Bitmap bit)
    {
        this.bitmap = bit;
    }

    public void setListener(CropListener cl)
    {
        listener = cl;
    }

    private void notifyCancel()
    {
        if(ready)
        {
            listener.onCancel();
        }
    }

    private void notifyCrop()
    {
        if(ready)
        {
            // CropView's getters undo the display scale and multiply by the sample size, so these
            // are positions in the source bitmap, not screen pixels.
            listener.onCrop(cropView.getLeftPos(), cropView.getTopPos(), cropView.getRightPos(), cropView.getBottomPos());
        }
    }

    /**
     * Skips the ready check that notifyCancel makes, so it needs a listener already set but not a
     * started view.
     */
    public void cancelCrop()
    {
        listener.onCancel();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        sourcePath = null;
        sourceName = null;
        ready = true;

        // sourcePath is null here, so the CropView uses the supplied bitmap. A sample size of 1
        // makes the reported crop equal to pixel positions in that bitmap, and the screen size
        // sets the margins, handles and image scale.
        cropView = new CropView(context, sourcePath, getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels,
                bitmap, 1);

        RelativeLayout layout = getView().findViewById(R.id.crop_view_container);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layout.addView(cropView, lp);

        // The eleven slots and the button1 to button11 lookups must match the eleven mode cases in
        // myClickHandler and the modes 0 to 10 that CropView.setMode accepts.
        buttons = new Button[11];
        buttons[0] = getView().findViewById(R.id.button1);
        buttons[1] = getView().findViewById(R.id.button2);
        buttons[2] = getView().findViewById(R.id.button3);
        buttons[3] = getView().findViewById(R.id.button4);
        buttons[4] = getView().findViewById(R.id.button5);
        buttons[5] = getView().findViewById(R.id.button6);
        buttons[6] = getView().findViewById(R.id.button7);
        buttons[7] = getView().findViewById(R.id.button8);
        buttons[8] = getView().findViewById(R.id.button9);
        buttons[9] = getView().findViewById(R.id.button10);
        buttons[10] = getView().findViewById(R.id.button11);

        for (Button button : buttons) {
            button.setOnClickListener(clickListener);
        }

        getView().findViewById(R.id.button_ok).setOnClickListener(clickListener);
        getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);
        getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);

        selectButton(0);
        cropView.setMode(0);
    }

    public interface CropListener
    {
        void onCrop(int newLeft, int newTop, int newRight, int newBottom);
        void onCancel();
    }

    void selectButton(int index)
    {
        for (int i = 0; i < buttons.length; i++)
        {
            buttons[i].setBackgroundResource(R.drawable.crop_border);
            buttons[i].setTextColor(ContextCompat.getColor(getActivity(),R.color.black_50));
        }

        buttons[index].setBackgroundResource(R.drawable.crop_border_selected);
        buttons[index].setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
    }

    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            myClickHandler(v);
        }
    }

    /**
     * Ratio buttons break out of the switch to the end, where the mode goes to the view and the
     * button is highlighted. OK, apply, cancel and unknown ids return early, so they never change
     * the mode or the highlight. Example: button3 gives mode 2, which CropView treats as a 2:1
     * ratio, and buttons[2] is highlighted.
     */
    public void myClickHandler(View v) {
        // Gets the ID from the View param to the method
        int id = v.getId();
        int mode = 0;

        switch (id)
        {
            case R.id.button1: { mode = 0; break; }
            case R.id.button2:{mode = 1; break;}
            case R.id.button3: { mode = 2; break; }
            case R.id.button4: { mode = 3; break; }
            case R.id.button5: { mode = 4; break; }
            case R.id.button6: { mode = 5; break; }
            case R.id.button7: { mode = 6; break; }
            case R.id.button8: { mode = 7; break; }
            case R.id.button9: { mode = 8; break; }
            case R.id.button10: { mode = 9; break; }
            case R.id.button11: { mode = 10; break; }
            case R.id.button_ok: {
                notifyCrop();
                return;
            }
            case R.id.button_apply_action: {
                notifyCrop();
                return;
            }

            case R.id.button_cancel_action: {
                notifyCancel();
                return;
            }
            default:
                return;
        }

        cropView.setMode(mode);
        selectButton(mode);
    }
}
