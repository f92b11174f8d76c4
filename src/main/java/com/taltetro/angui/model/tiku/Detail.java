/*
 * Plain holder of title and body strings plus two ints, level and rank, each set and read through
 * accessors without checks; new instances start with null strings and zero ints.
 */
package com.taltetro.angui.model.tiku;

public class Detail {
    String title;
    String body;
    int level;

    public String getBody() {
        return body;
    }

    public int getLevel() {
        return level;
    }

    public int getRank() {
        return rank;
    }

    public String getTitle() {
        return title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    int rank;
}
