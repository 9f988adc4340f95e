/*
 * Lists updates in a RecyclerView, each row a title and its content from update_layout. The
 * adapter inflates a row per holder and, on each bind, passes the update at that position to the
 * holder, which sets both texts.
 */
package com.elnelin.maahadi.my_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelin.maahadi.R;
import com.elnelin.maahadi.my_classes.TheUpdate;

import java.util.ArrayList;

public class UpdatesAdapter extends
		RecyclerView.Adapter<UpdatesAdapter.UpdatesViewHolder> {
	
	/**
	 * Held by reference; getItemCount follows its current size, and an index past it on bind would
	 * throw.
	 */
	private ArrayList<TheUpdate> updatesList;
	
	public UpdatesAdapter(ArrayList<TheUpdate> updatesList) {
		this.updatesList = updatesList;
	}
	
	@NonNull
	@Override
	public UpdatesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself.
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// Inflate the custom layout
		View updatesView = inflater.inflate(R.layout.update_layout, parent, false);
		
		// Return a new holder instance
		return new UpdatesViewHolder(updatesView);
	}
	
	@Override
	public void onBindViewHolder(@NonNull UpdatesViewHolder holder, int position) {
		holder.bindUpdates(updatesList.get(position));
	}
	
	@Override
	public int getItemCount() {
		return updatesList.size();
	}
	
	class UpdatesViewHolder extends RecyclerView.ViewHolder {
		
		TextView tvUpdateTitle, tvUpdateContent;
		
		UpdatesViewHolder(@NonNull final View itemView) {
			super(itemView);
			// Found once per holder, so bindUpdates only sets text when the row is reused.
			tvUpdateTitle = itemView.findViewById(R.id.tvUpdateTitle);
			tvUpdateContent = itemView.findViewById(R.id.tvUpdateContent);
		}
		
		void bindUpdates(final TheUpdate update) {
			tvUpdateTitle.setText(update.getUpdateTitle());
			tvUpdateContent.setText(update.getUpdateContent());
		}
	}
}
