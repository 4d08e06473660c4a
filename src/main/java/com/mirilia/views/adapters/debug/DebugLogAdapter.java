/*
 * Shows a list of AccountInfo records in a RecyclerView, one row per record, with each row showing
 * two token strings and opening a detail screen on tap. onCreateViewHolder inflates a row and
 * saves the parent's Context. onBindViewHolder later casts that Context to Activity when a row is
 * tapped, so rows must be created before any tap. The list passed to the constructor is held by
 * reference, and getItemCount reports zero for a null or empty list.
 */
package com.mirilia.views.adapters.debug;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.debug.LogDetailActivity;
import com.mirilia.model.account.AccountInfo;

import java.util.List;

public class DebugLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String TAG = DebugLogAdapter.class.getSimpleName();

    private List<AccountInfo> logs;
    private OnItemClickListener listener;
    private Context context;

    /**
     * Keeps the caller's list itself, so later changes to it appear once the adapter is notified.
     */
    public DebugLogAdapter(List<AccountInfo> logList) {
        this.logs = logList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Saved because the click handler in onBindViewHolder casts it to Activity to start the
        // detail screen, so the RecyclerView must live in an Activity context.
        this.context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_debug_log, parent, false);
        DebugLogViewHolder viewHolder = new DebugLogViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        DebugLogViewHolder vh = (DebugLogViewHolder) holder;
        // The access token fills the name field and the refresh token fills the date field.
        vh.fileName.setText(logs.get(position).getAccessToken());
        vh.fileDate.setText(logs.get(position).getRefreshToken());

        // Each bind sets a new listener, replacing the one left from the view's previous position.
        // The position used is the bind-time index captured here.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record's avatar URL is what the detail screen receives.
                LogDetailActivity.start((Activity) context,
                        logs.get(position).getAvatarUrl());
            }
        });
    }

    /**
     * Looks up the row's two text views and its checkbox once per inflated row, so binding needs
     * no repeated findViewById calls.
     */
    class DebugLogViewHolder extends RecyclerView.ViewHolder {
        private TextView fileName, fileDate;
        private CheckBox checkBox;

        public DebugLogViewHolder(View itemView) {
            super(itemView);
            fileName = (TextView) itemView.findViewById(R.id.tv_adapter_debug_file_name);
            fileDate = (TextView) itemView.findViewById(R.id.tv_adapter_debug_file_date);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_adapter_debug_file);

        }
    }

    @Override
    public int getItemCount() {
        // Guards against a null list; an empty list also falls through to 0.
        if (logs != null && logs.size() > 0) {
            return logs.size();
        }
        return 0;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Reports a tap with the holder's current layout position instead of a bind-time index. The
     * listener must already be set through setListener.
     */
    private void bindItemClick(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int layoutPosition = holder.getLayoutPosition();
                listener.onItemClick(holder.itemView, layoutPosition);
            }
        });
    }
}
