/*
 * Bottom sheet with a title, a close button and a list of generic items, where subclasses decide
 * each row's text and highlight through bindItem. The constructor stores the title and items
 * before building the view, because initView and the adapter read them. Tapping a row reports its
 * position to the listener, moves the highlight and closes the sheet. The item list is kept by
 * reference rather than copied, so the caller's later changes to it appear the next time the list
 * redraws.
 */
package com.welleno.view.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.util.UiUtil;

import java.util.List;

/**
 * <p>排序的Dialog</p>
 */
public abstract class SortDialog<T> extends ActivityDialog {

    private String title;
    private ListView listView;
    private TextView titleView;
    private SortAdapter adapter;
    /**
     * May be null, and the adapter then shows zero rows.
     */
    private List<T> items;

    public SortDialog(Activity activity,String title,List<T> items) {
        super(activity, R.style.dialog_style);
        // Assigned before initView, which sets the title text and builds the adapter that reads
        // items.
        this.title = title;
        this.items = items;
        initView();
        initWindow();
    }

    public void initView(){
        View view = LayoutInflater.from(activity).inflate(R.layout.pp_sort, null);
        titleView = (TextView)view.findViewById(R.id.tv_title);
        listView = (ListView)view.findViewById(R.id.listview);

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        titleView.setText(title);
        adapter = new SortAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The reported position indexes straight into items because the list has no
                // header. The highlight moves only when a listener is set, but the sheet closes in
                // either case.
                if (itemSelectListener != null){
                    itemSelectListener.onItemSelected(i);
                    adapter.setSelectedIndex(i);
                }
                dismiss();
            }
        });

        setContentView(view);
    }


    private void initWindow(){
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialog_anim_style);
        WindowManager.LayoutParams windowAttributes = window.getAttributes();
        windowAttributes.width = UiUtil.getScreenMinSide(activity);
        // The height is 70% of the longer screen side, so 1920 px gives 1344 px, and the width is
        // the shorter side.
        windowAttributes.height = (int)(UiUtil.getScreenMaxSide(activity) * 0.7);
        windowAttributes.gravity = Gravity.BOTTOM;
        window.setAttributes(windowAttributes);
    }

    public interface ItemSelectListener{
        void onItemSelected(int pos);
    }

    private ItemSelectListener itemSelectListener;

    public void setItemSelectListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }


    private class SortAdapter extends BaseAdapter{

        /**
         * Starts at 0, so the first row shows as selected before any tap. It carries over between
         * shows of the same dialog.
         */
        private int selectedIndex = 0;

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public T getItem(int i) {
            // Returns null for an empty list; otherwise it indexes directly, so i must be below
            // getCount.
            return UiUtil.isEmpty(items) ? null : items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click handling uses the position, not the id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled row reuses the holder stored in its tag, so the inflate and view lookup
            // run only for new rows.
            if (view == null){
                view = LayoutInflater.from(activity).inflate(R.layout.pp_item_sort_list, viewGroup, false);
                holder = new ViewHolder();
                holder.label = (TextView)view.findViewById(R.id.text);
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
            }
            T item = getItem(i);
            // The current selection is passed each time so subclasses can style the row by
            // comparing positions.
            bindItem(i,selectedIndex,holder.label,item);

            return view;
        }

        private class ViewHolder{
            public TextView label;
        }
    }

    /**
     * 子类的需要负责绑定Item的数据
     * @param pos 对应的item的位置
     * @param selectIndex 当前被选中的位置
     * @param textView 对应的item的View
     * @param item 该位置对应的数据
     */
    abstract void bindItem(int pos, int selectIndex, TextView textView, T item);
}
