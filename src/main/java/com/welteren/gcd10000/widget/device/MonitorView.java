/*
 * Builds a paged grid of video tiles inside an activity and later switches which tiles and pages
 * are visible. createMonitors builds every page as a vertical container with two or three
 * horizontal rows. Each tile is a relative layout stacking a Monitor, an overlay, a progress bar
 * and a name label, and each view gets an ID made from a base constant plus its page or tile
 * index. The other public methods keep no references and find views again by those computed IDs.
 * So createMonitors must run first, and later calls must pass the same CHANNEL_TOTAL and
 * SCREEN_TYPE or lookups return null. viewSingle, viewMore and their older variants choose what
 * shows, fullScreenView resizes pages, and isSelectedChannel moves the highlight border.
 */
package com.welteren.gcd10000.widget.device;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.entity.ChannelVO;
import com.melnevik.smarthomexr.R;

import java.util.ArrayList;
import java.util.List;

public class MonitorView {
	/**
	 * Base of the ID scheme: page containers use MAIN_ID plus page index, so 11000 for page 0 and
	 * 11001 for page 1.
	 */
	public static final int MAIN_ID = 11000;
	/**
	 * Row IDs are spaced 100 apart, so up, down and bottom rows stay distinct only while page
	 * indexes stay below 100.
	 */
	public static final int FORMAT_UP_ID = MAIN_ID + 1000;
	public static final int FORMAT_DOWN_ID = MAIN_ID + 1100;
	public static final int FORMAT_BUTTOM_ID = MAIN_ID + 1200;
	/**
	 * Per-tile IDs are spaced 1000 apart and get the global tile index added, so tile 5's monitor
	 * is 14005; tile indexes must stay below 1000 to avoid overlap.
	 */
	public static final int MONITOR_RL_ID = MAIN_ID + 2000;
	public static final int MONITOR_ID = MAIN_ID + 3000;
	public static final int HEADER_ID = MAIN_ID + 4000;
	public static final int PROGRESSBAR_ID = MAIN_ID + 5000;
	public static final int TEXT_ID = MAIN_ID + 6000;
	/**
	 * Supplies the context for creating views and the view tree that every findViewById lookup
	 * searches.
	 */
	private Activity activity;

