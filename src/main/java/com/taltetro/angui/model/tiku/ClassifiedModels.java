/*
 * Sorts GeneralModel items into one list per classify code 1 to 7, and collects at most one
 * Category per type 1 to 7. Both classify and fillCategories only append, and nothing clears the
 * lists, so calling either twice with the same input adds duplicates. The getters hand out the
 * internal lists themselves, so changes made through them show up here.
 */
package com.taltetro.angui.model.tiku;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ClassifiedModels {
    List<GeneralModel> singleList = new ArrayList<>();
    List<GeneralModel> multiList = new ArrayList<>();
    List<GeneralModel> judgeList = new ArrayList<>();
    List<GeneralModel> fillList = new ArrayList<>();
    List<GeneralModel> sevenList = new ArrayList<>();
    List<GeneralModel> fiveList = new ArrayList<>();
    List<GeneralModel> sixList = new ArrayList<>();
    List<Category> categories = new ArrayList<>();

    /**
     * A null list is ignored. Each model goes by getClassify(): 1 single, 2 multi, 3 judge, 4
     * fill, 5 five, 6 six, 7 seven. Any other code matches no case, and that model is dropped.
     * Input order is kept within each list.
     */
    public void classify(List<GeneralModel> list) {
        if (list == null) return;
        for (GeneralModel model : list)
            switch (model.getClassify()) {
                case 1:
                    singleList.add(model);
                    break;
                case 2:
                    multiList.add(model);
                    break;
                case 3:
                    judgeList.add(model);
                    break;
                case 4:
                    fillList.add(model);
                    break;
                case 5:
                    fiveList.add(model);
                    break;
                case 6:
                    sixList.add(model);
                    break;
                case 7:
                    sevenList.add(model);
                    break;
            }
    }

    public List<GeneralModel> getSixList() {
        return sixList;
    }

    public List<GeneralModel> getMultiList() {
        return multiList;
    }

    public List<GeneralModel> getJudgeList() {
        return judgeList;
    }

    public List<GeneralModel> getSevenList() {
        return sevenList;
    }

    public List<GeneralModel> getSingleList() {
        return singleList;
    }

    public List<GeneralModel> getFillList() {
        return fillList;
    }

    public List<GeneralModel> getFiveList() {
        return fiveList;
    }

    public List<Category> getCategories() {
        return categories;
    }

    // 按题型1到7的顺序,每种题型取第一个目录
    public void fillCategories(Set<Category> set) {
        if (set == null) return;
        // Types run from 1 to 7, so categories comes out ordered by type, with gaps where nothing
        // matched. Which Category wins for a type depends on the set's iteration order; a HashSet,
        // for example, gives no fixed order.
        for (int i = 1; i < 8; i++)
            for (Category c : set) {
                if (c.getType() != i) continue;
                categories.add(c);
                break;
            }
    }
}
