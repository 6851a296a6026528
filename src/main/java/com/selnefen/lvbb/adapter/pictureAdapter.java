/*
 * Grid of bitmaps using griditem_addpic, each cell showing one Bitmap from the list held by
 * reference.
 */
package com.selnefen.lvbb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.selnefen.lvbb.R;

import java.util.ArrayList;

import Common.CommonAdapter;
import Common.ViewHolder;

/**
 * The case-closing photos in a grid; item 0 is the "add a photo" picture.
 */
public class pictureAdapter extends CommonAdapter<Bitmap> {

	public pictureAdapter(Context ctx, ArrayList<Bitmap> list) {
		super(ctx, list, R.layout.griditem_addpic);
	}

	public void setmList(ArrayList<Bitmap> mList) {
		// Swaps in a new bitmap list and redraws; the old list is no longer held here.
		setmDatas(mList);
	}

	@Override
	public void convert(ViewHolder holder, Bitmap bitmap, int position) {
		holder.<ImageView>getView(R.id.imageView1).setImageBitmap(bitmap);
	}
}
