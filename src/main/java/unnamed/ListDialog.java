/*
 * Builds a single-choice list dialog whose rows carry caller-chosen integer ids, and reports taps
 * to a listener as ids instead of list positions. items and itemIds are parallel lists filled by
 * addItem.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public class ListDialog implements DialogInterface.OnClickListener {

	private Context context;
	private AlertDialog dialog = null;
	private AlertDialog.Builder builder;
    private ArrayList<String> items = new ArrayList<String>();
    private ArrayList<Integer> itemIds = new ArrayList<Integer>();
    DialogInterface.OnClickListener listener = null;
    
	public ListDialog(Context context, DialogInterface.OnClickListener listener) {
		this.context = context;
		this.listener = listener;
		this.builder = new AlertDialog.Builder(this.context);
	}
	
	public ListDialog setTitle(String title) {
		this.builder.setTitle(title);
		return this;
	}
	
	/**
	 * Duplicate ids are rejected, since a tap is reported by id alone.
	 */
	public ListDialog addItem(int id, String description) {
		if (this.itemIds.contains(id)) {
			throw new RuntimeException("duplicate id");
		}
		itemIds.add(id);
		this.items.add(description);
		return this;
	}

	/**
	 * The dialog is created on the first show only, so items added afterwards never appear.
	 */
	public void show()
	{
		if(dialog == null)
		{
			this.builder.setItems(items.toArray(new String[this.items.size()]), this);
			dialog = builder.create();
		}
		dialog.show();
	}

	/**
	 * Translates position to id: after addItem(7, "a") and addItem(3, "b"), tapping the second row
	 * passes 3 as which, along with the dialog built in show.
	 */
	@Override
	public void onClick(DialogInterface dialog, int position) {
		AppLog.d("DIA-LOG", "CLICK " + position + " -> " + itemIds.get(position));
		if (listener != null) {
			listener.onClick(this.dialog, itemIds.get(position));
		}
	}

}
