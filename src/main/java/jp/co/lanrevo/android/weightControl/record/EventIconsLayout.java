/*
 * Shows ten event icon buttons and keeps an ordered list of up to three chosen events. Clicks, and
 * callers loading saved data through setSelectedEvent(String), go through setEventIconList, which
 * edits the list and then calls setSelectedEvent() to redraw every button from it. Each button
 * carries a Holder as its tag, which links it to its drawables and Event. getSelectedEvent turns
 * the list into a slash-joined string, and destroy drops every reference, after which the redraw
 * methods can no longer run because the button list is gone.
 */
package jp.co.lanrevo.android.weightControl.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.lanrevo.android.weightControl.R;

public class EventIconsLayout extends LinearLayout implements View.OnClickListener {

	/**
	 * A default display exactly 1024 high and 600 wide picks the _1024x600 layout in the
	 * constructor; any other size uses the plain one.
	 */
	private static final int DISPLAY_HEIGHT_GALAXY_TAB = 1024;
	private static final int DISPLAY_WIDTH_GALAXY_TAB = 600;
	private final Display disp;
	/**
	 * Cap on saved events: setEventIconList refuses a fourth, and setSelectedEvent() disables the
	 * unselected buttons once three are held.
	 */
	private static final int EVENT_ICON_SELECT_MAX = 3;

	private OnEventClickListener mEventClickListener;

	public interface OnEventClickListener {
		void onEventClick(EventIconsLayout view, Event selectedEvent);
	}

	public void setOnEventClickListener(OnEventClickListener listener) {
		mEventClickListener = listener;
	}

	/**
	 * Constant names double as stored text: setSelectedEvent(String) parses them with valueOf and
	 * getSelectedEvent writes them out. None is never put in the list.
	 */
	public enum Event {
		None, Event0, Event1, Event2, Event3, Event4, Event5, Event6, Event7, Event8, Event9,
	}

	/**
	 * Ties a button id to its selected and unselected background drawables and to its Event; the
	 * constructor stores it as the button's tag so onClick can recover it.
	 */
	private static class Holder {
		public int viewId;
		public int onResId;
		public int offResId;
		public Event event;

		public Holder(int viewId, int onResId, int offResId, Event event) {
			this.viewId = viewId;
			this.onResId = onResId;
			this.offResId = offResId;
			this.event = event;
		}
	}

	private ArrayList<Holder> mButtonList;

	private Event mSelectedEvent;

	/**
	 * Chosen events in insertion order, with no duplicates, never None, and at most three. Null
	 * until the first setEventIconList call, and again after cleanEventIconList or destroy.
	 */
	private ArrayList<Event> mSelectedEventList;

	public EventIconsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		disp = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		View view = View.inflate(context, R.layout.event_icons, null);
		if (disp.getHeight() == DISPLAY_HEIGHT_GALAXY_TAB && disp.getWidth() == DISPLAY_WIDTH_GALAXY_TAB) {
			view = View.inflate(context, R.layout.event_icons_1024x600, null);
		} else {
			view = View.inflate(context, R.layout.event_icons, null);
		}
		super.addView(view, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		// Built in Event0 to Event9 order, and both redraw methods walk it, so a new icon needs an
		// entry here, a case in setSelectedEvent() and a view with that id in the inflated layout,
		// or findViewById returns null below.
		ArrayList<Holder> buttonList = new ArrayList<Holder>();
		buttonList.add(new Holder(R.id.ButtonEvent0,
				R.drawable.selector_event_icon_0,
				R.drawable.selector_event_icon_0_off,
				Event.Event0));
		buttonList.add(new Holder(R.id.ButtonEvent1,
				R.drawable.selector_event_icon_1,
				R.drawable.selector_event_icon_1_off,
				Event.Event1));
		buttonList.add(new Holder(R.id.ButtonEvent2,
				R.drawable.selector_event_icon_2,
				R.drawable.selector_event_icon_2_off,
				Event.Event2));
		buttonList.add(new Holder(R.id.ButtonEvent3,
				R.drawable.selector_event_icon_3,
				R.drawable.selector_event_icon_3_off,
				Event.Event3));
		buttonList.add(new Holder(R.id.ButtonEvent4,
				R.drawable.selector_event_icon_4,
				R.drawable.selector_event_icon_4_off,
				Event.Event4));
		buttonList.add(new Holder(R.id.ButtonEvent5,
				R.drawable.selector_event_icon_5,
				R.drawable.selector_event_icon_5_off,
				Event.Event5));
		buttonList.add(new Holder(R.id.ButtonEvent6,
				R.drawable.selector_event_icon_6,
				R.drawable.selector_event_icon_6_off,
				Event.Event6));
		buttonList.add(new Holder(R.id.ButtonEvent7,
				R.drawable.selector_event_icon_7,
				R.drawable.selector_event_icon_7_off,
				Event.Event7));
		buttonList.add(new Holder(R.id.ButtonEvent8,
				R.drawable.selector_event_icon_8,
				R.drawable.selector_event_icon_8_off,
				Event.Event8));
		buttonList.add(new Holder(R.id.ButtonEvent9,
				R.drawable.selector_event_icon_9,
				R.drawable.selector_event_icon_9_off,
				Event.Event9));
		mButtonList = buttonList;

		// findViewById searches the child added above, so this loop must come after addView.
		for (Holder holder : buttonList) {
			View button = findViewById(holder.viewId);
			button.setOnClickListener(this);
			button.setTag(holder);
		}
	}

	public void clear() {
		setEventIconList(Event.None, false);
	}

