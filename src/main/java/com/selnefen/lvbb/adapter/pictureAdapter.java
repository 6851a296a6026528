package com.selnefen.lvbb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selnefen.lvbb.R;

import java.util.ArrayList;

/**
 * The case-closing photos in a grid; item 0 is the "add a photo" picture.
 */
public class pictureAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Bitmap> mList;

	public pictureAdapter(Context ctx, ArrayList<Bitmap> list) {
		inflater = LayoutInflater.from(ctx);
		mList = list;
	}

	public void setmList(ArrayList<Bitmap> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.griditem_addpic, null);
		}
		((ImageView) convertView.findViewById(R.id.imageView1)).setImageBitmap(mList.get(position));
		return convertView;
	}
}
