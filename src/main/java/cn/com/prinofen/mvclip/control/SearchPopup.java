/*
 * Shows a full-screen search popup with a text field, a category radio group and a list of past
 * searches filtered by the typed text. Editing the text, changing the category and clearing the
 * history all rebuild the list the same way. A non-empty keyword queries matching history for the
 * checked category, and an empty one loads all history for that category. The entries are then cut
 * down to distinct texts in their original order. A search is submitted with the search button,
 * the search or enter key, or a tap on a history row. Each of these saves the keyword to history.
 * When a listener is set, they also hide the keyboard and pass the keyword to the listener 200 ms
 * later through the handler.
 */
package cn.com.prinofen.mvclip.control;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.db.provider.SearchHistoryManager;
import cn.com.prinofen.mvclip.protocol.models.SearchHistory;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 搜索弹窗，按输入内容和分类显示搜索历史
 * 
 */
public final class SearchPopup extends PopupWindow implements View.OnClickListener,
		View.OnKeyListener {

	private Context context;
	private View contentView;
	private ListView resultList;
	private ImageView searchButton;
	private ImageView clearButton;
	private EditText searchInput;
	private RadioGroup typeGroup;
	/**
	 * Holds the last result from the history provider. The casts below need the provider to return
	 * a LinkedList.
	 */
	private LinkedList<SearchHistory> histories;
	private SearchHistoryManager historyProvider;
	private HistoryAdapter adapter;
	/**
	 * Backing list shared with the adapter, which refills it in place.
	 */
	private ArrayList<String> words;
	private TextView clearHistoryButton;
	private View footerView;
	private OnSearchListener listener;
	/**
	 * Longest keyword kept. Longer input is cut to this many characters and a toast is shown.
	 */
	private final int maxLength = 30;

	/**
	 * Bound to the looper of the thread that builds the popup. Message what 1 carries the keyword
	 * in obj. The category is read when the message is handled, not when it is sent, so a category
	 * change inside the 200 ms delay takes effect.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String keyword = (String) msg.obj;
				listener.onSearch(keyword, typeGroup.getCheckedRadioButtonId());
				break;
			}
		}
	};
	/**
	 * Optional view that is made visible each time the popup is shown.
	 */
	private View hintView;

	public SearchPopup(Context context) {
		super(context);
		this.context = context;
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		histories = new LinkedList<SearchHistory>();
		historyProvider = new SearchHistoryManager(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.search_history_list_view, null);
		setContentView(contentView);
		words = new ArrayList<String>();
		searchButton = (ImageView) contentView
				.findViewById(R.id.hundred_search_button_search);
		searchInput = (EditText) contentView
				.findViewById(R.id.hundred_search_et);
		clearButton = (ImageView) contentView
				.findViewById(R.id.hundred_search_button_clear_search);
		resultList = (ListView) contentView
				.findViewById(R.id.hunderd_search_result_listview);
		typeGroup = (RadioGroup) contentView
				.findViewById(R.id.hundred_search_radiogroup);
		footerView = LayoutInflater.from(context).inflate(
				R.layout.view_footer_search_history, null);
		clearHistoryButton = (TextView) footerView
				.findViewById(R.id.view_footer_search_history_clear);
		// The clear-history footer stays hidden until a refresh finds history.
		clearHistoryButton.setVisibility(View.GONE);
		
		searchInput.requestFocus();

		searchInput.setOnKeyListener(this);
		searchButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				String content = cs.toString();
				// Example: pasting 35 characters takes this branch. It sets the first 30 and puts
				// the caret after them. That setText fires the watcher again with 30 characters,
				// and that second pass queries the history.
				if (!TextUtils.isEmpty(content)) {
					if (content.length() > maxLength) {
						ToastUtil.showResource(context,
								R.string.hundred_search_words_limit);
						searchInput.setText(content.subSequence(0, maxLength));
						searchInput.setSelection(maxLength);
					} else {
						// This branch loops without a null check, so searchHistory must return a
						// list, even if it is empty.
						histories = (LinkedList<SearchHistory>) historyProvider.searchHistory(content,
								typeGroup.getCheckedRadioButtonId());
						ArrayList<String> searchHistorys = new ArrayList<String>();
						// Keeps the first copy of each text. Results "cat", "dog", "cat" become
						// "cat", "dog".
						for (SearchHistory history : histories) {
							if (!searchHistorys.contains(history
									.getSearch_content())) {
								searchHistorys.add(history.getSearch_content());
							}
						}
						// The clear button shows only while the field holds text.
						clearButton.setVisibility(View.VISIBLE);

						// When there is nothing to clear, the footer is disabled and its button
						// hidden, so taps on it do nothing.
						if (!searchHistorys.isEmpty()) {
							clearHistoryButton.setVisibility(View.VISIBLE);
							footerView.setEnabled(true);
						} else {
							clearHistoryButton.setVisibility(View.GONE);
							footerView.setEnabled(false);
						}
						adapter.replaceItems(searchHistorys);
						adapter.notifyDataSetChanged();
					}
				} else {
					// With empty text the full history for the category is loaded. A null result
					// is allowed here and gives an empty list.
					histories = (LinkedList<SearchHistory>) historyProvider
							.loadHistory(typeGroup.getCheckedRadioButtonId());
					ArrayList<String> searchHistorys = new ArrayList<String>();
					if (histories != null && histories.size() > 0) {
						for (SearchHistory history : histories) {
							if (!searchHistorys.contains(history
									.getSearch_content())) {
								searchHistorys.add(history.getSearch_content());
							}
						}
					}
					clearButton.setVisibility(View.GONE);
					if (!searchHistorys.isEmpty()) {
						clearHistoryButton.setVisibility(View.VISIBLE);
						footerView.setEnabled(true);
					} else {
						clearHistoryButton.setVisibility(View.GONE);
						footerView.setEnabled(false);
					}
					adapter.replaceItems(searchHistorys);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence cs, int start,
					int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable cs) {

			}
		});
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The keyword comes from the row's label view, trimmed. The footer was added as
				// not selectable, so taps on it never arrive here.
				String keyword = ((TextView) view
						.findViewById(R.id.hundred_item_search_history_view))
						.getText().toString().trim();
				if(!TextUtils.isEmpty(keyword)){
					historyProvider.addHistory(new SearchHistory(keyword,
							System.currentTimeMillis(), typeGroup
									.getCheckedRadioButtonId()));
					// The keyboard is hidden whether or not a listener is set. The search itself
					// is posted only when there is a listener.
					if (listener != null) {
						InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getContentView().getWindowToken(), 0);
						Message msg = new Message();
						msg.obj = keyword;
						msg.what = 1;
						handler.sendMessageDelayed(msg, 200);
					}
					InputMethodManager inputManager = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getContentView()
							.getWindowToken(), 0);
				}				
			}
		});
		typeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup badUltimoRadioGroup,
							int checkedId) {
						// Does the same refresh as the text watcher, but uses checkedId from the
						// callback, which is the newly chosen category.
						String keyword = searchInput.getText().toString()
								.trim();
						if (!TextUtils.isEmpty(keyword)) {
							if (keyword.length() > maxLength) {
								ToastUtil.showResource(context,
										R.string.hundred_search_words_limit);
								searchInput.setText(keyword.subSequence(0,
										maxLength));
								searchInput.setSelection(maxLength);
							} else {
								histories = (LinkedList<SearchHistory>) historyProvider.searchHistory(
										keyword, checkedId);
								ArrayList<String> searchHistorys = new ArrayList<String>();
								for (SearchHistory history : histories) {
									if (!searchHistorys.contains(history
											.getSearch_content())) {
										searchHistorys.add(history
												.getSearch_content());
									}
								}
								clearButton.setVisibility(View.VISIBLE);
								if (!searchHistorys.isEmpty()) {
									clearHistoryButton
											.setVisibility(View.VISIBLE);
									footerView.setEnabled(true);
								} else {
									clearHistoryButton.setVisibility(View.GONE);
									footerView.setEnabled(false);
								}
								adapter.replaceItems(searchHistorys);
								adapter.notifyDataSetChanged();
							}
						} else {
							histories = (LinkedList<SearchHistory>) historyProvider.loadHistory(checkedId);
							ArrayList<String> searchHistorys = new ArrayList<String>();
							if (histories != null && histories.size() > 0) {
								for (SearchHistory history : histories) {
									if (!searchHistorys.contains(history
											.getSearch_content())) {
										searchHistorys.add(history
												.getSearch_content());
									}
								}
							}
							clearButton.setVisibility(View.GONE);
							if (!searchHistorys.isEmpty()) {
								clearHistoryButton.setVisibility(View.VISIBLE);
								footerView.setEnabled(true);
							} else {
								clearHistoryButton.setVisibility(View.GONE);
								footerView.setEnabled(false);
							}
							adapter.replaceItems(searchHistorys);
							adapter.notifyDataSetChanged();
						}

					}
				});
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears all stored history first, then refreshes by the same rules, so the list
				// shows whatever the provider still returns.
				historyProvider.clearHistory();
				String keyword = searchInput.getText().toString().trim();
				if (!TextUtils.isEmpty(keyword)) {
					if (keyword.length() > maxLength) {
						ToastUtil.showResource(context,
								R.string.hundred_search_words_limit);
						searchInput.setText(keyword.subSequence(0, maxLength));
						searchInput.setSelection(maxLength);
					} else {
						histories = (LinkedList<SearchHistory>) historyProvider.searchHistory(keyword,
								typeGroup.getCheckedRadioButtonId());
						ArrayList<String> searchHistorys = new ArrayList<String>();
						for (SearchHistory history : histories) {
							if (!searchHistorys.contains(history
									.getSearch_content())) {
								searchHistorys.add(history.getSearch_content());
							}
						}
						clearButton.setVisibility(View.VISIBLE);
						if (!searchHistorys.isEmpty()) {
							clearHistoryButton.setVisibility(View.VISIBLE);
							footerView.setEnabled(true);
						} else {
							clearHistoryButton.setVisibility(View.GONE);
							footerView.setEnabled(false);
						}
						adapter.replaceItems(searchHistorys);
						adapter.notifyDataSetChanged();
					}
				} else {
					histories = (LinkedList<SearchHistory>) historyProvider.loadHistory(typeGroup
							.getCheckedRadioButtonId());
					ArrayList<String> searchHistorys = new ArrayList<String>();
					if (histories != null && histories.size() > 0) {
						for (SearchHistory history : histories) {
							if (!searchHistorys.contains(history
									.getSearch_content())) {
								searchHistorys.add(history.getSearch_content());
							}
						}
					}
					clearButton.setVisibility(View.GONE);
					if (!searchHistorys.isEmpty()) {
						clearHistoryButton.setVisibility(View.VISIBLE);
						footerView.setEnabled(true);
					} else {
						clearHistoryButton.setVisibility(View.GONE);
						footerView.setEnabled(false);
					}
					adapter.replaceItems(searchHistorys);
					adapter.notifyDataSetChanged();
				}
			}
		});

		// The listeners above use adapter, which exists only from this point. No text or category
		// change happens earlier in the constructor, so none of them runs before it.
		adapter = new HistoryAdapter(words, context);
		// The footer is added with no data and as not selectable, and before setAdapter, which
		// older platform versions require.
		resultList.addFooterView(footerView, null, false);
		resultList.setAdapter(adapter);
		setFocusable(true);
		// A non-null background lets the focusable popup close on an outside touch or the back key
		// on older platform versions.
		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(R.style.AlphaAnimStyle);

	}

	public void setHintView(View view) {
		this.hintView = view;
	}
	
	/**
	 * Checks the category first, so a change triggers a refresh for the new category, and setting
	 * the text then refreshes again for the keyword. keyword must not be null, because its length
	 * puts the caret at the end. toggleSoftInput flips the keyboard's current state.
	 */
	public void showWithKeyword(View parent, String keyword, int type){
		typeGroup.check(type);
		searchInput.setText(keyword);
		searchInput.setSelection(keyword.length());
		
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
		if (hintView != null){
			hintView.setVisibility(View.VISIBLE);
		}
		super.showAsDropDown(parent);
	}
	
	public void setSearchListener(OnSearchListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// A blank or whitespace-only keyword only shows a toast. Otherwise the keyword is saved
		// with the current time and category before the search is posted.
		if (v.getId() == R.id.hundred_search_button_search) {
			String keyword = searchInput.getText().toString().trim();
			if (TextUtils.isEmpty(keyword)) {
				ToastUtil.showResource(context, R.string.hundred_search_null);
			} else {
				historyProvider.addHistory(new SearchHistory(keyword, System
						.currentTimeMillis(), typeGroup
						.getCheckedRadioButtonId()));
				if (listener != null) {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getContentView().getWindowToken(), 0);
					Message msg = new Message();
					msg.obj = keyword;
					msg.what = 1;
					handler.sendMessageDelayed(msg, 200);
				}
			}
		} else if (v.getId() == R.id.hundred_search_button_clear_search) {
			// Emptying the text runs the watcher's empty branch, which hides this button and shows
			// the full history.
			searchInput.setText("");
		}
	}

	/**
	 * type is the id of the checked radio button, not an index.
	 */
	public interface OnSearchListener {
		void onSearch(String keyword, int type);
	}

	static final class ViewHolder {
		TextView label;
	}

	/**
	 * Lists the distinct history texts. items is the very list passed in, so it is the same object
	 * as words.
	 */
	final class HistoryAdapter extends BaseAdapter {

		private ArrayList<String> items = new ArrayList<String>();
		private Context context;

		public HistoryAdapter(ArrayList<String> items, Context context) {
			this.items = items;
			this.context = context;
		}

		/**
		 * Changes the list in place, so callers must call notifyDataSetChanged afterwards, as
		 * every refresh here does.
		 */
		public void replaceItems(ArrayList<String> searchHistorys) {
			items.clear();
			items.addAll(searchHistorys);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		/**
		 * Ids are positions, so they change whenever the list is refreshed.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled. A new row stores a ViewHolder in its tag and a reused row reads it
		 * back, so the label lookup runs once per row view.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.hundred_item_search_history, null);
				viewHolder.label = (TextView) convertView
						.findViewById(R.id.hundred_item_search_history_view);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.label.setText(items.get(position));
			return convertView;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acts only on key release, so one press submits once. Returning false lets the field
		// still handle the key itself.
		if (event.getAction() == KeyEvent.ACTION_UP
				&& (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER)) {
			String keyword = searchInput.getText().toString().trim();
			if (TextUtils.isEmpty(keyword)) {
				ToastUtil.showResource(context, R.string.hundred_search_null);
			} else {
				historyProvider.addHistory(new SearchHistory(keyword, System
						.currentTimeMillis(), typeGroup
						.getCheckedRadioButtonId()));
				if (listener != null) {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getContentView().getWindowToken(), 0);
					Message msg = new Message();
					msg.obj = keyword;
					msg.what = 1;
					handler.sendMessageDelayed(msg, 200);
				}
			}
		}
		return false;
	}

	@Override
	public void showAsDropDown(View parent) {
		// Clearing the text runs the watcher's empty branch, so every plain show starts with the
		// full history of the checked category.
		searchInput.setText("");
		searchInput.setSelection("".length());
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
		if (hintView != null){
			hintView.setVisibility(View.VISIBLE);
		}
		super.showAsDropDown(parent);
	}
}
