/*
 * Shows stickers in groups and lets the user pick up to maxSelection of them, then hands the picks
 * to a SelectionListener. Groups come from StickerCatalog first and then BuiltInStickers, and the
 * drawer list mirrors that order after a non-selectable header row, so list position p shows
 * stickerGroups[p - 1]. Android calls onAttach first, which sets context for onCreateView to build
 * the views and nav items. onActivityCreated then builds the grid and opens the drawer after 600
 * ms. Taps toggle selectedCount on shared Sticker objects, and selectedStickers keeps the tap
 * order until OK or menu-cancel resets both.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.catalog.StickerCatalog;

import dev.photo.collage.frame.R;

import java.util.ArrayList;
import java.util.List;

public class StickerFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Callback set by the host. Confirm receives the picked stickers in tap order, and cancel
     * fires when the menu button is pressed with the drawer open.
     */
    public static interface SelectionListener {
        public void onSelectionConfirmed(Sticker[] objects);

        public void onSelectionCancelled();
    }

    /**
     * The cap covers preselectedCount plus selectedStickers, so stickers chosen elsewhere use up
     * part of it.
     */
    final int maxSelection = 12;
    public static int defaultTab;
    View progressView;
    Context context;
    Activity activity;
    DrawerLayout drawerLayout;
    int pendingLoads = 0;
    NavItem[] navItems;
    /**
     * One row per group: external catalog groups at the low indices, built-in groups after them.
     * Built lazily by loadStickerGroups.
     */
    Sticker[][] stickerGroups;
    ListView navDrawerList;
    Animation slideInAnimation, slideOutAnimation;
    /**
     * Holds a drawer list position, which is one above the stickerGroups index because of the
     * header row. It is read from the static defaultTab when the fragment is constructed.
     */
    int currentGroup = defaultTab + 1;
    /**
     * Screen x of the toggle's right edge, and 0 until measured. onDrawerSlide uses it as the
     * distance to slide the toggle away.
     */
    int toggleRightEdge = 0;
    StickerGridAdapter gridAdapter;
    GridView gridView;
    TextView headerText;
    ImageView toggleButton;
    SelectionListener selectionListener;
    StickerFragment fragment = this;
    View.OnClickListener buttonListener;
    /**
     * Picked stickers in tap order, each at most once, because a second tap on a sticker removes
     * it.
     */
    List<Sticker> selectedStickers;
    float toggleTranslation = 0;
    /**
     * Number of stickers the host says are already chosen. It counts toward maxSelection but is
     * never part of selectedStickers.
     */
    int preselectedCount = 0;
    private LinearLayout contentLayout;

    public StickerFragment() {
        super();
        buttonListener = new ButtonClickListener();
        selectedStickers = new ArrayList<Sticker>();
    }

    /**
     * Copies source rows into stickerGroups[startIdx, endIdx), so source row k lands at startIdx +
     * k and each int is wrapped in a new Sticker. The source needs at least endIdx - startIdx
     * rows. A null source leaves the range empty.
     */
    private void fillGroups(int startIdx, int endIdx, int[][] source) {
        if (source == null) return;
        int sourceIdx = 0;
        for (int i = startIdx; i < endIdx; i++) {
            int count = source[sourceIdx].length;
            stickerGroups[i] = new Sticker[count];
            for (int j = 0; j < count; j++) {
                stickerGroups[i][j] = new Sticker(source[sourceIdx][j]);
            }
            sourceIdx++;
        }
    }

    private void setupGrid() {
        gridView = (GridView) getView().findViewById(R.id.gridView);
        if (stickerGroups == null)
            loadStickerGroups();
        gridAdapter = new StickerGridAdapter(context, stickerGroups[defaultTab], gridView);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
    }

    /**
     * With 2 catalog groups and B built-in groups the array has 2 + B rows: catalog rows at 0 and
     * 1, built-ins at 2 to B + 1. The nav list built by loadNavItems must keep the same order and
     * counts, or a drawer tap opens the wrong group.
     */
    private void loadStickerGroups() {
        int[][] externalGroups = StickerCatalog.loadGroups();
        int internalGroupCount = BuiltInStickers.groups.length;
        int externalGroupCount = (externalGroups == null) ? 0 : externalGroups.length;
        int totalGroupCount = internalGroupCount + externalGroupCount;
        stickerGroups = new Sticker[totalGroupCount][];

        fillGroups(0, externalGroupCount, externalGroups);
        fillGroups(externalGroupCount, totalGroupCount, BuiltInStickers.groups);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container.
        View inflatedView = inflater.inflate(R.layout.sticker_fragment_gallery, container, false);
        progressView = inflatedView.findViewById(R.id.progress_download);
        if (progressView != null)
            progressView.setVisibility(View.INVISIBLE);

        headerText = (TextView) inflatedView.findViewById(R.id.textView_header);
        // The zero-count string is formatted with only the cap. Later updates go through the other
        // string, with the running count put in front.
        headerText.setText(String.format(getString(R.string.sticker_items_selected_zero), maxSelection));

        ((ImageButton) inflatedView.findViewById(R.id.imb_fragment_sticker_menu)).setOnClickListener(buttonListener);

        contentLayout = ((LinearLayout) inflatedView.findViewById(R.id.grid_content_layout));
        if ("HeartCrownPhotoEditor".equals("FontStudioOverlay")) {
            contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_bar_background_font_studio_project));
        }


        ((ImageButton) inflatedView.findViewById(R.id.sticker_gallery_ok)).setOnClickListener(buttonListener);

        toggleButton = (ImageView) inflatedView.findViewById(R.id.toggle_button);
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left_galler_toggle);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left_gallery_toggle);
        slideInAnimation.setFillAfter(true);
        slideOutAnimation.setFillAfter(true);

        toggleButton.setOnTouchListener(new DrawerTouchListener());
        // Posted so the measurement runs after layout. Before that, the width is 0 and the screen
        // location is not final.
        toggleButton.post(new ComputeOffsetTask());

        loadNavItems();
        NavAdapter navAdapter = new NavAdapter(getActivity(), navItems);

        drawerLayout = (DrawerLayout) inflatedView.findViewById(R.id.layout_gallery_fragment_drawer);
        navDrawerList = (ListView) inflatedView.findViewById(R.id.sticker_nav_drawer);
        // The header is added before setAdapter and is not selectable. This shifts every item
        // position up by one, which is why the checked item is defaultTab + 1.
        navDrawerList.addHeaderView(inflater.inflate(R.layout.layout_sticker_header, null, false),
                null, false);
        navDrawerList.setAdapter(navAdapter);
        navDrawerList.setItemChecked(defaultTab + 1, true);
        navDrawerList.setOnItemClickListener(new NavItemClickListener());

        drawerLayout.setDrawerListener(new StickerDrawerListener());

        return inflatedView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // context and activity are taken here because onCreateView and loadNavItems need context
        // for strings and colors, and Android calls onAttach before onCreateView.
        context = getActivity();
        this.activity = getActivity();
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * When drawerLayout.isDrawerOpen(Gravity.LEFT) is true, every sticker count and the selection list are reset before
     * cancelling. This needs stickerGroups loaded and selectionListener set.
     */
    public void onMenuPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            for (Sticker[] group : stickerGroups) {
                for (Sticker sticker : group) {
                    sticker.selectedCount = 0;
                }
            }
            selectedStickers.clear();
            selectionListener.onSelectionCancelled();
            return;
        }
        drawerLayout.openDrawer(navDrawerList);
    }

    /**
     * Runs once per fragment, since a non-null navItems is kept. Catalog entries fill the first
     * slots and 11 fixed entries with ids 101 to 111 follow. This matches the
     * external-then-built-in order of stickerGroups.
     */
    void loadNavItems() {
        if (navItems == null) {
            NavItem[] externalGroupNav = StickerCatalog.loadNavItems(context);
            int externalCount = 0;
            if (externalGroupNav != null) {
                externalCount = externalGroupNav.length;
                // With 3 catalog entries the array has 14 slots: indexes 0 to 2 from the catalog
                // and the fixed entries at 3 to 13.
                navItems = new NavItem[externalCount + 11];
                for (int i = 0; i < externalGroupNav.length; i++)
                    navItems[i] = externalGroupNav[i];
            } else {
                navItems = new NavItem[11];
            }
            navItems[externalCount + 0] = new NavItem(context.getString(R.string.sticker_navigation_name_list_accessory),
                    R.drawable.list_accessory, 101);
            navItems[externalCount + 1] = new NavItem(context.getString(R.string.sticker_navigation_name_list_cat_face),
                    R.drawable.list_cat_face_44, 102);
            navItems[externalCount + 2] = new NavItem(context.getString(R.string.sticker_navigation_name_list_dog_face),
                    R.drawable.list_dog_face, 103);
            navItems[externalCount + 3] = new NavItem(context.getString(R.string.sticker_navigation_name_list_emoji),
                    R.drawable.list_emoji, 104);
            navItems[externalCount + 4] = new NavItem(context.getString(R.string.sticker_navigation_name_list_monster),
                    R.drawable.list_monster, 105);
            navItems[externalCount + 5] = new NavItem(context.getString(R.string.sticker_navigation_name_list_glasses),
                    R.drawable.list_glasses, 106);
            navItems[externalCount + 6] = new NavItem(context.getString(R.string.sticker_navigation_name_list_hat),
                    R.drawable.list_hat_18, 107);
            navItems[externalCount + 7] = new NavItem(context.getString(R.string.sticker_navigation_name_list_flower_crown),
                    R.drawable.list_flower_crown_17, 108);
            navItems[externalCount + 8] = new NavItem(context.getString(R.string.sticker_navigation_name_list_rainbow),
                    R.drawable.list_rainbow_05, 109);
            navItems[externalCount + 9] = new NavItem(context.getString(R.string.sticker_navigation_name_list_text),
                    R.drawable.list_text_04, 110);
            navItems[externalCount + 10] = new NavItem(context.getString(R.string.sticker_navigation_name_list_others),
                    R.drawable.list_other_48, 111);

            // Only without catalog entries does externalCount stay 0, so indexes 3, 4 and 9 are
            // the emoji, monster and text entries.
            if (externalGroupNav == null) {
                navItems[9].selected = true;
                navItems[4].selected = true;
                navItems[3].selected = true;
            }
        }
    }

    void initViews() {

    }

    /**
     * Example: a toggle at screen x 0 that is 48 px wide gives toggleRightEdge 48.
     */
    void updateToggleOffset() {
        int[] locations = new int[2];
        toggleButton.getLocationOnScreen(locations);
        toggleRightEdge = locations[0] + toggleButton.getWidth();
    }

    @Override
    public void onHiddenChanged(boolean value) {
        super.onHiddenChanged(value);
        // Runs when the fragment is shown again. It redraws the cells so their marks reflect
        // counts reset by OK or cancel while hidden. The gridView check skips calls that come
        // before setupGrid.
        if (gridView != null && !value) {
            gridAdapter.notifyDataSetChanged();
            gridView.invalidateViews();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Called by the host to report stickers already chosen. The header is updated only once
     * onCreateView has created it.
     */
    public void setSelectedCount(int i) {
        preselectedCount = i;
        if (headerText != null)
            headerText.setText(preselectedCount + selectedStickers.size() +
                    String.format(getString(R.string.sticker_items_selected), maxSelection));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupGrid needs getView(), which exists from onCreateView on, and it builds
        // stickerGroups if the drawer has not done so yet.
        setupGrid();
        initViews();

        if (drawerLayout != null) {
            // The delay lets the fragment appear before the drawer slides open on its own.
            drawerLayout.postDelayed(new OpenDrawerTask(), 600);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a new pick is blocked at the cap; unpicking still works. Example: preselectedCount
        // 4 and 8 picks make 12, so tapping an unpicked sticker shows the limit dialog and nothing
        // changes.
        if (preselectedCount + selectedStickers.size() >= maxSelection && gridAdapter.stickers[position].selectedCount == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(String.format(getString(R.string.sticker_choose_limit), maxSelection));
            builder.setPositiveButton("OK", new DialogClickListener());
            builder.create().show();
            return;
        }
        // selectedCount only ever switches between 0 and 1 here, so each tap is a toggle.
        if (gridAdapter.stickers[position].selectedCount == 0)
            gridAdapter.stickers[position].selectedCount++;
        else
            gridAdapter.stickers[position].selectedCount = 0;

        // Only the tapped cell's mark is updated, with no full notifyDataSetChanged. Other cells
        // pick up the count when getView next binds them.
        ImageView selectedIndicator = (ImageView) view.findViewById(R.id.image_view_item_selected);

        if (selectedIndicator.getVisibility() == View.INVISIBLE &&
                gridAdapter.stickers[position].selectedCount == 1) {
            selectedIndicator.setVisibility(View.VISIBLE);
        }
        if (selectedIndicator.getVisibility() == View.VISIBLE &&
                gridAdapter.stickers[position].selectedCount == 0) {
            selectedIndicator.setVisibility(View.INVISIBLE);
        }
        Sticker toRemove = gridAdapter.stickers[position];
        if (gridAdapter.stickers[position].selectedCount == 1) {
            selectedStickers.add(gridAdapter.stickers[position]);
        } else {
            // Removal matches by reference and stops at the first hit, which is the only one
            // because a sticker is added only when its count goes from 0 to 1.
            for (int i = 0; i < selectedStickers.size(); i++) {
                if (selectedStickers.get(i) == toRemove) {
                    selectedStickers.remove(i);
                    break;
                }
            }
        }
        // The int addition runs before string concatenation because evaluation goes left to right.
        // With 2 preselected and 3 picked, the text starts with 5 followed by the formatted cap.
        headerText.setText(preselectedCount + selectedStickers.size() + String.format(getString(R.string.sticker_items_selected), maxSelection));
    }

    class ComputeOffsetTask implements Runnable {

        @Override
        public void run() {
            updateToggleOffset();
        }
    }

    /**
     * Switches the grid to the tapped group. Positions count the header row, so position 1 is
     * stickerGroups[0].
     */
    class NavItemClickListener implements AdapterView.OnItemClickListener {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            drawerLayout.closeDrawer(navDrawerList);
            if ("HeartCrownPhotoEditor".equals("FontStudioOverlay")) {
                contentLayout.setBackgroundColor((position == 1) ? ContextCompat.getColor(context, R.color.sticker_bar_background_font_studio_project)
                        : ContextCompat.getColor(context, R.color.sticker_bar_background));
            }

            // Tapping the group already shown only closes the drawer, which keeps the grid's
            // scroll position.
            if (currentGroup != position) {
                if (stickerGroups == null)
                    loadStickerGroups();
                // position 0 is the list header
                gridAdapter.setStickers(stickerGroups[position - 1]);
                // A new group starts at its top, not at the previous group's scroll offset.
                gridView.smoothScrollToPosition(0);
                gridAdapter.notifyDataSetChanged();
            }


            currentGroup = position;
        }
    }

    /**
     * Every touch event on the toggle opens the drawer. Returning true consumes the event, so no
     * click handling runs on the toggle.
     */
    class DrawerTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent evt) {
            drawerLayout.openDrawer(navDrawerList);
            return true;
        }
    }

    class StickerDrawerListener extends DrawerLayout.SimpleDrawerListener {

        @Override
        public void onDrawerStateChanged(int newState) {
            if (newState == DrawerLayout.STATE_SETTLING)
                drawerLayout.isDrawerOpen(Gravity.LEFT);
        }

        @Override
        @SuppressLint("NewApi")
        public void onDrawerOpened(View drawerView) {
        }


        @Override
        @SuppressLint("NewApi")
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Measures on demand if the post from onCreateView has not run yet, or gave 0.
            if (toggleRightEdge <= 0)
                updateToggleOffset();
            // Moves the toggle left in proportion to how far open the drawer is. With
            // toggleRightEdge 48, half open gives setX(-24) and fully open gives -48, which pushes
            // a toggle at x 0 out of view.
            toggleTranslation = -slideOffset * toggleRightEdge;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                toggleButton.setX(toggleTranslation);


        }

        @Override
        @SuppressLint("NewApi")
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
        }

    }

    /**
     * Handles the drawer menu button and the OK button. OK is the only path that delivers picks
     * through onSelectionConfirmed.
     */
    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.imb_fragment_sticker_menu) {
                onMenuPressed();
            }
            if (viewId == R.id.sticker_gallery_ok) {
                // The Handler binds to the thread running onClick, the UI thread, so the delayed
                // task can change views.
                new Handler().postDelayed(new DelayedCloseTask(), 30000);
                // Every count is cleared before delivery, so the grid shows no marks the next time
                // the fragment is shown.
                for (Sticker[] group : stickerGroups) {
                    for (Sticker sticker : group) {
                        sticker.selectedCount = 0;
                    }
                }
                // Snapshots the list in tap order, because the list is cleared right after.
                int selectionIdx = 0;
                Sticker[] selectedStickerList = new Sticker[selectedStickers.size()];
                for (Sticker sticker : selectedStickers)
                    selectedStickerList[selectionIdx++] = sticker;
                selectedStickers.clear();
                // Without a listener the picks are dropped and the fragment is just hidden.
                if (selectionListener == null) {
                    getActivity().getSupportFragmentManager().beginTransaction().hide(fragment).commit();
                    return;
                } else {
                    for (Sticker sticker : selectedStickerList) {
                        if (sticker.loaded) continue;

                    }
                }
                // With loads pending nothing is delivered now. DelayedCloseTask hides the fragment
                // once its 30 s pass.
                if (pendingLoads > 0) return;
                if (progressView != null)
                    progressView.setVisibility(View.INVISIBLE);
                if (selectionListener != null) {
                    selectionListener.onSelectionConfirmed(selectedStickerList);
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().hide(fragment).commit();
                }
            }
        }

        class DelayedCloseTask implements Runnable {

            @Override
            public void run() {
                // Acts only while pendingLoads is positive, and is skipped when getActivity() returns null.
                if (pendingLoads > 0) {
                    if (progressView != null)
                        progressView.setVisibility(View.INVISIBLE);
                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().beginTransaction().hide(fragment).commit();
                    }
                }
            }

        }
    }

    class OpenDrawerTask implements Runnable {

        @Override
        public void run() {
            drawerLayout.openDrawer(navDrawerList);
        }

    }

    /**
     * The dialog's OK button needs no action, since AlertDialog dismisses itself when a button is
     * pressed.
     */
    class DialogClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

        }

    }
}
