/*
 * Adapts issue cells to a RecyclerView grid through a view holder that names a cover image, a
 * status icon, a date and a title. As written, the adapter reports zero items, so the RecyclerView
 * never asks it to create or bind a holder.
 */
package com.ralvavan.afdptemplatemodule.issue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class IssuesSimpleGridAdapter extends RecyclerView.Adapter<IssuesSimpleGridAdapter.IssueViewHolder> {

    public static class IssueViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView _issueCoverImage;
        ImageView _statusIcon;
        TextView _dateText;
        TextView _titleText;

        public IssueViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public IssueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(IssueViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

}
