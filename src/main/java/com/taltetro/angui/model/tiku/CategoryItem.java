/*
 * Pairs a Category with an int index through plain getters and setters; the category starts null
 * and the index starts at zero.
 */
package com.taltetro.angui.model.tiku;

public class CategoryItem {
    Category category;
    int index;

    public Category getCategory() {
        return category;
    }

    public int getIndex() {
        return index;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
