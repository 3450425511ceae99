/*
 * Declares a single callback that receives any number of untyped values after data is inserted.
 */
package com.lanmedor.sdk.hybrid.demo.data;

public interface DatasCallback{
	void onDataInserted(Object... data);
}
