/*
 * Wraps one row view so adapters can look up its child views by id.
 */
package Common;

import android.view.View;

/**
 * CommonAdapter 一行的视图
 */
public class ViewHolder {
	private final View mConvertView;

	ViewHolder(View convertView) {
		mConvertView = convertView;
	}

	public <T extends View> T getView(int viewId) {
		return mConvertView.findViewById(viewId);
	}
}
