/*
 * Builds a styled alert dialog from a fixed layout, with a header, a message or list body, an
 * optional content view and up to three buttons. Builder setters only record values into one
 * AlertParams, and create() copies that state into the views of a new HundredAlertDialog and makes
 * each section visible only when it has content. The list adapters and click listeners made in
 * create() keep reading the same AlertParams object when they run rather than copies of it. A
 * single-choice list keeps one radio button checked across rows by remembering the last checked
 * button, and a multi-choice list writes each toggle back into the checkedItems array.
 */
package cn.com.prinofen.mvclip.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;

/**
 * Alert dialog with a title area, a message or list area and up to three
 * buttons, assembled through {@link Builder}.
 */
public final class HundredAlertDialog extends Dialog {

	private final LinearLayout topPanel;
	private final ImageView iconView;
	private final TextView titleView;
	private final LinearLayout contentPanel;
	private final TextView messageView;
	private final ListView listView;
	private final LinearLayout buttonPanel;
	private final Button positiveButton;
	private final Button neutralButton;
	private final Button negativeButton;
	private final View dividerView;

	protected HundredAlertDialog(Context context) {
		super(context, R.style.HundredTheme_Dialog);
		setContentView(R.layout.hundred_dialog_alert);

		this.topPanel = (LinearLayout) findViewById(R.id.hundred_dialog_linearlayout_top);
		this.iconView = (ImageView) findViewById(R.id.hundred_dialog_imageview_title_icon);
		this.titleView = (TextView) findViewById(R.id.hundred_dialog_textview_title);
		this.contentPanel = (LinearLayout) findViewById(R.id.hundred_dialog_linearlayout_middle);
		this.messageView = (TextView) findViewById(R.id.hundred_dialog_textview_middle);
		this.listView = (ListView) findViewById(R.id.hundred_dialog_listview_middle);
		this.buttonPanel = (LinearLayout) findViewById(R.id.hundred_dialog_linearlayout_bottom);
		// The left button is wired as negative and the right one as positive; create() depends on
		// this mapping.
		this.negativeButton = (Button) findViewById(R.id.hundred_dialog_button_left);
		this.neutralButton = (Button) findViewById(R.id.hundred_dialog_button_middle);
		this.positiveButton = (Button) findViewById(R.id.hundred_dialog_button_right);
		this.dividerView = findViewById(R.id.hundred_dialog_view_divider);
	}

	/**
	 * Mutable holder for everything the Builder collects; create() reads it field by field and
	 * ignores fields that are null or at their defaults.
	 */
	static final class AlertParams {

		public final Context context;
		public final LayoutInflater inflater;
		public Drawable icon;
		/**
		 * -1 means no resource icon; create() applies only ids greater than zero.
		 */
		public int iconId = -1;
		public CharSequence title;
		public CharSequence message;
		public CharSequence positiveButtonText;
		public DialogInterface.OnClickListener positiveButtonListener;
		public CharSequence negativeButtonText;
		public DialogInterface.OnClickListener negativeButtonListener;
		public CharSequence neutralButtonText;
		public DialogInterface.OnClickListener neutralButtonListener;
		public boolean cancelable;
		public DialogInterface.OnCancelListener cancelListener;
		public DialogInterface.OnKeyListener keyListener;
		public CharSequence[] items;
		public ListAdapter adapter;
		public DialogInterface.OnClickListener itemClickListener;
		public Cursor cursor;
		public String labelColumn;
		public String checkedColumn;
		public boolean isSingleChoice;
		/**
		 * -1 means no preselected row: the single-choice adapters put -1 into their checked set,
		 * and no row has that position, so every radio button starts unchecked.
		 */
		public int checkedItem = -1;
		public int[] itemIcons;
		public boolean isMultiChoice;
		public boolean[] checkedItems;
		public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
		public View customView;
		public AlertParams.SelectionMarker selectionMarker;
		public AdapterView.OnItemSelectedListener itemSelectedListener;
		public View contentView;

		/**
		 * The four padding values reach contentView only when this flag is true, so zeros left
		 * unset never override the view's own padding.
		 */
		public boolean paddingSpecified = false;
		public int paddingLeft;
		public int paddingTop;
		public int paddingRight;
		public int paddingBottom;

		public static interface SelectionMarker {

		}

		/**
		 * Dialogs are cancelable by default, and the inflater taken from this context inflates
		 * every list row.
		 */
		public AlertParams(Context context) {
			this.context = context;
			this.cancelable = true;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

	}

	/**
	 * Each setter writes into the one AlertParams and returns this for chaining, and create() can
	 * be called more than once, building a new dialog each time.
	 */
	public static final class Builder {

		private final HundredAlertDialog.AlertParams params;

