/*
 * Builds a single-sheet Excel workbook of meter readings with the jxl library. A caller constructs
 * it with the target file path, calls open() to create the workbook and write the two header rows,
 * calls WriteData() to fill the data rows from parallel arrays, then calls close() to flush
 * everything to disk. The workbook and sheet fields are shared state set by open(), so WriteData()
 * and close() rely on open() having run first.
 */
package com.example.android.bluetoothchat;

import java.io.File;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class MyExcel {
    private WritableWorkbook book;
    /**
     * Sheet at index 0 that both the header writer and WriteData() add cells to.
     */
    private WritableSheet sheet0;
    String Path;

    public MyExcel(String Path) {
        this.Path = Path;
    }//Construction method, path and filename to be stored

    public void open() throws Exception {
        // Creates the workbook in memory for the given file; nothing reaches the file until
        // close() calls write().
        book = Workbook.createWorkbook(new File(Path));//Open worksheet
        writeHeadExcel();
    }

    public void close() throws Exception {
        try {
            // write() comes first so the cells are saved, and the finally block makes sure close()
            // still runs and releases the file if writing throws.
            book.write();
        } finally {
            book.close();
        }
    }

    private void writeHeadExcel() throws Exception {
        //sheet name, column width and merged cells
        sheet0 = book.createSheet("UM25", 0);
        sheet0.setColumnView(0, 12);
        sheet0.setColumnView(1, 12);
        sheet0.setColumnView(2, 12);
        sheet0.setColumnView(3, 8);
        sheet0.setColumnView(4, 8);
        sheet0.setColumnView(5, 15);
        sheet0.setColumnView(6, 15);
        sheet0.setColumnView(7, 15);
        sheet0.setColumnView(8, 15);
        sheet0.setColumnView(9, 15);
        // Merges columns 0 to 7 of row 0 so the title label spans the header width, while the
        // column names go in row 1.
        sheet0.mergeCells(0, 0, 7, 0);
        //Set the header
        Label labe_0_0_0 = new Label(0, 0, "Voltage-Current",
                setBoldfont(10, true, Colour.BLACK, Colour.WHITE));
        Label labe_0_0_1 = new Label(0, 1, "Time",
                setBoldfont(10, true, Colour.BLACK, Colour.GRAY_25));
        Label labe_0_1_1 = new Label(1, 1, "Voltage(V)",
                setBoldfont(10, true,Colour.GREEN, Colour.GRAY_25));
        Label labe_0_2_1 = new Label(2, 1, "Current(A)",
                setBoldfont(10, true, Colour.BLUE, Colour.GRAY_25));
        Label labe_0_3_1 = new Label(3, 1, "D+(V)",
                setBoldfont(10, true, Colour.BLACK, Colour.GRAY_25));
        Label labe_0_4_1 = new Label(4, 1, "D-(V)",
                setBoldfont(10, true, Colour.BLACK, Colour.GRAY_25));
        Label labe_0_5_1 = new Label(5, 1, "Date",
                setBoldfont(10, true, Colour.BLACK, Colour.GRAY_25));
            sheet0.addCell(labe_0_0_0);
            sheet0.addCell(labe_0_0_1);
            sheet0.addCell(labe_0_1_1);
            sheet0.addCell(labe_0_2_1);
            sheet0.addCell(labe_0_3_1);
            sheet0.addCell(labe_0_4_1);
            sheet0.addCell(labe_0_5_1);

    }

    // Set font style
    private WritableCellFormat setBoldfont(int fontSize, boolean bold, Colour font_Colour, Colour background_Colour) throws Exception {
        WritableFont wfc;
        if (bold) {//is bold
            wfc = new WritableFont(WritableFont.createFont("宋体"), fontSize, WritableFont.BOLD, false,
                    UnderlineStyle.NO_UNDERLINE, font_Colour);
        } else {
            wfc = new WritableFont(WritableFont.createFont("宋体"), fontSize, WritableFont.NO_BOLD, false,
                    UnderlineStyle.NO_UNDERLINE, font_Colour);
        }
        WritableCellFormat wcfFC = new WritableCellFormat(wfc);
        wcfFC.setBackground(background_Colour);
        wcfFC.setAlignment(Alignment.CENTRE);//align center
        wcfFC.setBorder(Border.ALL, BorderLineStyle.MEDIUM);
        wcfFC.setWrap(true); // If the data in this cell exceeds the default width, the data will be displayed on the second line.
        return wcfFC;
    }
    public void WriteData(int[] Voltage_,int[] Current_,String[] time_,String[] Date_,int[] d_plus_,int[] d_minus_) throws Exception {
        // A zero voltage marks the end of the recorded data
        int dataLenth=Voltage_.length;
        // Stops at the first zero voltage, so voltages {5120, 5080, 0, 4990} give dataLenth 2 and
        // only two rows are written. If no zero occurs, every entry is used and the other arrays
        // must be at least that long.
        for(int i=0;i<Voltage_.length;i++){
            if(Voltage_[i]==0){
                dataLenth=i;
                break;
            }
        }
        try {
            for (int i = 0;i<dataLenth;i++ ) {
                // Negative voltage or current readings are clamped to zero, which changes the
                // caller's arrays in place.
                if(Voltage_[i]<0)
                    Voltage_[i]=0;
                if (Current_[i] <0)
                    Current_[i]=0;

                // Data rows begin at row 2 because rows 0 and 1 hold the title and the column
                // headers.
                Label labe0 = new Label(0, i+2, time_[i]);
                // Raw integers are scaled to units: a voltage of 5120 becomes 5.12 V, a current of
                // 1234 becomes 0.1234 A, and a D+ or D- value of 60 becomes 0.6 V.
                jxl.write.Number labe1 = new jxl.write.Number(1, i+2, (double) Voltage_[i] / 1000);//write voltage data
                jxl.write.Number labe2 = new jxl.write.Number(2, i+2, (double) Current_[i] / 10000);//Write current data

                jxl.write.Number labe3 = new jxl.write.Number(3, i+2, (double) d_plus_[i] / 100);//write D+ voltage data
                jxl.write.Number labe4 = new jxl.write.Number(4, i+2, (double) d_minus_[i] / 100);//write D- voltage data
                Label labe5 = new Label(5, i+2, Date_[i]);
                    //Write data
                sheet0.addCell(labe0);
                sheet0.addCell(labe1);
                sheet0.addCell(labe2);
                sheet0.addCell(labe3);
                sheet0.addCell(labe4);
                sheet0.addCell(labe5);
            }
        }catch(Exception e){
            throw e;
        }
    }

}
