/*
 * Binds comment models to list rows, filling author, date, message and a profile picture that the
 * image loader fetches from a URL built from the author id. Rows are reused through a view holder
 * kept in the row's tag. Unless the adapter is in summary mode, the first and last rows get extra
 * padding equal to the host activity's action bar size plus 20.
 */
package com.velnolix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnolix.app.MainActivity;
import com.velnolix.app.R;
import com.velnolix.models.CommentModel;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CommentAdapter extends ArrayAdapter<CommentModel>{

	private Context			mContext;
	private ViewHolder		holder;
	/**
	 * When true, the first and last rows keep the plain 15-pixel padding like every other row.
	 */
	private boolean 		isSummary = false;
	
	public CommentAdapter(Context context ) {
		
		super(context, 0);
		mContext = context;
	}
	
	public CommentAdapter(Context context, boolean isSummary ) {
		
		super(context, 0);
		mContext = context;
		this.isSummary = isSummary;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CommentModel val = getItem(position);

		if(convertView==null){

			holder = new ViewHolder();
			convertView =  LayoutInflater.from(getContext()).inflate(R.layout.item_comment, null);
			
			holder.author 			= (TextView) convertView.findViewById(R.id.comment_author);
			holder.date 			= (TextView) convertView.findViewById(R.id.comment_date);
			holder.message 			= (TextView) convertView.findViewById(R.id.comment_message);
			
			holder.profilePicture = (ImageView) convertView.findViewById(R.id.profile_picture);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		holder.author.setText(val.getAuthor());
		holder.date.setText(val.getCommentDate());
		holder.message.setText(val.getMessage());
		ImageLoader.getInstance().displayImage("https://graph.facebook.com/"+val.getAuthorId()+"/picture?type=normal", holder.profilePicture);
	
		// The context must be a MainActivity or this cast throws; with an action bar of 56 pixels
		// the inset becomes 76.
		int actionbarSize = ((MainActivity)mContext).getActionBarSize();
		int padding  = 20 + actionbarSize;
		
		// A recycled row may carry the first or last row's inset, so the default padding comes first.
		convertView.setPadding(15, 15, 15, 15);
		
		if (position == 0 && !isSummary){
			convertView.setPadding(15, padding, 15, 15);
		}
		
		// The bottom inset applies only when there are three or more comments; with two, the last
		// row keeps the default padding, and a single row only gets the top inset.
		if( 2 < getCount()  && position == getCount()-1 && !isSummary ){
			convertView.setPadding(15, 15, 15, padding);
		}

		return convertView;
	}

	static class ViewHolder{

		TextView 	author,date,message;
		ImageView 	profilePicture;
	}
}