		public Builder(Context context) {
			this.params = new HundredAlertDialog.AlertParams(context);
		}

		public final HundredAlertDialog.Builder setCancelable() {
			this.params.cancelable = true;
			return this;
		}

		/**
		 * The resource text is resolved right away through the builder's context.
		 */
		public final HundredAlertDialog.Builder setTitle(int titleId) {
			this.params.title = this.params.context.getText(titleId);
			return this;
		}

		public final HundredAlertDialog.Builder setOnCancelListener(
				DialogInterface.OnCancelListener onCancelListener) {
			this.params.cancelListener = onCancelListener;
			return this;
		}

		/**
		 * icons and items are parallel arrays: the row at position n shows icons[n], so an icons
		 * array shorter than items throws ArrayIndexOutOfBoundsException when a later row is
		 * drawn. Icons are used only for a plain list with no cursor or adapter.
		 */
		public final HundredAlertDialog.Builder setItemsWithIcons(int[] icons,
				CharSequence[] items,
				DialogInterface.OnClickListener onClickListener) {
			this.params.itemIcons = icons;
			this.params.items = items;
			this.params.itemClickListener = onClickListener;
			return this;
		}

		public final HundredAlertDialog.Builder setItems(CharSequence[] items,
				DialogInterface.OnClickListener onClickListener) {
			// Clears icons so that an earlier setItemsWithIcons call does not carry them into a
			// plain list.
			this.params.itemIcons = null;
			this.params.items = items;
			this.params.itemClickListener = onClickListener;
			return this;
		}

