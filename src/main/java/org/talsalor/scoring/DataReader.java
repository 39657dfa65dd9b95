/*
 * Row-by-row data source with a header row; next moves to the next row, and getData reads one
 * column of it.
 */
package org.talsalor.scoring;

interface DataReader
{
	public void openData();
	public void closeData();
	public void reinitData();
	public String[] readHeader();
	public int getColumnCount();
	public boolean next();
	public String getData(int column);
}
