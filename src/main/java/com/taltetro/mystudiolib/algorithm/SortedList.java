/*
 * Keeps ComparableItems in ascending compareTo order in one list, placing each new item by binary
 * search and rejecting one that equals an item probed during the search.
 */
package com.taltetro.mystudiolib.algorithm;

import com.taltetro.mystudiolib.algorithm.sortable.ComparableItem;

import java.util.ArrayList;

public class SortedList <T extends ComparableItem> {

    private ArrayList<T> items=new ArrayList<T>();

    public void clear()
    {
    	items.clear();
    }
    
    /**
     * Returns the live list, so adding to it directly can break the ordering that add depends on.
     */
    public ArrayList<T> getItems() {

		return items;
	}
    
    
    
    public Boolean add(T item)
    {
        if(items.size()==0)
        {
            items.add(item);
            return true;
        }



        Boolean addbefore=false;

        int i=0;
        int j=items.size()-1; 
        int mid=0;
        boolean isExists=false;
        while (i<=j) {
            
             mid=(i+j)/2; 
            T tmp_Item=items.get(mid);
         if(item.equals(tmp_Item))
         {
        	 isExists=true;
			 break;
         }
         else if(item.compareTo(tmp_Item)<0)
         {

             addbefore=true;
             j=mid-1; 

         }
         else {
             addbefore=false;
             i=mid+1; 
            
         }   
            
            
        }
        

        
        // When the last probe went left mid becomes i, otherwise i-1. Adding 4 to [1,3,5] probes 3
        // then 5, ends with i=2, j=1, mid=2, and since 4 < 5 it is inserted at index 2.
        if(addbefore)
        {
            mid=j+1;
        }
        else
        {
            mid=i-1;
        }
        

        if(isExists)
        {
        	return false;
        }
        
        // Items that compare equal without being equal are placed after the probed item.
        if(item.compareTo(items.get(mid))<0)
        {
            items.add(mid,item);
        }
        else {
			mid=mid+1;
            items.add(mid,item);
        }
        return true;
        
    }
    




}
