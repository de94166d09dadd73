package com.baijiayun.brtcui.widget.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.brtcui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Flattened row list in which a null entry is drawn as a divider between groups of settings rows.
 */
public class SettingAdapter extends RecyclerView.Adapter<SettingItemViewHolder> {
    private List<SettingItemModel> models;

    public SettingAdapter(List<SettingItemModel> list) {
        initData(list);
    }

    /**
     * Skips rows whose isValid() is false and puts a null before each kept row, but the first,
     * whose groupFlag differs from the current flag, which starts at the first entry's flag. For
     * example, flags 1,1,2 give [a, b, null, c]. A null or empty input gives an empty list.
     */
    private void initData(List<SettingItemModel> list) {
        List<SettingItemModel> resultList = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            int tag = list.get(0).groupFlag;
            for (SettingItemModel model : list) {
                if (!model.isValid()) {
                    continue;
                }
                // a null entry marks a divider between groups
                if (model.groupFlag != tag) {
                    if (!resultList.isEmpty()) resultList.add(null);
                    tag = model.groupFlag;
                }
                resultList.add(model);
            }
            models = resultList;
        } else {
            models = resultList;
        }
    }

    @Override
    public SettingItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_layout, parent, false);
        return new SettingItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SettingItemViewHolder holder, int position) {
        // Holders are recycled, so leftover divider or control state is cleared before every bind.
        holder.reset();
        if (models.get(position) == null) {
            holder.setAsDivider();
        } else {
            holder.initData(models.get(position));
        }

    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Empties the list without notifying, so callers should not expect a redraw from this call.
     */
    public void destroy() {
        models.clear();
    }

    public void setModels(List<SettingItemModel> list) {
        initData(list);
        notifyDataSetChanged();
    }
}
