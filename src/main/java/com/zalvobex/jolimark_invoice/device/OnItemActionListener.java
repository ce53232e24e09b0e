package com.zalvobex.jolimark_invoice.device;

/**
 * Row callbacks. Every method receives the adapter position of the affected row.
 */
public interface OnItemActionListener {

	public void onSelected(int position);

	public void onDeleted(int position);

	public void onChanged(int position);

}
