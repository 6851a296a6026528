/*
 * Base list adapter: each row view is inflated once from the given layout id and paired with a
 * ViewHolder kept in its tag. Each row and its item then go to the subclass's convert. Reused rows
 * keep old content, so convert must set every view it touches.
 */
package Common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：每行用 itemLayoutId 布局，子类在 convert 里填内容
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	private final Context mContext;
	/**
	 * Held by reference, so changes the caller makes to the list show after notifyDataSetChanged;
	 * a null list counts as zero rows.
	 */
	private List<T> mDatas;
	private final int mItemLayoutId;

	public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
		mContext = context;
		mDatas = datas;
		mItemLayoutId = itemLayoutId;
	}

	/** 换数据并刷新，null 为清空 */
	public void setmDatas(List<T> datas) {
		mDatas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false);
			// A holder is made only for a fresh view; a recycled convertView already carries one
			// in its tag.
			convertView.setTag(new ViewHolder(convertView));
		}
		convert((ViewHolder) convertView.getTag(), getItem(position), position);
		return convertView;
	}

	public abstract void convert(ViewHolder helper, T item, int position);
}