		/**
		 * Fills the dialog in a fixed order (header, message, list, content view, buttons, cancel
		 * settings), so a later section can override what an earlier one showed.
		 */
		public final Dialog create() {
			final HundredAlertDialog dialog = new HundredAlertDialog(
					this.params.context);
			AlertParams params = this.params;

			// A custom view replaces the whole header, so title and icon are ignored when one is
			// set.
			if (params.customView != null) {
				dialog.topPanel.removeAllViews();
				dialog.topPanel.addView(params.customView);
			} else if (params.title != null || params.icon != null
					|| params.iconId >= 0) {
				if (params.title != null) {
					dialog.titleView.setText(params.title);
					dialog.titleView.setVisibility(View.VISIBLE);
					// The divider under the header appears only with a title, never for an icon
					// alone.
					dialog.dividerView.setVisibility(View.VISIBLE);
				}
				if (params.icon != null) {
					dialog.iconView.setImageDrawable(params.icon);
					dialog.iconView.setVisibility(View.VISIBLE);
				}
				// Runs after the drawable branch, so when both a drawable and a resource id are
				// given the resource image wins.
				if (params.iconId >= 0 && params.iconId > 0) {
					dialog.iconView.setImageResource(params.iconId);
					dialog.iconView.setVisibility(View.VISIBLE);
				}
				dialog.topPanel.setVisibility(View.VISIBLE);
			}

			if (params.message != null) {
				dialog.messageView.setText(params.message);
				dialog.messageView.setVisibility(View.VISIBLE);
			}

			if (params.items != null || params.cursor != null
					|| params.adapter != null) {
				// Hides the message shown just above, so a list always takes the body's place.
				dialog.messageView.setVisibility(View.GONE);
				final ListView listView = dialog.listView;

				// Adapter choice: multi-choice uses the items or the cursor, otherwise a cursor
				// comes first, then a supplied adapter, then a single-choice, icon or plain list
				// built from items.
				final ListAdapter cursorAdapter;
				if (params.isMultiChoice) {
					if (params.cursor == null) {
						// Inflates a fresh row on every call without reusing convertView;
						// checkedItems must be non-null and at least as long as items, or drawing
						// a row throws.
						cursorAdapter = new BaseAdapter() {

							public final int getCount() {
								return params.items.length;
							}

							public final Object getItem(int position) {
								return params.items[position];
							}

							public final long getItemId(int position) {
								return position;
							}

							public final View getView(int position,
													  View convertView, ViewGroup parent) {
								convertView = params.inflater.inflate(
										R.layout.hundred_dialog_alert_select_dialog_multichoice,
										parent, false);
								TextView textView = (TextView) convertView
										.findViewById(R.id.textview_item);
								CheckBox checkBox = (CheckBox) convertView
										.findViewById(R.id.checkbox_item);
								textView.setText(params.items[position]);
								checkBox.setChecked(params.checkedItems[position]);
								return convertView;
							}
						};
					} else {
						// The initializer resolves both column indexes once and throws
						// IllegalArgumentException if either column is missing; a row is checked
						// only when its checked column holds exactly 1.
						cursorAdapter = new CursorAdapter(params.context,
								params.cursor, false) {

							private int labelColumnIndex;

							private int checkedColumnIndex;

							{
								Cursor cursor = getCursor();
								this.labelColumnIndex = cursor.getColumnIndexOrThrow(params.labelColumn);
								this.checkedColumnIndex = cursor.getColumnIndexOrThrow(params.checkedColumn);
							}

							public final void bindView(View view, Context context, Cursor cursor) {
								TextView textView = (TextView) view.findViewById(R.id.textview_item);
								CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_item);
								textView.setText(cursor.getString(this.labelColumnIndex));
								boolean checked = cursor.getInt(this.checkedColumnIndex) == 1;
								checkBox.setChecked(checked);
							}

							public final View newView(Context context, Cursor cursor, ViewGroup parent) {
								return params.inflater.inflate(R.layout.hundred_dialog_alert_select_dialog_multichoice, parent, false);
							}
						};
					}
				} else {
					final int checkedItemLayout;
					if (params.isSingleChoice) {
						checkedItemLayout = R.layout.hundred_dialog_alert_select_dialog_singlechoice;
					} else {
						checkedItemLayout = R.layout.hundred_dialog_alert_select_dialog_item;
					}
					if (params.cursor == null) {
						if (params.adapter != null) {
							cursorAdapter = params.adapter;
						} else {
							if (params.isSingleChoice) {
								// checkedPositions is seeded once with checkedItem and never
								// updated; checkedButton holds the last radio button turned on, so
								// turning on another turns that one off, which makes separate rows
								// act as one radio group.
								cursorAdapter = new BaseAdapter() {
									private CompoundButton checkedButton;
									private SparseBooleanArray checkedPositions = new SparseBooleanArray(
											params.items.length);

									{
										this.checkedPositions.put(
												params.checkedItem, true);
									}

									public final int getCount() {
										return params.items.length;
									}

									public final Object getItem(int position) {
										return params.items[position];
									}

									public final long getItemId(int position) {
										return position;
									}

									public final View getView(int position,
															  View convertView, ViewGroup parent) {
										convertView = params.inflater
												.inflate(checkedItemLayout, parent, false);
										TextView textView = (TextView) convertView
												.findViewById(R.id.textview_item);
										RadioButton radioButton = (RadioButton) convertView
												.findViewById(R.id.radiobutton_item);
										radioButton
												.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

													public final void onCheckedChanged(
															CompoundButton button,
															boolean isChecked) {
														if (isChecked) {
															if (checkedButton != null) {
																checkedButton.setChecked(false);
															}
															checkedButton = button;
														}
													}
												});
										textView.setText(params.items[position]);
										// The change listener is attached before this call, so the
										// preselected row registers itself as checkedButton.
										// Example: with checkedItem 2, row 2 is drawn checked and
										// stored, and tapping row 0 then unchecks row 2.
										radioButton.setChecked(this.checkedPositions.get(position));
										return convertView;
									}
								};
							} else if (params.itemIcons != null
									&& params.itemIcons.length != 0) {
								cursorAdapter = new BaseAdapter() {
									public final int getCount() {
										return params.items.length;
									}

									public final Object getItem(int position) {
										return params.items[position];
									}

									public final long getItemId(int position) {
										return position;
									}

									public final View getView(int position,
															  View convertView, ViewGroup parent) {
										convertView = params.inflater.inflate(checkedItemLayout, parent, false);
										TextView textView = (TextView) convertView.findViewById(R.id.textview_item);
										// Puts icons[position] to the left of the text, 15 px away
										// from it.
										textView.setCompoundDrawablesWithIntrinsicBounds(params.itemIcons[position], 0, 0, 0);
										textView.setText(params.items[position]);
										textView.setCompoundDrawablePadding(15);
										return convertView;
									}
								};
							} else {
								// The ArrayAdapter writes each item's text into the textview_item
								// view of the chosen row layout.
								cursorAdapter = new ArrayAdapter<CharSequence>(params.context,
										checkedItemLayout, R.id.textview_item,
										params.items);
							}
						}
					} else {
						// Same radio logic as the items version, but the checked set is sized from
						// the cursor's row count and rows are matched by cursor.getPosition().
						cursorAdapter = new CursorAdapter(params.context,
								params.cursor, params.cancelable) {
							private CompoundButton checkedButton;
							private SparseBooleanArray checkedPositions = new SparseBooleanArray(
									getCursor().getCount());
							private int labelColumnIndex;
							{
								this.checkedPositions.put(params.checkedItem, true);
								this.labelColumnIndex = getCursor().getColumnIndexOrThrow(params.labelColumn);
							}

							public final void bindView(View view, Context context, Cursor cursor) {
								TextView textView = (TextView) view.findViewById(R.id.textview_item);
								RadioButton radioButton = (RadioButton) view
										.findViewById(R.id.radiobutton_item);
								radioButton
										.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

											public final void onCheckedChanged(
													CompoundButton button,
													boolean isChecked) {
												if (isChecked) {
													if (checkedButton != null) {
														checkedButton.setChecked(false);
													}
													checkedButton = button;
												}
											}
										});
								textView.setText(cursor.getString(this.labelColumnIndex));
								radioButton.setChecked(this.checkedPositions.get(cursor.getPosition()));
							}

