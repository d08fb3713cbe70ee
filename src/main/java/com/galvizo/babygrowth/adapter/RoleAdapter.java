package com.galvizo.babygrowth.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.base.BaseRecyclerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single-choice list of role strings. Only the role at selectedPosition starts enabled, and every
 * other role starts disabled.
 */
public class RoleAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, String> {

    /**
     * The holder last bound at each position, and checkedMap keys are the bound positions.
     */
    private Map<Integer, RoleViewHolder> holders = new HashMap<>();
    private Map<Integer, Boolean> checkedMap = new HashMap<>();
    private int selectedPosition;

    class RoleViewHolder extends RecyclerView.ViewHolder {
        private TextView roleText;

        public RoleViewHolder(View itemView) {
            super(itemView);
            roleText = (TextView) itemView.findViewById(R.id.role_item_tv);
        }
    }

    public RoleAdapter(RecyclerView recyclerview, Context context, List<String> items, int selectedPosition) {
        super(recyclerview, context, items);
        this.selectedPosition = selectedPosition;
    }

    public RoleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.role_item, parent, false);
        return new RoleViewHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((RoleViewHolder) viewHolder, position);
    }

    public void bindItem(RoleViewHolder viewHolder, int position) {

        // A selectedPosition of -1 means nothing is preselected, so every row is disabled, the
        // same as a non-matching position.
        if (selectedPosition == position) {
            viewHolder.roleText.setEnabled(true);
        } else {
            viewHolder.roleText.setEnabled(false);
        }
        // Every bound position is recorded as unchecked. The map is what refreshEnabled walks.
        checkedMap.put(position, false);
        holders.put(position, viewHolder);
        viewHolder.roleText.setText(items.get(position));
        viewHolder.itemView.setOnClickListener(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    // enables the role at the given position and disables the others
    public void refreshEnabled(int position) {
        // Kept so that rows bound again later show the same choice.
        selectedPosition = position;
        // Only positions that have been bound appear in checkedMap. An entry with the value true
        // is skipped and keeps its state. A holder since bound at the chosen position is not
        // disabled through the position it had before.
        for (Map.Entry<Integer, Boolean> entry : checkedMap.entrySet()) {
            if ((entry.getKey() == position) && (entry.getValue() == false)) {
                holders.get(position).roleText.setEnabled(true);
            } else if ((entry.getKey() == position) && (entry.getValue() == true)) {
                continue;
            } else if (holders.get(entry.getKey()).getAdapterPosition() != position) {
                holders.get(entry.getKey()).roleText.setEnabled(false);
            }
        }
    }
}
