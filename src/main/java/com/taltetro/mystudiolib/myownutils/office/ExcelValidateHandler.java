/*
 * Callback that accepts or rejects a sheet by its row and column counts before it is read.
 */
package com.taltetro.mystudiolib.myownutils.office;

public interface ExcelValidateHandler{
    public boolean validateNum(int rows, int colums);
    //自己更改
}
