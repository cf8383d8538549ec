/*
 * Hosts an ExpandableListView in a fragment and gives it the usual list-fragment behaviour: it
 * finds the list, empty and progress views, switches between a progress indicator and the list,
 * and sets empty text. The adapter is kept in a field until a list view exists, and then
 * ensureListView or bindListView applies it. Apart from the list, setupFabMenu wires a floating
 * menu with QR-scan and new-item buttons. It counts menu openings in the activity's preferences to
 * decide when to show a tip. onDestroyView clears every looked-up view, so the next view is bound
 * again from scratch.
 */
package com.midabex.homebuh.lists;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.midabex.homebuh.AnimIds;
import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.ui.activity.BaseListActivity;
import com.midabex.homebuh.ui.activity.PremiumActivity;
import com.midabex.newhomebuh.presentation.qrcode.qreader.QReaderActivity;

import java.util.Locale;

/**
 * The child, group-expand and group-collapse callbacks have empty bodies here; bindListView
 * registers this fragment for all three on the list.
 */
public class MainMenuFragment extends TransactionListFragment2 implements View.OnCreateContextMenuListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener {

	/**
	 * Made on the thread that creates the fragment; it only ever posts or removes focusRunnable.
	 */
	final private Handler handler = new Handler();

    /**
     * Tells the list it holds a focusable view, so focus can move to it once layout has run.
     */
    final private Runnable focusRunnable = new Runnable() {

        public void run() {

            expandableListView.focusableViewAvailable(expandableListView);
        }
    };

    /**
     * Set as the plain item-click listener in ensureListView; it forwards to onItemClickHandler.
     */
    final private AdapterView.OnItemClickListener itemClickListener = (parent, v, position, id) -> {

        onItemClickHandler(parent, v, position, id);
    };

    /**
     * Outlives the view: ensureListView and bindListView reapply it to each newly found list.
     */
    ExpandableListAdapter adapter;

    ExpandableListView expandableListView;

    /**
     * Stays false until the first bindListView call; later calls reapply the stored adapter to the
     * newly found list.
     */
    boolean listBound = false;

    public ExpandableListAdapter getAdapter() {

        return adapter;
    }

    /**
     * Always null, because the adapter here is an ExpandableListAdapter held in adapter; use
     * getAdapter instead.
     */
    @Override
    public ListAdapter getListAdapter() {

        return null;
    }

	public ExpandableListView getExpandableListView() {

		ensureListView();

		return expandableListView;
	}

    @Override
    public ExpandableListView getListView() {

        ensureListView();

        return expandableListView;
    }

	/**
	 * Unlike getSelectedItemId, this skips ensureListView, so the list must already be bound.
	 */
	public long getSelectedId() {
		return expandableListView.getSelectedId();
	}

    @Override
    public long getSelectedItemId() {

        ensureListView();

        return expandableListView.getSelectedItemId();
    }

    @Override
    public int getSelectedItemPosition() {

        ensureListView();

        return expandableListView.getSelectedItemPosition();
    }

    /**
     * Returns ExpandableListView's packed position, which encodes both group and child; decode it
     * with the getPackedPosition helpers.
     */
    public long getSelectedPosition() {

        return expandableListView.getSelectedPosition();
    }

    View emptyView;

    View listContainer;

    View progressContainer;

    TextView emptyTextView;

    CharSequence emptyText;

    /**
     * True while the list container, not the progress container, is meant to be visible;
     * updateListShown uses it to skip repeated switches.
     */
    boolean listShown;

    LinearLayout tipLayout;
    TextView tipText;
    TextView tipCloseView;
    LinearLayout tipContainer;

