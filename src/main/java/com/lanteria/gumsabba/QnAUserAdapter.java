/*
 * ArrayAdapter that renders QnAItem members as rows with a round profile picture, a nickname and a
 * "region, age" line. It keeps its own ArrayList beside the superclass storage, and getItem and
 * getCount read only from that list. Because of this, add, insert and clear update both stores,
 * and items must change only through these three for positions and counts to stay in step with
 * what is drawn. The NanumGothic typeface is loaded once per adapter in the constructor and
 * applied to each row's text.
 */
package com.lanteria.gumsabba;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class QnAUserAdapter extends ArrayAdapter<QnAItem>
{
	private Context context = null;
	/**
	 * Backs getItem and getCount. Only add, insert and clear keep it matched with the superclass
	 * data.
	 */
	private ArrayList<QnAItem> qnAItemArrayList = new ArrayList<QnAItem>();
	private LayoutInflater layoutInflater = null;
	private Typeface typeface = null;

	public QnAUserAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId);
		this.context = context;
		this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Loaded from assets once per adapter and reused for every row.
		this.typeface = Typeface.createFromAsset(this.context.getAssets(), "font/NanumGothic.otf");
	}

	@Override
	public void add(QnAItem object)
	{
		this.qnAItemArrayList.add(object);
		super.add(object);
	}

	@Override
	public void insert(QnAItem object, int index)
	{
		this.qnAItemArrayList.add(index, object);
		super.insert(object, index);
	}

	/**
	 * Clears the list adapter of all items.
	 */
	@Override
	public void clear()
	{
		this.qnAItemArrayList.clear();
		super.clear();

	}

	@Override
	public QnAItem getItem(int index)
	{
		// Reads the private list, so the index must be below its size, or ArrayList throws.
		return this.qnAItemArrayList.get(index);
	}

	@Override
	public int getCount()
	{
		return this.qnAItemArrayList.size();
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		QnAItem item = getItem(position);

		// A new row is inflated on each call, whatever convertView was passed in.
		convertView = this.layoutInflater.inflate(R.layout.view_qna_user, null);

		ImageView imgProfile = (ImageView) convertView.findViewById(R.id.imgProfile);
		TextView txtNickname = (TextView) convertView.findViewById(R.id.txtQnaNickname);
		TextView txtDesc = (TextView) convertView.findViewById(R.id.txtDesc1);

		// Picasso loads the photo URL into the view, fitting and circle-cropping it, with a
		// placeholder until it loads.
		Picasso.with(this.context).load(Uri.parse(item.getProfileUrl())).fit().placeholder(R.drawable.noimg_list).transform(new PicassoCircleTransform()).into(imgProfile);

		txtNickname.setTypeface(this.typeface);
		txtNickname.setText(item.getNickname());

		// Region and age are joined with a comma plus the 세 suffix, for example region "Seoul" and
		// age "27" give "Seoul, 27세".
		String sDesc = String.format("%s, %s세", item.getRegion(), item.getAge());
		txtDesc.setTypeface(this.typeface);
		txtDesc.setText(sDesc);

		return convertView;
	}
}
