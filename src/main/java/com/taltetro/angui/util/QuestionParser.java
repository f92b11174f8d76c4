/*
 * Turns spreadsheet rows into question models, kept in one list per question type, plus a sorted
 * category list. parseAll walks the rows in order, records each known type name it meets, hands
 * the row to the parser for that type and stops at the first non-zero code. After the rows it
 * builds the categories from the recorded names. Each type parser builds a model with toModel,
 * sets its classify number, checks required fields and the answer format, and appends to its list.
 * DatabaseImporter reads the lists directly.
 */
package com.taltetro.angui.util;

import android.text.TextUtils;

import com.taltetro.angui.model.tiku.Category;
import com.taltetro.angui.model.tiku.GeneralModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuestionParser  {
	List<GeneralModel> singleQuestions = new ArrayList<>();
	List<GeneralModel> multiQuestions = new ArrayList<GeneralModel>();
	List<GeneralModel> judgementQuestions = new ArrayList<GeneralModel>();
	List<GeneralModel> blankQuestions = new ArrayList<GeneralModel>();
	List<GeneralModel> pictureQuestions = new ArrayList<GeneralModel>();
	List<GeneralModel> discussQuestions = new ArrayList<GeneralModel>();
	// case
	List<GeneralModel> caseQuestions = new ArrayList<GeneralModel>();
	/**
	 * Each row needs at least 11 cells, since toModel reads indexes 0 through 10.
	 */
	String rows[][];
	/**
	 * Filled only by buildTypeList, in type order 1 to 7.
	 */
	List<Category> types = new ArrayList<Category>();	
	/**
	 * Known type names in first-seen order, without duplicates.
	 */
	List<String> typeNames = new ArrayList<String>();
	/**
	 * The position of a name here plus one is its type id in buildTypeList and its classify number
	 * in the type parsers.
	 */
	List<String> knownTypes = Arrays.asList("单选","多选","判断","填空","问答","案例","工作票");
	public QuestionParser(String[][] rows) {
		this.rows = rows;
	}
	private boolean isJudgeAnswer(String str){
		// Only a single A or B passes.
		if (str.matches("^[A-B]$")){
			return true;
		}		
		return false;
	}
	private boolean isMultiAnswer(String str){
		// Two to six letters from A to F, repeats allowed: AB and AA pass, while A alone does not.
		if (str.matches("^[A-F]{2,6}$")){
			return true;
		}		
		return false;
	}
	private boolean isSingleAnswer(String str){
		if (str.matches("^[A-F]$")){
			return true;
		}		
		return false;
	}
	/*
	 * 0:success;
	 * 1:error
	 * 2:字段信息不全
	 * 3:答案错误
	 * 4:缺少D
	 * 5:缺少E
	 * 6:缺少F
	 */
	private int parseCase(String[] row){
		
		GeneralModel model = toModel(row);
		if (model == null){
			return 1;
		}
		
		model.setClassify(6);
		
		// Case rows need only a question and an answer, and their options are not checked.
		if ((model.getQuestion() == null||model.getAnswer() == null)){
			
			return 2;
		}
		model.setPinyinFirst(PinyinUtil.toPinyinInitials(model.getQuestion()));
		caseQuestions.add(model);
		return 0;
	}
	private int parseMulti(String[] row){
		GeneralModel model = toModel(row);
		if (model == null){
			return 1;
		}
		model.setClassify(2);
		
		if ((model.getQuestion() == null||model.getOptionA() == null
				||model.getOptionB()==null||model.getOptionC()==null
				||model.getAnswer() == null)){
			
			return 2;
		}
		// The answer has already had spaces removed and been uppercased by toModel, so a cell of
		// "a c" arrives here as AC.
		if (!isMultiAnswer(model.getAnswer())){
			return 3;
		}
		model.setPinyinFirst(PinyinUtil.toPinyinInitials(model.getQuestion()));
		// Only the first missing option is reported: an answer of DE with neither option D nor E
		// gives 4. Options A to C are already required above.
		if ( (model.getAnswer().contains("D") && model.getOptionD() ==null)){			
			return 4;
		}else if ((model.getAnswer().contains("E") && model.getOptionE() ==null)){			
			return 5;
		} else if (model.getAnswer().contains("F") && model.getOptionF() ==null){
			return 6;
		}
		
		multiQuestions.add(model);
		return 0;
	}
	private int parseJudgement(String[] row){
		GeneralModel model = toModel(row);
		if (model == null){
			return 1;
		}
		model.setClassify(3);
		
		if ((model.getQuestion() == null||model.getAnswer() == null)){
			
			return 2;
		}
		if (!isJudgeAnswer(model.getAnswer())){
			return 3;
		}
		model.setPinyinFirst(PinyinUtil.toPinyinInitials(model.getQuestion()));
		judgementQuestions.add(model);
		return 0;
	}
	private int parsePicture(String[] row){
		GeneralModel model = toModel(row);
		if (model == null){
			return 1;
		}
		model.setClassify(7);
		
		// toModel in this class sets pictures to null, so a row passes here only when an
		// overriding toModel fills them. Picture rows get no pinyin initials.
		if ((model.getQuestion() == null||model.getPictures() == null)){
			
			return 2;
		}
		pictureQuestions.add(model);
		return 0;
	}
	private int parseSingle(String[] row){
		GeneralModel model = toModel(row);
		if (model == null){
			return 1;
		}
		model.setClassify(1);
		
		if ((model.getQuestion() == null||model.getOptionA() == null
				||model.getOptionB()==null||model.getOptionC()==null
				||model.getAnswer() == null)){
			
			return 2;
		}
		if (!isSingleAnswer(model.getAnswer())){
			return 3;
		}
		model.setPinyinFirst(PinyinUtil.toPinyinInitials(model.getQuestion()));
		// The answer here is one letter, so at most one of these branches can apply.
		if ( (model.getAnswer().contains("D") && model.getOptionD() ==null)){			
			return 4;
		}else if ((model.getAnswer().contains("E") && model.getOptionE() ==null)){			
			return 5;
		} else if (model.getAnswer().contains("F") && model.getOptionF() ==null){
			return 6;
		}
		singleQuestions.add(model);
		return 0;
	}
	private int parseBlank(String[] row){
		GeneralModel model = toModel(row);
		if (model == null){
			return 1;
		}
		model.setClassify(4);
		
		if ((model.getQuestion() == null||model.getAnswer() == null)){
			
			return 2;
		}
		model.setPinyinFirst(PinyinUtil.toPinyinInitials(model.getQuestion()));
		blankQuestions.add(model);
		return 0;
		
	}
	private int parseDiscuss(String[] row){
		GeneralModel model = toModel(row);
		if (model == null){
			return 1;
		}
		model.setClassify(5);
		
		if ((model.getQuestion() == null||model.getAnswer() == null)){
			
			return 2;
		}
		model.setPinyinFirst(PinyinUtil.toPinyinInitials(model.getQuestion()));
		discussQuestions.add(model);
		return 0;
	}
	/**
	 * Every category gets a total and done of 1. The check for the first three type names comes
	 * only after tps is built, and on failure types stays empty.
	 */
	private int buildTypeList(){
		List<Category>tps = new ArrayList<Category>();
		for (String name : typeNames){
			Category category = new Category();
			category.setTotal(1);
			category.setDone(1);
			category.setName(name);		

			// recordType admits only names from knownTypes, so every name reaches one of these
			// cases. The seventh type reuses the remark of the fourth.
			switch(name){
				case "单选": category.setId(1);
					category.setType(1);
					category.setRemark("single");
					break;
				case "多选":category.setId(2);
					category.setType(2);
					category.setRemark("multi");
					break;
				case "判断": category.setId(3);
					category.setType(3);
					category.setRemark("judgement");
					break;
				case "填空": category.setId(4);
					category.setType(4);
					category.setRemark("blanks");
					break;
				case "问答": category.setId(5);
					category.setType(5);
					category.setRemark("discuss");
					break;				
				case "案例":category.setId(6);
					category.setType(6);
					category.setRemark("mycase");
					break;
				case "工作票":category.setId(7);
					category.setType(7);
					category.setRemark("blanks");
					break;								
			}
			tps.add(category);
		}
		
		if(!(typeNames.contains("单选") && typeNames.contains("多选") && typeNames.contains("判断"))){
			return 7;
		}
		
		// 排序
		for (int id=1;id<=7;id++){
			for (Category type : tps){
				if (type.getType() == id){
					types.add(type);
					break;
				}
			}
		}
		return 0;
	}
	/**
	 * Returns 0 on success, or the first non-zero code from a type parser or from buildTypeList.
	 */
	public int parseAll(){
		int result = 0;
		for(String[] row : rows){
			// 空行
			if (row[1]== null ||row[1].trim().equals("")) {
				break;
			}
			// 题型title行
			if (row[1].equals("题型")){
				continue;
			} else{
				// The name is recorded before the row is parsed. A row with an unknown name is not
				// parsed and leaves result at 0.
				recordType(row[1]);				
			}
			//0编号,1类型,2描述, 3A,4B,5C,6D,7E,8F,9答案,10解析
			if (row[1].equals("单选")){		
				result = parseSingle(row);					
			} else if (row[1].equals("多选")){
				result = parseMulti(row);			
			} else  if (row[1].equals("判断")){
				result = parseJudgement(row);				
			} else if (row[1].equals("填空")){
				result = parseBlank(row);
				
			} else if (row[1].equals("问答")){
				result = parseDiscuss(row);				
			} else if (row[1].equals("案例")){
				result = parseCase(row);				
			} else if (row[1].equals("工作票")){
				result = parsePicture(row);				
			}
			
			if (result!= 0){
				return result;
			}
		}
		
		return buildTypeList();
	}
	/**
	 * Returns null when the id cell is null or not an integer, and every caller reports that as
	 * code 1.
	 */
	protected GeneralModel toModel(String[] row){
		GeneralModel model = new GeneralModel();
		// id
		int id = 0;
		try{
			if (row[0] == null){
				return null;
			}
			id = Integer.parseInt(row[0]);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		
		model.setId(id);
		
		model.setQuestion(row[2]);
		model.setOptionA(row[3]);
		model.setOptionB(row[4]);
		model.setOptionC(row[5]);
		model.setOptionD(row[6]);
		model.setOptionE(row[7]);
		model.setOptionF(row[8]);
		
		// Spaces are removed and letters uppercased, so " a b " becomes AB. A null or empty cell
		// is kept as it is, and an empty one passes the null checks of the type parsers.
		String temp = row[9];
		if (!TextUtils.isEmpty(temp)){
			temp = temp.replace(" ", "");
			model.setAnswer(temp.toUpperCase());
		} else {
			model.setAnswer(row[9]);
		}
		model.setExplain(row[10]);
		model.setPictures(null);
		return model;
	}
	/**
	 * Ignores null and unknown names, and adds a known name only the first time it is seen.
	 */
	void recordType(String typeName){
		if (typeName == null){
			return;
		}
		// 先做过滤
		if (!knownTypes.contains(typeName)){
			return;
		}
		boolean has = false;
		for (String tp : typeNames){
			if (tp.equals(typeName)){
				has = true;
				break;
			}
		}
		if (!has){
			typeNames.add(typeName);
		}
	}
	
	
}
