/*
 * Number picker for a paper with single, multi and panduan sections, each shown as its own grid.
 * Section sizes come from intent extras, and each grid is made tall enough for all its rows.
 * Tapping a cell ends the activity with RESULT_OK and the cell's number across the whole paper in
 * the extra "NOW".
 */
package com.taltetro.angui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.taltetro.angui.adapter.GridAdapter;
import com.taltetro.mystudiolib.mybases.ActivityBase;

public class NavigateActivity extends ActivityBase
{
    
    private GridView singleGrid;
    private GridView multiGrid;
    private GridView panduanGrid;
    
    private GridAdapter singleAdapter;
    private GridAdapter multiAdapter;
    private GridAdapter panduanAdapter;
    
    int singleCount;
    int multiCount;
    int panduanCount;
    
    /**
     * LayoutParams.height is in pixels, so each grid row gets 20 px across 7 columns.
     */
    private int rowHeight = 20;
    private int columnCount = 7;
    
    /**
     * Rounds the row count up. For example, 15 cells make 2 rows with 1 left over, so 3 rows and
     * 60 px; 0 cells give height 0.
     */
    private int rowsHeight(int count)
    {
        int rc = count / columnCount;
        if(count % columnCount != 0)
        {
            rc++;
        }
        return rc * rowHeight;
    }
    public final int getSingleCount() {
		return singleCount;
	}
    
    
	/**
	 * Hands the number to whichever caller started this activity for a result.
	 */
	public final void finishWithSelection(int number) {
		Intent intent = new Intent();
		intent.putExtra("NOW", number);

		setResult(RESULT_OK, intent);
		finish();
	}
	public final int getMultiCount() {
		return multiCount;
	}


	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        // A missing extra counts as 0, which gives an empty grid of height 0.
        singleCount = intent.getIntExtra("SINGLE", 0);
		multiCount = intent.getIntExtra("MULTI", 0);
		panduanCount = intent.getIntExtra("PANDUAN", 0);
		
        setContentView(R.layout.ly_activity_nv);

        singleGrid = (GridView)findViewById(R.id.gv_nv_single);
        multiGrid = (GridView)findViewById(R.id.gv_nv_multi);
        panduanGrid = (GridView)findViewById(R.id.gv_nv_puanduan);
        
        
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) singleGrid.getLayoutParams();
        lp.height=rowsHeight(singleCount);
        lp.width=LinearLayout.LayoutParams.MATCH_PARENT;
        singleGrid.setLayoutParams(lp);
        
        lp = (LinearLayout.LayoutParams) multiGrid.getLayoutParams();
        lp.height=rowsHeight(multiCount);
        multiGrid.setLayoutParams(lp);
        
        lp = (LinearLayout.LayoutParams) panduanGrid.getLayoutParams();
        lp.height=rowsHeight(panduanCount);
        panduanGrid.setLayoutParams(lp);
        
        singleAdapter = new GridAdapter(this,singleCount,1);
        multiAdapter = new GridAdapter(this,multiCount,2);
        panduanAdapter = new GridAdapter(this,panduanCount,3);
        
        singleGrid.setAdapter(singleAdapter);
        multiGrid.setAdapter(multiAdapter);
        panduanGrid.setAdapter(panduanAdapter);
        
        NavigateItemClickListener listener = new NavigateItemClickListener(this);
        singleGrid.setOnItemClickListener(listener);
        multiGrid.setOnItemClickListener(listener);
        panduanGrid.setOnItemClickListener(listener);
    }

    // Turns the cell picked in one of the three grids into its number in the whole paper
    static class NavigateItemClickListener implements AdapterView.OnItemClickListener
    {
        private final NavigateActivity activity;

        NavigateItemClickListener(NavigateActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Numbers run on across sections. With 20 single and 10 multi, position 4 in the
            // panduan grid gives 5 + 20 + 10 = 35.
            int number = position + 1;
            if (parent.getId() == R.id.gv_nv_multi)
            {
                number += activity.getSingleCount();
            }
            else if (parent.getId() == R.id.gv_nv_puanduan)
            {
                number += activity.getSingleCount() + activity.getMultiCount();
            }
            activity.finishWithSelection(number);
        }
    }
}
