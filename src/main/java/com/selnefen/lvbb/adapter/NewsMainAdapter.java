/*
 * Fills each row with a NewsModel's title and created text; unlike NewsAdapter it loads no
 * picture.
 */
package com.selnefen.lvbb.adapter;

import android.content.Context;
import android.widget.TextView;

import com.selnefen.lvbb.R;
import com.selnefen.lvbb.model.NewsModel;

import java.util.List;

import Common.CommonAdapter;
import Common.ViewHolder;

/**
 * The news list of the home tab: title and date of each item.
 */
public class NewsMainAdapter extends CommonAdapter<NewsModel> {

	public NewsMainAdapter(Context ctx, List<NewsModel> list) {
		super(ctx, list, R.layout.newsmainitem);
	}

	/** Shows the given list at once. */
	public void setmList(List<NewsModel> mList) {
		// Replaces the list reference and refreshes; passing null empties the list.
		setmDatas(mList);
	}

	@Override
	public void convert(ViewHolder holder, NewsModel model, int position) {
		holder.<TextView>getView(R.id.lblTitle).setText(model.getTitle());
		holder.<TextView>getView(R.id.lblDate).setText(model.getCreated());
	}
}
