/*
 * Renders a list of rows as a table, building each row as a fresh horizontal LinearLayout on every
 * getView call, with convertView ignored. Each STableRow holds an array of STableCell, and each
 * cell becomes a TextView or an ImageView sized by its own width and height. Row 0 is styled as a
 * bold blue header, and later rows alternate between two grays by parity. The 2-pixel margins
 * around every cell let the row's gray background show through as grid lines.
 */
package com.dream.sharedream.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class GyzmTableAdapter  extends BaseAdapter{

    private Context context;
    private List<STableRow> table;
    public GyzmTableAdapter(Context context, List<STableRow> table) {
          
        super();  
        this.context = context;
        this.table = table;
    }
      
	@Override
	public int getCount() {
		return table.size();
	}
   
	@Override
	public long getItemId(int position) {
		return position;
	}
   
	@Override
	public STableRow getItem(int position) {
		
		// Returns the row object itself, unlike getItemId, which is just the position.
		return table.get(position);
	}
   
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	STableRow tableRow = table.get(position);
    	return new TableRowView(context, tableRow, position);
	}
    /**
     * 定义单元格数据类
     *
     */
    public static class STableCell {
        /**
         * Type codes checked in TableRowView; a cell whose type matches neither code is skipped
         * and adds no view.
         */
        public final static int STRING = 0;
        public final static int IMAGE = 1;
        /**
         * Text cells show String.valueOf(value), so any object works there. Image cells cast the
         * value to an Integer drawable resource id.
         */
        public Object value;
        /**
         * Passed straight to LayoutParams as pixels, so LayoutParams constants such as
         * MATCH_PARENT are accepted too.
         */
        public int width,height;
        private int type = 0;//类型，定义数据类型 
     
        public STableCell(Object value, int width, int height, int type) {
            this.value = value;
            this.width = width;
            this.height = height;
            this.type = type;
        }
    }  
   
    /**
     * 定义行数据集合
     *
     */
    public static class STableRow {
        private STableCell[] cell;
      
        public STableRow(STableCell[] cell) {  
            this.cell = cell;
        }
      
        public int getSize(){
            return cell.length ;
        }
      
        public STableCell getCellValue(int index){
            // An index past the end yields null instead of throwing; a negative index still
            // throws.
            return index >= cell.length ? null : cell[index];
        }
    }

    class TableRowView extends LinearLayout{
 
        public TableRowView(Context context, STableRow tableRow, int position) {  
            super(context);
            LinearLayout.LayoutParams lp;
          
            setOrientation(LinearLayout.HORIZONTAL);
          
            // The loop index stays below getSize, so getCellValue returns an array element rather
            // than its out-of-range null.
            for(int i = 0 ; i < tableRow.getSize() ; i++){
                STableCell tableCell = tableRow.getCellValue(i);
                lp = new LinearLayout.LayoutParams(tableCell.width, tableCell.height);
                lp.setMargins(2, 2, 2, 2);
              
                if (tableCell.type == STableCell.STRING) {
                    TextView textCell = new TextView(context);
                    textCell.setLines(1);
                    textCell.setGravity(Gravity.CENTER);
                    // position is the adapter position. Row 0 gets the header blue, even rows get
                    // 187 gray and odd rows get 204 gray; for example, position 3 is odd and gets
                    // 204.
                    if (position == 0){
                        textCell.setBackgroundColor(Color.argb(255,83,142,213));
                        // 如果是第一行，标题加粗
                        textCell.getPaint().setFakeBoldText(true);
                    }
                    else{
                        if (position%2 == 0){
                            textCell.setBackgroundColor(Color.argb(255,187,187,187));
                        }else{
                            textCell.setBackgroundColor(Color.argb(255,204,204,204));
                        }
                    }
                    textCell.setTextColor(Color.WHITE);
                    textCell.setText(String.valueOf(tableCell.value));
                    addView(textCell, lp);
                } else if (tableCell.type == STableCell.IMAGE) {
                    ImageView imgCell = new ImageView(context);
                    if (position == 0){
                        imgCell.setBackgroundColor(Color.argb(255,83,142,213));
                    }
                    else{
                        // Image cells on even rows use 238 gray, lighter than the 187 used by text
                        // cells on the same row.
                        if (position%2 == 0){
                            imgCell.setBackgroundColor(Color.argb(255,238,238,238));
                        }else{
                            imgCell.setBackgroundColor(Color.argb(255,204,204,204));
                        }
                    }
                    imgCell.setImageResource((Integer)tableCell.value);
                    addView(imgCell, lp);
                }
            }
            // Shows only in the 2-pixel margins around and between cells, drawing the grid lines.
            setBackgroundColor(Color.GRAY);
        }
    }
}