    /**
     * Binds the list the first time it is needed: either the root view itself is the list, or the
     * list is found by id under the root. It throws when android.R.id.list is missing or is not an
     * ExpandableListView, then applies any pending adapter.
     */
    private void ensureListView() {

        // onDestroyView clears expandableListView, so the next view is looked up again.
        if (expandableListView != null) {

            return;
        }

        View root = getView();

        if (root == null) {

            return;
        }

        if (root instanceof ExpandableListView) {

            expandableListView = (ExpandableListView) root;

        } else {

            // 16711681, 16711682 and 16711683 are the ids of ListFragment's internal
            // empty text, progress container and list container views
            emptyTextView = root.findViewById(16711681);

            // When the internal empty text is absent, the layout's own android.R.id.empty view is
            // used; when it is present, it starts hidden.
            if (emptyTextView == null)

                emptyView = root.findViewById(android.R.id.empty);
            else
                emptyTextView.setVisibility(View.GONE);

            progressContainer = root.findViewById(16711682);

            listContainer = root.findViewById(16711683);

            View rawListView = root.findViewById(android.R.id.list);
            // A plain ListView with this id also fails here, because only an ExpandableListView
            // passes the check.
            if (!(rawListView instanceof ExpandableListView)) {

                if (rawListView == null) {

                    throw new RuntimeException(
                            "Your content must have a ListView whose id attribute is " +
                                    "'android.R.id.list'");
                }

                throw new RuntimeException(
                        "Content has view with id attribute 'android.R.id.list' "
                                + "that is not a ListView class");
            }

            expandableListView = (ExpandableListView) rawListView;

            if (emptyView != null) {

                expandableListView.setEmptyView(emptyView);
            } else if (emptyText != null) {

                emptyTextView.setText(emptyText);
                expandableListView.setEmptyView(emptyTextView);
            }
        }

        // Set to true before the progress branch below, so updateListShown(false, false) sees a
        // real change and switches to progress instead of returning early.
        listShown = true;

        expandableListView.setOnItemClickListener(itemClickListener);

        if (adapter != null) {

            // Clearing the field first makes setAdapter see no previous adapter; since listShown
            // is already true, no show animation starts.
            ExpandableListAdapter adapter = this.adapter;

            this.adapter = null;

            setAdapter(adapter);
        } else {

            // We are starting without an adapter, so assume we won't
            // have our data right away and start with the progress indicator.
            if (progressContainer != null) {

                updateListShown(false, false);
            }
        }

        // Posted, not run here. onDestroyView removes it, because it reads expandableListView, which is
        // null after the view is destroyed.
        handler.post(focusRunnable);
    }

    /**
     * Reads the activity's private preferences (mode 0) and defaults to 0 before the first
     * opening.
     */
    private int getOpenCount() {

        return activity.getPreferences(0).getInt(openCountKey, 0);
    }

    private final String openCountKey = "count of openings";

    /**
     * commit writes synchronously, so the next read of the count sees the new value.
     */
    @SuppressLint("ApplySharedPref")
    private void setOpenCount(int count) {

        activity.getPreferences(0).edit().putInt(openCountKey, count).commit();
    }

    Animation tipAnimation;

    /**
     * Set by a long press so that the click arriving on release does not toggle the menu; every
     * click resets it.
     */
    boolean menuLongPressed = false;

    /**
     * Does nothing unless both alwaysShowAdd and alwaysShowFab are true. It replaces addFab with
     * fabMenu only when the system locale's display country matches that of the ru_RU locale.
     */
    public void setupFabMenu(View root) {

        if(!alwaysShowAdd || !alwaysShowFab) return;

        // Compares display-country names rendered in the default locale, not country codes.
        if (((HBApp) getActivity().getApplicationContext()).getSystemLocale()

                .getDisplayCountry()

                .equals(
                        new Locale("ru", "RU")

                                .getDisplayCountry()
                )
        ) {

            addFab.setVisibility(View.INVISIBLE);
            addFab.hide();

            useFabButton = false;

            fabMenu = rootView.findViewById(ResourceIds.fab_menu);
            tipLayout = rootView.findViewById(ResourceIds.tip_layout);
            tipText = rootView.findViewById(ResourceIds.tip);
            tipCloseView = rootView.findViewById(ResourceIds.tip_close_view);
            tipContainer = rootView.findViewById(ResourceIds.tip_container);

            fabMenu.setOnMenuButtonLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {

                    // Returning false leaves the long click unconsumed, so a click still follows
                    // on release; menuLongPressed makes that click do nothing.
                    if(longClickQr) {

                        fabMenu.open(true);
                        menuLongPressed = true;
                    }

                    return false;
                }
            });

            fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {

                @SuppressLint("StringFormatInvalid")
                @Override
                public void onClick(View view) {

                    if (!menuLongPressed)

                        if (fabMenu.isOpened()) {

                            fabMenu.close(true);

                        } else {

                            // In longClickQr mode a tap goes straight to the new-item action, and
                            // the menu opens only on a long press.
                            if (longClickQr) {

                                onOptionsItemSelected(
                                        new BaseListActivity.SimpleMenuItem(
                                                2
                                        )
                                );

                            } else {

                                fabMenu.open(true);
                                int i;

                                // the tip is shown on the second and fifth opening of the menu
                                if ((i = getOpenCount()) == 1 || i == 4) {

                                    // Example: stored counts 0, 1, 2, 3, 4 on successive openings;
                                    // the tip shows when the stored count reads 1 or 4, and the
                                    // count keeps rising afterwards.
                                    setOpenCount(i + 1);
                                    tipAnimation = AnimationUtils.loadAnimation(MainMenuFragment.this.rootView.getContext(), AnimIds.fade_in);
                                    tipLayout.startAnimation(tipAnimation);
                                    tipLayout.setVisibility(View.VISIBLE);
                                    // The format string receives four string arguments in this
                                    // order.
                                    tipText.setText(String.format(getString(StringIds.fab_tip_format), getString(StringIds.fab_tip_first), getString(StringIds.fab_tip_second), getString(StringIds.fab_tip_third), getString(StringIds.fab_tip_fourth)));
                                    // The listener only hides the tip; it is set again each time
                                    // the tip is shown.
                                    tipCloseView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            tipLayout.setVisibility(View.GONE);
                                        }
                                    });
                                } else
                                    setOpenCount(i + 1);
                            }
                        }

                    menuLongPressed = false;
                }
            });

            fabMenu.setVisibility(View.VISIBLE);

            this.rootView.findViewById(ResourceIds.fab_qr_scan).

                    setOnClickListener(v -> {

                        onQrScanClick(v);
                    });

            this.rootView.findViewById(ResourceIds.fab_new_item).

                    setOnClickListener(v -> {

                        onNewItemClick(v);
                    });
        }
    }

    /**
     * Blocks a second tap from launching another activity before this fragment resumes; onResume
     * clears it.
     */
    private boolean actionStarted = false;

    private void onQrScanClick(View v) {

        if(actionStarted) return;

        actionStarted = true;

        HBApp hbApp = (HBApp) getActivity().getApplicationContext();

        // Either premium flag opens the QR reader; otherwise the premium screen opens instead.
        if (hbApp.isPremium() || hbApp.isPremiumForever())

            startActivity(

                    new Intent(getActivity(), QReaderActivity.class)
            );

        else
            startActivity(

                    new Intent(getActivity(), PremiumActivity.class)
            );

        fabMenu.close(true);
    }

    /**
     * Goes through the same SimpleMenuItem(2) path as a tap on the menu button in longClickQr
     * mode.
     */
    private void onNewItemClick(View v) {

        onOptionsItemSelected(
                new BaseListActivity.SimpleMenuItem(
                        2
                )
        );

        fabMenu.close(true);
    }

    /**
     * Looks up the list under rootView, not getView as ensureListView does. It registers the group
     * and child listeners but not the item-click listener.
     */
    public void bindListView() {

		View emptyView = rootView.findViewById(android.R.id.empty);

		expandableListView = rootView.findViewById(android.R.id.list);

		if (expandableListView == null) {
			throw new RuntimeException(
					"Your content must have a ExpandableListView whose id attribute is " +
							"'android.R.id.list'");
		}
		if (emptyView != null) {
			expandableListView.setEmptyView(emptyView);
		}

    	expandableListView.setOnChildClickListener(this);
		expandableListView.setOnGroupExpandListener(this);
		expandableListView.setOnGroupCollapseListener(this);

		// The first call skips this, leaving the adapter to ensureListView; later calls put the
		// stored adapter on the new list.
		if (listBound) {

            setAdapter(adapter);
        }

		listBound = true;
    }

    private void onItemClickHandler(AdapterView<?> parent, View v, int position, long id) {

        // The cast assumes the click came from expandableListView.
        onExpandableItemClick((ExpandableListView) parent, v, position, id);
}

	/**
	 * Empty hook for subclasses; position is the flat list position, not a group/child pair.
	 */
	public void onExpandableItemClick(ExpandableListView l, View v, int position,long id) {

	}

    @Override
    public void onDestroyView() {

        // Must come before expandableListView is cleared, or a pending focus request would run against
        // null.
        handler.removeCallbacks(focusRunnable);

        expandableListView = null;

        // Reset so the next ensureListView starts with the list shown and may switch to progress
        // again.
        listShown = false;

        listContainer = null;

        progressContainer = null;

        emptyView = null;

        emptyTextView = null;

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lets the QR or premium action start again after returning from the launched activity.
        actionStarted = false;
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ensureListView();
	}

	/**
	 * If no list exists yet, the adapter is only stored for ensureListView. On the first adapter
	 * while progress is showing, the list is revealed, with animation only when rootView is
	 * attached to a window.
	 */
	public void setAdapter(ExpandableListAdapter adapter) {

		boolean hadAdapter = this.adapter != null;

		this.adapter = adapter;

		if (expandableListView != null) {

			expandableListView.setAdapter(adapter);

			if (!listShown && !hadAdapter) {

				updateListShown(true, rootView.getWindowToken() != null);
			}
		}
	}

	@Override
	public void setEmptyText(CharSequence text) {

		ensureListView();

		if (emptyTextView == null) {

			throw new IllegalStateException("Can't be used with a custom content view");
		}

		emptyTextView.setText(text);

		if (emptyText == null) {

			expandableListView.setEmptyView(emptyTextView);
		}

		emptyText = text;
	}

	@Override
	public void setListShown(boolean shown) {
		updateListShown(shown, true);
	}

	@Override
	public void setListShownNoAnimation(boolean shown) {
		updateListShown(shown, false);
	}

	/**
	 * Returns quietly when there is no progress container or when the state is unchanged;
	 * otherwise it swaps the visibility of the progress and list containers, with optional fades.
	 */
	private void updateListShown(boolean shown, boolean animate) {

        ensureListView();

        if (progressContainer == null) { 
            return;
        }
        
        if (listShown == shown) {
            return;
        }
		
		listShown = shown;
        
        if (shown) {

            if (animate) {

                progressContainer.startAnimation(
                        AnimationUtils.loadAnimation(
                                getActivity(), 
                                android.R.anim.fade_out));

                listContainer.startAnimation(
                        AnimationUtils.loadAnimation(
                                getActivity(), 
                                android.R.anim.fade_in));
            } else {
            	
                // Stops any running fade so the visibility change below takes effect at once.
                progressContainer.clearAnimation();

                listContainer.clearAnimation();
            }
            
            progressContainer.setVisibility(View.GONE);

            listContainer.setVisibility(View.VISIBLE);
            
        } else {
        	
            if (animate) {
            	
                progressContainer.startAnimation(
                        AnimationUtils.loadAnimation(
                                getActivity(), 
                                android.R.anim.fade_in));
                
                listContainer.startAnimation(
                        AnimationUtils.loadAnimation(
                                getActivity(), 
                                android.R.anim.fade_out));
                
            } else {
            	
                // Same as above: clears running fades before progress becomes visible.
                progressContainer.clearAnimation();

                listContainer.clearAnimation();
            }
            
            progressContainer.setVisibility(View.VISIBLE);
            
            listContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSelection(int position) {

        ensureListView();
        
        // Takes a flat position across expanded groups and children.
        expandableListView.setSelection(position);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Returning false marks the click as unhandled, so the list's default handling goes on.
		return false;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		
	}
}
