/*
 * Holds one spreadsheet cell's row, column and text for the RWExcel_jxl writers.
 */
package com.taltetro.mystudiolib.myownutils.office;

public class CellData {

	public int nRow
	;	public int nCol;
	public String strContent;
	
	public CellData(int row, int col, String content){
		this.nRow = row;
		this.nCol = col;
		this.strContent = content;
	}
}
