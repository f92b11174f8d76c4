/*
 * Process-wide static store shared by the activities and dialog. It holds three parallel sets of
 * question lists, bd, xl and pd, which match majorType 1, 2 and 3 in the shown readers. Every list
 * starts null, and the shown readers call size() on them directly, so the lists must be loaded
 * before those screens open. The int counters keep positions between screen openings.
 */
package com.taltetro.angui;

import com.taltetro.angui.model.AnlModel;
import com.taltetro.angui.model.ErrorModel;
import com.taltetro.angui.model.FillBlankModel;
import com.taltetro.angui.model.MultiChoiceModel;
import com.taltetro.angui.model.PanduanModel;
import com.taltetro.angui.model.ShortAnswerModel;
import com.taltetro.angui.model.SingleModel;
import com.taltetro.angui.model.WenDModel;

import java.util.List;

public class MyDataSource
{
	//bd
	public static List<SingleModel> mListBdSingelModels = null;
	/**
	 * Read by ErrorActivity for majorType 1 and sized by NavigatoDlg type 41.
	 */
	public static List<ErrorModel> mListBdErrorModels = null;
	public static List<MultiChoiceModel> mListBdMutiModels = null;
	public static List<PanduanModel> mListBdPanduanModels = null;
	public static List<FillBlankModel> mListBdTiankModels = null;
	public static List<ShortAnswerModel> mListBdJianDModels = null;
	public static List<WenDModel> mListBdWenDModels = null;
	public static List<AnlModel> mListBdAnLModels = null;
	
	public static Boolean mbBdIsReading = false;
	public static Boolean mbBdReadDone = false;
	
	//xl
	
	public static List<SingleModel> mListXlSingelModels = null;
	/**
	 * Error list for majorType 2, also sized by NavigatoDlg type 42.
	 */
	public static List<ErrorModel> mListXlErrorModels = null;
	public static List<MultiChoiceModel> mListXlMutiModels = null;
	public static List<PanduanModel> mListXlPanduanModels = null;
	public static List<FillBlankModel> mListXlTiankModels = null;
	public static List<ShortAnswerModel> mListXlJianDModels = null;
	public static List<WenDModel> mListXlWenDModels = null;
	public static List<AnlModel> mListXlAnLModels = null;
	
	public static Boolean mbXlIsReading = false;
	public static Boolean mbXlReadDone = false;
	
	//pd
	
	public static List<SingleModel> mListPdSingelModels = null;
	/**
	 * Error list for majorType 3, also sized by NavigatoDlg type 43.
	 */
	public static List<ErrorModel> mListPdErrorModels = null;
	public static List<MultiChoiceModel> mListPdMutiModels = null;
	public static List<PanduanModel> mListPdPanduanModels = null;
	public static List<FillBlankModel> mListPdTiankModels = null;
	public static List<ShortAnswerModel> mListPdJianDModels = null;
	public static List<WenDModel> mListPdWenDModels = null;
	public static List<AnlModel> mListPdAnLModels = null;
	
	public static Boolean mbPdIsReading = false;
	public static Boolean mbPdReadDone = false;
	
	public static int mnSetting =0;
	public static int mnBdClass = 1;
	public static int mnBdProg = 1;
	public static int mnXlClass=1;
	public static int mnXlProg = 1;
	public static int mnPdClass=1;
	public static int mnPdProg = 1;
	/**
	 * The mnYc counters are 1-based positions in the matching error lists. ErrorActivity reads one
	 * in onCreate, clamps it to the list size and writes it back in onDestroy.
	 */
	public static int mnYcBdProg=1;
	public static int mnYcXlProg=1;
	public static int mnYcPdProg=1;

}