	/**
	 * Used to load a saved event name: an unknown or null name makes valueOf throw, and the
	 * resulting None adds nothing. The keep flag true means a name already in the list stays, so
	 * loading Event3 twice keeps one Event3 instead of toggling it off.
	 */
	public void setSelectedEvent(String event) {
		Event todayEvent = Event.None;
		try {
			todayEvent = Event.valueOf(event);
		}
		catch (Exception e) {
			todayEvent = Event.None;
		}
		setEventIconList(todayEvent, true);
	}

	private boolean isSavedEventIcon(Event event) {
		boolean found = false;
		for (Event savedEvent : mSelectedEventList) {
			if (savedEvent == event) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Unlike clear, this drops the whole list and paints every icon off and enabled; the next
	 * setEventIconList starts a fresh empty list.
	 */
	public void cleanEventIconList() {
		mSelectedEventList = null;
		resetSelectedEvent();
	}

	/**
	 * Acts as a toggle. With [Event1, Event4, Event7] saved and keepingInitFlg false, Event4 is
	 * removed, leaving [Event1, Event7]; Event2 is neither added, because the limit is reached,
	 * nor found, so nothing changes. With the flag true a saved event is never removed.
	 */
	public void setEventIconList(Event event, boolean keepingInitFlg) {
		if (mSelectedEventList == null) {
			mSelectedEventList = new ArrayList<Event>();
		}

		if (!isSavedEventIcon(event) && (mSelectedEventList.size() < EVENT_ICON_SELECT_MAX) && !Event.None.equals(event)) {
			// 3つ以内のイベント保持
			mSelectedEventList.add(event);
		}
		else if (!keepingInitFlg) {
			// イベントクリック時
			for (int i = 0; i < mSelectedEventList.size(); i++) {
				if (mSelectedEventList.get(i) == event) {
					// イベント解除
					mSelectedEventList.remove(i);
					break;
				}
			}
		}
		// The redraw runs even when the list did not change.
		setSelectedEvent();
	}

	public void resetSelectedEvent() {
		final ArrayList<Holder> buttonList = mButtonList;

		for (Holder holder : buttonList) {
			Button button = (Button) findViewById(holder.viewId);
			button.setBackgroundResource(holder.offResId);
			button.setEnabled(true);
		}
	}

	/**
	 * Each button starts with its off drawable. For each saved event, the button's enabled state
	 * follows the count, enabled below three and disabled at three, and a matching id switches it
	 * to the on drawable. With three saved, unselected icons end disabled while the final loop
	 * re-enables the selected ones so they can still be clicked off. With an empty list the inner
	 * loop never runs, so the enabled states are left as they were.
	 */
	public void setSelectedEvent() {
		final ArrayList<Holder> buttonList = mButtonList;
		ArrayList<Button> selectedBtnList = new ArrayList<Button>();

		for (Holder holder : buttonList) {
			Button button = (Button) findViewById(holder.viewId);
			button.setBackgroundResource(holder.offResId);

			for (Event event : mSelectedEventList) {
				// None keeps 0, which matches no button id.
				int eventBtnId = 0;
				switch (event) {
				case Event0:
					eventBtnId = R.id.ButtonEvent0;
					break;
				case Event1:
					eventBtnId = R.id.ButtonEvent1;
					break;
				case Event2:
					eventBtnId = R.id.ButtonEvent2;
					break;
				case Event3:
					eventBtnId = R.id.ButtonEvent3;
					break;
				case Event4:
					eventBtnId = R.id.ButtonEvent4;
					break;
				case Event5:
					eventBtnId = R.id.ButtonEvent5;
					break;
				case Event6:
					eventBtnId = R.id.ButtonEvent6;
					break;
				case Event7:
					eventBtnId = R.id.ButtonEvent7;
					break;
				case Event8:
					eventBtnId = R.id.ButtonEvent8;
					break;
				case Event9:
					eventBtnId = R.id.ButtonEvent9;
					break;
				default:
					break;
				}

				if (mSelectedEventList.size() < EVENT_ICON_SELECT_MAX) {
					button.setEnabled(true);
				}
				else {
					button.setEnabled(false);
				}

				if (eventBtnId == holder.viewId) {
					button.setBackgroundResource(holder.onResId);
					selectedBtnList.add(button);
				}
			}
		}

		for (Button btn : selectedBtnList) {
			btn.setEnabled(true);
		}
	}

	/**
	 * The Holder tag from the constructor names the clicked event. The else branch passes it to
	 * setEventIconList with the keep flag false, so the click adds or removes that event, and then
	 * the listener, if set, is notified.
	 */
	@Override
	public void onClick(View v) {
		final Holder holder = (Holder) v.getTag();
		if (mSelectedEvent == holder.event) {
			clear();
		}
		else {
			setEventIconList(holder.event, false);
		}

		if (mEventClickListener != null) {
			mEventClickListener.onEventClick(this, mSelectedEvent);
		}
	}

	/**
	 * Joins names with "/" in list order: [Event1, Event7] gives "Event1/Event7", and an empty
	 * list gives an empty string. A null list, before any selection or after cleanEventIconList or
	 * destroy, gives null.
	 */
	public String getSelectedEvent() {
		StringBuffer str = new StringBuffer();

		if (mSelectedEventList != null) {
			for (Iterator i = mSelectedEventList.iterator(); i.hasNext();) {
				str.append(((Event) i.next()).toString());
				if (i.hasNext()) {
					str.append("/");
				}
			}
			return str.toString();
		}
		else {
			return null;
		}
	}

	/**
	 * After this the view must not be redrawn or clicked, since both redraw methods iterate
	 * mButtonList.
	 */
	public void destroy() {
		mButtonList = null;
		mEventClickListener = null;
		mSelectedEvent = null;
		mSelectedEventList = null;
	}

}
