/*
 * Dialog that lists question numbers 1..n and reports the one tapped. For types 1 to 3 it lists
 * one bank: a spinner picks one of six categories, and each spinner selection refills the list
 * with that category's numbers. For types 41 to 43 the spinner is hidden and the list shows the
 * numbers of that bank's error list. A tap calls JianDCallback.onSelected with a category and a
 * 1-based number, then dismisses. Category and list sizes are read from MyDataSource in onCreate,
 * so those lists must be loaded before the dialog is shown.
 */
package com.taltetro.angui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class NavigatoDlg extends Dialog
{
    private Spinner spinner;
    ListView listView;
    private ArrayAdapter<String> spinnerAdapter;
    ArrayAdapter<String> listAdapter;
    private List<String> categories;

    /**
     * Each list holds the strings "1" to "n" for one category; errorNumbers is filled only in
     * types 41 to 43.
     */
    List<String> singleNumbers;
    List<String> multiNumbers;
    List<String> panduanNumbers;
    List<String> wendNumbers;
    List<String> anlNumbers;
    private List<String> errorNumbers;
    List<String> ticketNumbers;
    
    /**
     * Spinner position 0 to 5, in the order the category names are added in onCreate.
     */
    int selectedCategory = 0;
    int selectedItem = 0;
    
    JianDCallback callback;
    
    /**
     * 1 to 3 picks a bank, 41 to 43 picks that bank's error list; ErrorActivity passes 40 +
     * majorType.
     */
    private int type;
    /**
     * 1-based spinner position to preselect; 0 leaves the spinner at its default.
     */
    private int selectedNumber;
    private int pageCount;
    
    /**
     * Only stores the arguments; the views and number lists are built in onCreate.
     */
    public NavigatoDlg(Context context,int type,int selectedNumber,int pageCount,JianDCallback callback)
    {
        super(context);
        this.callback = callback;
        this.type = type;
        this.selectedNumber=selectedNumber;
        this.pageCount = pageCount;
    }
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator_layout);
        spinner = (Spinner)findViewById(R.id.sp_navigator);
        listView = (ListView)findViewById(R.id.lv_navigator);
        
        
        categories = new ArrayList<String>();
        // The order of these names matches the positions SpinnerSelectListener maps: 0 single
        // through 5 tickets.
        switch(type)
        {
            case 1:case 2:case 3:
                categories.add("单选");
                categories.add("多选");
                categories.add("判断");
                categories.add("问答");
                categories.add("案例分析");
                categories.add("工作票");
                break;
            // In error mode, categories stays empty, and ListItemClickListener reports category 0
            // on that basis.
            case 41:case 42:case 43:
                spinner.setVisibility(View.GONE);
                break;
        }
        
        // Built in both modes; in error mode it is empty under a hidden spinner.
        spinnerAdapter =new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, categories);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        
        singleNumbers = new ArrayList<String>();
        multiNumbers = new ArrayList<String>();
        panduanNumbers = new ArrayList<String>();
        wendNumbers = new ArrayList<String>();
        errorNumbers = new ArrayList<String>();
        anlNumbers = new ArrayList<String>();
        ticketNumbers = new ArrayList<String>();

        
        switch(type)
        {
            case 1:
                setTitle("变电安规题库");
                int number = MyDataSource.mListBdSingelModels.size();
                for (int i = 1; i <= number; i++)
                {
                	singleNumbers.add(String.valueOf(i));
                }
                number = MyDataSource.mListBdMutiModels.size();
                for (int i = 1; i <= number; i++)
                {
                	multiNumbers.add(String.valueOf(i));
                }
                number = MyDataSource.mListBdPanduanModels.size();
                for (int i = 1; i <= number; i++)
                {
                	panduanNumbers.add(String.valueOf(i));
                }
                number = MyDataSource.mListBdWenDModels.size();
                for (int i = 1; i <= number; i++)
                {
                	wendNumbers.add(String.valueOf(i));
                }
                number = MyDataSource.mListBdAnLModels.size();
                for (int i = 1; i <= number; i++)
                {
                	anlNumbers.add(String.valueOf(i));
                }
                // The ticket category's count is fixed in code per bank: 30 here, 31 for type 2
                // and 36 for type 3.
                for (int i = 1; i <= 30; i++)
                {
                	ticketNumbers.add(String.valueOf(i));
                }     
                break;
            case 2:
                setTitle("线路安规题库");
                number = MyDataSource.mListXlSingelModels.size();
                for (int i = 1; i <= number; i++)
                {
                	singleNumbers.add(String.valueOf(i));
                }
                number = MyDataSource.mListXlMutiModels.size();
                for (int i = 1; i <= number; i++)
                {
                	multiNumbers.add(String.valueOf(i));
                }
                number = MyDataSource.mListXlPanduanModels.size();
                for (int i = 1; i <= number; i++)
                {
                	panduanNumbers.add(String.valueOf(i));
                }
                number = MyDataSource.mListXlWenDModels.size();
                for (int i = 1; i <= number; i++)
                {
                	wendNumbers.add(String.valueOf(i));
                }
                number = MyDataSource.mListXlAnLModels.size();
                for (int i = 1; i <= number; i++)
                {
                	anlNumbers.add(String.valueOf(i));
                }
                for (int i = 1; i <= 31; i++)
                {
                	ticketNumbers.add(String.valueOf(i));
                }
                break;
                
            case 3:
                setTitle("配电安规题库");
                number = MyDataSource.mListPdSingelModels.size();
                for (int i = 1; i <= number; i++)
                {
                	singleNumbers.add(String.valueOf(i));
                }
                number = MyDataSource.mListPdMutiModels.size();
                for (int i = 1; i <= number; i++)
                {
                	multiNumbers.add(String.valueOf(i));
                }
                number = MyDataSource.mListPdPanduanModels.size();
                for (int i = 1; i <= number; i++)
                {
                	panduanNumbers.add(String.valueOf(i));
                }
                number = MyDataSource.mListPdWenDModels.size();
                for (int i = 1; i <= number; i++)
                {
                	wendNumbers.add(String.valueOf(i));
                }
                number = MyDataSource.mListPdAnLModels.size();
                for (int i = 1; i <= number; i++)
                {
                	anlNumbers.add(String.valueOf(i));
                }
                for (int i = 1; i <= 36; i++)
                {
                	ticketNumbers.add(String.valueOf(i));
                }
                break;
            case 41:
                setTitle("变电安规易错题库");
                number = MyDataSource.mListBdErrorModels.size();
                for (int i = 1; i <= number; i++)
                {
                	errorNumbers.add(String.valueOf(i));
                }
                // Only the error modes set the list here. In bank modes the list is first filled
                // when the spinner reports its initial selection after layout.
                listAdapter=new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, errorNumbers);
                listView.setAdapter(listAdapter);
                break;
            case 42:
                setTitle("线路安规易错题库");
                number = MyDataSource.mListXlErrorModels.size();
                for (int i = 1; i <= number; i++)
                {
                	errorNumbers.add(String.valueOf(i));
                }
                listAdapter=new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, errorNumbers);
                listView.setAdapter(listAdapter);
                break;
            case 43:
                setTitle("配电安规易错题库");
                number = MyDataSource.mListPdErrorModels.size();
                for (int i = 1; i <= number; i++)
                {
                	errorNumbers.add(String.valueOf(i));
                }
                listAdapter=new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, errorNumbers);
                listView.setAdapter(listAdapter);
                break;
        }
        //设置默认选项
        if(selectedNumber!= 0)
        {
            // selectedNumber is 1-based, so 3 selects position 2.
            spinner.setSelection(selectedNumber-1);
        }
        
        spinner.setOnItemSelectedListener(new SpinnerSelectListener(this));
        listView.setOnItemClickListener(new ListItemClickListener(this));
       
    }

    // Fills the list with the numbers of the category chosen
    static class SpinnerSelectListener implements AdapterView.OnItemSelectedListener
    {
        private final NavigatoDlg dialog;

        SpinnerSelectListener(NavigatoDlg dialog)
        {
            this.dialog = dialog;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            dialog.selectedCategory = position;
            List<String> numbers;
            // Position 5, and any higher one, falls to the ticket numbers.
            switch(position)
            {
                case 0: numbers = dialog.singleNumbers; break;
                case 1: numbers = dialog.multiNumbers; break;
                case 2: numbers = dialog.panduanNumbers; break;
                case 3: numbers = dialog.wendNumbers; break;
                case 4: numbers = dialog.anlNumbers; break;
                default: numbers = dialog.ticketNumbers; break;
            }
            // A new adapter is set on each selection, so the list always matches the chosen
            // category.
            dialog.listAdapter = new ArrayAdapter<String>(dialog.getContext(), android.R.layout.simple_list_item_1, numbers);
            dialog.listView.setAdapter(dialog.listAdapter);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
    }

    // Hands the number picked to the callback; the category is 0 for the error lists
    static class ListItemClickListener implements AdapterView.OnItemClickListener
    {
        private final NavigatoDlg dialog;

        ListItemClickListener(NavigatoDlg dialog)
        {
            this.dialog = dialog;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            dialog.selectedItem = position;
            // The category is reported 1-based, so spinner position 2 gives 3; error mode gives 0.
            // The number is the row plus 1, so the first row, "1", gives 1.
            int category = dialog.categories.isEmpty() ? 0 : dialog.selectedCategory + 1;
            dialog.callback.onSelected(category, position + 1);
            // Dismissed after the callback returns, so the callback runs while the dialog is still
            // showing.
            dialog.dismiss();
        }
    }
}
