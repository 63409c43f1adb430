// Stands in for android-wheel's ArrayWheelAdapter: shows each item's toString() as a wheel row.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class ArrayWheelAdapter<T> extends ArrayAdapter<T> {

	/**
	 * Takes a List; android-wheel's takes an array.
	 */
	public ArrayWheelAdapter(Context context, List<T> items) {
		super(context, android.R.layout.simple_list_item_activated_1, items);
	}
}
