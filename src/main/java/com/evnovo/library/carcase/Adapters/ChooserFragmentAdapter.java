/*
 * Supplies an adapter view with thumbnail cells built from drawable resource ids. The constructor
 * divides the available width and height by items per row and per screen to fix each cell's size.
 * getView builds a new FrameLayout holding a square image tagged with the full-size resource id
 * and position, and sends its clicks to the caller's listener. Items at the end of the full-size
 * list get a lock overlay unless a per-position preference flag is set.
 */
package com.evnovo.library.carcase.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evnovo.bracesphotoeditor.R;
import com.evnovo.library.carcase.Views.HScaleOutImageView;

import java.util.ArrayList;

public class ChooserFragmentAdapter extends BaseAdapter {
	private Context mContext = null;
	private ArrayList<Integer> resId; 
	
	private int sizeX;
	private int sizeY;
	private View.OnClickListener mClickListener = null;
	private ArrayList<Integer> resFullId;
	
	private int thumbBg = 0;

	public ChooserFragmentAdapter(Context context, ArrayList<Integer> resId, ArrayList<Integer> resFullId, int thumbBg, int maxWidth, int maxHeight, int inRow, int inScreen, View.OnClickListener clickListener) {
		this.mContext = context;
		this.resId  = resId;
		this.resFullId = resFullId;
		this.thumbBg = thumbBg;
		// Integer division, so 1080 px with inRow 3 gives 360 px per cell; an inRow or inScreen of
		// zero throws ArithmeticException.
		this.sizeX= maxWidth/inRow;
		this.sizeY= maxHeight/inScreen;
		this.mClickListener = clickListener;
	}

	public int getCount() {
		return resId.size();
	}

	public Object getItem(int position) {
		// No item object is returned; the click listener gets its data from the view tag instead.
		return null;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public class HSquareImageView extends HScaleOutImageView{
		public HSquareImageView(Context context) {
			super(context);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec,
                                 int heightMeasureSpec) {
			// Passing the width spec as the height makes the view measure square, with its height
			// following its width.
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored, so every call creates new views.
		FrameLayout item = new FrameLayout(mContext);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(this.sizeX,this.sizeY);
		item.setLayoutParams(lp);
		
		HSquareImageView img = new HSquareImageView(mContext);
		img.setLayoutParams(new FrameLayout.LayoutParams(Math.min(this.sizeX,this.sizeY), Math.min(this.sizeX,this.sizeY)));
		img.setPadding(0, 0, 0, 0);
		img.setImageResource(resId.get(position));
		if (thumbBg > 0)
			img.setBackgroundResource(thumbBg);
		// The listener reads this Pair as full-size resource id, then position; resFullId must be
		// at least as long as resId.
		img.setTag(new Pair<Integer, Integer>(resFullId.get(position), position));
		img.setOnClickListener(mClickListener);
		item.addView(img);

		// The last lockedCount items stay locked until unlocked in preferences
		SharedPreferences sharedpreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		int isOpened = 1;
		// With 10 full-size items and lockedCount 3, positions 7 to 9 read keys "item_7" to
		// "item_9"; a missing key reads as 0, which counts as locked.
		if (position >= resFullId.size() - mContext.getResources().getInteger(R.integer.lockedCount))
			isOpened = sharedpreferences.getInt("item_" + position, 0);
		
		if (isOpened == 0) {
			ImageView lock = new ImageView(mContext);
			lock.setLayoutParams(new FrameLayout.LayoutParams(Math.min(this.sizeX,this.sizeY), Math.min(this.sizeX,this.sizeY)));
			lock.setImageResource(R.drawable.lock);
			item.addView(lock);
		}
		
		return item;
	}
}
