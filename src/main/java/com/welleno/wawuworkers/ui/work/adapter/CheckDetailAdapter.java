/*
 * Lists OrderReceipt entries as rows of text with two check icons, one for the watcher's approval
 * and one for the owner's. The owner icon only displays isUserOk; the watcher icon is shown only
 * for admin entries and, while editable is true, a tap flips the item's isAdminOk between 1 and 0
 * and redraws. setEditable also redraws every row so the new flag applies to rows already on
 * screen.
 */
package com.welleno.wawuworkers.ui.work.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.base.BaseListAdapter;
import com.welleno.wawuworkers.bean.OrderReceipt;

public class CheckDetailAdapter extends BaseListAdapter<OrderReceipt> {

    /**
     * False by default, so watcher icon taps are ignored until setEditable(true) is called.
     */
    private boolean editable = false;

    public CheckDetailAdapter(Activity activity) {
        super(activity);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CheckDetailHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_check_detail_list, parent, false);
            holder = new CheckDetailHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.watcherIcon = (ImageView) convertView.findViewById(R.id.watcher);
            holder.ownerIcon = (ImageView) convertView.findViewById(R.id.ownner);
            convertView.setTag(holder);
        } else {
            holder = (CheckDetailHolder) convertView.getTag();
        }
        final OrderReceipt item = getItem(position);
        if (item != null) {
            holder.text.setText(item.getContent());
            // isAdmin 0 hides the watcher icon with INVISIBLE rather than GONE, so it keeps its
            // space and the owner icon does not shift.
            if (item.getIsAdmin() == 0) {
                holder.watcherIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.watcherIcon.setVisibility(View.VISIBLE);

                // Only the value 1 counts as checked; any other value shows the no icon.
                if (item.getIsAdminOk() == 1) {
                    setCheckIcon(holder.watcherIcon, true);
                } else {
                    setCheckIcon(holder.watcherIcon, false);
                }
            }
            // The owner icon follows isUserOk the same way: 1 shows the yes drawable, anything
            // else the no drawable.
            if (item.getIsUserOk() == 1) {
                setCheckIcon(holder.ownerIcon, true);
            } else {
                setCheckIcon(holder.ownerIcon, false);
            }
            // The editable flag is read when the tap happens, not when the row is bound, so
            // changing it later takes effect without rebinding.
            holder.watcherIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editable) {
                        // Reads the state from the captured item but writes through
                        // getItems().get(position); the icon changes at once and
                        // notifyDataSetChanged then rebinds all rows from the list.
                        if (item.getIsAdminOk() == 1) {
                            getItems().get(position).setIsAdminOk(0);
                            setCheckIcon(holder.watcherIcon, false);
                        } else {
                            getItems().get(position).setIsAdminOk(1);
                            setCheckIcon(holder.watcherIcon, true);
                        }
                        notifyDataSetChanged();
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Maps the flag to the yes or no check drawable, shared by both icons.
     */
    private void setCheckIcon(ImageView imageView, boolean check) {
        if (check) {
            imageView.setImageResource(R.drawable.ic_check_yes);
        } else {
            imageView.setImageResource(R.drawable.ic_check_no);
        }
    }

    private class CheckDetailHolder {
        TextView text;
        ImageView watcherIcon;
        ImageView ownerIcon;
    }
}