							public final View newView(Context context, Cursor cursor, ViewGroup parent) {
								return params.inflater.inflate(checkedItemLayout, parent, false);
							}
						};
					}
				}

				if (params.selectionMarker != null) {
					AlertParams.SelectionMarker selectionMarker = params.selectionMarker;
				}

				listView.setAdapter(cursorAdapter);
				// A plain item listener takes precedence over the multi-choice one. Single-choice
				// taps check the row's radio button and leave the dialog open, and any other tap
				// dismisses it before the listener gets the position.
				if (params.itemClickListener != null) {
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public final void onItemClick(
								AdapterView<?> adapterView, View convertView,
								int position, long id) {
							if (params.isSingleChoice) {
								((RadioButton) convertView.findViewById(R.id.radiobutton_item)).setChecked(true);
							} else {
								dialog.dismiss();
							}
							params.itemClickListener.onClick(dialog, position);
						}
					});
				} else if (params.multiChoiceListener != null) {
					// The checkbox toggles only when a checkedItems array exists, and the new
					// state is written back so redrawn rows keep it; without the array the
					// listener gets the unchanged state.
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public final void onItemClick(AdapterView<?> adapterView, View convertView, int position, long id) {
							CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkbox_item);
							if (params.checkedItems != null) {
								checkbox.toggle();
								params.checkedItems[position] = checkbox.isChecked();
							}
							params.multiChoiceListener.onClick(dialog, position, checkbox.isChecked());
						}
					});
				}
				if (params.itemSelectedListener != null) {
					listView.setOnItemSelectedListener(params.itemSelectedListener);
				}

				dialog.listView.setVisibility(View.VISIBLE);

			}

			if (params.contentView != null) {
				dialog.contentPanel.removeAllViews();
				dialog.contentPanel.addView(params.contentView);

				if (params.paddingSpecified) {
					params.contentView.setPadding(params.paddingLeft,
							params.paddingTop, params.paddingRight,
							params.paddingBottom);
				}
			}

			// Each shown button dismisses the dialog even with no listener. Positive and negative
			// call their listener first and then dismiss, while neutral dismisses first and then
			// calls its listener.
			if ((params.positiveButtonText != null)
					|| (params.negativeButtonText != null)
					|| (params.neutralButtonText != null)) {
				if (params.positiveButtonText != null) {
					dialog.positiveButton.setText(params.positiveButtonText);
					dialog.positiveButton.setVisibility(View.VISIBLE);
					dialog.positiveButton
							.setOnClickListener(new View.OnClickListener() {

								public final void onClick(View v) {
									if (params.positiveButtonListener != null) {
										params.positiveButtonListener.onClick(
												dialog, DialogInterface.BUTTON_POSITIVE);
									}
									dialog.dismiss();
								}
							});

				}

				if (params.negativeButtonText != null) {
					dialog.negativeButton.setText(params.negativeButtonText);
					dialog.negativeButton.setVisibility(View.VISIBLE);
					dialog.negativeButton
							.setOnClickListener(new View.OnClickListener() {

								public final void onClick(View v) {
									if (params.negativeButtonListener != null) {
										params.negativeButtonListener.onClick(
												dialog, DialogInterface.BUTTON_NEGATIVE);
									}
									dialog.dismiss();
								}
							});
				}

				if (params.neutralButtonText != null) {
					dialog.neutralButton.setText(params.neutralButtonText);
					dialog.neutralButton.setVisibility(View.VISIBLE);
					dialog.neutralButton
							.setOnClickListener(new View.OnClickListener() {
								public final void onClick(View v) {
									dialog.dismiss();
									if (params.neutralButtonListener != null) {
										params.neutralButtonListener.onClick(
												dialog, DialogInterface.BUTTON_NEUTRAL);
									}
								}
							});
				}
				dialog.buttonPanel.setVisibility(View.VISIBLE);

			}

			dialog.setCancelable(this.params.cancelable);
			// A null cancel listener is passed through as well, which leaves the dialog with no
			// cancel callback.
			dialog.setOnCancelListener(this.params.cancelListener);
			if (this.params.keyListener != null) {
				dialog.setOnKeyListener(this.params.keyListener);
			}

			return dialog;

		}
	}
}
