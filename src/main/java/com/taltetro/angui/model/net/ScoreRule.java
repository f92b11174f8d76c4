/*
 * Holds one scoring rule: its text, an item type and id, and an int range from scoreMin to
 * scoreMax, which getScoreString turns into a signed label.
 */
package com.taltetro.angui.model.net;

public class ScoreRule {
    int scoreMin;
    int scoreMax;
    String content;
    int itemType;
    int itemId;

    public ScoreRule() {

    }

    public String getContent() {
        return content;
    }

    public int getItemId() {
        return itemId;
    }

    public int getItemType() {
        return itemType;
    }

    public int getScoreMax() {
        return scoreMax;
    }

    public int getScoreMin() {
        return scoreMin;
    }

    /**
     * Only scoreMax decides the sign: above 0 gives "+", and 0 or below gives "-". Absolute values
     * follow. Min 2 and max 5 give "+2~5", both -3 gives "-3", and min -5 with max -2 gives
     * "-5~2". Min always prints first.
     */
    public String getScoreString(){
        StringBuffer buffer = new StringBuffer();
        if(scoreMax > 0){
            buffer.append("+");
        }else {
            buffer.append("-");
        }
        if(scoreMax == scoreMin){
            buffer.append(Math.abs(scoreMax));
        }else {
            buffer.append(Math.abs(scoreMin)).append("~")
                    .append(Math.abs(scoreMax));
        }
        return buffer.toString();
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setScoreMax(int scoreMax) {
        this.scoreMax = scoreMax;
    }

    public void setScoreMin(int scoreMin) {
        this.scoreMin = scoreMin;
    }
}
