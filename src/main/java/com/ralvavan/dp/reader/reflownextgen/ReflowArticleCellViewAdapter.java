/*
 * Feeds a RecyclerView with article cells. onCreateViewHolder inflates a cell layout whose root
 * must be a ReflowArticleCellView, and onBindViewHolder passes the article at the given position
 * to that cell. loadDatas replaces the whole data set and triggers a full rebind.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.reflownextgen.dto.ReflowArticleDTO;

import java.util.ArrayList;
import java.util.List;

public class ReflowArticleCellViewAdapter extends RecyclerView.Adapter<ReflowArticleCellViewAdapter.ReflowArticleCellViewHolder> {

    private Context _context;
    private List<ReflowArticleDTO> _articles;

    public ReflowArticleCellViewAdapter(Context context) {
        super();
        _context = context;
        _articles = new ArrayList<>();
    }

    @Override
    public ReflowArticleCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires the layout's root element to be ReflowArticleCellView.
        ReflowArticleCellView articleCellView = (ReflowArticleCellView) LayoutInflater.from(_context)
                .inflate(R.layout.afdpreader_reflow_nextgen_article_cellview, parent, false);
        return new ReflowArticleCellViewHolder(articleCellView);
    }

    @Override
    public void onBindViewHolder(ReflowArticleCellViewHolder holder, int position) {
        ReflowArticleCellView articleCellView = (ReflowArticleCellView) holder.itemView;
        ReflowArticleDTO articleDTO = _articles.get(position);
        articleCellView.updateView(articleDTO);
    }

    @Override
    public int getItemCount() {
        return _articles.size();
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the argument list are not
     * seen.
     */
    public void loadDatas(List<ReflowArticleDTO> articles) {
        _articles.clear();
        _articles.addAll(articles);
        // Rebinds every visible row, since no finer change information is kept.
        notifyDataSetChanged();
    }

    /**
     * ReflowArticleCellViewHolder
     *
     */
    public static class ReflowArticleCellViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds no extra state; the cell is reached through itemView.
         */
        public ReflowArticleCellViewHolder(View itemView) {
            super(itemView);
        }
    }
}
