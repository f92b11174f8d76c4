/*
 * Ties a GeneralModel to two ints, count and position, which are set and read without checks; a
 * new slot holds a null model and zeros.
 */
package com.taltetro.angui.model.tiku;

public class ModelSlot {
    int count;
    int position;
    GeneralModel model;

    public int getCount() {
        return count;
    }

    public GeneralModel getModel() {
        return model;
    }

    public int getPosition() {
        return position;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setModel(GeneralModel model) {
        this.model = model;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