	public MonitorView(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Resets every page to hidden and turns zoom off on every monitor; the older show methods call
	 * it first and then make one page or tile visible again.
	 */
	private void hideAllView(int CHANNEL_TOTAL,int SCREEN_TYPE) {
		// Integer division, so leftover channels that do not fill a whole page are never visited,
		// matching how many pages createMonitors built.
		int pageCount = CHANNEL_TOTAL / SCREEN_TYPE;
		for (int y = 0; y < pageCount; y++) {
			View mainView = activity.findViewById(MAIN_ID + y);
			View upView = activity.findViewById(FORMAT_UP_ID + y);
			View downView = activity.findViewById(FORMAT_DOWN_ID + y);
			View buttomView = activity.findViewById(FORMAT_BUTTOM_ID + y);

			// Tile indexes are global, not per page: with SCREEN_TYPE 4, page 1 covers tiles 4 to
			// 7.
			for (int x = y * SCREEN_TYPE; x < (y + 1) * SCREEN_TYPE; x++) {
				View monitorRLView = activity.findViewById(MONITOR_RL_ID + x);
				Monitor monitor = (Monitor) activity.findViewById(MONITOR_ID + x);
				View headerView = activity.findViewById(HEADER_ID + x);
				View progressBar = activity.findViewById(PROGRESSBAR_ID + x);
				View textView = activity.findViewById(TEXT_ID + x);
				monitor.setVisibility(View.GONE);
				headerView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				monitorRLView.setVisibility(View.GONE);
				monitor.support_zoom = false;
			}
			upView.setVisibility(View.GONE);
			downView.setVisibility(View.GONE);
			// The bottom row is only attached to the hierarchy in the nine-tile layout; in other
			// layouts the lookup returns null, so it is only touched here.
			if(9 == SCREEN_TYPE)
				buttomView.setVisibility(View.GONE);
			mainView.setVisibility(View.GONE);
		}
	}
	/**
	 * 创建一个主要的布局容器
	 * 
	 * @param index
	 *            序号
	 * @param visibility
	 *            是否可见
	 * @return
	 */
	private LinearLayout addMainLL(int index, int visibility) {
		// Page container; its fixed height comes from a dimension resource unless fullScreenView
		// later replaces its layout params.
		LinearLayout linearLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) activity.getResources().getDimension(R.dimen.device_img_h300));
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setId(MAIN_ID + index);
		linearLayout.setVisibility(visibility);
		return linearLayout;
	}

	/**
	 * 创建一个横纵布局容器
	 * 
	 * @param index
	 *            序号
	 * @param upDown
	 *            上下系列编码
	 * @param visibility
	 *            是否可见
	 * @return
	 */
	private LinearLayout addFormatLL(int index, int upDown, int visibility) {
		// Creates one horizontal row of a page, with its ID formed from the row base ID plus the
		// page index.
		LinearLayout linearLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setVisibility(visibility);
		linearLayout.setId(upDown + index);
		return linearLayout;
	}

	/**
	 * 创建相对布局
	 * 
	 * @param index
	 *            序号
	 */
	@SuppressLint("NewApi")
	private RelativeLayout addRelative(int index, int visible) {
		// Each tile's frame; weight 1 inside a horizontal row gives tiles in a row equal width,
		// and hiding siblings lets one tile take the whole row.
		RelativeLayout relativeLayout = new RelativeLayout(activity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		relativeLayout.setLayoutParams(layoutParams);
		relativeLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
		// The one-pixel-dip padding over a white background leaves a thin white frame around the
		// monitor; a selected tile swaps this background for the border drawable.
		int dip1 = PublicFunction.dip2px(activity, 1);
		relativeLayout.setPadding(dip1, dip1, dip1, dip1);
		relativeLayout.setId(MONITOR_RL_ID + index);
		relativeLayout.setVisibility(visible);
		return relativeLayout;
	}

	/**
	 * 创建监视器
	 * 
	 * @param index
	 *            序号
	 * @param did
	 * @return
	 */
	@SuppressLint("ClickableViewAccessibility")
	private Monitor addMonitor(int index, String did, int realChannel, int visible) {
		// Creates the video view filling its tile, bound to a device id and channel; for empty
		// tiles createMonitors passes a null id and channel 0.
		Monitor monitor = new Monitor(activity, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		monitor.setLayoutParams(layoutParams);
		monitor.setId(MONITOR_ID + index);
		monitor.setVisibility(visible);
		// Zoom starts off; only the single-tile views switch it on for the shown tile.
		monitor.support_zoom = false;
		monitor.setDID(did);
		monitor.setMchannel(realChannel);
		return monitor;
	}

	/**
	 * 创建监视器外覆盖一层，隐藏布局
	 * 
	 * @param index
	 *            序号
	 * @param visibility
	 *            是否可见
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private TextView addHeaderView(int index, int visibility) {
		// Full-tile overlay drawn with the info background; viewMore shows it in place of the
		// monitor when a tile has no device id.
		TextView headerView = new TextView(activity, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		headerView.setBackground(activity.getResources().getDrawable(R.drawable.info_backgound));
		headerView.setLayoutParams(layoutParams);
		headerView.setId(HEADER_ID + index);
		headerView.setVisibility(visibility);
		return headerView;
	}

	/**
	 * 创建progressBar
	 * 
	 * @param index
	 * @return
	 */
	private ProgressBar addProgressBar(int index, int visible) {
		// Spinner of a fixed square size from resources, centered in the tile.
		ProgressBar progressBar = new ProgressBar(activity);
		int dimens = (int) activity.getResources().getDimension(
				R.dimen.progress_width_height);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				dimens, dimens);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(layoutParams);
		progressBar.setId(PROGRESSBAR_ID + index);
		progressBar.setVisibility(visible);
		return progressBar;
	}

	/**
	 * 创建名称文本
	 * 
	 * @param index
	 * @return
	 */
	private TextView addText(int index, String name, int visible) {
		// Label pinned to the tile's bottom-left corner in white text.
		TextView textView = new TextView(activity, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		textView.setLayoutParams(layoutParams);
		textView.setId(TEXT_ID + index);
		// A null name falls back to a one-based label, so tile index 0 reads Cam1; an empty name
		// string is kept as is.
		if (name == null)
			textView.setText("Cam" + (index + 1));
		else
			textView.setText(name);
		textView.setTextColor(activity.getResources().getColor(R.color.white));
		textView.setVisibility(visible);
		return textView;
	}

    /**
     * Builds every page and tile, appends each page to llMonitorList, and returns the Monitors in
     * tile-index order, so list position equals tile index. With CHANNEL_TOTAL 8 and SCREEN_TYPE 4
     * it builds two pages and returns eight monitors even if listMonitorDevice holds fewer
     * entries. Tiles past the end of listMonitorDevice get a monitor with no device id and a
     * hidden spinner. Only SCREEN_TYPE 4 and 9 place tiles into rows.
     */
    @SuppressLint("NewApi")
    public List<Monitor> createMonitors(LinearLayout llMonitorList, List<ChannelVO> listMonitorDevice, int position, int CHANNEL_TOTAL, int SCREEN_TYPE) {
        List<Monitor> listMonitors = null;
        
        int size = listMonitorDevice.size();
        // 先添加布局,不能交给添加监视器那里处理,因为容器是动态创建的,而监视器提前就放在布局当中了,所以在监视器那里是找不到的
        listMonitors = new ArrayList<Monitor>();
        
        // Same integer division as the other methods, so the page count here matches what they
        // later look up.
        int pageCount = CHANNEL_TOTAL / SCREEN_TYPE;
        for (int y = 0; y < pageCount; y++) {
            // 添加布局
            int visibility = View.VISIBLE;
            // Only the page that holds tile index position starts visible.
            if (y == position / SCREEN_TYPE) {
                // With SCREEN_TYPE 4 and position 5, only page 1 (tiles 4 to 7) gets VISIBLE and
                // every view on other pages starts GONE.
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }

            LinearLayout linearLayoutMain = addMainLL(y, visibility);
            LinearLayout linearLayoutUp = addFormatLL(y, FORMAT_UP_ID, visibility);
            LinearLayout linearLayoutDown = addFormatLL(y, FORMAT_DOWN_ID, visibility);
            LinearLayout linearLayoutButtom = addFormatLL(y, FORMAT_BUTTOM_ID, visibility);

            for (int x = y * SCREEN_TYPE; x < (y + 1) * SCREEN_TYPE; x++) {
                Monitor monitor = null;
                ProgressBar progressBar = null;

                // Every view of a tile inherits its page's visibility, so hidden pages are hidden
                // all the way down.
                RelativeLayout relativeLayout = addRelative(x, visibility);
                // The tile at position starts with the highlight border; isSelectedChannel later
                // moves it.
                if (x == position) {
                    relativeLayout.setBackground(activity.getResources().getDrawable(R.drawable.border_device_color));
                }
                String keyDataDeviceInfo = null;
                String name = null;
                int mchID = 0;
                // No ChannelVO for this tile index: its spinner stays hidden whatever the page
                // visibility, and the null id and name flow into addMonitor and addText.
                if (size <= x) {
                    progressBar = addProgressBar(x, View.GONE);
                } else { // 添加监视器
                    ChannelVO vo = listMonitorDevice.get(x);
                    keyDataDeviceInfo = vo.getDid();
                    mchID = vo.getChannel();

                    name = vo.getName();
                    progressBar = addProgressBar(x, visibility);
                }
                // A monitor is built for every tile, filled or empty, so each tile index always
                // has views at all five per-tile IDs.
                monitor = addMonitor(x, keyDataDeviceInfo, mchID, visibility);

                // Add order sets drawing order: the overlay covers the monitor, and the spinner
                // and label draw on top of both.
                relativeLayout.addView(monitor);
                relativeLayout.addView(addHeaderView(x, visibility));
                relativeLayout.addView(progressBar);
                relativeLayout.addView(addText(x, name, visibility));

                // Row is chosen from the tile's position within its page. With 4, slots 0 and 1 go
                // up and 2 and 3 down. With 9, slots 0 to 2 go up, 3 to 5 down and 6 to 8 bottom,
                // so tile 13 (slot 4) lands in page 1's down row.
                switch (SCREEN_TYPE) {
                    case 4:
                        if (x % SCREEN_TYPE < 2) {
                            linearLayoutUp.addView(relativeLayout);
                        } else linearLayoutDown.addView(relativeLayout);
                        break;
                    case 9:
                        if (x % SCREEN_TYPE < 3) {
                            linearLayoutUp.addView(relativeLayout);
                        } else if (x % SCREEN_TYPE < 6) {
                            linearLayoutDown.addView(relativeLayout);
                        } else linearLayoutButtom.addView(relativeLayout);
                        break;
                }

                if (monitor != null) {
                    listMonitors.add(monitor);
                }
            }
            // Rows are attached only after their tiles, and the bottom row only for the nine-tile
            // layout, so its ID resolves in that layout alone.
            linearLayoutMain.addView(linearLayoutUp);
            linearLayoutMain.addView(linearLayoutDown);
            if (9 == SCREEN_TYPE)
                linearLayoutMain.addView(linearLayoutButtom);

            llMonitorList.addView(linearLayoutMain);
        }
        return listMonitors;
    }

    /**
     * Shows only the tile curPosition, enlarged by hiding everything else. Its siblings and the
     * other rows of its page go GONE, so the remaining row and tile take all the space through
     * their weights. Zoom is enabled only on that tile, and overlays and labels are hidden on
     * every tile.
     */
    public void viewSingle(int curPosition, int CHANNEL_TOTAL, boolean canNext, int SCREEN_TYPE) {
        int pageCount = CHANNEL_TOTAL / SCREEN_TYPE;
        // Splits the global index into page and slot: with SCREEN_TYPE 9 and curPosition 13, page
        // 1 and slot 4, which selects the down row below.
        int curLLPosition = curPosition / SCREEN_TYPE;
        int curChannelPosition = curPosition % SCREEN_TYPE;
        for (int y = 0; y < pageCount; y++) {
            View mainView = activity.findViewById(MAIN_ID + y);
            View upView = activity.findViewById(FORMAT_UP_ID + y);
            View downView = activity.findViewById(FORMAT_DOWN_ID + y);
            View buttomView = null;
            // The bottom row is only looked up in the nine-tile layout, because it is not in the
            // hierarchy otherwise; a null buttomView then selects the two-row branch further down.
            if (9 == SCREEN_TYPE) {
                buttomView = activity.findViewById(FORMAT_BUTTOM_ID + y);
            }
            for (int x = y * SCREEN_TYPE; x < (y + 1) * SCREEN_TYPE; x++) {
                View monitorRLView = activity.findViewById(MONITOR_RL_ID + x);
                Monitor monitor = (Monitor) activity.findViewById(MONITOR_ID + x);
                View headerView = activity.findViewById(HEADER_ID + x);
                View progressBar = activity.findViewById(PROGRESSBAR_ID + x);
                View textView = activity.findViewById(TEXT_ID + x);

                if (curPosition == x) {
                    monitor.setVisibility(View.VISIBLE);
                    monitor.support_zoom = true;
                    // The shown tile's spinner follows canNext; every other spinner is hidden.
                    progressBar.setVisibility(canNext ? View.VISIBLE : View.GONE);
                    monitorRLView.setVisibility(View.VISIBLE);
                } else {
                    monitor.setVisibility(View.GONE);
                    monitorRLView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    monitor.support_zoom = false;
                }
                headerView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
            }
            if (curLLPosition == y) {
                if (buttomView != null) {
                    // Slot ranges match the row assignment in createMonitors, so the visible row
                    // is always the one holding the chosen tile.
                    if (curChannelPosition < 3) {
                        upView.setVisibility(View.VISIBLE);
                        downView.setVisibility(View.GONE);
                        buttomView.setVisibility(View.GONE);
                    } else if (curChannelPosition >= 3 && curChannelPosition < 6) {
                        upView.setVisibility(View.GONE);
                        downView.setVisibility(View.VISIBLE);
                        buttomView.setVisibility(View.GONE);
                    } else {
                        upView.setVisibility(View.GONE);
                        downView.setVisibility(View.GONE);
                        buttomView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (curChannelPosition < 2) {
                        upView.setVisibility(View.VISIBLE);
                        downView.setVisibility(View.GONE);
                    } else {
                        upView.setVisibility(View.GONE);
                        downView.setVisibility(View.VISIBLE);
                    }
                }
                mainView.setVisibility(View.VISIBLE);
            } else {
                upView.setVisibility(View.GONE);
                downView.setVisibility(View.GONE);
                if (buttomView != null) {
                    buttomView.setVisibility(View.GONE);
                }
                mainView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Older single-tile view built on hideAllView: after everything is hidden, it re-shows the
     * page, the row holding the tile, and the tile with zoom and label. The overlay stays hidden
     * from hideAllView.
     */
    @SuppressLint("NewApi")
    public void viewSingleOld(int position, int CHANNEL_TOTAL, boolean canNext, int SCREEN_TYPE) {
        hideAllView(CHANNEL_TOTAL, SCREEN_TYPE);
        // 直接展现一组布局容器
        int page = position / SCREEN_TYPE;

        // Casts assume createMonitors built these IDs; a page index past what was built yields
        // null here.
        LinearLayout mainView = (LinearLayout) activity.findViewById(MAIN_ID + page);
        int index = position % SCREEN_TYPE;
        int UP_DOWN_ID;

        // Picks the row ID base from the slot, using the same ranges as createMonitors, then adds
        // the page index at the lookup below.
        if (9 != SCREEN_TYPE) {
            UP_DOWN_ID = index < 2 ? FORMAT_UP_ID : FORMAT_DOWN_ID;
        } else {
            if (index < 3) {
                UP_DOWN_ID = FORMAT_UP_ID;
            } else if (index < 6) {
                UP_DOWN_ID = FORMAT_DOWN_ID;
            } else {
                UP_DOWN_ID = FORMAT_BUTTOM_ID;
            }
        }

        LinearLayout UpDownView = (LinearLayout) activity.findViewById(UP_DOWN_ID + page);

        RelativeLayout monitorRLView = (RelativeLayout) activity.findViewById(MONITOR_RL_ID + position);
        Monitor monitor = (Monitor) activity.findViewById(MONITOR_ID + position);
        ProgressBar progressBar = (ProgressBar) activity.findViewById(PROGRESSBAR_ID + position);
        TextView textView = (TextView) activity.findViewById(TEXT_ID + position);

        mainView.setVisibility(View.VISIBLE);
        UpDownView.setVisibility(View.VISIBLE);

        monitorRLView.setVisibility(View.VISIBLE);
        monitor.support_zoom = true;
        monitor.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);

        // A tile with no device id gets the info background bitmap passed to the monitor with its
        // tile index, and no spinner. A bound tile shows the spinner only when canNext is set,
        // otherwise it stays hidden from hideAllView.
        String keyData = monitor.getDID();
        if (keyData == null || "".equals(keyData)) {
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.info_backgound);
            monitor.updateMoreVFrame(keyData, position, bitmap);
            progressBar.setVisibility(View.GONE);
        } else {
            if (canNext)
                progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up a view by any of the base IDs plus a page or tile index, the same arithmetic the
     * other methods use.
     */
    public View findView(int ID, int index) {
        return activity.findViewById(ID + index);
    }

    /**
     * Shows every tile of the page holding value and hides all other pages. Within the shown page,
     * tiles without a device id swap the monitor for the overlay, while bound tiles show the
     * monitor and a spinner when canNext is set. Zoom is switched off only on hidden pages; tiles
     * on the shown page keep their current setting.
     */
    public void viewMore(int value, int CHANNEL_TOTAL, boolean canNext, int SCREEN_TYPE) {
        int pageCount = CHANNEL_TOTAL / SCREEN_TYPE;
        int curPage = value / SCREEN_TYPE;
        for (int y = 0; y < pageCount; y++) {
            View mainView = activity.findViewById(MAIN_ID + y);
            View upView = activity.findViewById(FORMAT_UP_ID + y);
            View downView = activity.findViewById(FORMAT_DOWN_ID + y);
            View buttomView = null;
            if (9 == SCREEN_TYPE) {
                buttomView = activity.findViewById(FORMAT_BUTTOM_ID + y);
            }

            for (int x = y * SCREEN_TYPE; x < (y + 1) * SCREEN_TYPE; x++) {
                View monitorRLView = activity.findViewById(MONITOR_RL_ID + x);
                Monitor monitor = (Monitor) activity.findViewById(MONITOR_ID + x);
                View headerView = activity.findViewById(HEADER_ID + x);
                View progressBar = activity.findViewById(PROGRESSBAR_ID + x);
                View textView = activity.findViewById(TEXT_ID + x);
                if (curPage == y) {
                    String keyData = monitor.getDID();
                    // The info background bitmap is still passed to the monitor even though the
                    // monitor itself is then hidden behind the visible overlay.
                    if (keyData == null || "".equals(keyData)) {
                        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.info_backgound);
                        monitor.updateVFrame(bitmap, true);
                        progressBar.setVisibility(View.GONE);
                        headerView.setVisibility(View.VISIBLE);
                        monitor.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(canNext ? View.VISIBLE : View.GONE);
                        headerView.setVisibility(View.GONE);
                        monitor.setVisibility(View.VISIBLE);
                    }
                    textView.setVisibility(View.VISIBLE);
                    monitorRLView.setVisibility(View.VISIBLE);
                } else {
                    monitor.setVisibility(View.GONE);
                    headerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                    monitorRLView.setVisibility(View.GONE);
                    monitor.support_zoom = false;
                }
            }

            // All rows of the chosen page are shown, undoing the single-row state viewSingle may
            // have left behind.
            if (curPage == y) {
                upView.setVisibility(View.VISIBLE);
                downView.setVisibility(View.VISIBLE);
                if (buttomView != null) {
                    buttomView.setVisibility(View.VISIBLE);
                }
                mainView.setVisibility(View.VISIBLE);
            } else {
                upView.setVisibility(View.GONE);
                downView.setVisibility(View.GONE);
                if (buttomView != null) {
                    buttomView.setVisibility(View.GONE);
                }
                mainView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Older multi-tile view: hides everything through hideAllView, then re-shows the page of
     * position, its rows, and every tile's frame, monitor and label. Unlike viewMore it keeps
     * empty tiles' monitors visible and never shows the overlay.
     */
    @SuppressLint("NewApi")
    public void viewMoreOld(int position, int CHANNEL_TOTAL, boolean canNext, int SCREEN_TYPE) {
        hideAllView(CHANNEL_TOTAL, SCREEN_TYPE);
        int page = position / SCREEN_TYPE;

        LinearLayout mainView = (LinearLayout) activity.findViewById(MAIN_ID + page);
        LinearLayout upView = (LinearLayout) activity.findViewById(FORMAT_UP_ID + page);
        LinearLayout downView = (LinearLayout) activity.findViewById(FORMAT_DOWN_ID + page);
        mainView.setVisibility(View.VISIBLE);
        upView.setVisibility(View.VISIBLE);
        downView.setVisibility(View.VISIBLE);

        if (9 == SCREEN_TYPE) {
            LinearLayout buttomView = (LinearLayout) activity.findViewById(FORMAT_BUTTOM_ID + page);
            buttomView.setVisibility(View.VISIBLE);
        }

        // Walks only the tiles of the chosen page, using the same global index range as
        // createMonitors.
        for (int x = page * SCREEN_TYPE; x < (page + 1) * SCREEN_TYPE; x++) {
            RelativeLayout monitorRLView = (RelativeLayout) activity.findViewById(MONITOR_RL_ID + x);
            Monitor monitor = (Monitor) activity.findViewById(MONITOR_ID + x);
            ProgressBar progressBar = (ProgressBar) activity.findViewById(PROGRESSBAR_ID + x);
            TextView textView = (TextView) activity.findViewById(TEXT_ID + x);

            monitorRLView.setVisibility(View.VISIBLE);
            monitor.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);

            // Empty-id tiles get the background bitmap with their tile index and no spinner; bound
            // tiles show the spinner only when canNext is set, else it stays hidden from
            // hideAllView.
            String keyData = monitor.getDID();
            if (keyData == null || "".equals(keyData)) {
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.info_backgound);
                monitor.updateMoreVFrame(keyData, x, bitmap);
                progressBar.setVisibility(View.GONE);
            } else {
                if (canNext)
                    progressBar.setVisibility(View.VISIBLE);// 显示进度圈
            }
        }
    }

    /**
     * Resizes every page container to fill its parent when full_screen is set, or back to the
     * fixed dimension height otherwise. size is divided by SCREEN_TYPE like CHANNEL_TOTAL
     * elsewhere, so callers should pass the same total to reach every page.
     */
    public void fullScreenView(int size, boolean full_screen, int SCREEN_TYPE) {
        int pageCount = size / SCREEN_TYPE;
        for (int y = 0; y < pageCount; y++) {
            LinearLayout mainView = (LinearLayout) activity.findViewById(MAIN_ID + y);
            // 设置主要布局尺寸
            int mainHeight = full_screen ? LinearLayout.LayoutParams.MATCH_PARENT : (int) activity.getResources().getDimension(R.dimen.device_img_h300);
            // New layout params replace the ones set in addMainLL, so any setting not repeated
            // here is no longer applied to the page.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mainHeight);
            mainView.setLayoutParams(layoutParams);
        }
    }

    // 对监视器选择的演示
    @SuppressLint("NewApi")
    public void isSelectedChannel(int position, int SCREEN_TYPE) {
        // Only tiles on the page holding position are touched: with SCREEN_TYPE 4 and position 6,
        // tiles 4 to 7 are updated, tile 6 gets the border and the rest turn white. Tiles on other
        // pages keep whatever background they had.
        int page = position / SCREEN_TYPE;
        for (int x = page * SCREEN_TYPE; x < (page + 1) * SCREEN_TYPE; x++) {
            RelativeLayout monitorView = (RelativeLayout) findView(MONITOR_RL_ID, x);
            // 选中的监视器显示边框背景，其余为白色
            if (x == position) {
                monitorView.setBackground(activity.getResources().getDrawable(R.drawable.border_device_color));
            } else {
                monitorView.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }
        }
    }
}
