/*
 * Runs the text editing screen: an edit box plus a toolbar that opens the font, text color and
 * background color panels, cycles alignment and confirms. onCreateView builds a working TextItem
 * from the "text_data" argument or from defaults. The listeners apply the user's choices to that
 * item and to the edit box, so the box previews the result. Empty input is kept in the item as the
 * placeholder "Preview Text", and OK refuses that placeholder before handing the item to the
 * TextUpdateListener. A global layout listener sizes the tool panel to the height the soft
 * keyboard covers and is removed in onDestroyView.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import dev.photo.collage.frame.R;

public class TextEditFragment extends Fragment {
  /**
   * Tab values double as indexes into toolbarIcons: keyboard, font, color and background color, in
   * that order. TAB_NONE highlights the keyboard icon while every panel is closed.
   */
  static final int TAB_BG_COLOR = 3;
  static final int TAB_COLOR = 2;
  static final int TAB_FONT = 1;
  static final int TAB_NONE = 0;
  Activity activity;
  /**
   * 0 is left, 1 center, 2 right. The align button adds one, and setAlignment stores the remainder
   * mod 3, so the value stays in 0..2.
   */
  int alignment = 0;
  ImageView alignIcon;
  ImageView bgColorIcon;
  GridView backgroundColorGrid;
  /**
   * Optional; the OK handler skips the callback when none is set.
   */
  TextUpdateListener listener;
  CustomEditText editText;
  FontAdapter fontAdapter;
  ImageView fontIcon;
  GridView fontGrid;
  ImageView colorIcon;
  GridView colorGrid;
  ImageView keyboardIcon;
  View backgroundColorContainer;
  ImageView okIcon;
  /**
   * Working item that the controls edit and OK passes on; it stays null when the fragment has no
   * arguments.
   */
  TextItem textItem;
  /**
   * Filled in onCreateView; the align and OK icons are not in it, so they are never highlighted.
   */
  View[] toolbarIcons = new View[4];
  View.OnClickListener toolbarClickListener = new ToolbarClickListener();
  SeekBar.OnSeekBarChangeListener opacityListener = new OpacitySeekListener();
  /**
   * Kept so onDestroyView can remove the same listener instance that was added.
   */
  ViewTreeObserver.OnGlobalLayoutListener layoutListener;
  View colorContainer;

  void highlightTab(int tab) {
    if (this.toolbarIcons != null) {
      // All four are reset first so exactly one icon shows the pressed color; every slot must
      // already be filled by onCreateView.
      for (View icon : this.toolbarIcons)
        icon.setBackgroundResource(R.drawable.text_lib_toolbar_button_selector);
      this.toolbarIcons[tab].setBackgroundResource(R.color.text_lib_toolbar_button_bg_pressed);
    }
  }

  /**
   * Shows at most one of the three panels and highlights the matching icon; a value outside 0..3
   * changes nothing.
   */
  void showTab(int tab) {
    if (tab == TAB_NONE) {
      this.fontGrid.setVisibility(View.GONE);
      this.colorContainer.setVisibility(View.GONE);
      this.backgroundColorContainer.setVisibility(View.GONE);
      highlightTab(TAB_NONE);
      return;
    }
    if (tab == TAB_FONT) {
      this.fontGrid.setVisibility(View.VISIBLE);
      this.colorContainer.setVisibility(View.GONE);
      this.backgroundColorContainer.setVisibility(View.GONE);
      highlightTab(TAB_FONT);
      return;
    }
    if (tab == TAB_COLOR) {
      this.fontGrid.setVisibility(View.GONE);
      this.colorContainer.setVisibility(View.VISIBLE);
      this.backgroundColorContainer.setVisibility(View.GONE);
      highlightTab(TAB_COLOR);
      return;
    }
    if (tab == TAB_BG_COLOR) {
      this.fontGrid.setVisibility(View.GONE);
      this.colorContainer.setVisibility(View.GONE);
      this.backgroundColorContainer.setVisibility(View.VISIBLE);
      highlightTab(TAB_BG_COLOR);
    }
  }

  void setAlignment(int value) {
    this.alignment = value;
    // Left is the fallback, so any value other than 1 or 2 gives left alignment.
    int gravity = Gravity.LEFT;
    Paint.Align paintAlign = Paint.Align.LEFT;
    int iconRes = R.drawable.ic_text_lib_align_left;
    if (this.alignment == 1) {
      iconRes = R.drawable.ic_text_lib_align_center;
      paintAlign = Paint.Align.CENTER;
      gravity = Gravity.CENTER;
    }
    if (this.alignment == 2) {
      iconRes = R.drawable.ic_text_lib_align_right;
      paintAlign = Paint.Align.RIGHT;
      gravity = Gravity.RIGHT;
    }
    this.editText.setGravity(gravity);
    // Alignment also goes onto the item's paint, so the saved item carries it and AlignUtil can
    // read it back the next time the item is edited.
    this.textItem.paint.setTextAlign(paintAlign);
    this.alignIcon.setImageResource(iconRes);
  }

  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Opens the soft keyboard once the activity exists, in addition to the showSoftInput call made
    // at the end of onCreateView.
    if (isAdded()) {
      ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
      ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.editText, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_canvas_textiew, container, false);
    // Cached because the toolbar, font and color handlers use this reference.
    this.activity = getActivity();
    SeekBar textOpacityBar = (SeekBar) view.findViewById(R.id.seekbar_text_color_opacity);
    // Both bars share one listener, which tells them apart by view id.
    textOpacityBar.setOnSeekBarChangeListener(this.opacityListener);
    SeekBar backgroundOpacityBar = (SeekBar) view.findViewById(R.id.seekbar_text_background_color_opacity);
    backgroundOpacityBar.setOnSeekBarChangeListener(this.opacityListener);
    this.keyboardIcon = ((ImageView) view.findViewById(R.id.text_lib_keyboard));
    this.fontIcon = ((ImageView) view.findViewById(R.id.text_lib_font));
    this.colorIcon = ((ImageView) view.findViewById(R.id.text_lib_color));
    this.bgColorIcon = ((ImageView) view.findViewById(R.id.text_lib_bg_color));
    this.alignIcon = ((ImageView) view.findViewById(R.id.text_lib_align));
    this.okIcon = ((ImageView) view.findViewById(R.id.text_lib_ok));
    // The order must match the TAB_ constants, because showTab highlights toolbarIcons[tab].
    this.toolbarIcons[0] = this.keyboardIcon;
    this.toolbarIcons[1] = this.fontIcon;
    this.toolbarIcons[2] = this.colorIcon;
    this.toolbarIcons[3] = this.bgColorIcon;
    this.keyboardIcon.setOnClickListener(this.toolbarClickListener);
    this.fontIcon.setOnClickListener(this.toolbarClickListener);
    this.colorIcon.setOnClickListener(this.toolbarClickListener);
    this.bgColorIcon.setOnClickListener(this.toolbarClickListener);
    // Align and OK use the same click listener, which dispatches on the view id.
    this.alignIcon.setOnClickListener(this.toolbarClickListener);
    this.okIcon.setOnClickListener(this.toolbarClickListener);
    this.editText = ((CustomEditText) view.findViewById(R.id.text_lib_edittext));
    this.editText.setInputType(this.editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_FILTER);
    Bundle arguments = getArguments();
    // With no arguments textItem stays null, and setAlignment and the handlers that read textItem
    // need it set.
    if (arguments != null) {
      TextItem savedItem = (TextItem) arguments.getSerializable("text_data");
      // No saved item, so start from a default item sized by the myFontSize dimension.
      if (savedItem == null) {
        TextItem defaultItem = new TextItem(this.activity.getResources().getDimension(R.dimen.myFontSize));
        float width = getResources().getDisplayMetrics().widthPixels;
        float height = getResources().getDisplayMetrics().heightPixels;
        Rect bounds = new Rect();
        defaultItem.paint.getTextBounds("Preview Text", 0, "Preview Text".length(), bounds);
        // Centers the placeholder's measured width. On a 1080 px wide screen with bounds 400 px
        // wide, x = 540 - 200 = 340; y sits a third of the way down, which is 640 on a 1920 px
        // tall screen.
        defaultItem.x = (width / 2.0F - bounds.width() / 2);
        defaultItem.y = (height / 3.0F);
        this.editText.setText("");
        // The fragment edits a separate TextItem filled from defaultItem through copyFrom.
        this.textItem = new TextItem();
        this.textItem.copyFrom(defaultItem);
      } else {
        this.textItem = new TextItem();
        this.textItem.copyFrom(savedItem);
        // The placeholder is never put into the edit box, so a placeholder item opens with an
        // empty field.
        if (!this.textItem.text.equals("Preview Text"))
          this.editText.setText(this.textItem.text, TextView.BufferType.EDITABLE);
        // Restores alignment from the stored paint, which also updates the align icon and the edit
        // box gravity.
        setAlignment(AlignUtil.alignmentOf(this.textItem.paint));
        this.editText.setTextColor(this.textItem.paint.getColor());
        if (!this.textItem.text.equals("Preview Text"))
          this.editText.setText(this.textItem.text);
        // The font is reapplied to the item by name and loaded separately for the edit box; a
        // failed load leaves the box's current typeface.
        if (this.textItem.getFontName() != null) {
          this.textItem.setFont(this.textItem.getFontName(), this.activity);
          Typeface typeface = FontLoader.load(this.activity, this.textItem.getFontName());
          if (typeface != null)
            this.editText.setTypeface(typeface);
        }
        // The opacity listener is already attached, so a changed progress here runs it and
        // reapplies the stored alphas to the edit box.
        backgroundOpacityBar.setProgress(this.textItem.getBackgroundAlpha());
        textOpacityBar.setProgress(this.textItem.paint.getAlpha());
        this.editText.setBackgroundColor(this.textItem.getBackgroundColor());
      }
    }
    this.colorContainer = view.findViewById(R.id.gridViewColorContainer);
    this.backgroundColorContainer = view.findViewById(R.id.gridViewBackgroundColorContainer);
    this.fontGrid = ((GridView) view.findViewById(R.id.gridview_font));
    this.fontAdapter = new FontAdapter(this.activity, R.layout.item_row_grid, FontFiles.FONTS);
    this.fontGrid.setAdapter(this.fontAdapter);
    this.fontGrid.setOnItemClickListener(new FontItemClickListener());
    final RelativeLayout toolContainer = (RelativeLayout) view.findViewById(R.id.text_lib_container);
    final RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.text_lib_main_layout);
    // match the tool container to the height hidden by the soft keyboard
    mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
      public void onGlobalLayout() {
        int height = mainLayout.getHeight();
        Rect visibleFrame = new Rect();
        mainLayout.getWindowVisibleDisplayFrame(visibleFrame);
        // Height hidden below the visible frame: a 1800 px layout with a visible frame from 0 to
        // 1000 gives 800.
        int keyboardHeight = height - (visibleFrame.bottom - visibleFrame.top);
        // Gaps of 150 px or less are ignored. The height is set only when it differs, because
        // requestLayout causes another global layout pass that would otherwise repeat the request.
        if ((keyboardHeight > 150) && (toolContainer.getLayoutParams().height != keyboardHeight)) {
          toolContainer.getLayoutParams().height = keyboardHeight;
          toolContainer.requestLayout();
        }
      }
    });
    this.editText.requestFocus();
    // The watcher is attached only after the setText calls above, so those calls do not write into
    // textItem.text.
    this.editText.addTextChangedListener(new TextChangeWatcher());
    this.editText.setFocusableInTouchMode(true);
    // A tap in the box closes any open panel.
    this.editText.setOnTouchListener(new KeyboardTouchListener());
    InputMethodManager inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMethodManager.showSoftInput(this.editText, 0);
    this.backgroundColorGrid = ((GridView) view.findViewById(R.id.gridViewBackgroundColor));
    // Position 0 of each grid returns the value passed here, drawn as the 'none' swatch: the
    // default background color for this grid and -1 for the text color grid.
    this.backgroundColorGrid.setAdapter(new ColorAdapter(this.activity, TextItem.DEFAULT_BG_COLOR));
    this.backgroundColorGrid.setOnItemClickListener(new BackgroundColorClickListener());
    this.colorGrid = ((GridView) view.findViewById(R.id.gridViewColor));
    this.colorGrid.setAdapter(new ColorAdapter(this.activity, -1));
    this.colorGrid.setOnItemClickListener(new ColorItemClickListener());
    return view;
  }

  /**
   * Drops the typeface references and the layout listener when the view goes. The adapter has no
   * list afterwards.
   */
  public void onDestroyView() {
    // Removes the listener from the same layout it was added to in onCreateView.
    getView().findViewById(R.id.text_lib_main_layout).getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
    if (this.fontAdapter != null) {
      if (this.fontAdapter.typefaces != null) {
        for (int i = 0; i < this.fontAdapter.typefaces.size(); i++)
          this.fontAdapter.typefaces.set(i, null);
      }
      this.fontAdapter.typefaces = null;
    }
    super.onDestroyView();
  }

  public void onResume() {
    super.onResume();
    this.editText.requestFocus();
  }

  public void onStart() {
    super.onStart();
  }

  /**
   * With no listener set, OK only hides the keyboard.
   */
  public void setListener(TextUpdateListener listener) {
    this.listener = listener;
  }

  class BackgroundColorClickListener implements AdapterView.OnItemClickListener {

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // getItemAtPosition returns ColorAdapter's stored int, so position 0 yields
      // TextItem.DEFAULT_BG_COLOR. The box then shows the color read back from textItem, not the
      // raw pick.
      textItem.setBackgroundColor((Integer) backgroundColorGrid.getItemAtPosition(position));
      editText.setBackgroundColor(textItem.getBackgroundColor());
    }
  }

  class ColorItemClickListener implements AdapterView.OnItemClickListener {

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Position 0 yields -1, the first entry given to this grid's adapter. The edit box shows the
      // color only after textItem.toTextColor converts it.
      int color = (Integer) colorGrid.getItemAtPosition(position);
      editText.setTextColor(textItem.toTextColor(color));
    }
  }

  class FontItemClickListener implements AdapterView.OnItemClickListener {

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The position indexes FontFiles.FONTS, the array the FontAdapter was built from. The name
      // is stored in the item even when the typeface fails to load.
      Typeface typeface = FontLoader.load(activity, FontFiles.FONTS[position]);
      if (typeface != null)
        editText.setTypeface(typeface);
      textItem.setFont(FontFiles.FONTS[position], activity);
    }
  }

  class KeyboardTouchListener implements View.OnTouchListener {

    public boolean onTouch(View view, MotionEvent event) {
      // Only the finger-up event closes the panels. Returning false leaves the touch to the edit
      // box, so it still handles focus, cursor placement and the keyboard.
      if (event.getAction() == MotionEvent.ACTION_UP)
        showTab(TAB_NONE);
      return false;
    }
  }

  class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener {

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      int id = seekBar.getId();
      if (id == R.id.seekbar_text_color_opacity) {
        // Values outside 0..255 are ignored. The box color is read back from the paint, so it
        // includes the new alpha.
        if ((progress >= 0) && (progress <= 255)) {
          textItem.paint.setAlpha(progress);
          editText.setTextColor(textItem.paint.getColor());
        }
      } else if (id == R.id.seekbar_text_background_color_opacity && (progress >= 0) && (progress <= 255)) {
        textItem.setBackgroundAlpha(progress);
        editText.setBackgroundColor(textItem.getBackgroundColor());
      }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
  }

  class TextChangeWatcher implements TextWatcher {

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence text, int start, int before, int count) {
      String value;
      // Empty input stores the placeholder instead, so textItem.text is never empty after an edit;
      // the case-insensitive compare with "" only tests for emptiness.
      if (text.toString().compareToIgnoreCase("") != 0) {
        value = text.toString();
      } else {
        value = "Preview Text";
      }
      textItem.text = value;
    }
  }

  class ToolbarClickListener implements View.OnClickListener {

    public void onClick(View view) {
      int id = view.getId();
      int tab;
      // Font, color and background buttons hide the keyboard and fall through to showTab; the
      // other buttons return early.
      if (id == R.id.text_lib_font) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        tab = TAB_FONT;
      } else {
        if (id == R.id.text_lib_keyboard) {
          // The keyboard button closes every panel and toggles the soft keyboard.
          showTab(TAB_NONE);
          ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
          return;
        }
        if (id == R.id.text_lib_color) {
          ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
          tab = TAB_COLOR;
        } else {
          if (id == R.id.text_lib_bg_color) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
            tab = TAB_BG_COLOR;
          } else {
            if (id == R.id.text_lib_align) {
              // Example: alignment 2 becomes 3, setAlignment(0) stores 0, and the text goes back
              // to left.
              alignment = alignment + 1;
              setAlignment(alignment % 3);
              return;
            }
            if (id == R.id.text_lib_ok) {
              String text = textItem.text;
              // The placeholder in any letter case, or empty text, is refused with a toast and
              // nothing is saved, so typed text equal to "preview text" cannot be saved.
              if ((text.compareToIgnoreCase("Preview Text") == 0) || (text.length() == 0)) {
                if (activity == null)
                  activity = getActivity();
                Toast toast = Toast.makeText(activity, getString(R.string.canvas_text_enter_text), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                return;
              }
              if (text.length() == 0)
                textItem.text = "Preview Text";
              else
                textItem.text = text;
              // The listener receives the working item itself. Afterwards the keyboard is hidden,
              // and the fragment does not remove itself here.
              if (listener != null)
                listener.onTextSaved(textItem);
              ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
              return;
            }
            // Any other id does nothing.
            return;
          }
        }
      }
      showTab(tab);
    }
  }

  /**
   * Receives the edited item when OK passes the placeholder check.
   */
  public interface TextUpdateListener {
    void onTextSaved(TextItem textItem);
  }
}
