/*
 * Reads and writes .xls spreadsheets with the jxl library. Reads go through shared fields: an
 * openWorkbook overload sets mWorkBook, and readData or readExcelFromSD copies one sheet into a
 * String[rows][cols] of cell text once the ExcelValidateHandler accepts its size. closeWorkbook
 * then releases those fields. Each writer opens its own books: the write methods create a new file
 * holding one sheet at index 0, while the update methods and copyExcel rewrite a file from an
 * existing workbook through a writable copy. Because reads share fields, one instance should not
 * run overlapping reads.
 */
package com.taltetro.mystudiolib.myownutils.office;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class RWExcel_jxl {

    /**
     * Workbook opened by openWorkbook; null means nothing is open or the open failed, which both
     * readers check.
     */
    Workbook mWorkBook = null;

    /**
     * Only the path overload stores its own stream here, so closeWorkbook closes only streams this
     * class opened.
     */
    InputStream mInputStream = null;

    @SuppressWarnings("unused")
    private void closeWorkbook() {

        if (mWorkBook != null) mWorkBook.close();
        try {
            if (mInputStream != null) mInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mWorkBook = null;
        mInputStream = null;//如果这里不置为空，那下一次在进入时，不会正确执行的。
    }

    @SuppressWarnings("unused")
    private void openWorkbook(String fileName) {

        File file = new File(fileName);
        if (!file.exists()) {
            mWorkBook = null;
            mInputStream = null;
            return;
        }

        try {
            mInputStream = new FileInputStream(file);
            mWorkBook = Workbook.getWorkbook(mInputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mInputStream = null;

        } catch (IOException | BiffException ioe) {
            ioe.printStackTrace();

            try {
                if (mInputStream != null) {
                    mInputStream.close();
                    mInputStream = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mWorkBook = null;
        }
    }

    /*
    根据excel 模板，生成新的filename
     */
    @SuppressWarnings("unused")
    public void copyExcel(String fileName, String tempName, int sheetNumInTemp) {
        Workbook demoBook = null;
        try {
            // 打开模板文件
            demoBook = Workbook.getWorkbook(new File(tempName));

            WritableWorkbook wwb = Workbook.createWorkbook(new File(fileName),
                    demoBook);

            wwb.write();        //写入Excel
            wwb.close();
            demoBook.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the stream is null or unparseable, when the sheet index is out of range,
     * or when the validator rejects the size. Otherwise it returns cell text indexed [row][col].
     * For example, a sheet of 3 rows by 2 columns gives strTemp[3][2], and strTemp[1][0] comes
     * from getCell(0, 1).
     */
    public String[][] readData(InputStream inputStream, int sheetNumInExcel, ExcelValidateHandler validator) {
        openWorkbook(inputStream);
        if (mWorkBook == null) return null;

        String[][] strTemp = null;
        try {
            // Only the upper bound of the sheet index is checked here.
            if (sheetNumInExcel >= mWorkBook.getNumberOfSheets()) {
                Log.i("csh", "sheet>excel has");
                closeWorkbook();
                return null;
            }

            Sheet s = mWorkBook.getSheet(sheetNumInExcel);
            int nRow = s.getRows();
            int nCol = s.getColumns();
            String nameSheet = s.getName();
            // The validator sees the sheet's used size from getRows and getColumns, before any
            // array is allocated.
            if (!validator.validateNum(nRow, nCol)) {
                closeWorkbook();
                return null;
            }

            strTemp = (String[][]) Array.newInstance(String.class, nRow, nCol);
            for (int i = 0; i < nRow; i++) {
                for (int j = 0; j < nCol; j++) {
                    // jxl's getCell takes the column first, then the row, hence (j, i).
                    Cell c = s.getCell(j, i);
                    strTemp[i][j] = c.getContents();

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        closeWorkbook();
        return strTemp;
    }

    /**
     * Same as readData, but opens the workbook from a file path, so a missing file also yields
     * null.
     */
    public String[][] readExcelFromSD(String strFileOrPath, int sheetNumInExcel, ExcelValidateHandler validator) {
        openWorkbook(strFileOrPath);
        if (mWorkBook == null) return null;

        String[][] strTemp = null;
        try {
            if (sheetNumInExcel >= mWorkBook.getNumberOfSheets()) {
                Log.i("csh", "sheet>excel has");
                closeWorkbook();
                return null;
            }

            Sheet s = mWorkBook.getSheet(sheetNumInExcel);
            int nRow = s.getRows();
            int nCol = s.getColumns();
            String nameSheet = s.getName();
            if (!validator.validateNum(nRow, nCol)) {
                closeWorkbook();
                return null;
            }

            strTemp = (String[][]) Array.newInstance(String.class, nRow, nCol);
            for (int i = 0; i < nRow; i++) {
                for (int j = 0; j < nCol; j++) {
                    Cell c = s.getCell(j, i);
                    strTemp[i][j] = c.getContents();

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        closeWorkbook();
        return strTemp;
    }

    /**
     * Rewrites fileName in place: it reads the file, creates a writable copy over the same path,
     * and adds one Label per CellData. A Label replaces whatever that cell held. The sheet index
     * must exist in the file.
     */
    public void updateExcel(String fileName, ArrayList<CellData> cds, int sheetNumInFile) {


        Workbook wb = null;
        WritableWorkbook wwb = null;
        try {
            wb = Workbook.getWorkbook(new File(fileName));
            wwb = Workbook.createWorkbook(new File(fileName), wb);
            WritableSheet ws = wwb.getSheet(sheetNumInFile);

            for (final CellData cd : cds) {

                // Label takes the column before the row, matching jxl's cell order.
                Label temp = new Label(cd.nCol, cd.nRow, cd.strContent);
                ws.addCell(temp);

            }

            wwb.write();
            wwb.close();
            // Nulling each book after a normal close tells the finally block there is nothing left
            // to close; after an earlier exception, closeBooks handles whichever books were
            // opened.
            wwb = null;
            wb.close();
            wb = null;

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            closeBooks(wwb, wb);
        }

    }

    /**
     * Embeds the bitmap at column col, row row, spanning w columns and h rows. For example, col=1,
     * row=2, h=3, w=4 covers columns 1 to 4 and rows 2 to 4.
     */
    public void updateImage(String fullFileName, int sheetNumInFile, int col, int row, int h, int w, Bitmap bit) {

        Workbook wb = null;
        WritableWorkbook wwb = null;
        try {
            wb = Workbook.getWorkbook(new File(fullFileName));
            wwb = Workbook.createWorkbook(new File(fullFileName), wb);
            WritableSheet ws = wwb.getSheet(sheetNumInFile);
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            // Encodes the bitmap as PNG before it is embedded.
            bit.compress(Bitmap.CompressFormat.PNG, 100, bao);
            byte[] datas = bao.toByteArray();
            // WritableImage takes width before height, so w and h are passed in the reverse of
            // their parameter order.
            WritableImage img = new WritableImage(col, row, w, h, datas);
            ws.addImage(img);

            wwb.write();
            wwb.close();
            wwb = null;
            wb.close();
            wb = null;

        } catch (Exception e) {
            // Errors go only to standard output, and the caller gets no signal.
            System.out.println(e.toString());
        } finally {
            closeBooks(wwb, wb);
        }

    }

    /**
     * Creates or overwrites fileName with a single sheet named sheetName, putting cds[i][j] at
     * column j, row i. Rows may have different lengths, because each row's own length bounds the
     * inner loop.
     */
    public void writeExcel(String fileName, String sheetName, String[][] cds) {

        try {
            WritableWorkbook wwb = Workbook.createWorkbook(new File(fileName));
            WritableSheet ws = wwb.createSheet(sheetName, 0);

            for (int i = 0, n = cds.length; i < n; i++) {
                for (int j = 0, m = cds[i].length; j < m; j++) {
                    Label temp = new Label(j, i, cds[i][j]);
                    ws.addCell(temp);
                }
            }
            wwb.write();        //写入Excel
            wwb.close();

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Creates a new file whose only sheet holds just the image. The argument order is h, w, col,
     * row, unlike updateImage, which takes col, row, h, w.
     */
    public void writeImage(String fileName, String sheetName, int h, int w, int col, int row, Bitmap bit) {

        try {
            WritableWorkbook wwb = Workbook.createWorkbook(new File(fileName));
            WritableSheet ws = wwb.createSheet(sheetName, 0);
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            bit.compress(Bitmap.CompressFormat.PNG, 100, bao);
            byte[] datas = bao.toByteArray();
            WritableImage img = new WritableImage(col, row, w, h, datas);
            ws.addImage(img);

            wwb.write();
            wwb.close();

        } catch (Exception e) {
            System.out.println(e.toString());
        }

    }

    /**
     * Creates a new file with one sheet, placing each cell by its own row and column, so cells may
     * be sparse or in any order.
     */
    public void writeExcel(String fileName, String sheetName, ArrayList<CellData> cds) {

        try {
            WritableWorkbook wwb = Workbook.createWorkbook(new File(fileName));
            WritableSheet ws = wwb.createSheet(sheetName, 0);

            for (final CellData cd : cds) {

                Label temp = new Label(cd.nCol, cd.nRow, cd.strContent);
                ws.addCell(temp);

            }

            wwb.write();        //写入Excel
            wwb.close();

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Writes strData[i][j] to column j+startCol, row i+startRow. For example, startRow=2 and
     * startCol=1 put strData[0][0] at column 1, row 2, which is cell B3 since both indexes count
     * from zero.
     */
    public void updateExcel(String fullFileName, String[][] strData, int sheetNumInFile, int startRow, int startCol) {

        try {
            Workbook wb = Workbook.getWorkbook(new File(fullFileName));
            WritableWorkbook wwb = Workbook.createWorkbook(new File(fullFileName), wb);
            WritableSheet ws = wwb.getSheet(sheetNumInFile);

            for (int i = 0, n = strData.length; i < n; i++) {
                for (int j = 0, m = strData[i].length; j < m; j++) {
                    Label temp = new Label(j + startCol, i + startRow, strData[i][j]);
                    ws.addCell(temp);
                }
            }

            wwb.write();
            wwb.close();
            wb.close();

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Cleanup for the update methods: it writes and then closes the writable book, and closes the
     * source book; each null argument is skipped. Errors in the write or close are only printed.
     */
    private static void closeBooks(WritableWorkbook wwb, Workbook wb) {
        if (wwb != null) {
            try {
                wwb.write();
                wwb.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (wb != null) wb.close();
    }

    /**
     * Parses the caller's stream without storing it in mInputStream, so closeWorkbook never closes
     * it, and the caller keeps ownership. A null stream leaves both fields null.
     */
    private void openWorkbook(InputStream inputStream) {

        if (inputStream == null) {
            mWorkBook = null;
            mInputStream = null;
            return;
        }

        try {
            mWorkBook = Workbook.getWorkbook(inputStream);
        } catch (IOException | BiffException e) {
            e.printStackTrace();
            mInputStream = null;
            mWorkBook = null;
        }
    }
}
