/*
 * Shows the message page: a header with the user's name, type and avatar above a list of message
 * categories. The list comes from two fixed entries built in initData, so nothing is fetched.
 * onCreateView runs initData before initView because the adapter reads mListData. Pull-to-refresh
 * only stops the refresh header after a delay, and the header views are filled by UserInfoRefresh
 * when the fragment's hidden state changes.
 */
package com.raldebex.oaedu.ui.message;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.oaedu.R;
import com.raldebex.oaedu.utils.UserInfoRefresh;
import com.raldebex.oaedu.widgets.CircleImageView;
import com.raldebex.oaedu.widgets.ViewHolder;
import com.raldebex.oaedu.widgets.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainMessagePageFragment extends Fragment implements XListView.OnXScrollListener, XListView.IXListViewListener{

	private List<Map<String, String>> mListData;
	private XListView mListView;
	private LayoutInflater mInflater;
	private TextView mRealName;
	private TextView mUserType;
	private CircleImageView mAvatar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view=inflater.inflate(R.layout.fragment_main_message_page, container, false);
		// The adapter inflates rows with this inflater, so it must be set before the list shows
		// any row.
		mInflater = LayoutInflater.from(getActivity());
		initData();
		initView(view);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs on both hide and show, since hidden is not checked; it uses the views set in
		// initView, so it expects onCreateView to have run.
		UserInfoRefresh.refresh(getActivity(), mRealName, mUserType, mAvatar);
	}
	private void initView(View view) {
		mRealName = (TextView) view.findViewById(R.id.message_page_name);
		mUserType = (TextView) view.findViewById(R.id.message_page_type);
		mAvatar = (CircleImageView) view.findViewById(R.id.message_page_avatar);
		mListView = (XListView) view.findViewById(R.id.message_page_listview);
		MyAdapter adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
	}

	/**
	 * Two rows with types "1" and "2"; the date strings are shown exactly as written.
	 */
	private void initData() {
		mListData = new ArrayList<Map<String,String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "1");
		map.put("date", "15/09/03");
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("type", "2");
		map2.put("date", "15/09/03");
		mListData.add(map); 
		mListData.add(map2);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onRefresh() {
		// No data is reloaded here; the delayed task only ends the refresh animation on the list.
		Handler mHandler=new Handler();
		//2秒后停止刷新
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mListView.stopRefresh();
			}
		}, 2000);
		
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onXScrolling(View view) {
		
	}
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				// Inflated without a parent, so the row's root layout parameters from the XML are
				// not applied.
				convertView = mInflater.inflate(R.layout.item_list_message_page, null);
			}
			ImageView image = ViewHolder.get(convertView, R.id.item_list_plan_page_image);
			TextView type = ViewHolder.get(convertView, R.id.item_list_plan_page_type);
			TextView date = ViewHolder.get(convertView, R.id.item_list_plan_page_date);
			TextView content = ViewHolder.get(convertView, R.id.item_list_plan_page_content);

			Map<String, String> item = mListData.get(position);
			String temp_type = item.get("type");
		// Type "1" gets the information icon and label; any other value gets the circular icon and
		// the company label. The content view is not set here, so it keeps the layout's text or
		// the text already in a reused row.
		if(temp_type.equals("1")){
			image.setImageResource( R.drawable.icon_message_information);
			type.setText("学习资讯");
		}
		else {
			image.setImageResource( R.drawable.icon_message_circular);
			type.setText("企业通告");
		}
	        date.setText(item.get("date"));
			return convertView;
		}
		
	}
	
	
	
}
